/*
 * Stand-in for the publishing server's SDK (not served by any registry): the root of an export's metadata.xml
 * ("ListOfFiles" with one "file" element per exported repository file).
 */
package com.velvilia.pubserver.config.export;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "ListOfFiles")
public class ExportFileList {

	private final List<ExportFile> listofMeta = new ArrayList<>();

	@XmlElement(name = "file")
	public List<ExportFile> getListofMeta() {
		return listofMeta;
	}
}

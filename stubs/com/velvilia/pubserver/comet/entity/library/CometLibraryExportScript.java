/*
 * Stand-in for the publishing server's SDK (not served by any registry): the script that exports a
 * library.
 */
package com.velvilia.pubserver.comet.entity.library;

import com.velvilia.pubserver.comet.entity.statement.CometScript;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "cometLibraryExportScript")
@XmlType(name = "cometLibraryExportScript")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometLibraryExportScript extends CometScript {

	private static final long serialVersionUID = 1L;
}

/*
 * Stand-in for the publishing server's SDK (not served by any registry): a named set of metadata
 * users can apply at once to page templates or their elements.
 */
package com.velvilia.pubserver.comet.entity.pagetemplate;

import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "metadataPredefinedValues")
@XmlAccessorType(XmlAccessType.FIELD)
public class MetadataPredefinedValues implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	@XmlElement(name = "contentMetaData")
	private List<ContentMetaData> metadata;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<ContentMetaData> getMetadata() {
		if (metadata == null) {
			metadata = new LinkedList<>();
		}
		return metadata;
	}

	public void setMetadata(List<ContentMetaData> metadata) {
		this.metadata = metadata;
	}
}

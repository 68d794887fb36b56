/*
 * Stand-in for the publishing server's SDK (not served by any registry): the metadata of one
 * element of a page template, part of a CometPageTemplateMetadata.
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

/**
 * The element is named by its uid within the page template.
 */
@XmlType(name = "cometPageTemplateElementMetadata")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPageTemplateElementMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	private int uid;
	@XmlElement(name = "contentMetaData")
	private List<ContentMetaData> metadata;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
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

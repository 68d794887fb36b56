/*
 * Stand-in for the publishing server's SDK (not served by any registry): the metadata of a page
 * template and of its elements, stored in the "metadata" folder beside the page template.
 */
package com.velvilia.pubserver.comet.entity.pagetemplate;

import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Names the page template by id; holds the page template's own metadata and, per element uid, the
 * element's metadata.
 */
@XmlRootElement(name = "cometPageTemplateMetadata")
@XmlType(name = "cometPageTemplateMetadata")
@XmlAccessorType(XmlAccessType.FIELD)
public class CometPageTemplateMetadata implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageTemplateId;
	@XmlElement(name = "contentMetaData")
	private List<ContentMetaData> metadata;
	@XmlElement(name = "pageTemplateElementMetadata")
	private List<CometPageTemplateElementMetadata> pageTemplateElementMetadata;

	public void setPageTemplateId(int pageTemplateId) {
		this.pageTemplateId = pageTemplateId;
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

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<CometPageTemplateElementMetadata> getPageTemplateElementMetadata() {
		if (pageTemplateElementMetadata == null) {
			pageTemplateElementMetadata = new LinkedList<>();
		}
		return pageTemplateElementMetadata;
	}
}

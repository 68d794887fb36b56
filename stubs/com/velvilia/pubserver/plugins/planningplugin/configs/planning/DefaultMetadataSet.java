/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * metadata a planned bucket of one entity gets by default.
 */
package com.velvilia.pubserver.plugins.planningplugin.configs.planning;

import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Named by the identifier of the bucket entity it applies to.
 */
@XmlType(name = "planningDefaultMetadataSet")
@XmlAccessorType(XmlAccessType.FIELD)
public class DefaultMetadataSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String bucketEntityIdentifier;
	@XmlElement(name = "contentMetaData")
	private List<ContentMetaData> metadataList;

	public String getBucketEntityIdentifier() {
		return bucketEntityIdentifier;
	}

	public void setBucketEntityIdentifier(String bucketEntityIdentifier) {
		this.bucketEntityIdentifier = bucketEntityIdentifier;
	}

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<ContentMetaData> getMetadataList() {
		if (metadataList == null) {
			metadataList = new ArrayList<>();
		}
		return metadataList;
	}
}

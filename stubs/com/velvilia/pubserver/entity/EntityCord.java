/*
 * Stand-in for the publishing server's SDK (not served by any registry): an entity linking a source bucket to a
 * destination bucket (the identifiers of both are stored).
 */
package com.velvilia.pubserver.entity;

import com.velvilia.pubserver.config.PluginConfigTag;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entityCord")
public class EntityCord extends Entity {

	private static final long serialVersionUID = 1L;

	public static final PluginConfigTag[] allowedTags = {};

	private String sourceBucket;
	private String destinationBucket;
	private String contentBucket;
	private String dummySourceLabel;
	private String dummyDestinationLabel;

	public EntityCord() {
		setEntityDataClass(DataClass.CORD);
	}

	public String getSourceBucket() {
		return sourceBucket;
	}

	public String getDestinationBucket() {
		return destinationBucket;
	}

	public String getContentBucket() {
		return contentBucket;
	}

	public void setContentBucket(String contentBucket) {
		this.contentBucket = contentBucket;
	}

	public String getDummySourceLabel() {
		return dummySourceLabel;
	}

	public void setDummySourceLabel(String dummySourceLabel) {
		this.dummySourceLabel = dummySourceLabel;
	}

	public String getDummyDestinationLabel() {
		return dummyDestinationLabel;
	}

	public void setDummyDestinationLabel(String dummyDestinationLabel) {
		this.dummyDestinationLabel = dummyDestinationLabel;
	}

	public void setSourceBucket(String sourceBucket) {
		this.sourceBucket = sourceBucket;
	}

	/**
	 * Stores the identifier of the given bucket.
	 */
	public void setSourceBucket(Entity sourceBucket) {
		this.sourceBucket = sourceBucket == null ? null : sourceBucket.getIdentifier();
	}

	public void setDestinationBucket(String destinationBucket) {
		this.destinationBucket = destinationBucket;
	}

	/**
	 * Stores the identifier of the given bucket.
	 */
	public void setDestinationBucket(Entity destinationBucket) {
		this.destinationBucket = destinationBucket == null ? null : destinationBucket.getIdentifier();
	}
}

/*
 * Stand-in for the publishing server and its client (not served by any registry): a cord of entity test data, which links buckets.
 */
package com.velvilia.pubserver.webservices.ison;

public class Cord4Soap extends Entity4Soap {

	private String entityCordId;
	private Bucket4Soap sourceBucket;
	private Bucket4Soap destinationBucket;
	private Bucket4Soap contentBucket;

	public String getEntityCordId() {
		return entityCordId;
	}

	public void setEntityCordId(String entityCordId) {
		this.entityCordId = entityCordId;
	}

	public Bucket4Soap getSourceBucket() {
		return sourceBucket;
	}

	public void setSourceBucket(Bucket4Soap sourceBucket) {
		this.sourceBucket = sourceBucket;
	}

	public Bucket4Soap getDestinationBucket() {
		return destinationBucket;
	}

	public void setDestinationBucket(Bucket4Soap destinationBucket) {
		this.destinationBucket = destinationBucket;
	}

	public Bucket4Soap getContentBucket() {
		return contentBucket;
	}

	public void setContentBucket(Bucket4Soap contentBucket) {
		this.contentBucket = contentBucket;
	}
}

/*
 * Stand-in for the publishing server and its client (not served by any registry): an entity a connector proposes for a new entity model.
 */
package com.velvilia.pubserver.webservices.ison;

public class ProposedEntity {

	private final String entityId;
	private final String entityType;
	private final String parentBucketEntityId;
	private final String targetEntityId;

	public ProposedEntity(String entityId, String entityType, String parentBucketEntityId, String targetEntityId) {
		this.entityId = entityId;
		this.entityType = entityType;
		this.parentBucketEntityId = parentBucketEntityId;
		this.targetEntityId = targetEntityId;
	}

	public String getEntityId() {
		return entityId;
	}

	/** Bucket, Cord, Text, KeyValue, MediaAsset, Price or TableData. */
	public String getEntityType() {
		return entityType;
	}

	/** Null for a root bucket. */
	public String getParentBucketEntityId() {
		return parentBucketEntityId;
	}

	/** For a cord, the bucket it leads to. */
	public String getTargetEntityId() {
		return targetEntityId;
	}
}

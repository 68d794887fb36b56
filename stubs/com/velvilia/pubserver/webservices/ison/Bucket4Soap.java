/*
 * Stand-in for the publishing server and its client (not served by any registry): a bucket (product, group, ...) of entity test data with its content.
 */
package com.velvilia.pubserver.webservices.ison;

import java.util.ArrayList;
import java.util.List;

public class Bucket4Soap extends Entity4Soap {

	private String entityBucketId;
	private final List<Bucket4Soap> subBuckets = new ArrayList<>();
	private final List<Text4Soap> texts = new ArrayList<>();
	private final List<KeyValue4Soap> keyValues = new ArrayList<>();
	private final List<MediaAsset4Soap> mediaAssets = new ArrayList<>();
	private final List<Price4Soap> prices = new ArrayList<>();
	private final List<Cord4Soap> cords = new ArrayList<>();

	public String getEntityBucketId() {
		return entityBucketId;
	}

	public void setEntityBucketId(String entityBucketId) {
		this.entityBucketId = entityBucketId;
	}

	public List<Bucket4Soap> getSubBuckets() {
		return subBuckets;
	}

	public List<Text4Soap> getTexts() {
		return texts;
	}

	public List<KeyValue4Soap> getKeyValues() {
		return keyValues;
	}

	public List<MediaAsset4Soap> getMediaAssets() {
		return mediaAssets;
	}

	public List<Price4Soap> getPrices() {
		return prices;
	}

	public List<Cord4Soap> getCords() {
		return cords;
	}
}

/*
 * Stand-in for the publishing server and its client (not served by any registry): a media asset of entity test data.
 */
package com.velvilia.pubserver.webservices.ison;

import java.util.ArrayList;
import java.util.List;

public class MediaAsset4Soap extends Entity4Soap {

	private String entityMediaAssetId;
	private final List<String> mediaObjects = new ArrayList<>();

	public String getEntityMediaAssetId() {
		return entityMediaAssetId;
	}

	public void setEntityMediaAssetId(String entityMediaAssetId) {
		this.entityMediaAssetId = entityMediaAssetId;
	}

	/** The paths of the media files. */
	public List<String> getMediaObjects() {
		return mediaObjects;
	}
}

/*
 * Stand-in for the publishing server's SDK (not served by any registry): an entity whose data are media assets
 * (files), optionally described by a text entity.
 */
package com.velvilia.pubserver.entity;

import com.velvilia.pubserver.config.PluginConfigTag;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entityMediaAsset")
public class EntityMediaAsset extends Entity {

	private static final long serialVersionUID = 1L;

	public static final PluginConfigTag[] allowedTags = {};

	private String dummyFileName;
	private String dummyPath;
	private String textEntity;

	public EntityMediaAsset() {
		setEntityDataClass(DataClass.MEDIAASSET);
	}

	public String getDummyFileName() {
		return dummyFileName;
	}

	public void setDummyFileName(String dummyFileName) {
		this.dummyFileName = dummyFileName;
	}

	public String getDummyPath() {
		return dummyPath;
	}

	public void setDummyPath(String dummyPath) {
		this.dummyPath = dummyPath;
	}

	public String getTextEntity() {
		return textEntity;
	}

	public void setTextEntity(String textEntity) {
		this.textEntity = textEntity;
	}

	/**
	 * Stores the identifier of the given text entity.
	 */
	public void setTextEntity(EntityText textEntity) {
		this.textEntity = textEntity == null ? null : textEntity.getIdentifier();
	}
}

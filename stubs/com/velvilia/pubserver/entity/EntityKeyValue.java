/*
 * Stand-in for the publishing server's SDK (not served by any registry): an entity whose data are key/value
 * pairs.
 */
package com.velvilia.pubserver.entity;

import com.velvilia.pubserver.config.PluginConfigTag;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "entityKeyValue")
public class EntityKeyValue extends Entity {

	private static final long serialVersionUID = 1L;

	public static final PluginConfigTag[] allowedTags = {};

	private String dummyKey;
	private String dummyKeyLabel;
	private String dummyValue;
	private String dummyDataType;
	private String dummyRefKeyKey;
	private String dummyRefKeyLabel;
	private String dummyRefValue;
	private String dummyRefDataType;

	public EntityKeyValue() {
		setEntityDataClass(DataClass.KEYVALUE);
	}

	public String getDummyKey() {
		return dummyKey;
	}

	public void setDummyKey(String dummyKey) {
		this.dummyKey = dummyKey;
	}

	public String getDummyKeyLabel() {
		return dummyKeyLabel;
	}

	public void setDummyKeyLabel(String dummyKeyLabel) {
		this.dummyKeyLabel = dummyKeyLabel;
	}

	public String getDummyValue() {
		return dummyValue;
	}

	public void setDummyValue(String dummyValue) {
		this.dummyValue = dummyValue;
	}

	public String getDummyDataType() {
		return dummyDataType;
	}

	public void setDummyDataType(String dummyDataType) {
		this.dummyDataType = dummyDataType;
	}

	public String getDummyRefKeyKey() {
		return dummyRefKeyKey;
	}

	public void setDummyRefKeyKey(String dummyRefKeyKey) {
		this.dummyRefKeyKey = dummyRefKeyKey;
	}

	public String getDummyRefKeyLabel() {
		return dummyRefKeyLabel;
	}

	public void setDummyRefKeyLabel(String dummyRefKeyLabel) {
		this.dummyRefKeyLabel = dummyRefKeyLabel;
	}

	public String getDummyRefValue() {
		return dummyRefValue;
	}

	public void setDummyRefValue(String dummyRefValue) {
		this.dummyRefValue = dummyRefValue;
	}

	public String getDummyRefDataType() {
		return dummyRefDataType;
	}

	public void setDummyRefDataType(String dummyRefDataType) {
		this.dummyRefDataType = dummyRefDataType;
	}
}

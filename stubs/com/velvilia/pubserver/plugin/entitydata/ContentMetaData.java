/*
 * Stand-in for the publishing server's SDK (not served by any registry): one content metadata entry (key, value
 * and position) of an entity, with the entries nested below it.
 */
package com.velvilia.pubserver.plugin.entitydata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "entityDataContentMetaData")
public class ContentMetaData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identifier;
	private String entityIdentifier;
	private String entityContentMetaDataId;
	private String key;
	private String value;
	private int sequence;
	private List<ContentMetaData> contentMetaData = new ArrayList<>();

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getEntityIdentifier() {
		return entityIdentifier;
	}

	public void setEntityIdentifier(String entityIdentifier) {
		this.entityIdentifier = entityIdentifier;
	}

	public String getEntityContentMetaDataId() {
		return entityContentMetaDataId;
	}

	public void setEntityContentMetaDataId(String entityContentMetaDataId) {
		this.entityContentMetaDataId = entityContentMetaDataId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public List<ContentMetaData> getContentMetaData() {
		return contentMetaData;
	}
}

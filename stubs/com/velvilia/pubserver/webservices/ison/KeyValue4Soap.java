/*
 * Stand-in for the publishing server and its client (not served by any registry): a key/value of entity test data.
 */
package com.velvilia.pubserver.webservices.ison;

public class KeyValue4Soap extends Entity4Soap {

	private String entityKeyValueId;
	private String key;
	private String keyLabel;
	private String source;
	private KeyValue4Soap refKeyValue;

	public String getEntityKeyValueId() {
		return entityKeyValueId;
	}

	public void setEntityKeyValueId(String entityKeyValueId) {
		this.entityKeyValueId = entityKeyValueId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getKeyLabel() {
		return keyLabel;
	}

	public void setKeyLabel(String keyLabel) {
		this.keyLabel = keyLabel;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public KeyValue4Soap getRefKeyValue() {
		return refKeyValue;
	}

	public void setRefKeyValue(KeyValue4Soap refKeyValue) {
		this.refKeyValue = refKeyValue;
	}
}

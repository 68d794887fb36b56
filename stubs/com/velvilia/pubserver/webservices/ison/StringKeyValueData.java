/*
 * Stand-in for the publishing server and its client (not served by any registry): a key/value pair of the server's SOAP interface.
 */
package com.velvilia.pubserver.webservices.ison;

public class StringKeyValueData {

	private String key;
	private String value;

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
}

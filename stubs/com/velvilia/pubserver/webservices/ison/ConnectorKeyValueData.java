/*
 * Stand-in for the publishing server and its client (not served by any registry): a connector plug-in keyed by its name.
 */
package com.velvilia.pubserver.webservices.ison;

public class ConnectorKeyValueData {

	private final String key;
	private final ConnectorData value;

	public ConnectorKeyValueData(String key, ConnectorData value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public ConnectorData getValue() {
		return value;
	}
}

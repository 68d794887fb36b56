/*
 * Stand-in for the publishing server and its client (not served by any registry): a connector plug-in with the instances it serves.
 */
package com.velvilia.pubserver.webservices.ison;

import java.util.ArrayList;
import java.util.List;

public class ConnectorData {

	private final String identifier;
	private final List<String> instance = new ArrayList<>();

	public ConnectorData(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}

	public List<String> getInstance() {
		return instance;
	}
}

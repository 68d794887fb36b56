/*
 * Stand-in for the publishing server and its client (not served by any registry): a config file held in the client
 * cache together with the revision it was read at.
 */
package com.velvilia.pubserver.webclients.ison.cache;

public class ConfigFile {

	private final String xmlConfig;
	private final String revision;

	public ConfigFile(String xmlConfig, String revision) {
		this.xmlConfig = xmlConfig;
		this.revision = revision;
	}

	public String getXmlConfig() {
		return xmlConfig;
	}

	public String getRevision() {
		return revision;
	}
}

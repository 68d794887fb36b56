/*
 * Stand-in for the publishing server's SDK (not served by any registry): reads a repository file's XML into a
 * PluginConfig with the given custom-config classes bound.
 */
package com.velvilia.pubserver.config;

import javax.xml.bind.JAXBException;

public class PluginConfigDataHandler {

	private final String xml;
	private final Class<?>[] classes;

	/**
	 * @param xml the content of a repository file
	 * @param classes the JAXB classes its custom config may be an instance of
	 */
	public PluginConfigDataHandler(String xml, Class<?>... classes) {
		this.xml = xml;
		this.classes = classes;
	}

	public PluginConfig readConfig() throws JAXBException {
		return PluginConfig.fromXML(xml, classes);
	}
}

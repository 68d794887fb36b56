/*
 * Stand-in for the publishing server's SDK (not served by any registry): a client (tenant) of the server; its
 * label names the folders of the client in the repository.
 */
package com.velvilia.pubserver.plugin.entitydata;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "entityDataClient")
public class Client implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identifier;
	private String label;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}

/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): one text
 * of the planning GUI, by its identifier, in several languages.
 */
package com.werkii.planning.ejb.gui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningGuiTranslation")
@XmlAccessorType(XmlAccessType.FIELD)
public class Translation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String identifier;
	@XmlElement(name = "entry")
	private List<Entry> entries;

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<Entry> getEntries() {
		if (entries == null) {
			entries = new ArrayList<>();
		}
		return entries;
	}

	public void setEntries(List<Entry> entries) {
		this.entries = entries;
	}
}

/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the text
 * of a translation in one language.
 */
package com.werkii.planning.ejb.gui;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningGuiEntry")
@XmlAccessorType(XmlAccessType.FIELD)
public class Entry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String lang;
	private String value;

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): one value
 * an editor offers: the stored value, its identifier, the translation shown and its sort position.
 */
package com.werkii.planning.ejb.gui;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningGuiValue")
@XmlAccessorType(XmlAccessType.FIELD)
public class Value implements Serializable {

	private static final long serialVersionUID = 1L;

	private String value;
	private String identifier;
	private String translation;
	private int sort;

	public String getValue() {
		return value;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getTranslation() {
		return translation;
	}

	public int getSort() {
		return sort;
	}
}

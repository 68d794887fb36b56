/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): a
 * property of the planning configuration, name and value.
 */
package com.werkii.planning.ejb.gui;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningGuiProperty")
@XmlAccessorType(XmlAccessType.FIELD)
public class Property implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): a
 * parameter of a method of a calculated column, name and value.
 */
package com.werkii.planning.ejb.config;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlType(name = "planningConfigParameter")
@XmlAccessorType(XmlAccessType.FIELD)
public class Parameter implements Serializable {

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

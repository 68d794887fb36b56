/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * values a metadata editor offers.
 */
package com.werkii.planning.ejb.gui;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The values come from a data provider (by identifier), else from a list of values, else from a
 * single value; the default id names the value chosen at first.
 */
@XmlType(name = "planningGuiValues")
@XmlAccessorType(XmlAccessType.FIELD)
public class Values implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dataProvider;
	@XmlElement(name = "values")
	private List<Value> values;
	private String value;
	private String defaultId;

	public String getDataProvider() {
		return dataProvider;
	}

	public List<Value> getValues() {
		return values;
	}

	public String getValue() {
		return value;
	}

	public String getDefaultId() {
		return defaultId;
	}
}

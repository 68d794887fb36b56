/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): the
 * methods that compute (GET) and store (SET) the values of a calculated column.
 */
package com.werkii.planning.ejb.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Paired with the {@link Column} whose field equals the column id.
 */
@XmlType(name = "planningConfigCalculatedColumn")
@XmlAccessorType(XmlAccessType.FIELD)
public class CalculatedColumn implements Serializable {

	private static final long serialVersionUID = 1L;

	private String columnid;
	private boolean editable;
	@XmlElement(name = "method")
	private List<Method> methods;

	public String getColumnid() {
		return columnid;
	}

	public void setColumnid(String columnid) {
		this.columnid = columnid;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<Method> getMethods() {
		if (methods == null) {
			methods = new ArrayList<>();
		}
		return methods;
	}

	public void setMethods(List<Method> methods) {
		this.methods = methods;
	}
}

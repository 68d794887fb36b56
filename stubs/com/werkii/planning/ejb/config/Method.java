/*
 * Stand-in for the planning plug-in's configuration classes (not served by any registry): a plug-in
 * method of a calculated column with its parameters.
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
 * The method type is "GET" for the method that computes the column's values and "SET" for the
 * one that stores them.
 */
@XmlType(name = "planningConfigMethod")
@XmlAccessorType(XmlAccessType.FIELD)
public class Method implements Serializable {

	private static final long serialVersionUID = 1L;

	private String methodType;
	private String methodName;
	private String pluginMappedName;
	@XmlElement(name = "parameter")
	private List<Parameter> parameters;

	public String getMethodType() {
		return methodType;
	}

	public void setMethodType(String methodType) {
		this.methodType = methodType;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getPluginMappedName() {
		return pluginMappedName;
	}

	public void setPluginMappedName(String pluginMappedName) {
		this.pluginMappedName = pluginMappedName;
	}

	/**
	 * The live list: changes to it are stored. Never null.
	 */
	public List<Parameter> getParameters() {
		if (parameters == null) {
			parameters = new ArrayList<>();
		}
		return parameters;
	}

	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}
}

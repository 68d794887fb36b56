/*
 * Stand-in for the publishing server and its client (not served by any registry): a plug-in method as the SOAP interface carries it.
 */
package com.velvilia.pubserver.webservices.ison;

import java.util.ArrayList;
import java.util.List;

public class PluginMethod {

	private String pluginMappedName;
	private String methodName;
	private String label;
	private String description;
	private String returnType;
	private MethodType type;
	private MethodLogSettings log;
	private final List<MethodParameter> parameters = new ArrayList<>();

	public String getPluginMappedName() {
		return pluginMappedName;
	}

	public void setPluginMappedName(String pluginMappedName) {
		this.pluginMappedName = pluginMappedName;
	}

	public String getMethodName() {
		return methodName;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public MethodType getType() {
		return type;
	}

	public void setType(MethodType type) {
		this.type = type;
	}

	public MethodLogSettings getLog() {
		return log;
	}

	public void setLog(MethodLogSettings log) {
		this.log = log;
	}

	public List<MethodParameter> getParameters() {
		return parameters;
	}
}

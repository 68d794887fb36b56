/*
 * Stand-in for the publishing server's SDK (not served by any registry): a method of a server plug-in that the
 * configuration calls (data query, data mapping, check, ...), with its parameters and log settings.
 */
package com.velvilia.pubserver.plugin;

import com.velvilia.pubserver.plugin.annotation.PubServerMethodParameter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "pluginMethod")
public class PluginMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * What a plug-in method is for.
	 */
	@XmlType(name = "pluginMethodType")
	public enum MethodType {
		CONFIGURATION_CHECK,
		CONTEXTRULE,
		DATA_MAPPING,
		DATA_MAPPING_REVERSED,
		DATA_PROCESSING,
		DATA_QUERY,
		DATA_SETTER,
		FIND_STATEMENT,
		PRODUCT_DATA_MAPPING
	}

	/**
	 * How much of a call the server logs.
	 */
	@XmlType(name = "pluginMethodLogLevel")
	public enum LogLevel {
		OFF, ERROR, WARN, INFO, DEBUG
	}

	/**
	 * A parameter of a plug-in method.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "pluginMethodParameter")
	public static class Parameter implements Serializable {

		private static final long serialVersionUID = 1L;

		private String name;
		private String type;
		private String description;
		private String defaultValue;
		private String[] listOfValues;
		private PubServerMethodParameter.Source source;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getDefaultValue() {
			return defaultValue;
		}

		public void setDefaultValue(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		public String[] getListOfValues() {
			return listOfValues;
		}

		public void setListOfValues(String[] listOfValues) {
			this.listOfValues = listOfValues;
		}

		public PubServerMethodParameter.Source getSource() {
			return source;
		}

		public void setSource(PubServerMethodParameter.Source source) {
			this.source = source;
		}
	}

	/**
	 * The log levels of the parts of a call (the call itself, parameters, constants, result, exceptions).
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "pluginMethodLogSettings")
	public static class LogSettings implements Serializable {

		private static final long serialVersionUID = 1L;

		private String label;
		private LogLevel call;
		private LogLevel parameters;
		private LogLevel constants;
		private LogLevel result;
		private LogLevel exceptions;

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}

		public LogLevel getCall() {
			return call;
		}

		public void setCall(LogLevel call) {
			this.call = call;
		}

		public LogLevel getParameters() {
			return parameters;
		}

		public void setParameters(LogLevel parameters) {
			this.parameters = parameters;
		}

		public LogLevel getConstants() {
			return constants;
		}

		public void setConstants(LogLevel constants) {
			this.constants = constants;
		}

		public LogLevel getResult() {
			return result;
		}

		public void setResult(LogLevel result) {
			this.result = result;
		}

		public LogLevel getExceptions() {
			return exceptions;
		}

		public void setExceptions(LogLevel exceptions) {
			this.exceptions = exceptions;
		}
	}

	private String pluginMappedName;
	private String methodName;
	private String label;
	private String description;
	private String comment;
	private MethodType type;
	private String returnType;
	private List<String> returnTypeArguments;
	private List<Parameter> parameters = new ArrayList<>();
	private LogSettings log;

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

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public MethodType getType() {
		return type;
	}

	public void setType(MethodType type) {
		this.type = type;
	}

	public String getReturnType() {
		return returnType;
	}

	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}

	public List<String> getReturnTypeArguments() {
		return returnTypeArguments;
	}

	public void setReturnTypeArguments(List<String> returnTypeArguments) {
		this.returnTypeArguments = returnTypeArguments;
	}

	public List<Parameter> getParameters() {
		return parameters;
	}

	public void setParameters(List<Parameter> parameters) {
		this.parameters = parameters;
	}

	public LogSettings getLog() {
		return log;
	}

	public void setLog(LogSettings log) {
		this.log = log;
	}

	/**
	 * @return the key that tells the method apart from the methods of other plug-ins: "pluginMappedName.methodName"
	 */
	public String getKey() {
		return pluginMappedName + "." + methodName;
	}
}

/*
 * Stand-in for the publishing server and its client (not served by any registry): the log settings of a plug-in method.
 */
package com.velvilia.pubserver.webservices.ison;

public class MethodLogSettings {

	private Object label;
	private LogLevel call;
	private LogLevel parameters;
	private LogLevel constants;
	private LogLevel result;
	private LogLevel exceptions;

	public Object getLabel() {
		return label;
	}

	public void setLabel(Object label) {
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

/*
 * Stand-in for the publishing server's SDK (not served by any registry): the server answered a call with a fault.
 */
package com.velvilia.pubserver.webclients.ison;

import java.io.Serializable;

public class WebServiceFaultException extends Exception {

	private static final long serialVersionUID = 1L;

	private final SoapFault soapFault;

	/** @param message the name of the client method that failed */
	public WebServiceFaultException(String message) {
		this(message, message);
	}

	public WebServiceFaultException(String message, String faultString) {
		super(message);
		this.soapFault = new SoapFault(faultString);
	}

	public SoapFault getSoapFault() {
		return soapFault;
	}

	/** The fault the server sent back. */
	public static class SoapFault implements Serializable {

		private static final long serialVersionUID = 1L;

		private final String faultString;

		public SoapFault(String faultString) {
			this.faultString = faultString;
		}

		public String getFaultString() {
			return faultString;
		}
	}
}

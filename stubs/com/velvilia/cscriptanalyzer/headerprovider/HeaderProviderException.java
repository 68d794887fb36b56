/*
 * Stand-in for the cScript analyzer library (not served by any registry): a header could not be read.
 */
package com.velvilia.cscriptanalyzer.headerprovider;

public class HeaderProviderException extends Exception {

	private static final long serialVersionUID = 1L;

	public HeaderProviderException(String message) {
		super(message);
	}

	public HeaderProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}

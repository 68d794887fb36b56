/*
 * Stand-in for the publishing server's SDK (not served by any registry): the properties given for a check-in are invalid.
 */
package com.velvilia.pubserver.webclient.exception;

public class IsonInvalidConfigFileProperties extends Exception {

	private static final long serialVersionUID = 1L;

	public IsonInvalidConfigFileProperties(String message) {
		super(message);
	}

	public IsonInvalidConfigFileProperties(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Stand-in for the publishing server's SDK (not served by any registry): a Comet configuration error.
 */
package com.velvilia.pubserver.comet.exception;

public class CometException extends Exception {

	private static final long serialVersionUID = 1L;

	public CometException(String message) {
		super(message);
	}

	public CometException(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Stand-in for the publishing server's SDK (not served by any registry): a required argument is null (unchecked).
 */
package com.velvilia.pubserver.exception;

public class NullArgumentException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public NullArgumentException() {
		super("An argument is null");
	}

	public NullArgumentException(String argumentName) {
		super("The argument '" + argumentName + "' is null");
	}
}

/*
 * Checked exception type that adds nothing to Exception: its four constructors pass an optional
 * message and cause straight to the superclass.
 */
package com.velvilia.exceptions;

/**
 * Common parent-class of all ison-pub-specific exceptions.
 */
public class IsonException extends Exception {
	private static final long serialVersionUID = -454740014271987455L;

	public IsonException() {
	}

	public IsonException(final String message) {
		super(message);
	}

	public IsonException(final Throwable cause) {
		super(cause);
	}

	public IsonException(final String message, final Throwable cause) {
		super(message, cause);
	}
}

/*
 * Stand-in for the publishing server's SDK (not served by any registry): the file is not locked.
 */
package com.velvilia.pubserver.webclient.exception;

public class IsonFileNotLocked extends Exception {

	private static final long serialVersionUID = 1L;

	public IsonFileNotLocked(String message) {
		super(message);
	}

	public IsonFileNotLocked(String message, Throwable cause) {
		super(message, cause);
	}
}

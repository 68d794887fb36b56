/*
 * Stand-in for the publishing server's SDK (not served by any registry): another session holds the lock of the file.
 */
package com.velvilia.pubserver.webclient.exception;

public class IsonFileAlreadyLocked extends Exception {

	private static final long serialVersionUID = 1L;

	public IsonFileAlreadyLocked(String message) {
		super(message);
	}

	public IsonFileAlreadyLocked(String message, Throwable cause) {
		super(message, cause);
	}
}

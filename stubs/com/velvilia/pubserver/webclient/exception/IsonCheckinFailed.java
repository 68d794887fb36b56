/*
 * Stand-in for the publishing server's SDK (not served by any registry): a check-in failed.
 */
package com.velvilia.pubserver.webclient.exception;

public class IsonCheckinFailed extends Exception {

	private static final long serialVersionUID = 1L;

	public IsonCheckinFailed(String message) {
		super(message);
	}

	public IsonCheckinFailed(String message, Throwable cause) {
		super(message, cause);
	}
}

/*
 * Stand-in for the publishing server's SDK (not served by any registry): a file or folder could not be deleted.
 */
package com.velvilia.pubserver.webclient.exception;

public class IsonDeletionFailed extends Exception {

	private static final long serialVersionUID = 1L;

	public IsonDeletionFailed(String message) {
		super(message);
	}

	public IsonDeletionFailed(String message, Throwable cause) {
		super(message, cause);
	}
}

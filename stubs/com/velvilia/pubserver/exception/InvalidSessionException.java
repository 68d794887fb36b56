/*
 * Stand-in for the publishing server's SDK (not served by any registry): the login was refused or the session is no longer valid.
 */
package com.velvilia.pubserver.exception;

public class InvalidSessionException extends PubServerException {

	private static final long serialVersionUID = 1L;

	public InvalidSessionException(String message) {
		super(401, "SessionManager", message);
	}

	public InvalidSessionException(String message, Throwable cause) {
		super(401, "SessionManager", message, cause);
	}
}

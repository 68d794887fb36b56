/*
 * Stand-in for the publishing server's SDK (not served by any registry): the repository file does not exist.
 */
package com.velvilia.pubserver.webclient.exception;

public class IsonFileNotExist extends Exception {

	private static final long serialVersionUID = 1L;

	public IsonFileNotExist(String message) {
		super(message);
	}

	public IsonFileNotExist(String message, Throwable cause) {
		super(message, cause);
	}
}

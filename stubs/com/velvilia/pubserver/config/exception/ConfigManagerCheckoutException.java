/*
 * Stand-in for the publishing server's SDK (not served by any registry): a check-out failed.
 */
package com.velvilia.pubserver.config.exception;

public class ConfigManagerCheckoutException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigManagerCheckoutException(String message) {
		super(message);
	}

	public ConfigManagerCheckoutException(String message, Throwable cause) {
		super(message, cause);
	}
}

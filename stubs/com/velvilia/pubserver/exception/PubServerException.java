/*
 * Stand-in for the publishing server's SDK (not served by any registry): the root of the server's checked exceptions, with an error code and the module that raised it.
 */
package com.velvilia.pubserver.exception;

public class PubServerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;
	private final String module;

	public PubServerException(String message) {
		this(0, "PubServer", message);
	}

	public PubServerException(int code, String module, String message) {
		super(message);
		this.code = code;
		this.module = module;
	}

	public PubServerException(int code, String module, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
		this.module = module;
	}

	public int getCode() {
		return code;
	}

	public String getModule() {
		return module;
	}

	public String getFormattedMessage() {
		return "[" + module + " " + code + "] " + getMessage();
	}
}

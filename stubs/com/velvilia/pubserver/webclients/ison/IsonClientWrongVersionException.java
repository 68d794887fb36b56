/*
 * Stand-in for the publishing server's SDK (not served by any registry): the client's version does not match the server's.
 */
package com.velvilia.pubserver.webclients.ison;

public class IsonClientWrongVersionException extends Exception {

	private static final long serialVersionUID = 1L;

	private final Integer serverVersion;

	public IsonClientWrongVersionException(String message, Integer serverVersion) {
		super(message);
		this.serverVersion = serverVersion;
	}

	public Integer getServerVersion() {
		return serverVersion;
	}
}

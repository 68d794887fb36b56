/*
 * Stand-in for the publishing server's SDK (not served by any registry): the client is not connected to the server.
 */
package com.velvilia.pubserver.webclients.ison;

import com.velvilia.pubserver.exception.PubServerException;

public class IsonClientNotConnectedException extends PubServerException {

	private static final long serialVersionUID = 1L;

	public IsonClientNotConnectedException(String message) {
		super(503, "IsonClient", message);
	}

	public IsonClientNotConnectedException(String message, Throwable cause) {
		super(503, "IsonClient", message, cause);
	}
}

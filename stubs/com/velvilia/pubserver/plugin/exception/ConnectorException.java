/*
 * Stand-in for the publishing server's SDK (not served by any registry): an error of a server plug-in.
 */
package com.velvilia.pubserver.plugin.exception;

import com.velvilia.pubserver.exception.PubServerException;

public class ConnectorException extends PubServerException {

	private static final long serialVersionUID = 1L;

	public ConnectorException(String message) {
		super(500, "Connector", message);
	}

	public ConnectorException(String message, Throwable cause) {
		super(500, "Connector", message, cause);
	}
}

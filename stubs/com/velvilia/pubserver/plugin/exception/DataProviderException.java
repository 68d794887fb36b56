/*
 * Stand-in for the publishing server's SDK (not served by any registry): an error of a server plug-in.
 */
package com.velvilia.pubserver.plugin.exception;

import com.velvilia.pubserver.exception.PubServerException;

public class DataProviderException extends PubServerException {

	private static final long serialVersionUID = 1L;

	public DataProviderException(String message) {
		super(500, "DataProvider", message);
	}

	public DataProviderException(String message, Throwable cause) {
		super(500, "DataProvider", message, cause);
	}
}

/*
 * Stand-in for the publishing server's SDK (not served by any registry): a repository operation failed.
 */
package com.velvilia.pubserver.document.exception;

import com.velvilia.pubserver.exception.PubServerException;

public class DocumentManagerException extends PubServerException {

	private static final long serialVersionUID = 1L;

	public DocumentManagerException(String message) {
		super(500, "DocumentManager", message);
	}

	public DocumentManagerException(String message, Throwable cause) {
		super(500, "DocumentManager", message, cause);
	}
}

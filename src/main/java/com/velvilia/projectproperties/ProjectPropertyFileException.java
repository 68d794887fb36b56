/*
 * Abstract common base of the project property failures, so callers can catch all of them through
 * one type while each subclass names a specific case such as a missing, duplicate or unreadable
 * store.
 */
package com.velvilia.projectproperties;

import com.velvilia.exceptions.IsonException;

/**
 * Handles failure to save/load project properties files.
 */
public abstract class ProjectPropertyFileException extends IsonException {
	private static final long serialVersionUID = -2908339518032754014L;

	public ProjectPropertyFileException() {
	}

	public ProjectPropertyFileException(String message, Throwable cause) {
		super(message, cause);
	}

	public ProjectPropertyFileException(String message) {
		super(message);
	}

	public ProjectPropertyFileException(Throwable cause) {
		super(cause);
	}

}

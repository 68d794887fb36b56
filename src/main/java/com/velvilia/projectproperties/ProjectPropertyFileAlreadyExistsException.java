/*
 * Signals that properties are being created for a project that already has stored ones.
 */
package com.velvilia.projectproperties;

public class ProjectPropertyFileAlreadyExistsException extends ProjectPropertyFileException {
	private static final long serialVersionUID = -2386030732057414177L;

	public ProjectPropertyFileAlreadyExistsException(String message) {
		super(message);
	}

}

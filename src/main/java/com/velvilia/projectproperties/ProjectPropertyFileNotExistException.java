/*
 * Signals that no stored project properties are present for the requested project name.
 */
package com.velvilia.projectproperties;

public class ProjectPropertyFileNotExistException extends ProjectPropertyFileException {
	private static final long serialVersionUID = -2386030732057414177L;

	public ProjectPropertyFileNotExistException(String message) {
		super(message);
	}

}

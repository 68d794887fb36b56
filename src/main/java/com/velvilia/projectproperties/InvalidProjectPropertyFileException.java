/*
 * Wraps a failure to read or write stored project properties, adding the cause's text to the
 * caller's message.
 */
package com.velvilia.projectproperties;

/**
 * Handles problems with corrupted project properties files.
 */
public class InvalidProjectPropertyFileException extends ProjectPropertyFileException {
	private static final long serialVersionUID = -8475726540493911238L;

	public InvalidProjectPropertyFileException(String message, Throwable cause) {
		super(createFullMessage(message, cause), cause);
	}

	private static String createFullMessage(String message, Throwable cause) {
		StringBuilder stringBuilder = new StringBuilder(message);
		stringBuilder.append("\nCause of the problem:\n");
		// Falls back to the cause's class name when it has no text, so message "X" with an empty
		// IOException yields "X", a header line, then "java.io.IOException"; cause must not be
		// null here.
		if (cause.getMessage() == null || cause.getMessage().isEmpty()) {
			stringBuilder.append(cause.getClass().getName());
		} else {
			stringBuilder.append(cause.getMessage());
		}
		return stringBuilder.toString();
	}

}

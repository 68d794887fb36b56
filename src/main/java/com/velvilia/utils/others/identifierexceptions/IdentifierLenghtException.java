/*
 * Abstract intermediate base shared by the empty and too-long identifier exceptions; it only
 * forwards template and name.
 */
package com.velvilia.utils.others.identifierexceptions;

public abstract class IdentifierLenghtException extends IdentifierException {
	private static final long serialVersionUID = -18108510811293028L;

	public IdentifierLenghtException(String template, String elementName) {
		super(template, elementName);
	}

}

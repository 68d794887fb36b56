/*
 * Extends IdentifierException directly, not the length base, using the Whitespaces template with
 * the element name filled in.
 */
package com.velvilia.utils.others.identifierexceptions;

import com.velvilia.gui.Messages;

public class IdentifierWhitespaceEndsException extends IdentifierException {
	private static final long serialVersionUID = 5980550532810732990L;
	
	public IdentifierWhitespaceEndsException(String elementName) {
		super(Messages.IsonUtils_checkIdentifiers_Whitespaces, elementName);
	}
	
}

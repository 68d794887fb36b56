/*
 * A length-category identifier exception whose message is the
 * Messages.IsonUtils_checkIdentifiers_MaxLength template with the element name filled in.
 */
package com.velvilia.utils.others.identifierexceptions;

import com.velvilia.gui.Messages;

public class IdentifierTooLongException extends IdentifierLenghtException {
	private static final long serialVersionUID = 5214547527263690347L;
	
	public IdentifierTooLongException(String elementName) {
		super(Messages.IsonUtils_checkIdentifiers_MaxLength, elementName);
	}
	
}

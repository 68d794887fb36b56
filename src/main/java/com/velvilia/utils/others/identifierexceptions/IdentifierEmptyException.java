/*
 * A length-category identifier exception whose message is the
 * Messages.IsonUtils_checkIdentifiers_EmptyName template with the given element name filled in.
 */
package com.velvilia.utils.others.identifierexceptions;

import com.velvilia.gui.Messages;

public class IdentifierEmptyException extends IdentifierLenghtException {
	private static final long serialVersionUID = 1978549215845595844L;
	
	public IdentifierEmptyException(String elementName) {
		super(Messages.IsonUtils_checkIdentifiers_EmptyName, elementName);
	}
	
}

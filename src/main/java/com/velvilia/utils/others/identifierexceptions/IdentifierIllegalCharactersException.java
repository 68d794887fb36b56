/*
 * Builds its message in two passes: every "<CHARACTERS>" in the not-allowed-characters template
 * becomes the given characters, then the base class fills "<NAME>". Characters that themselves
 * contain "<NAME>" would therefore also be rewritten.
 */
package com.velvilia.utils.others.identifierexceptions;

import com.velvilia.gui.Messages;

public class IdentifierIllegalCharactersException extends IdentifierException {
	private static final long serialVersionUID = 3377774016181801407L;

	private static final String CHARACTERS_TAG = "<CHARACTERS>";

	public IdentifierIllegalCharactersException(String elementName, String characters) {
		super(replaceCharactersTag(Messages.IsonUtils_checkIdentifiers_NotAllowedCharecters, characters), elementName);
	}
	
	private static String replaceCharactersTag(String template, String characters)
	{
		return template.replace(CHARACTERS_TAG, characters);
	}

}

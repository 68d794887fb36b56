/*
 * Abstract base for the identifier exceptions: the constructor takes a message template and an
 * element name, and String.replace swaps every literal "<NAME>" in the template for that name
 * before the text reaches IsonException.
 */
package com.velvilia.utils.others.identifierexceptions;

import com.velvilia.exceptions.IsonException;

public abstract class IdentifierException extends IsonException {
	private static final long serialVersionUID = 1646788506822813896L;
	private final static String ELEMENT_NAME_TAG = "<NAME>";
	
	public IdentifierException(String template, String elementName)
	{
		super(replaceElementNameTag(template, elementName));
	}
	
	private static String replaceElementNameTag(String template, String elementName)
	{
		return template.replace(ELEMENT_NAME_TAG, elementName);
	}
	
}

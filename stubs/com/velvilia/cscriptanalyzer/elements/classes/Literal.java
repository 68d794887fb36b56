/*
 * Stand-in for the cScript analyzer library (not served by any registry): a literal.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elements.interfaces.ILiteral;

/**
 * A literal: a number, string, character, true, false or NULL.
 */
public class Literal extends AbstractElement implements ILiteral {

	public Literal(AbstractContainer parent, int offset, int length) {
		super(parent, offset, length);
	}
}

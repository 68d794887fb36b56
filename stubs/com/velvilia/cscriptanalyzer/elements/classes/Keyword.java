/*
 * Stand-in for the cScript analyzer library (not served by any registry): a keyword.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elements.interfaces.IKeyword;

/**
 * A keyword (if, while, return, static, ...).
 */
public class Keyword extends AbstractElement implements IKeyword {

	public Keyword(AbstractContainer parent, int offset, int length) {
		super(parent, offset, length);
	}
}

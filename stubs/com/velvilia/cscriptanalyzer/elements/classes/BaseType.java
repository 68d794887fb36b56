/*
 * Stand-in for the cScript analyzer library (not served by any registry): a base type word.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

/**
 * A base type word (int, char, void, ...).
 */
public class BaseType extends AbstractElement {

	public BaseType(AbstractContainer parent, int offset, int length) {
		super(parent, offset, length);
	}
}

/*
 * Stand-in for the cScript analyzer library (not served by any registry): a name used as a value.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

/**
 * A name used as a value: a variable, or a function passed on.
 */
public class VariableId extends AbstractId {

	public VariableId(AbstractContainer parent, int offset, int length, String name) {
		super(parent, offset, length, name);
	}
}

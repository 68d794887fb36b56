/*
 * Stand-in for the cScript analyzer library (not served by any registry): a block in braces.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

/**
 * A statement block "{ ... }": the scope of the variables declared in it.
 */
public class Block extends AbstractContainer {

	public Block(AbstractContainer parent, int offset) {
		super(parent, offset, 1);
	}
}

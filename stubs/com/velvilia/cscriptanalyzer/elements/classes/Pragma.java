/*
 * Stand-in for the cScript analyzer library (not served by any registry): a pragma line.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elements.interfaces.IPragma;

/**
 * A "#pragma" line.
 */
public class Pragma extends AbstractElement implements IPragma {

	public Pragma(AbstractContainer parent, int offset, int length) {
		super(parent, offset, length);
	}
}

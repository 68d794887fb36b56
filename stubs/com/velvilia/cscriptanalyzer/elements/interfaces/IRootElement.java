/*
 * Stand-in for the cScript analyzer library (not served by any registry): the root of an element tree.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

import com.velvilia.cscriptanalyzer.cscript.CScript;

/**
 * The root of the elements of one script text.
 */
public interface IRootElement extends IElement {

	String getName();

	CScript getSourceFile();
}

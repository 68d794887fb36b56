/*
 * Stand-in for the cScript analyzer library (not served by any registry): a declaration shown in an outline.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

/**
 * A declaration written in the script's code.
 */
public interface ICodeElementWithIdentifier extends IElementWithIdentifier {

	/**
	 * The declaration in one line, e.g. "add(int, int) : int" or "count : int".
	 */
	String getFullNameString();
}

/*
 * Stand-in for the cScript analyzer library (not served by any registry): an element a comment can document.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

/**
 * An element a comment right before it documents.
 */
public interface IDocumentableElement extends INamedElement, IElementWithStrings {

	/**
	 * @return the comment documenting this element, or null
	 */
	IComment getDocumentaryComment();
}

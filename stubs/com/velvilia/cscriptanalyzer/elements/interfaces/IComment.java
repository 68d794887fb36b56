/*
 * Stand-in for the cScript analyzer library (not served by any registry): a comment.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

/**
 * A comment, or several line comments on consecutive lines. A comment right before a declaration
 * (nothing but white space and at most one line break between) documents it.
 */
public interface IComment extends IElement {

	/**
	 * The text without the comment marks and without the leading "*" of each line.
	 */
	String getContents();

	boolean isDocumentary();

	/**
	 * @return the element this comment documents, or null
	 */
	IElement getDocumentedElement();
}

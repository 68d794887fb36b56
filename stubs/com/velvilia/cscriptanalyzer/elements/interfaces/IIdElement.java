/*
 * Stand-in for the cScript analyzer library (not served by any registry): an identifier in the code.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

import com.velvilia.cscriptanalyzer.elementfinder.FoundElements;

import java.util.List;

/**
 * An identifier used in the code (a called function or a variable), made of parts separated by
 * "::".
 */
public interface IIdElement extends IElement {

	String getName();

	List<IIdPartElement> getParts();

	/**
	 * One entry for each part: the documentary comment of the declaration the part names, or null.
	 */
	List<IComment> getPointedDocumentaryComments();

	/**
	 * The declarations in reach that the identifier may name; the best match is the one it names.
	 */
	FoundElements<IElementWithIdentifier> getPointedElements();
}

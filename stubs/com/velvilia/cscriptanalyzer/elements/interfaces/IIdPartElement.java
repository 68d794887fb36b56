/*
 * Stand-in for the cScript analyzer library (not served by any registry): a part of an identifier.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

import java.util.List;

/**
 * A part of an identifier. The last part names the declaration the identifier points to.
 */
public interface IIdPartElement extends IElement {

	/**
	 * @return the declaration this part names (one element), or an empty list
	 */
	List<? extends IElementWithIdentifier> getBestMatchingElements();
}

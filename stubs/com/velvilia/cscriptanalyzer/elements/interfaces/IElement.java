/*
 * Stand-in for the cScript analyzer library (not served by any registry): an element of an analyzed script.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

import com.velvilia.cscriptanalyzer.elementfinder.VisibleElements;
import com.velvilia.cscriptanalyzer.position.IPosition;

import java.util.List;

/**
 * A piece of an analyzed script text: a declaration, a statement block, an identifier, a comment,
 * a directive, ...
 */
public interface IElement {

	/**
	 * @return the element this one lies in; null for a translation unit
	 */
	IElement getParent();

	IPosition getPosition();

	/**
	 * The pieces that make the element out, e.g. the name of a declaration (for highlighting).
	 */
	List<? extends IPosition> getPositionOfMainPart();

	/**
	 * The translation unit the element belongs to.
	 */
	IRootElement getRootElement();

	/**
	 * @return this element or the nearest of its parents that is of the type; null if none is
	 */
	<T> T getSmallestContainingElementOfType(Class<T> type);

	/**
	 * The declarations this element can refer to.
	 */
	VisibleElements getVisibleElements();
}

/*
 * Stand-in for the cScript analyzer library (not served by any registry): an element holding others.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

import java.util.List;

/**
 * An element that holds others (a translation unit, a function, a block, a call, ...).
 */
public interface IContainer extends IElement {

	/**
	 * The elements directly inside, in text order.
	 */
	List<IElement> getSubElements();

	/**
	 * The elements directly inside that are of the type.
	 */
	<T> List<T> getSubElements(Class<T> type);

	/**
	 * @return the first element directly inside that is of the type, or null
	 */
	<T> T getSubElement(Class<T> type);
}

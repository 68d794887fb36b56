/*
 * Stand-in for the cScript analyzer library (not served by any registry): the declarations an identifier may
 * name.
 */
package com.velvilia.cscriptanalyzer.elementfinder;

import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;

import java.util.Collections;
import java.util.List;

/**
 * Declarations found for a name, best match first.
 */
public class FoundElements<T extends IElementWithIdentifier> {

	private final List<T> elements;

	public FoundElements(List<T> elements) {
		this.elements = Collections.unmodifiableList(elements);
	}

	public List<T> getAllMatchingElements() {
		return elements;
	}

	public boolean hasBestMatchingElement() {
		return !elements.isEmpty();
	}

	/**
	 * @return the declaration the name stands for, or null if nothing matched
	 */
	public T getBestMatchingElement() {
		return elements.isEmpty() ? null : elements.get(0);
	}
}

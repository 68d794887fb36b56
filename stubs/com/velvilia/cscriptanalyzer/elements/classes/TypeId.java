/*
 * Stand-in for the cScript analyzer library (not served by any registry): a type name in a declaration.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elementfinder.FoundElements;
import com.velvilia.cscriptanalyzer.elementfinder.id.Id;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A type name that is not a base type (e.g. a type of the host program).
 */
public class TypeId extends AbstractElement {

	private final String name;

	public TypeId(AbstractContainer parent, int offset, String name) {
		super(parent, offset, name.length());
		this.name = name;
	}

	/**
	 * The class declarations of the name in reach. Scripts this stand-in reads declare no classes,
	 * so there are none.
	 */
	public FoundElements<IElementWithIdentifier> getPointedElements() {
		List<IElementWithIdentifier> classes = new ArrayList<>();
		for (IElementWithIdentifier element : getVisibleElements().findElements(new Id(name)).getAllMatchingElements()) {
			if (element instanceof Clazz) {
				classes.add(element);
			}
		}
		return new FoundElements<>(classes);
	}
}

/*
 * Stand-in for the cScript analyzer library (not served by any registry): the name in a function call.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elementfinder.FoundElements;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;
import com.velvilia.cscriptanalyzer.elements.interfaces.IFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * The called name of a function call; it names functions only.
 */
public class FunctionId extends AbstractId {

	public FunctionId(AbstractContainer parent, int offset, int length, String name) {
		super(parent, offset, length, name);
	}

	@Override
	public FoundElements<IElementWithIdentifier> getPointedElements() {
		List<IElementWithIdentifier> functions = new ArrayList<>();
		for (IElementWithIdentifier element : super.getPointedElements().getAllMatchingElements()) {
			if (element instanceof IFunction) {
				functions.add(element);
			}
		}
		return new FoundElements<>(functions);
	}
}

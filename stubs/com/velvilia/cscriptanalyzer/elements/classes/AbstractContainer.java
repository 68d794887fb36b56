/*
 * Stand-in for the cScript analyzer library (not served by any registry): base of the elements holding others.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elements.interfaces.IContainer;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An element holding others, kept in text order.
 */
public abstract class AbstractContainer extends AbstractElement implements IContainer {

	private final List<IElement> subElements = new ArrayList<>();

	protected AbstractContainer(AbstractContainer parent, int offset, int length) {
		super(parent, offset, length);
	}

	void add(AbstractElement element) {
		int index = subElements.size();
		while (index > 0 && ((AbstractElement) subElements.get(index - 1)).getStart() > element.getStart()) {
			index--;
		}
		subElements.add(index, element);
	}

	@Override
	public List<IElement> getSubElements() {
		return Collections.unmodifiableList(subElements);
	}

	@Override
	public <T> List<T> getSubElements(Class<T> type) {
		List<T> result = new ArrayList<>();
		for (IElement element : subElements) {
			if (type.isInstance(element)) {
				result.add(type.cast(element));
			}
		}
		return result;
	}

	@Override
	public <T> T getSubElement(Class<T> type) {
		for (IElement element : subElements) {
			if (type.isInstance(element)) {
				return type.cast(element);
			}
		}
		return null;
	}
}

/*
 * Stand-in for the cScript analyzer library (not served by any registry): walks an element tree.
 */
package com.velvilia.cscriptanalyzer.elements.others;

import com.velvilia.cscriptanalyzer.elements.interfaces.IContainer;
import com.velvilia.cscriptanalyzer.elements.interfaces.IElement;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Visits the elements under a container, each before the elements inside it, in text order. The
 * container itself is not visited.
 */
public class TreeIterator implements Iterator<IElement> {

	private final Deque<Iterator<IElement>> pending = new ArrayDeque<>();

	public TreeIterator(IContainer root) {
		pending.push(root.getSubElements().iterator());
	}

	@Override
	public boolean hasNext() {
		while (!pending.isEmpty() && !pending.peek().hasNext()) {
			pending.pop();
		}
		return !pending.isEmpty();
	}

	@Override
	public IElement next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		IElement element = pending.peek().next();
		if (element instanceof IContainer) {
			pending.push(((IContainer) element).getSubElements().iterator());
		}
		return element;
	}
}

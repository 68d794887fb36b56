package com.velvilia.utils.collections;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * A queue that holds each element (by equals) at most once, in the order of their last addition.
 * Adding an element that is already held removes the held one and appends the new one, so the
 * most recently added element is always the last.
 *
 * @param <T> the type of the elements
 */
public class UniqueQueue<T> implements Iterable<T> {

	private final LinkedList<T> elements = new LinkedList<>();

	/**
	 * Appends the element, replacing an equal element held before.
	 */
	public void add(T element) {
		elements.remove(element);
		elements.addLast(element);
	}

	public void remove(T element) {
		elements.remove(element);
	}

	/**
	 * @return the most recently added element
	 * @throws java.util.NoSuchElementException if the queue is empty
	 */
	public T getLast() {
		return elements.getLast();
	}

	public boolean isEmpty() {
		return elements.isEmpty();
	}

	public int size() {
		return elements.size();
	}

	public void clear() {
		elements.clear();
	}

	/**
	 * Iterates from the first added element to the last.
	 */
	@Override
	public Iterator<T> iterator() {
		return elements.iterator();
	}
}

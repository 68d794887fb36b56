package com.velvilia.utils.collections;

/**
 * Holds one value, e.g. to hand a result out of a lambda or a runnable that runs on another
 * thread.
 *
 * @param <T> the type of the value
 */
public class Box<T> {

	private T value;

	public Box() {
	}

	public Box(T value) {
		this.value = value;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}

/*
 * Holds a duration as whole milliseconds, set once through one of the two factory methods.
 */
package com.velvilia.projectproperties;

/**
 * Used to represent a timeout.
 */
public class Timeout {

	private int milliseconds;

	private Timeout(int milliseconds) {
		this.milliseconds = milliseconds;
	}

	public static Timeout fromMilliseconds(int milliseconds) {
		return new Timeout(milliseconds);
	}

	public static Timeout fromSeconds(int seconds) {
		return new Timeout(seconds * 1000);
	}

	public int getSeconds() {
		// Integer division truncates toward zero, so 1999 ms gives 1.
		return milliseconds / 1000;
	}

	public int getMilliseconds() {
		return milliseconds;
	}

	@Override
	public String toString() {
		// Prints three fraction digits, e.g. 1500 ms gives "1.500 seconds"; abs keeps the fraction
		// unsigned, so -1500 gives "-1.500 seconds".
		return String.format("%d.%03d seconds", milliseconds / 1000, Math.abs(milliseconds % 1000));
	}

}

/*
 * Stand-in for the cScript analyzer library (not served by any registry): base of an offset or length.
 */
package com.velvilia.cscriptanalyzer.position;

/**
 * An offset or a length, given as a number of characters.
 */
public abstract class AbstractPositionPart {

	public abstract int getCharacter();

	@Override
	public String toString() {
		return String.valueOf(getCharacter());
	}
}

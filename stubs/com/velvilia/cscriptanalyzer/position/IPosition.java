/*
 * Stand-in for the cScript analyzer library (not served by any registry): a range of characters in a
 * script text.
 */
package com.velvilia.cscriptanalyzer.position;

/**
 * A range of characters: its first character, its length and the character after its end.
 */
public interface IPosition {

	IPositionOffset getOffset();

	IPositionLength getLength();

	IPositionOffset getAfterEndOffset();

	/**
	 * True when the other range lies inside this one; its end may touch this range's end.
	 */
	boolean contains(IPosition other);
}

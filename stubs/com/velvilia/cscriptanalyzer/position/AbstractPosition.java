/*
 * Stand-in for the cScript analyzer library (not served by any registry): base of a position.
 */
package com.velvilia.cscriptanalyzer.position;

/**
 * A position defined by its offset and length; subclasses say where they come from.
 */
public abstract class AbstractPosition implements IPosition {

	@Override
	public boolean contains(IPosition other) {
		int start = getOffset().getCharacter();
		int otherStart = other.getOffset().getCharacter();
		return start <= otherStart
				&& otherStart + other.getLength().getCharacter() <= start + getLength().getCharacter();
	}

	/**
	 * "line 3" (counted from 1) when the line is known, else "offset 42".
	 */
	@Override
	public String toString() {
		IPositionOffset offset = getOffset();
		if (offset.getLineNumber() >= 0) {
			return "line " + (offset.getLineNumber() + 1);
		}
		return "offset " + offset.getCharacter();
	}
}

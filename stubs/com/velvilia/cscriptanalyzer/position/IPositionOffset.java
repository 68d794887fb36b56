/*
 * Stand-in for the cScript analyzer library (not served by any registry): the offset part of a position.
 */
package com.velvilia.cscriptanalyzer.position;

/**
 * An offset in a script text, with its line (counted from 0, -1 when unknown).
 */
public interface IPositionOffset {

	int getCharacter();

	int getLineNumber();
}

/*
 * Stand-in for the cScript analyzer library (not served by any registry): the length part of a position.
 */
package com.velvilia.cscriptanalyzer.position;

/**
 * A number of characters.
 */
public interface IPositionLength {

	int getCharacter();
}

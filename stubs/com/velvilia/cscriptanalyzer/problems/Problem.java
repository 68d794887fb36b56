/*
 * Stand-in for the cScript analyzer library (not served by any registry): a problem found in a script.
 */
package com.velvilia.cscriptanalyzer.problems;

import com.velvilia.cscriptanalyzer.position.IPosition;

/**
 * A problem of a given type at a place in the analyzed text.
 */
public class Problem {

	private final ProblemType type;
	private final IPosition position;

	public Problem(ProblemType type, IPosition position) {
		this.type = type;
		this.position = position;
	}

	public ProblemType getType() {
		return type;
	}

	public IPosition getPosition() {
		return position;
	}

	@Override
	public String toString() {
		return type + " at " + position;
	}
}

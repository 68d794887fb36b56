/*
 * Stand-in for the cScript analyzer library (not served by any registry): an include names no header.
 */
package com.velvilia.cscriptanalyzer.problems.include;

import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.position.IPosition;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.ProblemType;

/**
 * The header an include directive names could not be had.
 */
public class IncludeNotFoundProblem extends Problem {

	private final CScript include;

	public IncludeNotFoundProblem(CScript include, IPosition position) {
		super(ProblemType.INCLUDE_NOT_FOUND, position);
		this.include = include;
	}

	public CScript getInclude() {
		return include;
	}
}

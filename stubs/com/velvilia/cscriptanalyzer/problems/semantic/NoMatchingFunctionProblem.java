/*
 * Stand-in for the cScript analyzer library (not served by any registry): a call no function declaration fits.
 */
package com.velvilia.cscriptanalyzer.problems.semantic;

import com.velvilia.cscriptanalyzer.elements.interfaces.IFunctionCall;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.ProblemType;

/**
 * A call whose arguments fit none of the functions of its name: a type-level check this stand-in
 * does not make.
 */
public class NoMatchingFunctionProblem extends Problem {

	private final IFunctionCall element;

	public NoMatchingFunctionProblem(IFunctionCall element) {
		super(ProblemType.NO_MATCHING_FUNCTION, element.getPosition());
		this.element = element;
	}

	public IFunctionCall getElement() {
		return element;
	}
}

/*
 * Stand-in for the cScript analyzer library (not served by any registry): a function defined twice.
 */
package com.velvilia.cscriptanalyzer.problems.semantic;

import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.ProblemType;

/**
 * A second definition of a function already defined in reach (in the unit or in its includes).
 * The problem lies on the later definition's name.
 */
public class DuplicatedFunctionProblem extends Problem {

	private final IElementWithIdentifier element;
	private final IElementWithIdentifier previousElement;

	public DuplicatedFunctionProblem(IElementWithIdentifier element, IElementWithIdentifier previousElement) {
		super(ProblemType.DUPLICATED_FUNCTION, element.getPositionOfName());
		this.element = element;
		this.previousElement = previousElement;
	}

	public IElementWithIdentifier getElement() {
		return element;
	}

	public IElementWithIdentifier getPreviousElement() {
		return previousElement;
	}
}

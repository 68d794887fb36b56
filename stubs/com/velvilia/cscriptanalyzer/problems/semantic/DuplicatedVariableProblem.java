/*
 * Stand-in for the cScript analyzer library (not served by any registry): a variable declared twice.
 */
package com.velvilia.cscriptanalyzer.problems.semantic;

import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.ProblemType;

/**
 * A second variable of the same name in one scope. The problem lies on the later variable's name.
 */
public class DuplicatedVariableProblem extends Problem {

	private final IElementWithIdentifier element;
	private final IElementWithIdentifier previousElement;

	public DuplicatedVariableProblem(IElementWithIdentifier element, IElementWithIdentifier previousElement) {
		super(ProblemType.DUPLICATED_VARIABLE, element.getPositionOfName());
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

/*
 * Stand-in for the cScript analyzer library (not served by any registry): a function and a variable of one name.
 */
package com.velvilia.cscriptanalyzer.problems.semantic;

import com.velvilia.cscriptanalyzer.elements.interfaces.IElementWithIdentifier;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.ProblemType;

/**
 * A function and a variable of the same name: a type-level check this stand-in does not make.
 */
public class HomonymProblem extends Problem {

	private final IElementWithIdentifier element;
	private final IElementWithIdentifier previousElement;

	public HomonymProblem(IElementWithIdentifier element, IElementWithIdentifier previousElement) {
		super(ProblemType.HOMONYM, element.getPositionOfName());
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

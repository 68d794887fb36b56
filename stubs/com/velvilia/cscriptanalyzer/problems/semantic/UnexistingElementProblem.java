/*
 * Stand-in for the cScript analyzer library (not served by any registry): an identifier that names nothing.
 */
package com.velvilia.cscriptanalyzer.problems.semantic;

import com.velvilia.cscriptanalyzer.elements.interfaces.IIdElement;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.ProblemType;

/**
 * An identifier with no declaration in reach. A call of an undeclared function is only a
 * MAYBE_UNEXISTING_ELEMENT warning: it may go to a function of the host program, whose headers
 * this stand-in doesn't have.
 */
public class UnexistingElementProblem extends Problem {

	private final IIdElement element;

	public UnexistingElementProblem(IIdElement element, ProblemType type) {
		super(type, element.getPosition());
		this.element = element;
	}

	public IIdElement getElement() {
		return element;
	}
}

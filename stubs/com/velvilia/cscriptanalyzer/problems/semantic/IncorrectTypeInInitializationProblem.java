/*
 * Stand-in for the cScript analyzer library (not served by any registry): a variable initialized with the wrong type.
 */
package com.velvilia.cscriptanalyzer.problems.semantic;

import com.velvilia.cscriptanalyzer.elements.types.IType;
import com.velvilia.cscriptanalyzer.position.IPosition;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.ProblemType;

/**
 * A variable is initialized with a value of another type (operand types: the variable's, the
 * value's): a type-level check this stand-in does not make.
 */
public class IncorrectTypeInInitializationProblem extends Problem {

	private final IType[] operandTypes;

	public IncorrectTypeInInitializationProblem(IPosition position, IType... operandTypes) {
		super(ProblemType.INCORRECT_TYPE_IN_INITIALIZATION, position);
		this.operandTypes = operandTypes;
	}

	public IType[] getOperandTypes() {
		return operandTypes;
	}
}

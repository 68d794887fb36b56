/*
 * Stand-in for the cScript analyzer library (not served by any registry): a return value of the wrong type.
 */
package com.velvilia.cscriptanalyzer.problems.semantic;

import com.velvilia.cscriptanalyzer.elements.types.IType;
import com.velvilia.cscriptanalyzer.position.IPosition;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.ProblemType;

/**
 * A function returns a value of another type than its own (operand types: the function's, the
 * value's): a type-level check this stand-in does not make.
 */
public class IncorrectReturnTypeProblem extends Problem {

	private final IType[] operandTypes;

	public IncorrectReturnTypeProblem(IPosition position, IType... operandTypes) {
		super(ProblemType.INCORRECT_RETURN_TYPE, position);
		this.operandTypes = operandTypes;
	}

	public IType[] getOperandTypes() {
		return operandTypes;
	}
}

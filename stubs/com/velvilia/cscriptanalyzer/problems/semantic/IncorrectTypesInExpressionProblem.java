/*
 * Stand-in for the cScript analyzer library (not served by any registry): an operator used with the wrong
 * types.
 */
package com.velvilia.cscriptanalyzer.problems.semantic;

import com.velvilia.cscriptanalyzer.elements.types.IType;
import com.velvilia.cscriptanalyzer.position.IPosition;
import com.velvilia.cscriptanalyzer.problems.Problem;
import com.velvilia.cscriptanalyzer.problems.ProblemType;

/**
 * An operator is used with operands of types it doesn't take: a type-level check this stand-in
 * does not make.
 */
public class IncorrectTypesInExpressionProblem extends Problem {

	/**
	 * An operator as the script writes it.
	 */
	public interface Operator {

		String getRawRepresentation();
	}

	private final Operator operator;
	private final IType[] operandTypes;

	public IncorrectTypesInExpressionProblem(IPosition position, Operator operator, IType... operandTypes) {
		super(ProblemType.INCORRECT_TYPES_IN_EXPRESSION, position);
		this.operator = operator;
		this.operandTypes = operandTypes;
	}

	public Operator getOperator() {
		return operator;
	}

	public IType[] getOperandTypes() {
		return operandTypes;
	}
}

/*
 * Stand-in for the cScript analyzer library (not served by any registry): a variable declaration.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elements.interfaces.IVariable;

/**
 * A declared variable or parameter. It holds the elements of its array sizes and initializer.
 */
public class Variable extends AbstractDeclaration implements IVariable {

	private final boolean loopVariable;

	/**
	 * @param loopVariable whether it is declared in a for header, so that another loop may declare
	 *                     it again
	 */
	public Variable(AbstractContainer parent, int declarationStart, String type, String name, int nameOffset,
			boolean loopVariable) {
		super(parent, nameOffset, declarationStart, type, name, nameOffset);
		this.loopVariable = loopVariable;
		setEnd(nameOffset + name.length());
	}

	public boolean isLoopVariable() {
		return loopVariable;
	}

	@Override
	public String getNameString(NameStringStyle nameStyle, NameStringStyle parameterStyle) {
		return nameStyle == NameStringStyle.TYPE ? getType() + " " + getName() : getName();
	}

	@Override
	public String getFullNameString() {
		return getName() + " : " + getType();
	}
}

/*
 * Stand-in for the cScript analyzer library (not served by any registry): a function declaration.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elements.interfaces.IFunctionDeclaration;

import java.util.StringJoiner;

/**
 * A function prototype, or a definition with its body. It holds the elements of its return type,
 * its parameters and its body.
 */
public class FunctionDeclaration extends AbstractDeclaration implements IFunctionDeclaration {

	private Block body;

	public FunctionDeclaration(AbstractContainer parent, int declarationStart, String type, String name,
			int nameOffset) {
		super(parent, declarationStart, declarationStart, type, name, nameOffset);
	}

	public void setBody(Block body) {
		this.body = body;
	}

	/**
	 * @return the body, or null for a prototype
	 */
	public Block getBody() {
		return body;
	}

	public boolean isDefinition() {
		return body != null;
	}

	@Override
	public String getNameString(NameStringStyle nameStyle, NameStringStyle parameterStyle) {
		switch (nameStyle) {
		case TYPE:
			return getType() + " " + getName();
		case PARAMETERS:
			StringJoiner parameters = new StringJoiner(", ", getName() + "(", ")");
			for (Variable parameter : getSubElements(Variable.class)) {
				parameters.add(parameterStyle == NameStringStyle.PLAIN ? parameter.getName()
						: parameterStyle == NameStringStyle.TYPE ? parameter.getType()
								: (parameter.getType() + " " + parameter.getName()).trim());
			}
			return parameters.toString();
		default:
			return getName();
		}
	}

	@Override
	public String getFullNameString() {
		return getNameString(NameStringStyle.PARAMETERS, NameStringStyle.TYPE) + " : " + getType();
	}
}

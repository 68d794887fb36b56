/*
 * Stand-in for the cScript analyzer library (not served by any registry): a function call.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elements.interfaces.IFunctionCall;

/**
 * A call: it holds the called name (a FunctionId) and the elements of its arguments.
 */
public class FunctionCall extends AbstractContainer implements IFunctionCall {

	private final String name;

	public FunctionCall(AbstractContainer parent, int offset, String name) {
		super(parent, offset, name.length());
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}

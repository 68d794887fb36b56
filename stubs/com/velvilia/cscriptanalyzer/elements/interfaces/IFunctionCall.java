/*
 * Stand-in for the cScript analyzer library (not served by any registry): a function call.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

public interface IFunctionCall extends IElement {

	/**
	 * The called name.
	 */
	String getName();
}

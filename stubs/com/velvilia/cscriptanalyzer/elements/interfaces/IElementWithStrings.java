/*
 * Stand-in for the cScript analyzer library (not served by any registry): an element that can be written out
 * as text.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

/**
 * An element that can be written out as text in several styles.
 */
public interface IElementWithStrings extends IElement {

	/**
	 * How a name is written: PLAIN just the name, PARAMETERS with the parameter list (functions),
	 * TYPE with the type in front. As a style for parameters: PLAIN their names, TYPE their types,
	 * PARAMETERS both.
	 */
	enum NameStringStyle {
		PARAMETERS,
		PLAIN,
		TYPE
	}

	/**
	 * Whether a name is written with its namespace.
	 */
	enum NamespaceStringStyle {
		FULL,
		NONE
	}

	/**
	 * @param nameStyle how the element's name is written
	 * @param parameterStyle how its parameters are written (with PARAMETERS)
	 */
	String getNameString(NameStringStyle nameStyle, NameStringStyle parameterStyle);

	/**
	 * Writes the element with namespaces. Scripts this stand-in reads declare no namespaces, so
	 * the namespace styles and the element names are relative to change nothing.
	 */
	String getString(NamespaceStringStyle namespaceStyle, NamespaceStringStyle typeNamespaceStyle, IElement relativeTo,
			NameStringStyle nameStyle, NameStringStyle parameterStyle);
}

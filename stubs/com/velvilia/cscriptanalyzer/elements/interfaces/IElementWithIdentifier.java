/*
 * Stand-in for the cScript analyzer library (not served by any registry): a declaration.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

/**
 * An element that declares a name (a function or a variable).
 */
public interface IElementWithIdentifier extends INamedElement, IElementWithStrings {

	String getName();
}

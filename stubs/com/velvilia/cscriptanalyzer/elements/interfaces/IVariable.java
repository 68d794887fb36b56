/*
 * Stand-in for the cScript analyzer library (not served by any registry): a variable.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

/**
 * A declared variable, global, local or parameter.
 */
public interface IVariable extends IElementWithIdentifier {
}

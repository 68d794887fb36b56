/*
 * Stand-in for the cScript analyzer library (not served by any registry): a literal.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

/**
 * A literal (number, string, character, true, false, NULL).
 */
public interface ILiteral extends IElement {
}

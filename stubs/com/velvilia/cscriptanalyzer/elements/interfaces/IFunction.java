/*
 * Stand-in for the cScript analyzer library (not served by any registry): a function.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

public interface IFunction extends IElementWithIdentifier {
}

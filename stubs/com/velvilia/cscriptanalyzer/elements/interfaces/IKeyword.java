/*
 * Stand-in for the cScript analyzer library (not served by any registry): a keyword.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

/**
 * A keyword (if, while, return, ...).
 */
public interface IKeyword extends IElement {
}

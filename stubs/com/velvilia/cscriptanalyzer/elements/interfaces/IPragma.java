/*
 * Stand-in for the cScript analyzer library (not served by any registry): a "#pragma" line.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

/**
 * A "#pragma" line.
 */
public interface IPragma extends IElement {
}

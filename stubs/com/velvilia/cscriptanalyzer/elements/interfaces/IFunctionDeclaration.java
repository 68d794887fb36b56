/*
 * Stand-in for the cScript analyzer library (not served by any registry): a function declaration.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

/**
 * A function prototype, or a definition with its body.
 */
public interface IFunctionDeclaration extends IFunction {
}

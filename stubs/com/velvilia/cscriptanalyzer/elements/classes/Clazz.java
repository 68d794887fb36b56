/*
 * Stand-in for the cScript analyzer library (not served by any registry): a class declaration.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.elements.interfaces.ICodeElementWithIdentifier;

/**
 * A class declaration. The scripts this stand-in reads declare none, so it makes no such element.
 */
public abstract class Clazz implements ICodeElementWithIdentifier {
}

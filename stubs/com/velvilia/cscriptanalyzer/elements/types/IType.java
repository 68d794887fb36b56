/*
 * Stand-in for the cScript analyzer library (not served by any registry): a data type.
 */
package com.velvilia.cscriptanalyzer.elements.types;

/**
 * A data type, named as a script writes it.
 */
public interface IType {

	String getName();
}

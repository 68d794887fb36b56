/*
 * Stand-in for the cScript analyzer library (not served by any registry): an include directive.
 */
package com.velvilia.cscriptanalyzer.elements.interfaces;

/**
 * An "#include" line.
 */
public interface IIncludeDirective extends IElement {

	/**
	 * @return the included unit once the includes are linked; null if it was not found
	 */
	ITranslationUnit getPointedTranslationUnit();
}

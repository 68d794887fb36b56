/*
 * Stand-in for the cScript analyzer library (not served by any registry): an include directive.
 */
package com.velvilia.cscriptanalyzer.elements.classes;

import com.velvilia.cscriptanalyzer.cscript.CScript;
import com.velvilia.cscriptanalyzer.elements.interfaces.IIncludeDirective;
import com.velvilia.cscriptanalyzer.elements.interfaces.ITranslationUnit;

/**
 * An "#include" line: "name" includes a script library, &lt;name&gt; a standard library header.
 */
public class IncludeDirective extends AbstractElement implements IIncludeDirective {

	private final CScript include;
	private volatile ITranslationUnit pointedTranslationUnit;

	public IncludeDirective(AbstractContainer parent, int offset, int length, CScript include) {
		super(parent, offset, length);
		this.include = include;
	}

	/**
	 * The script the directive names.
	 */
	public CScript getInclude() {
		return include;
	}

	@Override
	public ITranslationUnit getPointedTranslationUnit() {
		return pointedTranslationUnit;
	}

	public void setPointedTranslationUnit(ITranslationUnit pointedTranslationUnit) {
		this.pointedTranslationUnit = pointedTranslationUnit;
	}
}

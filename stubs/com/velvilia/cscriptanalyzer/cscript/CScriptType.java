/*
 * Stand-in for the cScript analyzer library (not served by any registry): the kinds of script texts.
 */
package com.velvilia.cscriptanalyzer.cscript;

/**
 * Where a script text comes from. Headers of the host program are internal; script libraries
 * (the customer's headers in the repository) and the editor's own text are not.
 */
public enum CScriptType {
	ALL_DOC_JAVA_INCLUDES(true),
	ALL_JAVA_INCLUDES(true),
	BUILD_IN(true),
	DOC_JAVA_INCLUDE(true),
	DOC_STANDARD_LIBRARY(true),
	EDITOR_CONTENTS(false),
	JAVA_INCLUDE(true),
	SCRIPT_LIBRARY(false),
	STANDARD_LIBRARY(true),
	STATIC_LINKED(true);

	public final boolean internalHeader;

	private CScriptType(boolean internalHeader) {
		this.internalHeader = internalHeader;
	}
}

/*
 * Stand-in for the cScript analyzer library (not served by any registry): analyzer options.
 */
package com.velvilia.cscriptanalyzer.settings;

/**
 * Options of an analysis. This stand-in makes no type checks, so checkDataTypes changes no result.
 */
public class CScriptAnalyzerSettings {

	public boolean checkDataTypes;
}

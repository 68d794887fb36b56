/*
 * Stand-in for the cScript analyzer library (not served by any registry): how serious a problem is.
 */
package com.velvilia.cscriptanalyzer.problems;

public enum ProblemLevel {
	ERROR,
	WARNING
}

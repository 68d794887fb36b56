/*
 * Stand-in for the cScript analyzer library (not served by any registry): a name to look up.
 */
package com.velvilia.cscriptanalyzer.elementfinder.id;

import java.util.regex.Pattern;

/**
 * A name to look declarations up by: an exact name, or a pattern for names.
 */
public class Id {

	private final Pattern pattern;

	public Id(String name) {
		this(Pattern.compile(Pattern.quote(name)));
	}

	Id(Pattern pattern) {
		this.pattern = pattern;
	}

	public boolean matches(String name) {
		return pattern.matcher(name).matches();
	}

	@Override
	public String toString() {
		return pattern.pattern();
	}
}

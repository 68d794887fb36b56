package com.velvilia.utils.others;

import java.util.regex.Pattern;

/**
 * Regular expressions shared by the input checks of the plug-in.
 */
public final class Regexes {

	private Regexes() {
	}

	/**
	 * An e-mail address: a local part of letters, digits and {@code ._%+-}, an "@" and a domain
	 * of dot-separated labels ending in a top level domain of at least two letters, e.g.
	 * "first.last@example.com".
	 */
	public static final Pattern E_MAIL = Pattern
			.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?(?:\\.[A-Za-z0-9](?:[A-Za-z0-9-]*[A-Za-z0-9])?)*\\.[A-Za-z]{2,}");
}

/*
 * Stand-in for the cScript analyzer library (not served by any registry): the identifier being typed.
 */
package com.velvilia.cscriptanalyzer.elementfinder.id;

import com.velvilia.cscriptanalyzer.cscript.CScript;

import java.util.regex.Pattern;

/**
 * The identifier that ends at an offset of a text, e.g. "string::al" before the cursor: its last
 * part ("al") and the parts before it ("string::").
 */
public class ExtractedIdInfo {

	private final String leadingParts;
	private final String lastPart;

	/**
	 * @param cScript the script the text is; names don't depend on it
	 */
	public ExtractedIdInfo(String text, int offset, CScript cScript) {
		int start = startOfPart(text, offset);
		lastPart = text.substring(start, offset);
		int idStart = start;
		while (idStart >= 2 && text.startsWith("::", idStart - 2) && startOfPart(text, idStart - 2) < idStart - 2) {
			idStart = startOfPart(text, idStart - 2);
		}
		leadingParts = text.substring(idStart, start);
	}

	private static int startOfPart(String text, int end) {
		int start = end;
		while (start > 0 && (Character.isLetterOrDigit(text.charAt(start - 1)) || text.charAt(start - 1) == '_')) {
			start--;
		}
		return start;
	}

	public String getLastPart() {
		return lastPart;
	}

	/**
	 * An Id for names made of the leading parts and then a last part matching the regular
	 * expression.
	 */
	public Id createRegexId(String lastPartRegex) {
		return new Id(Pattern.compile(Pattern.quote(leadingParts) + lastPartRegex));
	}
}

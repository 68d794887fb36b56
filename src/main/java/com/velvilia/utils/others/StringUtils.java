package com.velvilia.utils.others;

public final class  StringUtils {

	public final static String TAG_SEPARATOR_CHAR = ";";

	public final static String string2xml(String str) {
		StringBuffer replacedString = new StringBuffer("");

		// Null gives an empty string.
		if (str == null) {
			return replacedString.toString();
		}

		// Done before the loop so "&nbsp;" leaves as "&#160;" through the branch for codes of 160
		// and above.
		String strF = str.replaceAll("&nbsp;", "\u00A0");

		for (int i = 0; i < strF.length(); i++) {
			int textChar = getCharCode(strF.charAt(i));

			if (textChar == 9) {
				replacedString.append("&#9;");

			} else if (textChar == 10) {
				replacedString.append("&#xA;");

			} else if (textChar == 13) {
				replacedString.append("&#xD;");

			} else if (textChar == 34) {
				// double quotes are dropped
				replacedString.append("");

			} else if (textChar == 38) {
				replacedString.append("&amp;");

			} else if (textChar == 39) {
				replacedString.append("&apos;");

			} else if (textChar == 60) {
				replacedString.append("&lt;");

			} else if (textChar == 62) {
				replacedString.append("&gt;");

			} else if (textChar >= 160) {
				// A surrogate pair gives one reference to its code point, as a lone half is no XML
				// character.
				textChar = strF.codePointAt(i);
				replacedString.append("&#" + textChar + ";");
				i += Character.charCount(textChar) - 1;

			} else {
				// Other characters below 160, including remaining control characters, are copied
				// unchanged.
				replacedString.append(strF.charAt(i));
			}
		}

		return replacedString.toString();
	}

	final private static int getCharCode(char theChar) {
		return (int) theChar;
	}

}

/*
 * Case-insensitive comparator that orders strings so that runs of digits compare by numeric value,
 * which puts file2 before file10. Any object is compared through its toString, and a single shared
 * instance is exposed.
 */
package com.velvilia.utils.swt;

import java.util.Comparator;

public final class NaturalOrderComparator implements Comparator<Object> {
	private static final NaturalOrderComparator instance = new NaturalOrderComparator();

	private NaturalOrderComparator() {
		// singleton
	}

	public static NaturalOrderComparator getInstance() {
		return instance;
	}

	@Override
	public int compare(Object object1, Object object2) {
		String string1 = object1.toString();
		String string2 = object2.toString();

		string1 = string1.toLowerCase();
		string2 = string2.toLowerCase();

		// Walks both strings in step; past the end, charAt yields a NUL character, so a shorter
		// prefix sorts first and two equal strings leave the loop with 0.
		for (int i = 0;; ++i) {
			char c1 = charAt(string1, i);
			char c2 = charAt(string2, i);

			if (Character.isDigit(c1) && Character.isDigit(c2)) {
				// Where both strings have a digit at i, as file2 and file10 do at i=4, the whole
				// digit runs 2 and 10 are compared as numbers; only if they are equal does the
				// scan go on character by character.
				int result = compareNumbers(string1.substring(i), string2.substring(i));

				if (result != 0) {
					return result;
				}
			}

			if (c1 == '\0' && c2 == '\0') {
				return 0;
			}
			if (c1 < c2) {
				return -1;
			}
			if (c1 > c2) {
				return 1;
			}
		}
	}

	private static int compareNumbers(String string1, String string2) {
		string1 = extractNumber(string1);
		string2 = extractNumber(string2);

		int number1 = Integer.parseInt(string1);
		int number2 = Integer.parseInt(string2);

		return Integer.compareUnsigned(number1, number2);
	}

	/**
	 * Returns the leading run of digits, or the whole string if it contains only digits.
	 */
	private static String extractNumber(String string) {
		for (int i = 0; i < string.length(); ++i) {
			if (!Character.isDigit(string.charAt(i))) {
				return string.substring(0, i);
			}
		}

		return string;
	}

	private static char charAt(String string, int index) {
		if (index >= string.length()) {
			return '\0';
		} else {
			return string.charAt(index);
		}
	}
}

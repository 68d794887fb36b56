package com.velvilia.utils.pubserver;

import org.eclipse.swt.graphics.RGB;

/**
 * Conversion between colours and the text the server configurations store them as: "#RRGGBB"
 * with hexadecimal digits, e.g. "#FF8000".
 */
public final class Colors {

	/**
	 * Thrown when a text is not a colour in the form "#RRGGBB".
	 */
	public static class StringIsNotColorException extends Exception {
		private static final long serialVersionUID = 1L;

		public StringIsNotColorException(String text) {
			super("\"" + text + "\" is not a color of the form #RRGGBB.");
		}
	}

	private Colors() {
	}

	/**
	 * @return the colour as "#RRGGBB"
	 */
	public static String color2Text(RGB color) {
		return String.format("#%02X%02X%02X", color.red, color.green, color.blue);
	}

	/**
	 * @param text a colour as "#RRGGBB" (the letters in either case)
	 * @throws StringIsNotColorException if text is null or not of that form
	 */
	public static RGB text2Color(String text) throws StringIsNotColorException {
		if (text == null || !text.matches("#[0-9A-Fa-f]{6}")) {
			throw new StringIsNotColorException(text);
		}
		int value = Integer.parseInt(text.substring(1), 16);
		return new RGB((value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
	}
}

/*
 * Reports text as empty C script code when it is null or only whitespace.
 */
package com.velvilia.gui.editors.tableinsertmethodeditor.pages;

import java.util.regex.Pattern;

class EmptyCScriptCodeDetector {
	private static final Pattern EMPTY_CODE = Pattern.compile("\\s*");

	public static boolean isEmpty(final String cScriptCode) {
		return cScriptCode == null || EMPTY_CODE.matcher(cScriptCode).matches();
	}
}

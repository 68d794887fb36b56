/*
 * Stand-in for WindowBuilder's SWT resource helper (not served by Maven Central): hands out system
 * colours and creates fonts, caching each font so that the same request gives the same font.
 */
package org.eclipse.wb.swt;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class SWTResourceManager {

	private static final Map<String, Font> fonts = new HashMap<>();

	/**
	 * @param systemColorID an SWT.COLOR_* constant
	 * @return the system colour of the current display; it must not be disposed
	 */
	public static Color getColor(int systemColorID) {
		return Display.getCurrent().getSystemColor(systemColorID);
	}

	/**
	 * @param name the font name, e.g. "Segoe UI"
	 * @param height the height in points
	 * @param style SWT.NORMAL, SWT.BOLD and/or SWT.ITALIC
	 * @return the font, created on the first request and cached; it must not be disposed
	 */
	public static synchronized Font getFont(String name, int height, int style) {
		String key = name + '|' + height + '|' + style;
		Font font = fonts.get(key);
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getCurrent(), name, height, style);
			fonts.put(key, font);
		}
		return font;
	}
}

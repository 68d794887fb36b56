package com.velvilia.gui.editors.xmleditor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

/**
 * Keeps one Color per RGB for an XML editor. The editor owns its manager and disposes it with
 * itself, which releases every colour handed out.
 */
public class ColorManager {

	private final Map<RGB, Color> colors = new HashMap<>();

	public Color getColor(RGB rgb) {
		return colors.computeIfAbsent(rgb, Color::new);
	}

	public void dispose() {
		colors.values().forEach(Color::dispose);
		colors.clear();
	}
}

package com.velvilia.gui.editors.xmleditor;

import org.eclipse.jface.text.rules.IWhitespaceDetector;

/**
 * Whitespace between the attributes of an XML tag.
 */
public class XMLWhitespaceDetector implements IWhitespaceDetector {

	@Override
	public boolean isWhitespace(char c) {
		return c == ' ' || c == '\t' || c == '\n' || c == '\r';
	}
}

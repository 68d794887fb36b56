package com.velvilia.gui.editors.xmleditor;

import org.eclipse.swt.graphics.RGB;

/**
 * Colours of the XML syntax colouring, handed to ColorManager.getColor.
 */
public interface IXMLColorConstants {
	RGB XML_COMMENT = new RGB(128, 0, 0);
	RGB TAG = new RGB(0, 0, 128);
	/** Quoted attribute values inside tags. */
	RGB STRING = new RGB(0, 128, 0);
	RGB DEFAULT = new RGB(0, 0, 0);
}

/*
 * Holds the editable style of one CScript token and converts it to and from one XML element. toXml
 * writes the colour and the four flags as attributes. fromXML parses the text with DOM, checks the
 * root name and reads the same attributes back. Every parse failure becomes an
 * IllegalArgumentException.
 */
package com.velvilia.gui.preferences;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.swt.graphics.RGB;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The style of one {@link CScriptSyntaxColoringToken} in the CScript editor: colour, bold, italic,
 * strikethrough and underline. The preferences store it as XML, e.g.
 * {@code <coloring red="127" green="0" blue="85" bold="true" italic="false" strikethrough="false" underline="false"/>}.
 */
public class CScriptSyntaxColoringSettings {

	/**
	 * toXml and fromXML share these names. Renaming the element makes every stored value fail to
	 * parse. Renaming a colour attribute makes parsing fail, and renaming a flag turns it false.
	 */
	private static final String ELEMENT = "coloring";
	private static final String RED = "red";
	private static final String GREEN = "green";
	private static final String BLUE = "blue";
	private static final String BOLD = "bold";
	private static final String ITALIC = "italic";
	private static final String STRIKETHROUGH = "strikethrough";
	private static final String UNDERLINE = "underline";

	/**
	 * getColor and setColor pass the same RGB object, whose fields are public, so changes made
	 * through either reference show here.
	 */
	private RGB color;
	private boolean bold;
	private boolean italic;
	private boolean strikethrough;
	private boolean underline;

	public CScriptSyntaxColoringSettings(RGB color, boolean bold, boolean italic, boolean strikethrough,
			boolean underline) {
		this.color = color;
		this.bold = bold;
		this.italic = italic;
		this.strikethrough = strikethrough;
		this.underline = underline;
	}

	/**
	 * Copies the settings, including the colour, so changing the copy leaves the original as it is.
	 */
	public CScriptSyntaxColoringSettings(CScriptSyntaxColoringSettings settings) {
		// settings.color must not be null, or this throws NullPointerException.
		this(new RGB(settings.color.red, settings.color.green, settings.color.blue), settings.bold, settings.italic,
				settings.strikethrough, settings.underline);
	}

	/**
	 * @param xml the XML written by {@link #toXml()}
	 * @throws IllegalArgumentException if the text is not such XML
	 */
	public static CScriptSyntaxColoringSettings fromXML(String xml) {
		try {
			Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
			// A root other than coloring, for example <style red="1"/>, is rejected.
			if (!ELEMENT.equals(element.getTagName())) {
				throw new IllegalArgumentException("Not a coloring setting: " + xml);
			}
			// A missing attribute reads as "", so parseInt throws NumberFormatException, which the
			// catch turns into IllegalArgumentException. RGB itself throws
			// IllegalArgumentException for values outside 0 to 255, for example red="300".
			RGB color = new RGB(Integer.parseInt(element.getAttribute(RED)),
					Integer.parseInt(element.getAttribute(GREEN)), Integer.parseInt(element.getAttribute(BLUE)));
			// parseBoolean yields true only for "true" in any case; a missing or other value gives
			// false and never fails.
			return new CScriptSyntaxColoringSettings(color, Boolean.parseBoolean(element.getAttribute(BOLD)),
					Boolean.parseBoolean(element.getAttribute(ITALIC)),
					Boolean.parseBoolean(element.getAttribute(STRIKETHROUGH)),
					Boolean.parseBoolean(element.getAttribute(UNDERLINE)));
		} catch (ParserConfigurationException | SAXException | IOException | NumberFormatException e) {
			throw new IllegalArgumentException("Not a coloring setting: " + xml, e);
		}
	}

	public String toXml() {
		// Values are only ints and booleans, so nothing needs XML escaping, and the output parses
		// back through fromXML to equal settings.
		return "<" + ELEMENT + " " + RED + "=\"" + color.red + "\" " + GREEN + "=\"" + color.green + "\" " + BLUE
				+ "=\"" + color.blue + "\" " + BOLD + "=\"" + bold + "\" " + ITALIC + "=\"" + italic + "\" "
				+ STRIKETHROUGH + "=\"" + strikethrough + "\" " + UNDERLINE + "=\"" + underline + "\"/>";
	}

	public RGB getColor() {
		return color;
	}

	public void setColor(RGB color) {
		this.color = color;
	}

	public boolean isBold() {
		return bold;
	}

	public void setBold(boolean bold) {
		this.bold = bold;
	}

	public boolean isItalic() {
		return italic;
	}

	public void setItalic(boolean italic) {
		this.italic = italic;
	}

	public boolean isStrikethrough() {
		return strikethrough;
	}

	public void setStrikethrough(boolean strikethrough) {
		this.strikethrough = strikethrough;
	}

	public boolean isUnderline() {
		return underline;
	}

	public void setUnderline(boolean underline) {
		this.underline = underline;
	}
}

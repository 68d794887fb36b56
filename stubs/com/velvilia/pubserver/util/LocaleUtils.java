/*
 * Stand-in for the publishing server's SDK (not served by any registry): the country and language codes the
 * server accepts in a context, and the bean of its locale-items files.
 */
package com.velvilia.pubserver.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

public final class LocaleUtils {

	private LocaleUtils() {
	}

	/**
	 * The locale items of the server (a "LocaleItems" repository file).
	 */
	@XmlRootElement(name = "localeItems")
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "localeItems")
	public static class LocaleItems implements Serializable {

		private static final long serialVersionUID = 1L;

		/**
		 * Nothing reads the items here; the elements and attributes of the file are kept as they are, so that
		 * the file is written back unchanged.
		 */
		@XmlAnyElement
		private List<Element> content = new ArrayList<>();
		@XmlAnyAttribute
		private Map<QName, String> attributes = new HashMap<>();
	}

	/**
	 * @return the two-letter ISO 3166 country codes, for example "DE"
	 */
	public static String[] getCountryCodes() {
		return Locale.getISOCountries();
	}

	/**
	 * @return the two-letter ISO 639 language codes, for example "de"
	 */
	public static String[] getLanguageCodes() {
		return Locale.getISOLanguages();
	}
}

/*
 * When switched on, shows only Translation rows that have an empty value in the source or
 * destination language. Otherwise every row passes. The languages start as "" and are set through
 * the setters.
 */
package com.velvilia.gui.tableviewer.filters;

import com.werkii.planning.ejb.gui.Entry;
import com.werkii.planning.ejb.gui.Translation;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class TranslationFilter extends ViewerFilter {

	private String destLang = "";
	private boolean showMissingTranslationsOnly = false;
	private String srcLang = "";

	@Override
	public boolean select(final Viewer viewer, final Object parentElement, final Object translationEntries) {

		// With the flag off, nothing is filtered.
		if (showMissingTranslationsOnly == false) {
			return true;
		}

		return isTranslationMissingFor(translationEntries);
	}

	private boolean isTranslationMissingFor(final Object translationEntries) {

		// When the flag is on, any element that is not a Translation is hidden.
		if (translationEntries instanceof Translation) {
			final Translation translation = (Translation) translationEntries;
			return isTranslationMissing(translation);
		}

		return false;
	}

	private boolean isTranslationMissing(final Translation translation) {
		for (final Entry entry : translation.getEntries()) {
			// Only an empty string counts as missing: a null value does not. For example, with src
			// "de" and dest "en", entries de="Hallo" and en="" make the row shown.
			if (areSrcOrDstLangMatchWith(entry) && (entry.getValue() != null) && entry.getValue().isEmpty()) {
				return true;
			}

		}
		return false;
	}

	private boolean areSrcOrDstLangMatchWith(final Entry entry) {
		// While both language fields are non-null, an entry whose lang is null never matches.
		return srcLang.equals(entry.getLang()) || destLang.equals(entry.getLang());
	}

	public void setDestLang(final String destLang) {
		this.destLang = destLang;
	}

	public void setShowMissingTranslationOnly(final boolean showMissingTranslationOnly) {
		this.showMissingTranslationsOnly = showMissingTranslationOnly;
	}

	public void setSrcLang(final String srcLang) {
		this.srcLang = srcLang;
	}
}

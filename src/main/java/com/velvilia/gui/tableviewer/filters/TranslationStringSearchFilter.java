/*
 * Searches Translation rows, ignoring case, for the text held by SearchStringFilter. A row passes
 * if its identifier contains the text or if its value in the selected language does.
 */
package com.velvilia.gui.tableviewer.filters;

import com.werkii.planning.ejb.gui.Entry;
import com.werkii.planning.ejb.gui.Translation;

import java.util.Objects;

public class TranslationStringSearchFilter extends SearchStringFilter {

	private String selectedLanguage = "";

	@Override
	protected boolean searchTextActions(final Object element) {
		// The stored text must not be null, since it is uppercased here; it starts as "".
		final String searchText = getSearchText().toUpperCase();

		// Null elements and an empty search text let every row through.
		if ((element == null) || searchText.isEmpty()) {
			return true;
		}

		final Translation translation = (Translation) element;
		return search(translation, searchText);
	}

	public void setSelectedLanguage(final String selectedLanguage) {
		// requireNonNull keeps selectedLanguage non-null so the equals call in searchInLanguage
		// cannot fail; passing null throws at once.
		this.selectedLanguage = Objects.requireNonNull(selectedLanguage);
	}

	private boolean search(final Translation translation, final String searchText) {
		return searchInID(translation, searchText) || searchInLanguage(translation, searchText);
	}

	private boolean searchInID(final Translation translation, final String searchText) {
		return translation.getIdentifier().toUpperCase().contains(searchText);
	}

	private boolean searchInLanguage(final Translation translation, final String searchText) {

		for (final Entry entry : translation.getEntries()) {
			// The language is checked first, so values of other languages are never uppercased. A
			// value in the selected language must not be null.
			if (selectedLanguage.equals(entry.getLang()) && entry.getValue().toUpperCase().contains(searchText)) {
				return true;
			}
		}

		return false;
	}
}

package com.velvilia.gui.tableviewer.filters;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Subclasses decide matching in searchTextActions. They read the case-preserved text through
 * getSearchText.
 */
public abstract class SearchStringFilter extends ViewerFilter {

	/**
	 * Search string.
	 */
	private String searchString = "";

	@Override
	public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
		return searchTextActions(element);
	}

	protected abstract boolean searchTextActions(final Object element);

	/**
	 * Sets the search text.
	 * 
	 * @param searchString
	 *            - String to search for.
	 */
	public void setSearchText(final String searchString) {
		// Stored exactly as given, with no upper-casing and no null replacement. Subclasses handle
		// case themselves.
		this.searchString = searchString;
	}

	/**
	 * Returns the (Case-Sensitive) search string that was previously set using
	 * {@link SearchStringFilter#setSearchText(String)}
	 * 
	 * @return the search string as given to {@link SearchStringFilter#setSearchText(String)}
	 */
	protected String getSearchText() {
		return searchString;
	}

}

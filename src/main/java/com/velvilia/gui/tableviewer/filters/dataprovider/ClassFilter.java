/*
 * Shows DataProvider rows whose entity class contains the search text, ignoring case.
 */
package com.velvilia.gui.tableviewer.filters.dataprovider;

import com.velvilia.pubserver.dataprovider.DataProvider;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ClassFilter extends ViewerFilter {

    private String searchString = "";

    /**
     * Sets the search text.
     *
     * @param searchString - String to search for.
     */
    public void setSearchText(final String searchString) {
        // Null becomes "", and every string contains "", so the filter then lets all rows through.
        if (searchString == null) {
            this.searchString = "";
        } else {
            this.searchString = searchString.toUpperCase();
        }
    }


    @Override
    public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
        final DataProvider dataProvider = (DataProvider) element;
        // The entity class of every row must be non-null.
        final String entityClass = dataProvider.getEntityClass().toUpperCase();

        final boolean result = entityClass.contains(this.searchString);

        return result;
    }

}

/*
 * Filters a viewer of DataProvider rows by a search text, ignoring case. A row passes when its
 * label or its mapping method name contains the text. The text must be set through setSearchText;
 * until then every row passes.
 */
package com.velvilia.gui.tableviewer.filters;

import com.velvilia.pubserver.dataprovider.DataProvider;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class DataProviderFilter extends ViewerFilter {

    private String searchString;

    /**
     * Sets the search text.
     *
     * @param s - String to search for.
     */
    public void setSearchText(final String s) {
        // The text is uppercased once here so that select only has to uppercase the row's fields;
        // s must not be null.
        this.searchString = s.toUpperCase();
    }

    @Override
    public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
        return searchTextActions(element);
    }

    private boolean searchTextActions(final Object element) {
        // Before any setSearchText the field is null, and after an empty text it is "", so in both
        // cases every row is shown.
        if (searchString == null || searchString.length() == 0) {
            return true;
        }

        final DataProvider dataProvider = (DataProvider) element;

        // For example, with search text "cust" stored as "CUST", a label "Customer list" matches
        // here.
        if (dataProvider.getLabel() != null) {
            if (dataProvider.getLabel().toUpperCase().contains(searchString)) {
                return true;
            }
        }

        // Each link of the getter chain is checked for null, and a missing link simply means this
        // path gives no match.
        if (dataProvider.getDataProviderGetter() != null) {
            if (dataProvider.getDataProviderGetter().getDataMappingMethod() != null) {
                if (dataProvider.getDataProviderGetter().getDataMappingMethod().getMethodName() != null) {
                    if (dataProvider.getDataProviderGetter().getDataMappingMethod().getMethodName().toUpperCase()
                        .contains(searchString)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

}

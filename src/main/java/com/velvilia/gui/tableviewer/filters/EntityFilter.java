/*
 * Filters a viewer of Entity rows, ignoring case, by whether the label or the identifier contains
 * the search text.
 */
package com.velvilia.gui.tableviewer.filters;

import com.velvilia.pubserver.entity.Entity;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class EntityFilter extends ViewerFilter {

    private String searchString;

    /**
     * Sets the search text.
     *
     * @param s - String to search for.
     */
    public void setSearchText(final String s) {
        // Pattern.quote makes characters such as '.' literal, and the surrounding ".*" makes
        // matches() act as a contains test, so "a.b" matches only a literal "A.B".
        this.searchString = ".*" + Pattern.quote(s.toUpperCase()) + ".*";
    }

    @Override
    public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
        // After setSearchText the pattern is never empty, so this only lets rows through while no
        // text was set.
        if (searchString == null || searchString.length() == 0) {
            return true;
        }

        final Entity entity = (Entity) element;
        if (entity.getLabel().toUpperCase().matches(searchString)) {
            return true;
        }

        if (entity.getIdentifier().toUpperCase().matches(searchString)) {
            return true;
        }
        return false;
    }

}

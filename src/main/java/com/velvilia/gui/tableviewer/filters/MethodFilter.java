package com.velvilia.gui.tableviewer.filters;

import com.velvilia.pubserver.plugin.PluginMethod;

import java.util.regex.Pattern;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class MethodFilter extends ViewerFilter {

    private String searchStringName;
    private String searchString;
    private boolean inDescription;

    /**
     * Sets the search text.
     *
     * @param s             - String to search for.
     * @param inDescription whether the description is searched as well (true) or only the names (false)
     */
    public void setSearchText(final String s, final boolean inDescription) {
        // The names are matched with a quoted regex. The description uses a plain upper-cased
        // string with contains, so it needs a second field.
        this.searchStringName = ".*" + Pattern.quote(s.toUpperCase()) + ".*";
        this.searchString = s.toUpperCase();
        this.inDescription = inDescription;
    }


    @Override
    public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
        // Only null before the first setSearchText call. After that, an empty s still gives a
        // pattern matching every name.
        if (searchStringName == null || searchStringName.length() == 0) {
            return true;
        }

        // Mapped name, method name and description must all be non-null.
        final PluginMethod pluginMethod = (PluginMethod) element;
        if (pluginMethod.getPluginMappedName().toUpperCase().matches(searchStringName)) {
            return true;
        }

        if (pluginMethod.getMethodName().toUpperCase().matches(searchStringName)) {
            return true;
        }

        // only search in description if desired
        if (inDescription && pluginMethod.getDescription().toUpperCase().contains(searchString)) {
            return true;
        }

        return false;
    }

}

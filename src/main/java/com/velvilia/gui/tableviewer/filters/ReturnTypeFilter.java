package com.velvilia.gui.tableviewer.filters;

import com.velvilia.pubserver.plugin.PluginMethod;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

public class ReturnTypeFilter extends ViewerFilter {

    /**
     * Every string contains "", so all methods pass until a search text is set.
     */
    private String searchString = "";

    /**
     * Sets the search text.
     *
     * @param searchString - String to search for.
     */
    public void setSearchText(final String searchString) {
        if (searchString == null) {
            this.searchString = "";
        } else {
            this.searchString = searchString.toUpperCase();
        }
    }


    @Override
    public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
        final PluginMethod pluginMethod = (PluginMethod) element;
        // Matching runs on the shortened form, so a package name in a generic argument is not
        // searchable.
        final String returnType = generateReturnType(pluginMethod).toUpperCase();

        final boolean result = returnType.contains(this.searchString);

        return result;
    }

    /**
     * Shortens the return type in order to only show the class name and not the package name, e.g. changes
     * 'com.velvilia.Test' into 'Test'.
     *
     * @param pluginMethod plugin method with return type to be shortened
     * @return shortened return type
     */
    private String generateReturnType(final PluginMethod pluginMethod) {
        // Any return type containing "List" takes its first type argument, which must exist. For
        // example, 'com.velvilia.Test' becomes 'List<Test>'.
        if (pluginMethod.getReturnType().contains("List")) {
            final String returnTypeArguments =
                pluginMethod.getReturnTypeArguments().get(0) != null ? pluginMethod.getReturnTypeArguments().get(0) :
                    "";
            // An argument without a package leaves the raw return type, not a 'List<...>' form.
            if (returnTypeArguments.contains(".")) {
                final String rt =
                    "List<" + returnTypeArguments.substring(returnTypeArguments.lastIndexOf('.') + 1) + ">";
                return rt;
            } else {
                return pluginMethod.getReturnType();
            }
        } else {
            return pluginMethod.getReturnType();
        }
    }

}

/*
 * Filters DataProvider rows by the shortened return type of their mapping method, ignoring case.
 * While no IsonFileInfo is set, every row passes. When the row's method lacks return type data,
 * the project's DATA_MAPPING plugin methods are fetched from the server. The first entry with a
 * matching label or method name is then resolved instead.
 */
package com.velvilia.gui.tableviewer.filters.dataprovider;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReturnTypeFilter extends ViewerFilter {

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private String searchString = "";
    private IsonFileInfo isonFileInfo;

    /**
     * Sets the search text.
     *
     * @param searchString - String to search for.
     * @param isonFileInfo - file info of the project to load the plugin methods from.
     */
    public void setSearchText(final String searchString, final IsonFileInfo isonFileInfo) {
        if (searchString == null) {
            this.searchString = "";
        } else {
            this.searchString = searchString.toUpperCase();
        }

        // Leaving this null makes select let every row through.
        if (isonFileInfo == null) {
            this.isonFileInfo = null;
        } else {
            this.isonFileInfo = isonFileInfo;
        }
    }


    @Override
    public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
        if (this.isonFileInfo != null) {
            final DataProvider dataProvider = (DataProvider) element;
            final String returnType =
                generateReturnType(dataProvider.getDataProviderGetter().getDataMappingMethod()).toUpperCase();

            final boolean result = returnType.contains(this.searchString);

            return result;
        }

        return true;
    }

    /**
     * Shortens the return type in order to only show the class name and not the package name, e.g. changes
     * 'com.velvilia.Test' into 'Test'.
     *
     * @param pluginMethod plugin method with return type to be shortened
     * @return shortened return type
     */
    private String generateReturnType(final PluginMethod pluginMethod) {
        String returnType = "";
        // An empty list is the fallback, so a failed fetch only means that no server lookup can
        // fill in missing data.
        List<PluginMethod> pluginMethods = Collections.emptyList();

        try {
            // The list is fetched on every call, so each row and each recursive step asks the
            // server again.
            pluginMethods = getPluginMethods();
        } catch (IsonClientNotConnectedException | CreateCometServer4ApiException | WebServiceFaultException
            | ProjectPropertyFileException e) {
            // Fetch errors are logged and swallowed, and resolution continues with the row's own
            // data.
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        if (pluginMethod.getReturnType() != null) {
            returnType = pluginMethod.getReturnType();

            // A return type with arguments that does not contain "List" skips this block and is
            // returned unchanged at the end.
            if (pluginMethod.getReturnTypeArguments() != null && !pluginMethod.getReturnTypeArguments().isEmpty()) {
                if (returnType.contains("List")) {
                    final String returnTypeArguments =
                        pluginMethod.getReturnTypeArguments().get(0) != null ? pluginMethod.getReturnTypeArguments()
                            .get(0) : "";
                    // For example, return type "java.util.List" with argument "com.velvilia.Test"
                    // gives "List<Test>". An argument without a dot leaves the return type
                    // unchanged.
                    if (returnTypeArguments.contains(".")) {
                        final String rt =
                            "List<" + returnTypeArguments.substring(returnTypeArguments.lastIndexOf('.') + 1) + ">";
                        return rt;
                    } else {
                        return returnType;
                    }
                }
            } else {
                // Only the first entry with the same label is used: if it also lacks a return type
                // or arguments, the loop stops and the raw return type is kept.
                for (final PluginMethod pm : pluginMethods) {
                    if (pm.getLabel().equals(pluginMethod.getLabel())) {
                        if (pm.getReturnType() == null || pm.getReturnTypeArguments() == null
                            || pm.getReturnTypeArguments().isEmpty()) {
                            break;
                        }
                        // The entry passed here has a return type and arguments, so the recursion
                        // ends in the branch above.
                        return generateReturnType(pm);
                    }
                }
            }
        } else {
            // With no return type, the lookup is by method name, and the first match decides. Its
            // non-null return type lets the recursion go at most one step further, through the
            // label lookup.
            for (final PluginMethod pm : pluginMethods) {
                if (pm.getMethodName().equals(pluginMethod.getMethodName())) {
                    if (pm.getReturnType() == null) {
                        break;
                    }
                    return generateReturnType(pm);
                }
            }
        }

        // "" when the return type is null and no server method has the same method name, or the first one has none either.
        return returnType;
    }

    private List<PluginMethod> getPluginMethods() throws IsonClientNotConnectedException, WebServiceFaultException,
        CreateCometServer4ApiException, ProjectPropertyFileException {
        // The project is chosen by the Eclipse project name of the stored IsonFileInfo, which
        // select ensures is set.
        return CometServer4ApiUtils.getAPI(this.isonFileInfo.getEclipseProjectName(), true).getClient()
            .getPluginMethodsByType(PluginMethod.MethodType.DATA_MAPPING.name());
    }

}

/*
 * Builds the children of the "Plugin Types" folder: one child folder for each
 * PluginLibraryControl.PluginType value. While building them it also fills the static
 * Plugins4Plugin maps with the plugin names that the server API reports, grouped per library and
 * per type. getChildren gets the API for this node's Eclipse project and creates the child for
 * each type. It then asks for that type's libraries and each library's plugins, and returns the
 * children sorted case-insensitively by name. Errors are logged; only a failure to get the API
 * makes the result null.
 */
package com.velvilia.gui.views.isonprojectexplorer.items;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.widgets.isontree.decorators.IsonPluginTypeOrVendorItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.plugin.PluginLibraryControl;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webservices.ison.PluginInfo;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.uncategorized.Plugins4Plugin;

import java.lang.invoke.MethodHandles;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginTypesNode extends IsonFolderItem{

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Passes null as the parent, so this node hangs directly under whatever tree adds it.
     */
    public PluginTypesNode(IsonFolderInfo isonFolderInfo) {
	super(null, isonFolderInfo);
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
	return super.getMenuItems();
    }

    @Override
    public boolean hasChildren() {
	// Always true, so the tree can show an expander without first contacting the server.
	return true;
    }

    @Override
    public IsonItem[] getChildren() {
	CometServer4Api api;
	try {
	    // If getting the API throws, no children are built at all and the method falls through to
	    // return null.
	    api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
	    PluginLibraryControl.PluginType[] pluginTypes = PluginLibraryControl.PluginType.values();
	    if (pluginTypes != null && pluginTypes.length > 0) {
		PluginLibTypeNode childs[] = new PluginLibTypeNode[pluginTypes.length];

		// Each child's folder info carries the project name and the type name with an empty
		// library name, which the child needs to query its own content.
		for (int i = 0; i != pluginTypes.length; i++) {
		    IsonFolderInfo isonFolderInfo = new IsonFolderInfo(pluginTypes[i].toString(), "",
			    "icons/panelstatement.gif");
		    isonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
		    isonFolderInfo.setPluginType(pluginTypes[i].toString());
		    isonFolderInfo.setPluginLibName("");
		    childs[i] = new PluginLibTypeNode(this, isonFolderInfo);

		    // alle installierten pluginlibs fuer den plugintype (pluginTypes[i])
		    List<PluginInfo> pluginsLibs = null;
		    // Errors while loading libraries or plugins for one type are caught here, so that
		    // type's child is still returned and the loop goes on with the next type; if api is
		    // null, the children are built but the maps stay untouched.
		    try {
			if (api != null) {
			    pluginsLibs = api.getPluginLibsForType(pluginTypes[i].toString());
			    if (pluginsLibs != null) {
				Set<String> pluginTypeSet = new HashSet<String>();

				for (PluginInfo pluginLib : pluginsLibs) {
				    List<String> plugins = null;
				    // A session or connection error for one library is logged and leaves plugins
				    // null, so that library gets no entry in plugins4pluginLib while the other
				    // libraries still do.
				    try {
					plugins = api.getPlugins(pluginTypes[i].toString(), pluginLib.getName());
				    } catch (InvalidSessionException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
				    } catch (IsonClientNotConnectedException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
				    }
				    if (plugins != null) {
					Set<String> pluginLibSet = new HashSet<String>();
					// Each name goes into both sets, and the sets drop duplicates: if two
					// libraries of a type both list "X", the type set holds one "X".
					for (String pluginName : plugins) {
					    pluginLibSet.add(pluginName);
					    pluginTypeSet.add(pluginName);
					}
					// Keyed by library name alone, so a library name listed under two types keeps
					// the set from whichever type is processed last.
					Plugins4Plugin.plugins4pluginLib.put(pluginLib.getName(), pluginLibSet);
				    }

				}

				// Stored even when empty, e.g. when every library's plugin query failed.
				Plugins4Plugin.plugins4pluginType.put(pluginTypes[i].toString(), pluginTypeSet);
			    }
			}
		    } catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		    }

		}
		// Sorted in place; the same array is returned.
		return sortchildren(childs);
	    }

	} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
	    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
	}
	return null;
    }

    /**
     * Compares every pair (i, j) over the full range and swaps when children[i] sorts before
     * children[j], which leaves the array in ascending case-insensitive order. For example
     * ["b","a"]: at i=1, j=0, "a" < "b" swaps to ["a","b"]. The cost is quadratic, and the method
     * returns null for a null or empty array.
     */
    private IsonItem[] sortchildren(IsonItem[] children) {
	if (children != null && children.length > 0) {

	    for (int i = 0; i < children.length; i++) {
		for (int j = 0; j < children.length; j++) {
		    if (children[i].getName().compareToIgnoreCase(children[j].getName()) < 0) {
			IsonItem cn = children[i];
			children[i] = children[j];
			children[j] = cn;
		    }
		}
	    }
	    return children;
	}
	return null;
    }

    /**
     * Refresh needs no extra work here because children are rebuilt from the server on each
     * getChildren call.
     */
    @Override
    protected void onRefresh(TreeItem item) {
    }

    @Override
    public IsonPluginTypeOrVendorItemDecorator getDecorator() {
	// A new decorator instance is returned on every call.
	return new IsonPluginTypeOrVendorItemDecorator();
    }

}

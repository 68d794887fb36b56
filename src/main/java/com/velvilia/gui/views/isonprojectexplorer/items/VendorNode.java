/*
 * Lists the plugin libraries of one vendor, where the vendor is this node's own name. getChildren
 * gets the server API for the node's Eclipse project and loads all plugin libraries. It keeps
 * those whose vendor equals the node name and wraps each in a PluginLibNameNode that carries the
 * library as its data, then sorts them by name. The result is null when the server returns no
 * libraries, when none match, or when any of the caught errors occurs.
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
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.PluginInfo;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VendorNode extends IsonFolderItem{

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public VendorNode(IsonFolderInfo isonFolderInfo) {
	// Null parent: the node is placed without a parent item.
	super(null, isonFolderInfo);
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
	return super.getMenuItems();
    }

    @Override
    public boolean hasChildren() {
	// Reports children up front so the tree shows an expander before any server call.
	return true;
    }

    @Override
    public IsonItem[] getChildren() {
	CometServer4Api api;
	try {
	    api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
	    // Loads every library from the server and filters locally on each expansion.
	    List<PluginInfo> pluginLibs = api.getClient().getPluginLibs(true);
	    if (pluginLibs != null && !pluginLibs.isEmpty()) {
		List<IsonItem> result = new ArrayList<IsonItem>();
		for (PluginInfo pluginLib : pluginLibs) {
		    logger.debug("pluginLib:" + pluginLib.getName());
		    // The vendor match is exact and case-sensitive: a library with vendor "ABC" is not
		    // listed under a node named "abc".
		    if (pluginLib != null && pluginLib.getVendor().equals(this.getName())) {
			logger.debug("if pluginLib:" + pluginLib.getVendor());
			IsonFolderInfo insonFolderInfo = new IsonFolderInfo(pluginLib.getName(), "", "icons/placeholder.gif");
			insonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
			// The type is stored as the enum constant's name.
			insonFolderInfo.setPluginType(pluginLib.getType().name());
			insonFolderInfo.setPluginLibName(pluginLib.getName());
			// The full library info is attached so the child node can use it without another
			// query.
			insonFolderInfo.setData(pluginLib);
			result.add(new PluginLibNameNode(this, insonFolderInfo));
		    }
		}
		// If nothing matched, the array is empty and sortchildren returns null.
		return sortchildren(result.toArray(new IsonItem[result.size()]));
	    }
	} catch (CreateCometServer4ApiException | IsonClientNotConnectedException | WebServiceFaultException | ProjectPropertyFileException e) {
	    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
	}
	return null;
    }

    /**
     * Full pairwise compare-and-swap, giving ascending case-insensitive order by name; null or
     * empty input gives null.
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

    @Override
    protected void onRefresh(TreeItem item) {
    }

    @Override
    public IsonPluginTypeOrVendorItemDecorator getDecorator() {
	return new IsonPluginTypeOrVendorItemDecorator();
    }

}

/*
 * Top of the plugin-libraries tree; its children are one VendorNode per vendor the server reports.
 * While building them, getChildren also walks the plugin libraries returned by the client. It
 * records in the static Plugins4Plugin maps the plugin names of each library and, per vendor, the
 * union of plugin names over that vendor's libraries. Those maps are therefore filled as a side
 * effect of expanding this node. Vendors are sorted by name; a null or empty vendor list, or a
 * server or configuration failure, gives null.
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
import com.velvilia.utils.uncategorized.Plugins4Plugin;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginLibrariesNode extends IsonFolderItem {
  final static Logger  logger   = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  
  public PluginLibrariesNode(IsonFolderInfo isonFolderInfo) {
    // A null parent places this node at the top of its branch.
    super(null, isonFolderInfo);
    
  }
  
  
  @Override
  public AbstractIsonPopupItem[] getMenuItems() {
    return super.getMenuItems();
  }

  @Override
  public boolean hasChildren() {
    return true;
  }

  
  @Override
  public IsonItem[] getChildren() {
    try {
      
      CometServer4Api     api           = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
      // Both lists are fetched once before the loop and reused for every vendor.
      List<String>        vendors       = api.getClient().getPluginLibsVendors();
      List<PluginInfo>    pluginLibs    = api.getClient().getPluginLibs(true);

      if ((vendors != null) && (!vendors.isEmpty())) {
        IsonItem[] result = new IsonItem[vendors.size()];
        int i = 0;

        // i advances only for non-null vendors, so slots 0 to i-1 hold the built nodes.
        for (String vendor : vendors) {
          
          if (vendor != null) {
            // Vendor nodes get empty type and library names, and only the folder info is handed to
            // VendorNode.
            IsonFolderInfo isonFolderInfo = new IsonFolderInfo(vendor, "", "icons/vendor.gif");
            isonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
            isonFolderInfo.setPluginType("");
            isonFolderInfo.setPluginLibName("");
  
            VendorNode vendorNode = new VendorNode(isonFolderInfo);
            result[i]             = vendorNode;
            i++;
            
            // The full library list is scanned again for each vendor, so the work grows with
            // vendors times libraries.
            if ((pluginLibs != null) && (!pluginLibs.isEmpty())) {
              Set<String>         pluginTypeSet   = new HashSet<>();
              for (PluginInfo pluginLib : pluginLibs) {
                if ((pluginLib != null) && (pluginLib.getVendor().equals(vendor))) {
                  if (pluginLib.getPlugins() != null) {
                    Set<String> pluginLibSet = new HashSet<>();
                    for (PluginInfo plugin : pluginLib.getPlugins()) {
                      if (plugin != null) {
                        pluginLibSet.add(plugin.getName());
                        pluginTypeSet.add(plugin.getName());
                      }
                    }
                    // Maps the library name to the set of names of its non-null plugins.
                    Plugins4Plugin.plugins4pluginLib.put(pluginLib.getName(), pluginLibSet);
                  }
                }
              }
              // Keyed by vendor and holding the union of plugin names over all of that vendor's
              // libraries; it is stored even when no library matched, leaving an empty set.
              Plugins4Plugin.plugins4pluginType.put(vendor, pluginTypeSet);
            }
          }
  
        }
        // Trims the unused tail left by null vendors: vendors [x, null, y] fill slots 0 and 1, i
        // ends at 2, and the copy has length 2 before sorting.
        return sortchildren(Arrays.copyOf(result, i));
      }
    } catch (CreateCometServer4ApiException | IsonClientNotConnectedException | WebServiceFaultException | ProjectPropertyFileException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    // Reached when the vendor list is null or empty, or after a logged exception.
    return null;

  }
  
  /**
   * Uses the same in-place pair-swapping sort as the other nodes: ascending by name, ignoring
   * case. Returns null for null or empty input.
   */
  private IsonItem[] sortchildren(IsonItem[] children) {
    if (children != null && children.length > 0) {
      for (int i = 0; i < children.length; i++) {
        for (int j = 0; j < children.length; j++) {
          if (children[i].getName().compareToIgnoreCase(children[j].getName()) < 0) {
            // tausche
            IsonItem cn = children[i];
            children[i] = children[j];
            children[j] = cn;
          }
        }
      }
      return children;
    }
    else {
      return null;
    }
  }
  
  public String getRepositoryPath() {
    return "";
  }
  
  @Override
  protected void onRefresh(TreeItem item) {

  }

  @Override
  public IsonPluginTypeOrVendorItemDecorator getDecorator() {
    return new IsonPluginTypeOrVendorItemDecorator();
  }
}

/*
 * Builds the plugin level of the explorer tree under one plugin library. The folder info's data is
 * expected to be that library's PluginInfo. getChildren asks the project's CometServer4Api for the
 * library's plugins and wraps each one in a PluginNode, passing the plugin as data together with
 * the parent's type and library name. Nothing is cached, so each call queries the server again.
 * When the API cannot be created or the project properties fail, a single placeholder node is
 * returned instead.
 */
package com.velvilia.gui.views.isonprojectexplorer.items;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.decorators.IsonPluginTypeOrVendorItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.webservices.ison.PluginInfo;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginLibNameNode extends IsonFolderItem {
  final static Logger               logger       = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  /**
   * Kept so getChildren can read the PluginInfo stored as data; inside the loop below, a local
   * variable with the same name shadows this field.
   */
  private IsonFolderInfo            isonFolderInfo = null;

  public PluginLibNameNode(IsonItem parent, IsonFolderInfo isonFolderInfo) {
    super(parent, isonFolderInfo);

    this.isonFolderInfo = isonFolderInfo;
  }

  @Override
  public boolean hasChildren() {
    return true;
  }

  
  @Override
  public IsonItem[] getChildren() {
    try {
      CometServer4Api api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
      List<PluginInfo>      plugins = null;
      // Without PluginInfo data, plugins stays null and the method returns an empty array; the
      // placeholder node built by PluginLibTypeNode is one such case.
      if ((isonFolderInfo != null) && (isonFolderInfo.getData() != null) && (isonFolderInfo.getData() instanceof PluginInfo)) {
        PluginInfo pluginInfo = (PluginInfo)isonFolderInfo.getData();
        plugins = api.getPlugins(pluginInfo);
      }
      

      
      if (plugins != null) {
        int i = 0;
        IsonItem[] result = new IsonItem[plugins.size()];
        for (PluginInfo plugin : plugins) {
          // The repository path is derived from the plugin name: a plugin named X gets
          // "/pubserver/pluginconfig/X/".
          IsonFolderInfo isonFolderInfo = new IsonFolderInfo(plugin.getName(), "/pubserver/pluginconfig/" + plugin.getName() + "/", "icons/plugin.gif");
          isonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
          isonFolderInfo.setPluginName(plugin.getName());
          // The loop local shadows the field here, so the parent's type and library name are read
          // through getIsonFolderInfo().
          isonFolderInfo.setPluginType(getIsonFolderInfo().getPluginType());
          isonFolderInfo.setPluginLibName(getIsonFolderInfo().getPluginLibName());
          isonFolderInfo.setData(plugin);
          
          result[i++]   = new PluginNode(this, isonFolderInfo);
        }
        
        return result;
      }
    } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonItem[] childs =  new IsonItem[1];
      IsonFolderInfo isonFolderInfo = new IsonFolderInfo("SOAP CLIENT API NOT AVAILABLE!", "", "icons/plugin.gif");
      isonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
      childs[0] = new PluginNode(this, isonFolderInfo);
      // Sorting one element leaves it unchanged. The placeholder has no PluginInfo data, so
      // expanding it loads no plugin methods.
      return sortchildren(childs);
    }
    return new IsonItem[0];

  }
  
  /**
   * Sorts in place, ascending by name and ignoring case. It compares every pair (i, j) and swaps
   * them when i's name sorts before j's; for example, b, A, c ends as A, b, c. A null or empty
   * array returns null.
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
  
  @Override
  protected void onRefresh(TreeItem item) {

  }
  
  @Override
  public IsonPluginTypeOrVendorItemDecorator getDecorator() {
    return new IsonPluginTypeOrVendorItemDecorator();
  }
}

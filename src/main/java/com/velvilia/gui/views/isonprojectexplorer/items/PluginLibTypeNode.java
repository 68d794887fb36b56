/*
 * Builds the plugin-library level under one plugin type, using this node's own name as the type.
 * getChildren obtains the project's CometServer4Api, fetches the libraries for that type and wraps
 * each in a PluginLibNameNode. Each child's folder info carries the type, the library name and the
 * library's PluginInfo as data, which PluginLibNameNode later uses to list plugins. The result is
 * sorted by name. A null API yields one placeholder node, and exceptions from the server calls are
 * logged and give null.
 */
package com.velvilia.gui.views.isonprojectexplorer.items;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.decorators.IsonPluginTypeOrVendorItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webservices.ison.PluginInfo;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginLibTypeNode extends IsonFolderItem {
  final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  
  public PluginLibTypeNode(IsonItem parent, IsonFolderInfo isonFolderInfo) {
    super(parent, isonFolderInfo);
  }

  @Override
  public boolean hasChildren() {
    // Reports true without querying the server; the real list may still come back empty or null.
    return true;
  }

  
  @Override
  public IsonItem[] getChildren() {
    List<PluginInfo>      pluginsLibs = null;
    try {
      CometServer4Api api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
      if (api != null) {
        // getName() is this node's display name, so the tree label doubles as the type key sent to
        // the server.
        pluginsLibs = api.getPluginLibsForType(getName());
        if (pluginsLibs != null) {
          IsonItem[] result = new IsonItem[pluginsLibs.size()];
          
          int i = 0;
          for (PluginInfo pluginLib : pluginsLibs) {
            // Libraries get an empty repository path; only their name, type and PluginInfo data
            // are passed down.
            IsonFolderInfo insonFolderInfo = new IsonFolderInfo(pluginLib.getName(), "", "icons/placeholder.gif");
            insonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
            insonFolderInfo.setPluginType(getName());
            insonFolderInfo.setPluginLibName(pluginLib.getName());
            insonFolderInfo.setData(pluginLib);
            result[i++]   = new PluginLibNameNode(this, insonFolderInfo);
          }

          // An empty library list comes back as null, because sortchildren returns null for an
          // empty array.
          return sortchildren(result);
        }
        return null;
      }
      else {
        // Placeholder child with no data; expanding it gives an empty array in PluginLibNameNode.
        IsonItem[] childs =  new IsonItem[1];
        IsonFolderInfo insonFolderInfo = new IsonFolderInfo("SOAP CLIENT API NOT AVAILABLE!", "", "icons/placeholder.gif");
        insonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
        childs[0] = new PluginLibNameNode(this, insonFolderInfo);
        return childs;
      }
    } catch (InvalidSessionException | ProjectPropertyFileException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (IsonClientNotConnectedException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (CreateCometServer4ApiException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    
    // Reached only after one of the caught exceptions has been logged; the caller gets null, not
    // an empty array.
    return null;

  }
  
  /**
   * Uses the same in-place sort as the other nodes. Every pair (i, j) is compared and swapped when
   * i's name sorts before j's ignoring case, which leaves the array ascending. Null or empty input
   * gives null.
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

/*
 * Expands one plugin into two groups of children: its methods first, then the server's clients.
 * getChildren gets the project's CometServer4Api, loads the client list and builds a ClientNode
 * per client whose path extends this node's repository path. If the folder info's data is a
 * PluginInfo, it then loads that plugin's methods by name and builds a PluginMethodNode per
 * method, with the PluginMethod as data. Each group is sorted by name on its own. A failed client
 * call is logged and leaves its group empty, while failure to create the API gives one placeholder
 * child.
 */
package com.velvilia.gui.views.isonprojectexplorer.items;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.PluginInfo;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginNode extends IsonFolderItem {
  final static Logger               logger       = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  /**
   * Package-visible copy of the constructor argument, read for the PluginInfo data; locals in the
   * loops below shadow it.
   */
  IsonFolderInfo                    isonFolderInfo = null;
  
  public PluginNode(IsonItem parent, IsonFolderInfo isonFolderInfo) {
    super(parent, isonFolderInfo);
    
    this.isonFolderInfo         = isonFolderInfo;
  }

  @Override
  public boolean hasChildren() {
    return true;
  }

  
  @Override
  public IsonItem[] getChildren() {
    
    try {
      CometServer4Api              api               = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
      // Starts as an empty list, so a logged IsonClientNotConnectedException still leaves clients
      // non-null and the methods are still loaded.
      List<Client>                 clients           = new ArrayList<>();
      
      try {
        clients = api.getClient().getClientList();
      } catch (IsonClientNotConnectedException e1) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
      } catch (WebServiceFaultException e2) {
        // Only a web service fault is shown to the user in a dialog; a missing connection is just
        // logged.
        IsonDialogs.showException(e2);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e2);
      }
      List<PluginMethod>                       methodlist        = null;
      List<IsonItem>                           resList           = new ArrayList<>();
      List<IsonItem>                           resListClient     = new ArrayList<>();
      
      
      
      if (clients != null) {
        for (Client client : clients) {
          // A repository path "/a/" and client label "c1" give "/a/c1/". No separator is added
          // before the label, so the parent path must end with a slash.
          String abslotePath = getIsonFolderInfo().getRepositoryPath() + client.getLabel() + "/";
          IsonFolderInfo isonFolderInfo = new IsonFolderInfo(client.getLabel(), abslotePath, "icons/folder_pending.gif");
          isonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
          isonFolderInfo.setPluginName(getIsonFolderInfo().getPluginName());
          isonFolderInfo.setPluginLibName(getIsonFolderInfo().getPluginLibName());
          isonFolderInfo.setPluginType(getIsonFolderInfo().getPluginType());
          isonFolderInfo.setPluginLibName(getIsonFolderInfo().getPluginLibName());
          isonFolderInfo.setClientName(client.getLabel());
          resListClient.add(new ClientNode(this, isonFolderInfo));
        }
      }


      if ((isonFolderInfo != null) && (isonFolderInfo.getData() != null) && (isonFolderInfo.getData() instanceof PluginInfo)) {
        PluginInfo pluginInfo = (PluginInfo)isonFolderInfo.getData();
        
        try {
          // Methods are looked up by the plugin's name, not by the whole PluginInfo.
          methodlist = api.getClient().getPluginMethodsOfPlugin(pluginInfo.getName());
        } catch (IsonClientNotConnectedException | WebServiceFaultException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
      }
      
      
      
      if ((methodlist != null) && (!methodlist.isEmpty())) {
        for (PluginMethod method : methodlist) {
          // The label is "method [type]", and the method name goes into the child's plugin-name
          // field. The whole PluginMethod is stored as data so PluginMethodNode can list its
          // parameters.
          IsonFolderInfo isonFolderInfo = new IsonFolderInfo(method.getMethodName() + " [" + method.getType() + "]", "/pubserver/pluginconfig/" + method.getMethodName() + "/", "icons/public_co.gif");
          isonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
          isonFolderInfo.setPluginName(method.getMethodName());
          isonFolderInfo.setPluginType(getIsonFolderInfo().getPluginType());
          isonFolderInfo.setPluginLibName(getIsonFolderInfo().getPluginLibName());
          isonFolderInfo.setData(method);
          resList.add(new PluginMethodNode(this, isonFolderInfo));
        }
      }
      
      
      if ((resList != null) && (!resList.isEmpty())) {
        IsonItem[] res = resList.toArray(new IsonItem[resList.size()]);
        res = sortchildren(res);

        if ((resListClient != null) && (!resListClient.isEmpty())) {
          IsonItem[] resultClient = resListClient.toArray(new IsonItem[resListClient.size()]);
          resultClient = sortchildren(resultClient);
          

          // Concatenates the two sorted groups: 2 methods and 3 clients give length 5, with
          // indices 0 to 1 from res and 2 to 4 from resultClient[i - 2].
          IsonItem[] result = new IsonItem[resList.size() + resListClient.size()];
          
          for (int i = 0; i < result.length; i++) {
            if (i < res.length) {
              result[i] = res[i];
            }
            else {
              result[i] = resultClient[i-res.length];
            }
          }
          
          return result;
        }
        
        // Methods but no clients: the sorted methods alone.
        return res;
      }
      else
      if ((resListClient != null) && (!resListClient.isEmpty())) {
        // No methods: the sorted clients alone. With neither group, execution falls through to the
        // empty array.
        IsonItem[] result = resListClient.toArray(new IsonItem[resListClient.size()]);
        result = sortchildren(result);
        return result;
      }
    } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonItem[] childs =  new IsonItem[1];
      // Placeholder ClientNode carrying only the project name; no clients or methods are listed.
      IsonFolderInfo isonFolderInfo = new IsonFolderInfo("SOAP CLIENT API NOT AVAILABLE!", "", "icons/panelstatement.gif");
      isonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
      childs[0] = new ClientNode(this, isonFolderInfo);
      return childs;
    }
    
    return new IsonItem[0];

  }
  
  /**
   * Uses the same in-place pair-swapping sort as the other nodes: ascending by name, ignoring
   * case, and null for null or empty input. Each group is sorted before the merge, so methods and
   * clients never mix.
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
  public IsonFolderItemDecorator<PluginNode> getDecorator() {
    return new IsonFolderItemDecorator<PluginNode>();
  }

}

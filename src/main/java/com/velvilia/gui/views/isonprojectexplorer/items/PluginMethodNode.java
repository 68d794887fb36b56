/*
 * Shows one plugin method in the tree, with its parameters as leaf children. The folder info's
 * data is expected to be the PluginMethod set by PluginNode. getChildren reads that method's
 * parameter list and wraps each parameter in a PluginMethodParamNode, copying over the project
 * name and this node's type and library names. No server call is made. Without PluginMethod data,
 * or with a null parameter list, an empty array is returned.
 */
package com.velvilia.gui.views.isonprojectexplorer.items;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.plugin.PluginMethod;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginMethodNode extends IsonFolderItem {
  final static Logger logger   = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  private IsonFolderInfo isonFolderInfo = null;
  
  public PluginMethodNode(IsonItem parent, IsonFolderInfo isonFolderInfo) {
    super(parent, isonFolderInfo);
    
    this.isonFolderInfo = isonFolderInfo;

  }

  @Override
  public boolean hasChildren() {
    return true;
  }
  
  
  @Override
  public IsonItem[] getChildren() {
    
    List<PluginMethod.Parameter>             params = null;

    // Data of any other type leaves params null, so the node expands to nothing.
    if ((isonFolderInfo != null) && (isonFolderInfo.getData() != null) && (isonFolderInfo.getData() instanceof PluginMethod)) {
      PluginMethod pluginMethod = (PluginMethod)isonFolderInfo.getData();
      params = pluginMethod.getParameters();
    }


    
    if (params != null) {
      int i = 0;
      IsonItem[] result = new IsonItem[params.size()];
      for (PluginMethod.Parameter param : params) {
        // A parameter p of type String is labelled "p [String]" with path
        // "/pubserver/pluginconfig/p/"; the parameter name is also stored as the plugin name.
        IsonFolderInfo isonFolderInfo = new IsonFolderInfo(param.getName() + " [" + param.getType() + "]", "/pubserver/pluginconfig/" + param.getName() + "/", "icons/entry_ovr.gif");
        isonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
        isonFolderInfo.setPluginName(param.getName());
        isonFolderInfo.setPluginType(getIsonFolderInfo().getPluginType());
        isonFolderInfo.setPluginLibName(getIsonFolderInfo().getPluginLibName());
        result[i++]   = new PluginMethodParamNode(this, isonFolderInfo);
      }
      
      // Parameters keep the order of the list and are not sorted.
      return result;
    }
    
    return new IsonItem[0];

  }
  
  
  @Override
  protected void onRefresh(TreeItem item) {

  }

  @Override
  public IsonFolderItemDecorator<PluginMethodNode> getDecorator() {
    return new IsonFolderItemDecorator<PluginMethodNode>();
  }

}

/*
 * Leaf node for a single plugin method parameter: it reports no children, returns an empty array
 * when asked, does nothing on refresh and uses a plain folder decorator.
 */
package com.velvilia.gui.views.isonprojectexplorer.items;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PluginMethodParamNode extends IsonFolderItem  {
  final static Logger logger   = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  public PluginMethodParamNode(IsonItem parent, IsonFolderInfo isonFolderInfo) {
    super(parent, isonFolderInfo);

  }

  @Override
  public boolean hasChildren() {
    // Returning false tells the tree there is nothing to expand, which matches the empty array
    // from getChildren.
    return false;
  }
  
  
  @Override
  public IsonItem[] getChildren() {
    return new IsonItem[0];
  }
  
  
  @Override
  protected void onRefresh(TreeItem item) {

  }

  @Override
  public IsonFolderItemDecorator<PluginMethodParamNode> getDecorator() {
    return new IsonFolderItemDecorator<PluginMethodParamNode>();
  }

}

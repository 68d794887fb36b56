/*
 * Abstract base for nodes of the Comet configuration tree, built on IsonFileItem. The three
 * constructors lead to one that takes an optional Image. By default a node reports that it has
 * children, and its context menu adds regex and time-based XML search entries after the inherited
 * ones. Refreshing does nothing extra.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsPluginConfigItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsPluginConfigItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.swt.Images;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;

public abstract class CometConfigurationNode extends IsonFileItem {

   public CometConfigurationNode(IsonItem parent, IsonFileInfo isonFileInfo) {
      // Passes a null Image, so the node has no icon.
      this(parent, isonFileInfo, (Image) null);
   }

   public CometConfigurationNode(IsonItem parent, IsonFileInfo isonFileInfo, String image) {
      // The image argument is a path resolved by Images.loadImage.
      this(parent, isonFileInfo, Images.loadImage(image));
   }

   public CometConfigurationNode(IsonItem parent, IsonFileInfo isonFileInfo, Image image) {
      super(parent, isonFileInfo, image);
   }

   @Override
   public AbstractIsonPopupItem[] getMenuItems() {
      // Both search entries go after the inherited ones, so a subclass that puts its own entries
      // first ends up with: its own entries, the IsonFileItem entries, then these two.
      AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsPluginConfigItem
               .getInstance();
      AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsPluginConfigItem.getInstance();

      return ArrayUtils.join(new AbstractIsonPopupItem[][] {
               super.getMenuItems(), new AbstractIsonPopupItem[] { searchXmlItem, recentXmlsItem } });
   }

   @Override
   public boolean hasChildren() {
      // Every node is assumed to have children until a subclass overrides this;
      // CometConfigurationItem returns false.
      return true;
   }

    /**
     * Left empty, so a refresh adds no work for these nodes beyond what the tree does itself.
     */
    @Override
   protected void onRefresh(TreeItem item) {
   }
}

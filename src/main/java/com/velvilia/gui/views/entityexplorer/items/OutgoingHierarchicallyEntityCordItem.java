/*
 * Cord item whose bucket child is the cord's destination bucket; the content children come from
 * the parent class.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityCord;

public class OutgoingHierarchicallyEntityCordItem extends HierarchicallyEntityCordItem {

  public OutgoingHierarchicallyEntityCordItem(IsonItem parent, IsonFileInfo isonFileInfo, Entity entity,
      String imageName) {
    super(parent, isonFileInfo, entity, imageName);
  }

  @Override
  protected String getChildBucketIdentifier() {
    // The cast assumes an EntityCord entity.
    EntityCord cord = (EntityCord) getEntity();

    return cord.getDestinationBucket();
  }

}

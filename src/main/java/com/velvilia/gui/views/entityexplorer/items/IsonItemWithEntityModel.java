/*
 * File item that carries an EntityModel fixed at construction; the two constructors differ only in
 * whether the icon is given as an image id or a path string.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.swt.Images;

public abstract class IsonItemWithEntityModel extends IsonFileItem {

  /**
   * Final, so an item's model cannot be replaced after construction.
   */
  private final EntityModel entityModel;

  public IsonItemWithEntityModel(IsonItem parent, IsonFileInfo isonFileInfo, EntityModel entityModel,
      Images.IsonImageID image) {

    super(parent, isonFileInfo, image);

    this.entityModel = entityModel;
  }

  public IsonItemWithEntityModel(IsonItem parent, IsonFileInfo isonFileInfo, EntityModel entityModel, String image) {

    super(parent, isonFileInfo, image);

    this.entityModel = entityModel;
  }

  public EntityModel getEntityModel() {
    return entityModel;
  }
}

/*
 * Leaf tree item that pairs a file info with a Comet entity and shows the entity's id through its
 * decorator. Its three constructors all lead to the one that takes an Image.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.widgets.isontree.decorators.IsonFileWithIdItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.utils.swt.Images;

import org.eclipse.swt.graphics.Image;

public class CometConfigurationItem extends CometConfigurationNode {

   private final IsonFileInfo isonFileInfo;
   private final CometEntity  cometEntity;

   public CometConfigurationItem(IsonItem parent, IsonFileInfo isonFileInfo, CometEntity cometEntity) {
      // Passes a null Image, so no icon is loaded.
      this(parent, isonFileInfo, (Image) null, cometEntity);
   }

   public CometConfigurationItem(IsonItem parent, IsonFileInfo isonFileInfo, String image, CometEntity cometEntity) {
      // Loads the image from the given path before delegating.
      this(parent, isonFileInfo, Images.loadImage(image), cometEntity);
   }

   public CometConfigurationItem(IsonItem parent, IsonFileInfo isonFileInfo, Image image, CometEntity cometEntity) {
      super(parent, isonFileInfo, image);
      // Keeps its own reference so the getIsonFileInfo override returns exactly the info passed
      // in.
      this.isonFileInfo = isonFileInfo;
      this.cometEntity = cometEntity;
   }

   @Override
   public boolean hasChildren() {
      // Overrides the base class's true, so these items cannot be expanded.
      return false;
   }

   @Override
   public IsonFileInfo getIsonFileInfo() {
      return isonFileInfo;
   }

   public CometEntity getCometEntity() {
      return cometEntity;
   }

   @Override
   public IsonFileWithIdItemDecorator<? extends CometConfigurationItem> getDecorator() {
      return new IsonFileWithIdItemDecorator<CometConfigurationItem>() {

         @Override
         protected String getIdentifier() {
            // The identifier is the entity id turned into text; id 42 shows as "42".
            return "" + isonItem.getCometEntity().getId();
         }
      };
   }
}

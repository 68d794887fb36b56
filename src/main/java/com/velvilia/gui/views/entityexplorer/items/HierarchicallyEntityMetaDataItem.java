/*
 * Expands a content-metadata entity into one child metadata item per content-metadata dependency
 * whose destination exists in the model, so the tree can nest metadata to any depth. Child
 * creation goes through createIsonItem and an anonymous IIsonItemCreator, which resolves the
 * entity, prepares a shared IsonFileInfo with the entity config type and applies the Decorators
 * label. hasChildren counts dependencies rather than resolved entities, so an item can show an
 * expander and then return an empty array when no destination resolves.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.pubserver.PubserverPathUtils;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

public class HierarchicallyEntityMetaDataItem extends EntityItem {

  public HierarchicallyEntityMetaDataItem(IsonItem parent, IsonFileInfo isonFileInfo, Entity entity, String imageName) {
    super(parent, isonFileInfo, entity, imageName);
  }

  @Override
  public IsonItem[] getChildren() {
    EntityModel model = getEntity().getEntityModel();
    // The cast requires the wrapped entity to be an EntityContentMetaData, otherwise
    // ClassCastException.
    EntityContentMetaData metaData = (EntityContentMetaData) getEntity();

    List<IsonItem> childList = new LinkedList<IsonItem>();

    // Meta data Entities
    if (metaData.getContentMetaDataEntities() != null) {
      for (EntityDependency dependency : metaData.getContentMetaDataEntities()) {
        // Each child is again a HierarchicallyEntityMetaDataItem with this item as parent, so
        // expansion recurses one level per getChildren call.
        childList.add(createIsonItem(model, dependency, new IIsonItemCreator() {

          @Override
          public IsonItem createIsonItem(Entity entity, IsonFileInfo isonFileInfo) {
            return new HierarchicallyEntityMetaDataItem(HierarchicallyEntityMetaDataItem.this, isonFileInfo, entity,
                "icons/pending16/file_pending.gif");
          }
        }));
      }
    }

    // Repeats remove(null) until it returns false, dropping every unresolved dependency; for
    // example three dependencies with one unknown destination give a two-element array.
    while (childList.remove(null))
      ;

    return childList.toArray(new IsonItem[] {});
  }

  /**
   * Creates a new {@link IsonItem} in generic typesafe form.
   * 
   * @param model
   * @param dependency
   * @param isonItemCreator
   * @return A ison item, or null if the destination entity does not exist.
   */
  private IsonItem createIsonItem(EntityModel model, EntityDependency dependency, IIsonItemCreator isonItemCreator) {
    // Returns null for an identifier the model does not know, so a single missing entity removes
    // only its own child.
    Entity childEntity = model.getEntity(dependency.getDestinationEntity());
    if (childEntity == null) {
      return null;
    }
    String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(childEntity);
    IsonFileInfo childIsonFileInfo = IsonFileInfo.getSharedInstance(
        PubserverPathUtils.generateEntityFileName(childEntity), repositoryPath, getIsonFileInfo().getEclipseProjectName());
    childIsonFileInfo.setConfigType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY.label);

    // The concrete class comes from the creator; the label is set afterwards so it always reflects
    // the resolved entity.
    IsonItem isonItem = isonItemCreator.createIsonItem(childEntity, childIsonFileInfo);
    isonItem.setName(Decorators.generateLabel4Entity(childEntity));
    return isonItem;
  }

  @Override
  public boolean hasChildren() {
    EntityContentMetaData metaData = (EntityContentMetaData) getEntity();

    // A null dependency list counts as zero, so the item is a leaf; for example a list of size 2
    // gives true even if neither destination resolves.
    int contentMetaDataCount = metaData.getContentMetaDataEntities() == null ? 0 : metaData.getContentMetaDataEntities()
        .size();

    return contentMetaDataCount > 0;
  }

  public CometEntity getCometEntity() {

    // Metadata items never carry a CometEntity.
    return null;
  }

  @Override
  protected void onRefresh(TreeItem item) {

  }

  /**
   * Callback that decouples the item class from the shared lookup and setup in createIsonItem.
   */
  private interface IIsonItemCreator {

    /**
     * Creates a new ison item.
     * 
     * @param entity
     * @param isonFileInfo
     * @return The new ison item.
     */
    public IsonItem createIsonItem(Entity entity, IsonFileInfo isonFileInfo);
  }
}

/*
 * Builds the tree children of a cord entity. A subclass supplies an optional bucket identifier,
 * and that bucket becomes the first child. After it comes one content item for each
 * content-metadata dependency whose destination entity resolves in the model. Every child gets an
 * IsonFileInfo from getSharedInstance, keyed by generated file name, repository path and this
 * item's Eclipse project name, is marked with the entity config type and is labelled through
 * Decorators. The private IIsonItemCreator lets createIsonItem do the lookup and file-info setup
 * while the caller picks the concrete item class.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.pubserver.PubserverPathUtils;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Subclasses only decide which bucket, source or destination, is shown; the content children are
 * built the same way for both.
 */
public abstract class HierarchicallyEntityCordItem extends EntityItem {

  public HierarchicallyEntityCordItem(IsonItem parent, IsonFileInfo isonFileInfo, Entity entity, String imageName) {
    super(parent, isonFileInfo, entity, imageName);
  }

  /**
   * @return the identifier of the bucket shown as child of this cord, or null if there is none.
   */
  protected abstract String getChildBucketIdentifier();

  @Override
  public IsonItem[] getChildren() {
    EntityModel model = getEntity().getEntityModel();
    // Assumes the wrapped entity is an EntityCord; any other entity type throws ClassCastException
    // here.
    EntityCord cord = (EntityCord) getEntity();

    List<IsonItem> childList = new LinkedList<IsonItem>();

    String childBucketIdentifier = getChildBucketIdentifier();

    // A null identifier means no bucket child, so the result then holds only content items.
    if (childBucketIdentifier != null) {
      Entity childEntity = model.getEntity(childBucketIdentifier);
      String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(childEntity);
      IsonFileInfo childIsonFileInfo = IsonFileInfo.getSharedInstance(
          PubserverPathUtils.generateEntityFileName(childEntity), repositoryPath, getIsonFileInfo().getEclipseProjectName());
      childIsonFileInfo.setConfigType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY.label);

      // Added before the loop, so the bucket always precedes the content items, which keep the
      // order of getContentMetaDataEntities().
      IsonItem isonItem = new HierarchicallyEntityBucketItem(this, childIsonFileInfo, childEntity,
          "icons/pending16/file_pending.gif");
      isonItem.setName(Decorators.generateLabel4Entity(childEntity));
      childList.add(isonItem);
    }

    // Create a list with content entities.
    if (cord.getContentMetaDataEntities() != null) {
      for (EntityDependency dependency : cord.getContentMetaDataEntities()) {
        // The anonymous creator passes HierarchicallyEntityCordItem.this as parent, so content
        // items hang under this cord rather than under the creator object.
        childList.add(createIsonItem(model, dependency, new IIsonItemCreator() {

          @Override
          public IsonItem createIsonItem(Entity entity, IsonFileInfo isonFileInfo) {
            return new HierarchicallyEntityContentItem(HierarchicallyEntityCordItem.this, isonFileInfo, entity,
                "icons/pending16/file_pending.gif");
          }
        }));
      }
    }

    // Each remove call drops one null and returns true, so the loop runs until none are left; for
    // example [bucket, null, content, null] takes two removals and a failing third call, leaving
    // [bucket, content].
    while (childList.remove(null))
      ;

    // Passing a zero-length array makes toArray allocate a new array of exactly the list size,
    // which is empty when nothing resolved.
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
    // A dependency whose destination identifier is unknown to the model yields null, which
    // getChildren later strips from its list.
    Entity childEntity = model.getEntity(dependency.getDestinationEntity());
    if (childEntity == null) {
      return null;
    }
    String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(childEntity);
    IsonFileInfo childIsonFileInfo = IsonFileInfo.getSharedInstance(
        PubserverPathUtils.generateEntityFileName(childEntity), repositoryPath, getIsonFileInfo().getEclipseProjectName());
    childIsonFileInfo.setConfigType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY.label);

    // The creator chooses the item class; naming and file-info setup stay identical for every
    // caller.
    IsonItem isonItem = isonItemCreator.createIsonItem(childEntity, childIsonFileInfo);
    isonItem.setName(Decorators.generateLabel4Entity(childEntity));
    return isonItem;
  }

  @Override
  public boolean hasChildren() {
    // Reported unconditionally, so the tree offers expansion even when getChildren returns an
    // empty array.
    return true;
  }

  public CometEntity getCometEntity() {
    // Cord items never carry a CometEntity.
    return null;
  }

  @Override
  protected void onRefresh(TreeItem item) {

  }

  /**
   * Lets the shared createIsonItem build items of a type chosen per call site without duplicating
   * the lookup code.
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

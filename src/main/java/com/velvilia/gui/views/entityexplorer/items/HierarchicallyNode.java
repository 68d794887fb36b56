/*
 * Category node that lists the top-level buckets of an entity model. If any bucket reports isRoot,
 * only those root buckets are shown, in the iteration order of the model's entity map. Otherwise
 * it infers the top level instead: every entity is collected by identifier, each one named as a
 * sub, cord or content dependency of any bucket is removed, and the remaining buckets are shown
 * sorted by identifier. addEntityToChildren builds a shared IsonFileInfo for each shown entity and
 * picks the item class from the entity type.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HierarchicallyNode extends CategoryNode {

  /**
   * One pending icon is used for every child item this node creates.
   */
  private static final String ICON_PENDING = "icons/pending16/file_pending.gif";

  static private final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  public HierarchicallyNode(IsonItem parent, IsonFileInfo isonFileInfo, EntityModel model) {
    super(parent, isonFileInfo, model, Images.ENTITY_CATEGORY.HIERARCHICALLY);

    setName(Messages.EntityModelView_Label_Hierarchically);
  }

  @Override
  public boolean hasChildren() {

    return true;
  }

  @Override
  public IsonItem[] getChildren() {
    // Decides whether the inference fallback below is needed; one root bucket is enough to skip
    // it.
    boolean foundRootNodes = false;
    List<IsonItem> children = new ArrayList<IsonItem>();

    for (Entity entity : getEntityModel().getEntities().values()) {
      if (entity instanceof EntityBucket) {
        if (((EntityBucket) entity).isRoot()) {
          foundRootNodes = true;
          logger.debug("found root bucket: {}", entity.getIdentifier());
          addEntityToChildren(children, entity);
        }
      }
    }

    if (!foundRootNodes) {
      // A TreeMap keeps the fallback result sorted by identifier; entities sharing an identifier
      // keep only the last one put.
      Map<String, Entity> parentEntities = new TreeMap<String, Entity>();

      for (Entity entity : getEntityModel().getEntities().values()) {
        parentEntities.put(entity.getIdentifier(), entity);
      }

      // For example buckets A with sub B and B with content C remove B and C, leaving A as the
      // only top-level bucket; a bucket referenced by any other bucket never appears here.
      for (Entity entity : getEntityModel().getEntities().values()) {
        if (entity instanceof EntityBucket) {
          EntityBucket bucket = (EntityBucket) entity;
          removeChilds(parentEntities, bucket.getSubEntities());
          removeChilds(parentEntities, bucket.getCordEntities());
          removeChilds(parentEntities, bucket.getContentEntities());
        }
      }

      // Add parents to the children.
      for (Entity entity : parentEntities.values()) {
        // Non-bucket entities that nothing references stay in the map but are not shown.
        if (entity instanceof EntityBucket) {
          addEntityToChildren(children, entity);
        }
      }
    }

    // Returns an empty array when the model has no buckets, although hasChildren still reports
    // true.
    return children.toArray(new IsonItem[children.size()]);
  }

  /**
   * Entities that are neither a bucket nor content metadata are skipped without any item or log
   * entry.
   */
  private void addEntityToChildren(List<IsonItem> children, Entity entity) {
    String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
    IsonFileInfo childIsonFileInfo = IsonFileInfo.getSharedInstance(
        PubserverPathUtils.generateEntityFileName(entity), repositoryPath, getIsonFileInfo().getEclipseProjectName());
    childIsonFileInfo.setConfigType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY.label);

    if (entity instanceof EntityBucket) {
      HierarchicallyEntityBucketItem item = new HierarchicallyEntityBucketItem(this, childIsonFileInfo, entity,
          ICON_PENDING);
      item.setName(Decorators.generateLabel4Entity(entity));
      children.add(item);
    } else if (entity instanceof EntityContentMetaData) {
      HierarchicallyEntityMetaDataItem item = new HierarchicallyEntityMetaDataItem(this, childIsonFileInfo, entity,
          ICON_PENDING);
      item.setName(Decorators.generateLabel4Entity(entity));
      children.add(item);
    }
  }

  /**
   * Removing an identifier that is not in the map has no effect; each dependency list must be
   * non-null, because iterating a null list throws NullPointerException.
   */
  private static void removeChilds(Map<String, Entity> parentEntities, List<EntityDependency> entityDependencies) {
    for (EntityDependency dependency : entityDependencies) {
      parentEntities.remove(dependency.getDestinationEntity());
    }
  }

  @Override
  protected void onRefresh(TreeItem item) {

  }

}

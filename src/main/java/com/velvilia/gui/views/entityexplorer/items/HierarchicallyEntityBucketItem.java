/*
 * Builds the children of a bucket node in the hierarchical entity view from the bucket's
 * dependency lists. getChildren walks sub-entities, incoming cords, outgoing cords, content and
 * content meta data in that order. Each dependency's destination is resolved in the entity model
 * by createIsonItem, and a lambda per dependency kind picks the child's item class. Sub-entities
 * become items of this same class, so buckets nest recursively.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.pubserver.PubserverPathUtils;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Tree item showing a bucket entity with its dependent entities as children.
 */
public class HierarchicallyEntityBucketItem extends EntityItem {

    public HierarchicallyEntityBucketItem(IsonItem parent, IsonFileInfo isonFileInfo, Entity entity, String iconName) {
        super(parent, isonFileInfo, entity, iconName);
    }

    @Override
    public IsonItem[] getChildren() {
        EntityModel model = getEntity().getEntityModel();
        // Throws ClassCastException when the entity is not an EntityBucket, unlike hasChildren,
        // which checks the type first.
        EntityBucket bucket = (EntityBucket) getEntity();

        List<IsonItem> childList = new LinkedList<>();
        if (bucket.getSubEntities() != null) {
            for (EntityDependency dependency : bucket.getSubEntities()) {
                childList.add(createIsonItem(model, dependency, (childEntity, isonFileInfo) -> {
                    return new HierarchicallyEntityBucketItem(this, isonFileInfo, childEntity,
                            "icons/pending16/file_pending.gif");
                }));
            }
        }

        // Incoming cords are looked up through IsonUtils instead of being read from a list on the
        // bucket.
        for (EntityDependency dependency : IsonUtils.getIncommingCordDependencies(bucket)) {
            childList.add(createIsonItem(model, dependency, (childEntity, isonFileInfo) -> {
                return new IncomingHierarchicallyEntityCordItem(this, isonFileInfo, childEntity,
                        "icons/pending16/file_pending.gif");
            }));
        }

        if (bucket.getCordEntities() != null) {
            for (EntityDependency dependency : bucket.getCordEntities()) {
                childList.add(createIsonItem(model, dependency, (childEntity, isonFileInfo) -> {
                    return new OutgoingHierarchicallyEntityCordItem(this, isonFileInfo, childEntity,
                            "icons/pending16/file_pending.gif");
                }));
            }
        }

        if (bucket.getContentEntities() != null) {
            for (EntityDependency dependency : bucket.getContentEntities()) {
                childList.add(createIsonItem(model, dependency, (childEntity, isonFileInfo) -> {
                    return new HierarchicallyEntityContentItem(this, isonFileInfo, childEntity,
                            "icons/pending16/file_pending.gif");
                }));
            }
        }

        if (bucket.getContentMetaDataEntities() != null) {
            for (EntityDependency dependency : bucket.getContentMetaDataEntities()) {
                childList.add(createIsonItem(model, dependency, (childEntity, isonFileInfo) -> {
                    return new HierarchicallyEntityMetaDataItem(this, isonFileInfo, childEntity,
                            "icons/pending16/file_pending.gif");
                }));
            }
        }
        // drop dependencies whose destination entity is missing in the model
        while (childList.remove(null))
            ;

        return childList.toArray(new IsonItem[0]);
    }

    /**
     * Returns null when the dependency's destination entity is not in the model, and getChildren
     * strips those nulls afterwards. Otherwise it builds the child's file info from the generated
     * file name and repository path in this item's project and sets its type to ENTITY. The
     * factory then creates the item, which is named with the decorated entity label.
     */
    private IsonItem createIsonItem(EntityModel model, EntityDependency dependency, IIsonItemCreator isonItemCreator) {
        Entity childEntity = model.getEntity(dependency.getDestinationEntity());
        if (childEntity == null) {
            return null;
        }

        String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(childEntity);
        IsonFileInfo childIsonFileInfo = IsonFileInfo.getSharedInstance(
                PubserverPathUtils.generateEntityFileName(childEntity), repositoryPath,
                getIsonFileInfo().getEclipseProjectName());
        childIsonFileInfo.setConfigType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY.label);
        IsonItem isonItem = isonItemCreator.createIsonItem(childEntity, childIsonFileInfo);
        isonItem.setName(Decorators.generateLabel4Entity(childEntity));
        return isonItem;
    }

    /**
     * Counts raw dependencies, including those whose destination entity is absent from the model,
     * so it can report children that getChildren later drops. For example, a bucket with two
     * sub-entities, one of them absent from the model, yields true here but only one child.
     * Incoming cords are counted by scanning every model entity for an EntityCord whose
     * destination bucket equals this bucket's identifier.
     */
    @Override
    public boolean hasChildren() {
        if (getEntity() instanceof EntityBucket) {
            EntityBucket bucket = (EntityBucket) getEntity();
            int subentitiesCount = bucket.getSubEntities() == null ? 0 : bucket.getSubEntities().size();
            int incomingCordEntitiesCount = (int) bucket.getEntityModel().getEntities().values().stream()
                    .filter(EntityCord.class::isInstance).map(EntityCord.class::cast)
                    .filter(e -> bucket.getIdentifier().equals(e.getDestinationBucket())).count();
            int outgoingCordEntitiesCount = bucket.getCordEntities() == null ? 0 : bucket.getCordEntities().size();
            int contentEntitiesCount = bucket.getContentEntities() == null ? 0 : bucket.getContentEntities().size();
            int contentMetaDataCount = bucket.getContentMetaDataEntities() == null ? 0
                    : bucket.getContentMetaDataEntities().size();
            return (subentitiesCount + incomingCordEntitiesCount + outgoingCordEntitiesCount + contentEntitiesCount
                    + contentMetaDataCount) > 0;
        }
        return false;
    }

    /**
     * Hierarchical bucket items carry no comet entity, so callers always get null.
     */
    public CometEntity getCometEntity() {
        return null;
    }

    @Override
    protected void onRefresh(TreeItem ti) {
    }

    /**
     * Lets each dependency kind in getChildren decide which item class wraps the resolved child
     * entity.
     */
    private interface IIsonItemCreator {
        IsonItem createIsonItem(Entity entity, IsonFileInfo isonFileInfo);
    }
}

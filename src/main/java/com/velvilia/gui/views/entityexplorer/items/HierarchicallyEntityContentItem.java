/*
 * Shows a content entity in the hierarchical entity view, with its content meta data dependencies
 * as children. createIsonItem resolves each dependency in the entity model, and an anonymous
 * factory wraps the result in another HierarchicallyEntityContentItem, so meta data children use
 * this class rather than a separate meta data item.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.pubserver.PubserverPathUtils;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

public class HierarchicallyEntityContentItem extends EntityItem {

    public HierarchicallyEntityContentItem(IsonItem parent, IsonFileInfo isonFileInfo, Entity entity, String iconName) {
        super(parent, isonFileInfo, entity, iconName);
    }

    @Override
    public IsonItem[] getChildren() {
        EntityModel model = getEntity().getEntityModel();
        Entity entity = getEntity();

        List<IsonItem> childList = new LinkedList<>();
        if (entity.getContentMetaDataEntities() != null) {
            for (EntityDependency dependency : entity.getContentMetaDataEntities()) {
                childList.add(
                        createIsonItem(
                                model,
                                dependency,
                                new IIsonItemCreator() {

                            @Override
                            public IsonItem createIsonItem(Entity childEntity, IsonFileInfo isonFileInfo) {
                                // The qualified this names the enclosing item, since a plain this
                                // inside the anonymous class would be the factory.
                                return new HierarchicallyEntityContentItem(HierarchicallyEntityContentItem.this,
                                        isonFileInfo, childEntity,
                                        "icons/pending16/file_pending.gif");
                            }
                        }));
            }
        }
        // drop dependencies whose destination entity is missing in the model
        while(childList.remove(null));

        return childList.toArray(new IsonItem[0]);
    }

    /**
     * Returns null for a dependency whose destination entity is not in the model, and getChildren
     * then strips it. Otherwise the child gets file info for its generated name and repository
     * path in this item's project, typed as ENTITY, and is named with the decorated entity label.
     */
    private IsonItem createIsonItem(EntityModel model, EntityDependency dependency, IIsonItemCreator isonItemCreator) {
        Entity childEntity = model.getEntity(dependency.getDestinationEntity());
        if (childEntity == null) {
            return null;
        }

        String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(childEntity);
        IsonFileInfo childIsonFileInfo = IsonFileInfo.getSharedInstance(PubserverPathUtils.generateEntityFileName(childEntity), repositoryPath, getIsonFileInfo().getEclipseProjectName());
        childIsonFileInfo.setConfigType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY.label);
        IsonItem isonItem = isonItemCreator.createIsonItem(childEntity, childIsonFileInfo);
        isonItem.setName(Decorators.generateLabel4Entity(childEntity));
        return isonItem;
    }

    /**
     * Counts raw dependencies, so a destination absent from the model still makes this true even
     * though getChildren drops it; a null list counts as zero.
     */
    @Override
    public boolean hasChildren() {
        Entity entity = getEntity();
        int contentMetaDataCount = entity.getContentMetaDataEntities() == null ? 0
                : entity.getContentMetaDataEntities().size();
        return contentMetaDataCount > 0;
    }

    public CometEntity getCometEntity() {
        return null;
    }

    @Override
    protected void onRefresh(TreeItem ti) {
    }

    /**
     * Lets getChildren choose the item class that wraps each resolved child entity.
     */
    private static interface IIsonItemCreator {

        public IsonItem createIsonItem(Entity entity, IsonFileInfo isonFileInfo);

    }
}

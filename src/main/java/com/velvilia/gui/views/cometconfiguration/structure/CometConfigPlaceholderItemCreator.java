/*
 * Builds placeholder tree items for the comet configuration tree. The creator holds a name, image
 * and placeholder type. Each create call copies the parent's file info, renames it to the
 * creator's name and returns a PlaceholderNode carrying the placeholder type and the given entity
 * model. create also stores that model, so getEntityModel reflects the most recent create.
 */
package com.velvilia.gui.views.cometconfiguration.structure;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.views.cometconfiguration.items.CometConfigurationNode;
import com.velvilia.gui.views.cometconfiguration.items.PlaceholderNode;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.entity.EntityModel;

public class CometConfigPlaceholderItemCreator extends CometConfigurationNodeCreator {

    private final CometPlaceholder.PlaceholderType placeholderType;
    /**
     * Null after the constructor that takes no model, and replaced by each create call.
     */
    private EntityModel entityModel;

    public CometConfigPlaceholderItemCreator(String name, String image, CometPlaceholder.PlaceholderType placeholderType,
            EntityModel entityModel) {
        super(name, image, entityModel);
        this.entityModel = entityModel;
        this.placeholderType = placeholderType;
    }

    public CometConfigPlaceholderItemCreator(String name, String image, CometPlaceholder.PlaceholderType placeholderType) {
        super(name, image);
        this.entityModel = null;
        this.placeholderType = placeholderType;
    }

    @Override
    public IsonItem
            create(IsonItem parent, String name, String image, EntityModel entityModel) {
        // The parent must be a CometConfigurationNode, or the cast throws ClassCastException. The
        // name comes from the creator, not from the name argument.
        IsonFileInfo isonFileInfo = new IsonFileInfo(((CometConfigurationNode) parent).getIsonInfo());
        isonFileInfo.setName(getName());

        this.setEntityModel(entityModel);

        return new PlaceholderNode(
                parent,
                isonFileInfo,
                getImage(),
                placeholderType,
                entityModel);

    }

    public CometPlaceholder.PlaceholderType getPlaceholderType() {
        return placeholderType;
    }


    @Override
    public EntityModel getEntityModel() {
        return entityModel;
    }

    public void setEntityModel(EntityModel entityModel) {
        this.entityModel = entityModel;
    }

}

package com.velvilia.gui.wizards.entitymodelmodify.treepage;

import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A wrapper class for an entity tree item info.
 */
public class EntityTreeItemInfo implements ITreeItemInfo {

    /** The wrapped Entity. */
    private Entity entity;

    /**
     * Constructs a EntityTreeItemInfo given the {@link Entity} param.
     *
     * @param entity the {@link Entity} object to wrap
     */
    public EntityTreeItemInfo(Entity entity) {
        // The entity may be null, as in the placeholder built by Change.createChanges. The getters
        // then return an empty list, false, or null.
        this.entity = entity;
    }

    /**
     * Retriever for the entity field.
     *
     * @return entity The Entity object that this wrapper is wrapping.
     */
    public Entity getEntity() {
        return this.entity;
    }

    @Override
    public List<String> getChildIdentifiers() {
        List<String> result = new LinkedList<String>();
        if (entity != null) {
            if (entity instanceof EntityBucket) {
                EntityBucket entityBucket = (EntityBucket) entity;
                // Children are listed in sub, cord, content order, and duplicates are kept.
                List<EntityDependency> entityDependencies = new ArrayList<EntityDependency>();
                entityDependencies.addAll(entityBucket.getSubEntities());
                entityDependencies.addAll(entityBucket.getCordEntities());
                entityDependencies.addAll(entityBucket.getContentEntities());

                for (EntityDependency entityDependency : entityDependencies) {
                    result.add(entityDependency.getDestinationEntity());
                }
            } else if (entity instanceof EntityCord) {
                EntityCord entityCord = (EntityCord) entity;
                // A cord has exactly one child, its destination bucket.
                result.add(entityCord.getDestinationBucket());
            }
        }
        return result;
    }

    @Override
    public boolean isRoot() {
        // Only buckets can be root; cords and other entities always return false.
        if (entity != null) {
            if (entity instanceof EntityBucket) {
                EntityBucket entityBucket = (EntityBucket) entity;
                return entityBucket.isRoot();
            }
        }
        return false;
    }

    @Override
    public String getIdentifier() {
        return entity != null ? entity.getIdentifier() : null;
    }

    @Override
    public Entity.DataClass getEntityDataClass() {
        return entity != null ? entity.getEntityDataClass() : null;
    }

    @Override
    public String getName() {
        return entity != null ? entity.getLabel() : null;
    }

    /**
     * Returns a map of the entity model. Entity identifier is used as a key.
     *
     * @param entityModel entity model
     *
     * @return map of the entity model.
     */
    public static Map<String, EntityTreeItemInfo> createMap(EntityModel entityModel) {
        Map<String, EntityTreeItemInfo> result = new HashMap<String, EntityTreeItemInfo>();
        for (Entity entity : entityModel.getEntities().values()) {
            // When two entities share an identifier, the later one replaces the earlier in the
            // map.
            result.put(entity.getIdentifier(), new EntityTreeItemInfo(entity));
        }
        return result;
    }

}

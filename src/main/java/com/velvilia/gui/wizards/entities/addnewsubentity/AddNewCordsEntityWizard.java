/*
 * Wizard for adding a cord entity that links the parent bucket to a destination bucket. Its CORDS
 * tab makes the shared wizard skip the cardinality page and pass true to the description page. The
 * dependency is stored in the bucket's cord list.
 */
package com.velvilia.gui.wizards.entities.addnewsubentity;

import com.velvilia.gui.wizards.entities.ENTITIES_IN_TABS;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;

import java.util.LinkedList;

public class AddNewCordsEntityWizard extends AddNewEntityWizard<EntityBucket, EntityCord> {
    public AddNewCordsEntityWizard(String eclipseProjectName, EntityModel entityModel, EntityBucket entity) {
        super(eclipseProjectName, entityModel, entity);
    }

    @Override
    protected ENTITIES_IN_TABS getEntitiesInTabs() {
        // CORDS is the tab value that addPages and performFinish test to leave out cardinality
        // handling.
        return ENTITIES_IN_TABS.CORDS;
    }

    @Override
    protected EntityCord createEntityObject() {
        return new EntityCord();
    }

    @Override
    protected void addToEntityDependencyList(EntityDependency dependency) {
        // The cord list is created on first use, so a bucket with no cords yet can take its first
        // one.
        if (entity.getCordEntities() == null) {
            entity.setCordEntities(new LinkedList<EntityDependency>());
        }
        entity.getCordEntities().add(dependency);
    }

    @Override
    protected void removeFromEntityDependencyList(EntityDependency dependency) {
        entity.getCordEntities().remove(dependency);
    }
}

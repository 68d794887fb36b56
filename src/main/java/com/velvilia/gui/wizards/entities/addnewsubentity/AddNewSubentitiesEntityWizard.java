/*
 * Wizard for adding a sub-entity bucket beneath a parent bucket. It uses the SUBENTITIES tab and
 * records the dependency in the parent's sub-entity list.
 */
package com.velvilia.gui.wizards.entities.addnewsubentity;

import com.velvilia.gui.wizards.entities.ENTITIES_IN_TABS;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;

import java.util.LinkedList;

public class AddNewSubentitiesEntityWizard extends AddNewEntityWizard<EntityBucket, EntityBucket> {

	public AddNewSubentitiesEntityWizard(String eclipseProjectName, EntityModel entityModel, EntityBucket entity) {
		super(eclipseProjectName, entityModel, entity);
	}

	@Override
	protected ENTITIES_IN_TABS getEntitiesInTabs() {
		return ENTITIES_IN_TABS.SUBENTITIES;
	}

	@Override
	protected EntityBucket createEntityObject() {
		return new EntityBucket();
	}

	@Override
	protected void addToEntityDependencyList(EntityDependency dependency) {
		// The sub-entity list is created on first use, so a bucket with no sub-entities yet can
		// take its first one.
		if (entity.getSubEntities() == null) {
			entity.setSubEntities(new LinkedList<EntityDependency>());
		}
		entity.getSubEntities().add(dependency);
	}

	@Override
	protected void removeFromEntityDependencyList(EntityDependency dependency) {
		// Reverses the add made in performFinish when the check-in did not complete.
		entity.getSubEntities().remove(dependency);
	}

}

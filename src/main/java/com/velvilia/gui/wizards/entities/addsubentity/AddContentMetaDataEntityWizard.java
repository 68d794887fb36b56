/*
 * Adds an existing entity to the content meta data dependencies of any entity, supplying the tab
 * kind and the list hooks to the shared add-entity flow.
 */
package com.velvilia.gui.wizards.entities.addsubentity;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.wizards.entities.ENTITIES_IN_TABS;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityDependency;

import java.util.LinkedList;
import java.util.List;

public class AddContentMetaDataEntityWizard extends AddEntityWizard<Entity> {
	
	public AddContentMetaDataEntityWizard(final IsonFileInfo isonFileInfo, final String eclipseProjectName, final Entity entity, final boolean lock) throws Exception {
		super(isonFileInfo, eclipseProjectName, entity, lock);
	}

	@Override
	protected ENTITIES_IN_TABS getEntitiesInTabs() {
		return ENTITIES_IN_TABS.CONTENT_META_DATA;
	}
	
	/* (non-Javadoc)
	 * @see com.velvilia.gui.wizards.entities.addsubentity.AddEntityWizard#addToEntityDependencyList(com.velvilia.pubserver.entity.EntityDependency)
	 */
	@Override
	protected void addToEntityDependencyList(final EntityDependency dependency) {
		// Created as a linked list on the first add, so the add below always has a target.
		if (this.entity.getContentMetaDataEntities() == null) {
			this.entity.setContentMetaDataEntities(new LinkedList<>());
		}
		this.entity.getContentMetaDataEntities().add(dependency);
	}

	/* (non-Javadoc)
	 * @see com.velvilia.gui.wizards.entities.addsubentity.AddEntityWizard#getEntityDependencyList()
	 */
	@Override
	protected List<EntityDependency> getEntityDependencyList() {
		// Null for an entity without meta data dependencies. The base class catches the resulting
		// exception while collecting added identifiers, logs it and returns an empty set.
		return this.entity.getContentMetaDataEntities();
	}
}

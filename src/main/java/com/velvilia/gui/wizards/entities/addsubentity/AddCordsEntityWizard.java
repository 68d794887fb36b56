/*
 * Adds a cord dependency to a bucket. Selecting the cords tab makes the second page show source
 * and destination bucket combos instead of a cardinality, and the stored dependency carries no
 * cardinality.
 */
package com.velvilia.gui.wizards.entities.addsubentity;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.wizards.entities.ENTITIES_IN_TABS;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityDependency;

import java.util.LinkedList;
import java.util.List;

public class AddCordsEntityWizard extends AddEntityWizard<EntityBucket> {
	public AddCordsEntityWizard(final IsonFileInfo isonFileInfo, final String eclipseProjectName, final EntityBucket entityBucket, final boolean lock) throws Exception {
		super(isonFileInfo, eclipseProjectName, entityBucket, lock);
	}

	/* (non-Javadoc)
	 * @see com.velvilia.gui.wizards.entities.addsubentity.AddEntityWizard#getEntitiesInTabs()
	 */
	@Override
	protected ENTITIES_IN_TABS getEntitiesInTabs() {
		return ENTITIES_IN_TABS.CORDS;
	}

	/* (non-Javadoc)
	 * @see com.velvilia.gui.wizards.entities.addsubentity.AddEntityWizard#addToEntityDependencyList(com.velvilia.pubserver.entity.EntityDependency)
	 */
	@Override
	protected void addToEntityDependencyList(final EntityDependency dependency) {
		// The cord list is created on first use so the add always has a target.
		if (this.entity.getCordEntities() == null) {
			this.entity.setCordEntities(new LinkedList<>());
		}
		this.entity.getCordEntities().add(dependency);
	}

	/* (non-Javadoc)
	 * @see com.velvilia.gui.wizards.entities.addsubentity.AddEntityWizard#getEntityDependencyList()
	 */
	@Override
	protected List<EntityDependency> getEntityDependencyList() {
		// Null when the bucket has no cords yet; the base class copes with that when collecting
		// already added identifiers.
		return this.entity.getCordEntities();
	}
}

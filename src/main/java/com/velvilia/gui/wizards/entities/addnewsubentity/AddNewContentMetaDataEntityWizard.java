/*
 * Wizard for adding a content-meta-data entity under any Entity parent. Because its tab is
 * CONTENT_META_DATA, the shared wizard gives it the extra tags page, and it copies the chosen tags
 * onto the new entity after the shared fields are set.
 */
package com.velvilia.gui.wizards.entities.addnewsubentity;

import com.velvilia.gui.wizards.entities.ENTITIES_IN_TABS;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;

import java.util.LinkedList;

public class AddNewContentMetaDataEntityWizard extends AddNewEntityWizard<Entity, EntityContentMetaData> {

	public AddNewContentMetaDataEntityWizard(String eclipseProjectname, EntityModel entityModel, Entity entity) {
		super(eclipseProjectname, entityModel, entity);
	}

	@Override
	protected ENTITIES_IN_TABS getEntitiesInTabs() {
		return ENTITIES_IN_TABS.CONTENT_META_DATA;
	}

	@Override
	protected EntityContentMetaData createEntityObject() {
		return new EntityContentMetaData();
	}

	@Override
	protected void configureEntity(EntityContentMetaData newEntity) {
		super.configureEntity(newEntity);
		// setTagsPage is only built in addPages for the CONTENT_META_DATA tab, which this wizard
		// returns. super runs first so that identifier, label and connector fields are filled
		// before the tags.
		newEntity.setTag(this.setTagsPage.getTags());
	}

	@Override
	protected void addToEntityDependencyList(EntityDependency dependency) {
		// The parent's meta-data list is created lazily on the first add and reused afterwards.
		if (entity.getContentMetaDataEntities() == null) {
			entity.setContentMetaDataEntities(new LinkedList<EntityDependency>());
		}
		entity.getContentMetaDataEntities().add(dependency);
	}

	@Override
	protected void removeFromEntityDependencyList(EntityDependency dependency) {
		entity.getContentMetaDataEntities().remove(dependency);
	}

}

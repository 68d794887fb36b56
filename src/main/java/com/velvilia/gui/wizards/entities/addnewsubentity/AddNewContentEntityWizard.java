/*
 * Wizard for adding a content entity under a bucket. It plugs into AddNewEntityWizard by naming
 * the CONTENT tab and by building the entity object, whose concrete type follows the class picked
 * on the first page. It records the resulting dependency in the bucket's content list.
 */
package com.velvilia.gui.wizards.entities.addnewsubentity;

import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.wizards.entities.ENTITIES_IN_TABS;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityKeyValue;
import com.velvilia.pubserver.entity.EntityMediaAsset;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.entity.EntityPrice;
import com.velvilia.pubserver.entity.EntityTableData;
import com.velvilia.pubserver.entity.EntityText;

import java.util.LinkedList;

public class AddNewContentEntityWizard extends AddNewEntityWizard<EntityBucket, Entity> {
	public AddNewContentEntityWizard(String eclipseProjectName, EntityModel entityModel, EntityBucket entity) {
		super(eclipseProjectName, entityModel, entity);
	}

	@Override
	protected ENTITIES_IN_TABS getEntitiesInTabs() {
		return ENTITIES_IN_TABS.CONTENT;
	}

	@Override
	protected Entity createEntityObject() {
		// The class label chosen on the new-entity page is mapped back to its enum constant, and
		// each listed constant picks a specialised entity type; for example, a TEXT label yields
		// an EntityText.
		PubserverConstants.ENTITY_CLASSES entityClass = PubserverConstants.ENTITY_CLASSES.findLabel(newEntityPage.getEntityClass());

		switch (entityClass) {
		case TABLE_DATA:
			return new EntityTableData();
		case TEXT:
			return new EntityText();
		case MEDIA_ASSET:
			return new EntityMediaAsset();
		case PRICE:
			return new EntityPrice();
		case KEY_VALUE:
			return new EntityKeyValue();
		// Any other class gets a plain Entity with no specialised fields.
		default:
			return new Entity();

		}
	}

	@Override
	protected void addToEntityDependencyList(EntityDependency dependency) {
		// The content list is created on first use, so a bucket that has no content list yet can
		// still take its first dependency; later calls reuse the same list.
		if (entity.getContentEntities() == null) {
			entity.setContentEntities(new LinkedList<EntityDependency>());
		}
		entity.getContentEntities().add(dependency);
	}

	@Override
	protected void removeFromEntityDependencyList(EntityDependency dependency) {
		// This is reached only from the rollback in performFinish, after the add above has run, so
		// the list exists here.
		entity.getContentEntities().remove(dependency);
	}


	
}

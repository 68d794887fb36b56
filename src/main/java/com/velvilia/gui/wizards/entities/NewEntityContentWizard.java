/*
 * Wizard for content entities of the CONTENT tab classes. The concrete entity type is chosen only
 * at finish, from the entity class label picked on the first page, and the new object is then
 * filled with the entered data.
 */
package com.velvilia.gui.wizards.entities;

import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityKeyValue;
import com.velvilia.pubserver.entity.EntityMediaAsset;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.entity.EntityPrice;
import com.velvilia.pubserver.entity.EntityTableData;
import com.velvilia.pubserver.entity.EntityText;

public class NewEntityContentWizard extends NewEntityWizard {
	private Entity entity;

	/**
	 * Creates a {@link NewEntityContentWizard}.
	 * 
	 * @param entityModel
	 *            the current entity model
	 * @param eclipseProjectName
	 *            the Eclipse project name for showing properties page on
	 *            <code>DESCRIPTION</code> page
	 */
	public NewEntityContentWizard(EntityModel entityModel,
			String eclipseProjectName) {
		super(entityModel, eclipseProjectName,
				Messages.NewEntityContnentWizard_WizardTitle,
				ENTITIES_IN_TABS.CONTENT);
	}

	@Override
	public boolean performFinish() {
		if (!super.performFinish())
			return false;

		// The entity is created here, not in a field initializer, because its subtype depends on
		// the chosen class; before a successful finish getEntity returns null.
		this.entity = createEntity(this.newEntityPage.getEntityClass());
		this.configureEntity(this.entity);
		return true;
	}

	public Entity getEntity() {
		return this.entity;
	}

	/**
	 * Maps a class label to its enum constant and returns the matching subtype; e.g. a
	 * CONTENT_META_DATA label reaches the default branch and yields a plain Entity.
	 */
	private static Entity createEntity(final String label) {
		final PubserverConstants.ENTITY_CLASSES entityClass = PubserverConstants.ENTITY_CLASSES.findLabel(label);
		switch (entityClass) {
		case TEXT: {
			return new EntityText();
		}
		case MEDIA_ASSET: {
			return new EntityMediaAsset();
		}
		case PRICE: {
			return new EntityPrice();
		}
		case KEY_VALUE:
			return new EntityKeyValue();
		case BUCKET: {
			return new EntityBucket();
		}
		case CORD:{
			return new EntityCord();
		}
		case TABLE_DATA:{
			return new EntityTableData();
		}
		default: {
			break;
		}
		}
		return new Entity();
	}
}

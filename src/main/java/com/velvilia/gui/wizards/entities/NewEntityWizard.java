/*
 * Common base of the new entity wizards. It builds the entity page and a description page with the
 * open in editor option, and orders the pages around a subclass hook. On finish it records the
 * editor choice and reports whether the description page is complete. The subclasses call this
 * first and copy the entered data through configureEntity only when it returns true.
 */
package com.velvilia.gui.wizards.entities;

import com.velvilia.gui.Messages;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;

import org.eclipse.jface.wizard.Wizard;

/**
 * New Entity wizard.
 * 
 */
public abstract class NewEntityWizard extends Wizard {

	protected final NewEntityWizardNewEntityPage newEntityPage;
	protected final NewEntityWizardDescriptionPage descriptionPage;
	private boolean isOpenInEditorSelected;
	private static final String MUA_CONNECTOR =  "MuaConnector";
	private static final String PUBLISHING_HUB_CONNECTOR = "PublishingHubDBConnector" ;

	public NewEntityWizard(EntityModel entityModel, String eclipseProjectName,
			String wizardTitle, ENTITIES_IN_TABS entitiesInTabs) {
		this.newEntityPage = new NewEntityWizardNewEntityPage(entitiesInTabs,
				entityModel, null, eclipseProjectName, wizardTitle);
		this.descriptionPage = new NewEntityWizardDescriptionPage(wizardTitle,
				true);

		setWindowTitle(Messages.NewEntityWizard_NewEntity);
	}

	@Override
	public void addPages() {
		addPage(newEntityPage);
		// Pages added by subclasses always sit between the entity page and the description page.
		addMiddlePages();
		addPage(descriptionPage);
	}

	protected void addMiddlePages() {
		// Do nothing. Subclasses can override.
	}

	@Override
	public boolean performFinish() {
		// The editor choice is stored even when finishing is refused.
		this.isOpenInEditorSelected = this.descriptionPage.getOpenInEditor();
		return descriptionPage.isPageComplete();
	}

	/**
	 * Fills every field of the given {@link Entity} with the data the user
	 * entered.
	 * 
	 * @param entity
	 *            The entity to be filled
	 */
	protected void configureEntity(Entity entity) {
		entity.setLabel(this.newEntityPage.getLabel());
		// The identifier is trimmed here and again for the connector entity, so e.g. " abc "
		// becomes "abc" in both places.
		entity.setIdentifier(this.newEntityPage.getIdentifier().trim());
		entity.setEntityClass(this.newEntityPage.getEntityClass());
		entity.setEntityType(this.newEntityPage.getEntityType());
		entity.setDescription(this.descriptionPage.getDescriptionText());
		entity.setConConnector(this.newEntityPage.getConnectorName());
		writeConConnectorIdentifier(entity);
	}

	/**
	 * 
	 * Adds connector identifier if entity is of contact type.
	 * @param entity
	 */
	private void writeConConnectorIdentifier(Entity entity) {
		// This matches by substring, so any connector name that contains one of the two constants
		// also stores the trimmed identifier as connector entity.
		if (this.newEntityPage.getConnectorName().contains(MUA_CONNECTOR)
				|| this.newEntityPage.getConnectorName().contains(PUBLISHING_HUB_CONNECTOR)) {
			entity.setConConnectorEntity(this.newEntityPage.getIdentifier()
					.trim());
		}
	}

	public boolean isOpenInEditorSelected() {
		return this.isOpenInEditorSelected;
	}
}

/*
 * Wizard for a cord between two entity buckets. After the entity page it shows a cord page whose
 * source and destination combos are filled from collections handed in by the caller, and those
 * collections must be set through the two setters before page controls are built. On finish the
 * cord gets the entered fields, and the two chosen bucket labels are stored for the caller.
 */
package com.velvilia.gui.wizards.entities;

import com.velvilia.gui.Messages;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityModel;

import java.util.Collection;
import java.util.Map;

import org.eclipse.swt.widgets.Composite;

public class NewEntityCordWizard extends NewEntityWizard {
	private final NewEntityWizardCordPage cordPage;
	private Collection<String> sourceEntites;
	private Collection<String> destinationEntities;
	private final EntityCord cord = new EntityCord();
	private String selectedSourceEntity;
	private String selectedDestinationEntity;

	public NewEntityCordWizard(Map<String, Entity> entityLabelsToEntities,
			String eclipseProjectName, EntityModel entityModel) {
		super(entityModel, eclipseProjectName,
				Messages.NewEntityCordWizard_WizardTitle,
				ENTITIES_IN_TABS.CORDS);

		this.cordPage = new NewEntityWizardCordPage(entityLabelsToEntities,
				eclipseProjectName);
	}

	@Override
	protected void addMiddlePages() {
		// Replaces the base hook without calling it, so the page order is entity page, cord page,
		// description page.
		this.addPage(cordPage);
	}

	@Override
	public void createPageControls(Composite pageContainer) {
		// Create the page controls before filling the combos
		super.createPageControls(pageContainer);

		// Both setters must have been called first; a null collection here throws a
		// NullPointerException.
		cordPage.setSourceEntityItems(sourceEntites
				.toArray(new String[sourceEntites.size()]));
		cordPage.setDestinationEntityItems(destinationEntities
				.toArray(new String[destinationEntities.size()]));
	}

	@Override
	public boolean performFinish() {
		if (!super.performFinish()) {
			return false;
		}

		this.configureEntity(this.cord);
		this.selectedSourceEntity = this.cordPage.getSourceEntity();
		this.selectedDestinationEntity = this.cordPage.getDestinationEntity();
		return true;
	}

	public void setSourceEntities(Collection<String> items) {
		this.sourceEntites = items;
	}

	public void setDestinationEntities(Collection<String> items) {
		this.destinationEntities = items;
	}

	public EntityCord getCord() {
		return this.cord;
	}

	public String getSelectedSourceEntity() {
		return selectedSourceEntity;
	}

	public String getSelectedDestinationEntity() {
		return selectedDestinationEntity;
	}
}

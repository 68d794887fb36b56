/*
 * Wizard for a content meta data entity. It inserts a tag page between the entity page and the
 * description page. On finish it copies the entered entity fields and then the page's tags into
 * one meta data object held by the wizard.
 */
package com.velvilia.gui.wizards.entities;

import com.velvilia.gui.Messages;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityModel;

public class NewEntityContentMetaDataWizard extends NewEntityWizard {
	private EntityContentMetaData contentMetaData = new EntityContentMetaData();
	private NewEntityWizardSetTagsPage setTagsPage;

	/**
	 * Creates a new {@link NewEntityContentMetaDataWizard}.
	 * 
	 * @param entityModel
	 *            the entity model.
	 * @param eclipseProjectName
	 *            Eclipse project name for showing properties page on
	 *            <code>DESCRIPTION</code> page
	 */
	public NewEntityContentMetaDataWizard(EntityModel entityModel, String eclipseProjectName) {
		super(entityModel, eclipseProjectName, Messages.NewEntityContnentMetaDataWizard_WizardTitle,
				ENTITIES_IN_TABS.CONTENT_META_DATA);
	}

	@Override
	protected void addMiddlePages() {
		// The page is kept in a field because performFinish reads its tags, so addPages must have
		// run before finishing.
		this.setTagsPage = new NewEntityWizardSetTagsPage();
		this.addPage(this.setTagsPage);
		super.addMiddlePages();
	}

	@Override
	public boolean performFinish() {
		if (!super.performFinish()) {
			return false;
		}

		this.configureEntity(this.contentMetaData);
		this.contentMetaData.setTag(this.setTagsPage.getTags());
		return true;
	}

	public EntityContentMetaData getEntity() {
		return this.contentMetaData;
	}

}

/*
 * Wizard for a new entity bucket that offers only the SUBENTITIES tab classes and fills one bucket
 * held by the wizard.
 */
package com.velvilia.gui.wizards.entities;

import com.velvilia.gui.Messages;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityModel;

public class NewEntityBucketWizard extends NewEntityWizard {
	private final EntityBucket bucket = new EntityBucket();

	public NewEntityBucketWizard(EntityModel entityModel,
			String eclipseProjectName) {
		super(entityModel, eclipseProjectName, Messages.NewEntityBucketWizard_WizardTitle,
				ENTITIES_IN_TABS.SUBENTITIES);
	}

	@Override
	public boolean performFinish() {
		if (!super.performFinish())
			return false;

		// This runs only after the base check passes, so getBucket returns an unfilled bucket if
		// finishing was refused.
		configureEntity(bucket);

		return true;
	}

	public EntityBucket getBucket() {
		return bucket;
	}

}

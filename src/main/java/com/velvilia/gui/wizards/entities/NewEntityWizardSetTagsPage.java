/*
 * Wizard page that shows a SetTagsComposite offering the tags in
 * EntityContentMetaData.allowedTags, and through getTags hands the user's chosen tags to the
 * wizard in the composite's own string form.
 */
package com.velvilia.gui.wizards.entities;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.tags.SetTagsComposite;
import com.velvilia.pubserver.entity.EntityContentMetaData;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class NewEntityWizardSetTagsPage extends WizardPage {
	
	private SetTagsComposite setTagsComposite;
	
	public NewEntityWizardSetTagsPage() {
		super(""); //$NON-NLS-1$
		setTitle(Messages.SetTagsPage_title);
		setDescription(Messages.SetTagsPage_description);
	}
	
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, Boolean.TRUE, 1, 1));
		container.setLayout(new GridLayout(2, Boolean.FALSE));
		
		// The composite is created only here, so getTags needs createControl to have run first.
		setTagsComposite = new SetTagsComposite("", EntityContentMetaData.allowedTags); //$NON-NLS-1$
		setTagsComposite.createComposite(container);
		
		setControl(container);
	}
	
	public String getTags() {
		return setTagsComposite.getSetTags();
	}
}

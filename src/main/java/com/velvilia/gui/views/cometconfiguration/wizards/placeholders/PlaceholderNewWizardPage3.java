/*
 * Final wizard page that collects a free-text description for the new placeholder in one bordered
 * SafetyText filling the page. The wizard reads it through getTextDescription, which needs
 * createControl to have run because the field is created there.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.placeholders;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class PlaceholderNewWizardPage3 extends WizardPage {

	private SafetyText textDescription;

	/**
	 * Create the wizard page.
	 */
	public PlaceholderNewWizardPage3() {
		super("");

		// Reuses the title and description message keys of the page-2 class.
		setTitle(Messages.PlaceholderNewWizardPage2_title);
		setDescription(Messages.PlaceholderNewWizardPage2_description);

	}

	/**
	 * Create contents of the wizard page.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		container.setLayout(new GridLayout(1, false));

		Label lblDescription = new Label(container, SWT.NONE);
		lblDescription.setText(Messages.Description);

		textDescription = new SafetyText(container, SWT.BORDER);
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

	}

	/**
	 * Returns the field's current text.
	 */
	public String getTextDescription() {
		return textDescription.getText();
	}

}

/*
 * Collects a free-text description of the new entity model and a checkbox asking whether to open
 * it in an editor. The page opens with the empty-description error, so it is incomplete. Each edit
 * of the text reruns the emptiness check, which sets both the error message and page completion.
 */
package com.velvilia.gui.wizards.entitymodel;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Page to build a new {@link com.velvilia.pubserver.entity.EntityModel}. User can write description and ask to open or not in an editor.
 *
 */
public class NewEntityModelWizardDescriptionPage extends WizardPage {

	private SafetyText descriptionText;

	private Button btnOpenInEditor;

	public NewEntityModelWizardDescriptionPage() {
		super(Messages.NewEntityModelWizard_WizardTitle);
		setMessage(Messages.NewEntityModelWizard_PageDescriptionSubTitle);
		setTitle(Messages.NewEntityModelWizard_PageTitle);
	}


	// ###################################################
	// SWT
	// ###################################################


	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, Boolean.TRUE, 1, 1));
		container.setLayout(new GridLayout(1, Boolean.FALSE));

		Composite descriptionComposite = new Composite(container, SWT.NULL);
		GridData gdDescriptionComposite = new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, Boolean.TRUE, 1, 1);
		gdDescriptionComposite.heightHint = 210;
		descriptionComposite.setLayoutData(gdDescriptionComposite);
		descriptionComposite.setLayout(new GridLayout(2, Boolean.FALSE));

		Composite openComposite = new Composite(container, SWT.NULL);
		openComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, Boolean.TRUE, 1, 1));
		openComposite.setLayout(new GridLayout(1, Boolean.FALSE));

		btnOpenInEditor = new Button(openComposite, SWT.CHECK);
		btnOpenInEditor.setText(Messages.OpenInEditor);
		// Unchecked by default, so getHasOpenInEditor returns false unless the user ticks it.
		btnOpenInEditor.setSelection(Boolean.FALSE);

		setControl(container);

		Label lblDescription = new Label(descriptionComposite, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		lblDescription.setText(Messages.Description + ":");

		// Multi-line with a vertical scroll bar; it fills the description composite, whose height
		// hint decides how much room it gets.
		descriptionText = new SafetyText(descriptionComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		descriptionText.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		descriptionText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent event) {
				checkProprietyOfData();
			}
		});

		// Set at creation because the modify listener only reacts to edits, so the page cannot
		// complete before text is typed.
		updateStatus(Messages.NewEntityWizardPage2_UpdateStatusEmptyDescription);
	}

	
	// ###################################################
	// Inner methods
	// ###################################################

	private void checkProprietyOfData() {
		// Only an empty string fails, so a single space counts as a description and completes the
		// page. If createControl has not run, the null guards fall through to the valid case.
		if ((descriptionText != null) && (descriptionText.getText() != null) && descriptionText.getText().isEmpty()) {
			updateStatus(Messages.NewEntityWizardPage2_UpdateStatusEmptyDescription);
			return;
		}
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// Null clears the error and completes the page; any message makes the page incomplete.
		setPageComplete(message == null);
	}

	// ###################################################
	// Accessors - mutator
	// ###################################################

	public SafetyText getDescriptionText() {
		return descriptionText;
	}

	public boolean getHasOpenInEditor() {
		// Reads the live checkbox, so createControl must have run.
		return btnOpenInEditor.getSelection();
	}
}

package com.velvilia.gui.wizards.entitymodeloutofconnection;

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
 *
 * Page to collect information for the initial Model the Entities get created
 * into.
 *
 */
public class NewEntityModelOutOfConnectionWizardDescriptionPage extends WizardPage
{
	/**
	 * Text to set the description of the model.
	 */
	private SafetyText descriptionText;
	
	/**
	 * Check box to set if the model will be opened in the editor.
	 */
	private Button btnOpenInEditor;
	
	/**
	 * Calls the super.
	 */
	public NewEntityModelOutOfConnectionWizardDescriptionPage()
	{
		super(Messages.NewEntityModelWizard_WizardTitle);
		setMessage(Messages.NewEntityModelWizard_PageDescriptionSubTitle);
		setTitle(Messages.NewEntityModelWizard_PageTitle);
	}
	
	/**
	 * Creates the Controls.
	 */
	@Override
	public void createControl(Composite parent)
	{
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, Boolean.TRUE, 1, 1));
		container.setLayout(new GridLayout(1, Boolean.FALSE));
		Composite descriptionComposite = new Composite(container, SWT.NULL);
		GridData gdDescriptionComposite = new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, Boolean.TRUE, 1, 1);
		// Gives the description area a fixed preferred height so the multi-line text has room
		// above the open-in-editor check box.
		gdDescriptionComposite.heightHint = 210;
		descriptionComposite.setLayoutData(gdDescriptionComposite);
		descriptionComposite.setLayout(new GridLayout(2, Boolean.FALSE));
		Composite openComposite = new Composite(container, SWT.NULL);
		openComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, Boolean.TRUE, 1, 1));
		openComposite.setLayout(new GridLayout(1, Boolean.FALSE));
		btnOpenInEditor = new Button(openComposite, SWT.CHECK);
		btnOpenInEditor.setText(Messages.OpenInEditor);
		btnOpenInEditor.setSelection(Boolean.FALSE);
		setControl(container);
		Label lblDescription = new Label(descriptionComposite, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		lblDescription.setText(Messages.Description + ":");
		descriptionText = new SafetyText(descriptionComposite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		descriptionText.setLayoutData(new GridData(GridData.FILL_BOTH));
		descriptionText.addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent event)
			{
				checkProprietyOfData();
			}
		});
		// The text starts empty, and the modify listener only fires on changes. So the page opens
		// incomplete and shows the empty-description message until something is typed.
		updateStatus(Messages.NewEntityWizardPage2_UpdateStatusEmptyDescription);
	}
	
	/**
	 * Returns the newly created descriptionText.
	 * 
	 * @return descriptionText
	 */
	public SafetyText getDescriptionText()
	{
		// Stays null until createControl has run.
		return descriptionText;
	}
	
	/**
	 * Returns if the check box for opening the newly created model in the editor
	 * is checked.
	 * 
	 * @return true, if checked, else false
	 */
	public boolean getHasOpenInEditor()
	{
		// Reads the widget directly, so this is only valid after createControl has run and before
		// the page is disposed.
		return btnOpenInEditor.getSelection();
	}
	
	/**
	 * Checks if the data is valid.
	 * 
	 */
	private void checkProprietyOfData()
	{
		// Only an empty string blocks the page. Whitespace-only text counts as a description and
		// lets the page complete.
		if (descriptionText != null && descriptionText.getText() != null && descriptionText.getText().isEmpty())
		{
			updateStatus(Messages.NewEntityWizardPage2_UpdateStatusEmptyDescription);
			return;
		}
		updateStatus(null);
	}
	
	/**
	 * Updates the status bar.
	 * 
	 * @param message
	 *            null if valid, else the error message.
	 */
	private void updateStatus(String message)
	{
		setErrorMessage(message);
		// The page counts as complete exactly when there is no error message, so Next or Finish
		// follows the validation result.
		setPageComplete(message == null);
	}
}

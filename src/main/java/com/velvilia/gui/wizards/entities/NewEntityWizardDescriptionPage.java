package com.velvilia.gui.wizards.entities;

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
 * The last page of a new entity wizard which is used to insert a description.
 * 
 */
public class NewEntityWizardDescriptionPage extends WizardPage {
	/**
	 * When false, btnOpenInEditor is never created and stays null.
	 */
	private final boolean showOpenInEditor;
	private SafetyText descriptionText;
	private Button btnOpenInEditor;

	/**
	 * Constructor creating a <code>NewEntityWizardDescriptionPage</code>.
	 * 
	 * @param showOpenInEditor
	 *            flag if the button for opening in editor should be displayed
	 */
	public NewEntityWizardDescriptionPage(boolean showOpenInEditor) {
		this(Messages.NewEntityWizard_WizardTitle, showOpenInEditor);
	}

	/**
	 * Creates a new {@link NewEntityWizardDescriptionPage}.
	 * 
	 * @param pageName
	 *            the name of the page
	 * @param showOpenInEditor
	 *            flag if the button for opening in editor should be displayed
	 */
	public NewEntityWizardDescriptionPage(final String pageName,
			boolean showOpenInEditor) {
		super(pageName);
		this.showOpenInEditor = showOpenInEditor;
		setTitle(Messages.CreateEntity);
		setDescription(Messages.NewEntityWizardDescriptionPage_Description);
	}

	@Override
	public void createControl(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		container
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
						1));
		container.setLayout(new GridLayout(2, false));

		final Label lblDescription = new Label(container, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false,
				false, 1, 1));
		lblDescription.setText(Messages.Description + ":");

		this.descriptionText = new SafetyText(container, SWT.MULTI | SWT.V_SCROLL | SWT.BORDER);
		this.descriptionText.setLayoutData(new GridData(GridData.FILL_BOTH));
		this.descriptionText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				checkProprietyOfData();
			}
		});

		// Show the "Open in editor" checkbox only when requested
		if (showOpenInEditor) {
			this.btnOpenInEditor = new Button(container, SWT.CHECK);
			this.btnOpenInEditor.setLayoutData(new GridData(SWT.LEFT,
					SWT.CENTER, false, false, 2, 1));
			this.btnOpenInEditor.setText(Messages.OpenInEditor);
			this.btnOpenInEditor.setSelection(false);
		}
		setControl(container);
		// The page starts incomplete with the empty-description message, so a description is
		// required before the wizard can finish.
		this.updateStatus(Messages.NewEntityWizardPage2_UpdateStatusEmptyDescription);
	}

	/**
	 * Checks the data inserted on the page. If something is wrong an error
	 * message is displayed.
	 */
	private void checkProprietyOfData() {
		// A missing text widget, as before createControl, counts as valid and marks the page
		// complete.
		if (this.descriptionText != null) {
			if (this.descriptionText.getText() != null
					&& this.descriptionText.getText().isEmpty()) {
				this.updateStatus(Messages.NewEntityWizardPage2_UpdateStatusEmptyDescription);
				return;
			}
		}
		this.updateStatus(null);
	}

	/**
	 * This method should be called when something is updated on the page. It
	 * allows to determine if the page is complete or not. So this method has to
	 * be called in methods like {@link #checkProprietyOfData()}.
	 * 
	 * @param message
	 *            The message that should be displayed or <code>null</code> if
	 *            page is complete.
	 */
	private void updateStatus(final String message) {
		// The error message and completion always change together: null means complete, any
		// message means incomplete.
		this.setErrorMessage(message);
		this.setPageComplete(message == null);
	}

	/**
	 * Gets the description text.
	 * 
	 * @return the description text
	 */
	public String getDescriptionText() {
		// Only valid after createControl has built the text widget.
		return this.descriptionText.getText();
	}

	/**
	 * Gets whether the entity should be opened in an entity editor after
	 * finishing the wizard. This can only be <code>true</code> when
	 * <code>showOpenInEditor</code> is set.
	 * 
	 * @return Whether the new entity should be opened in an entity editor after
	 *         finishing the wizard.
	 */
	public boolean getOpenInEditor() {
		// The order of && matters: when the flag is false, the button is null and must not be
		// read, so this returns false.
		return (this.showOpenInEditor && this.btnOpenInEditor.getSelection());
	}
}

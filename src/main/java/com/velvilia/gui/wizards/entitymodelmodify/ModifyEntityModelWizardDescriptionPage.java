package com.velvilia.gui.wizards.entitymodelmodify;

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
 * Second Page of the ModifyEntityModelWizard
 * create a UI-Element by which the user can assign a description for the changes
 *
 */
public class ModifyEntityModelWizardDescriptionPage extends WizardPage {
    private SafetyText descriptionText;
    private Button btnOpenInEditor;

    public ModifyEntityModelWizardDescriptionPage() {
        super(Messages.NewEntityModelWizard_WizardTitle);
        setMessage(Messages.NewEntityModelWizard_PageDescriptionSubTitle);
        setTitle(Messages.NewEntityModelWizard_PageTitle);
    }

    /**
     * creates Description-Field, SetPageComplete is only set to true after some text was typed into the textfield
     */
    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayoutData(new GridData(GridData.FILL, GridData.FILL, Boolean.TRUE, Boolean.TRUE, 1, 1));
        container.setLayout(new GridLayout(1, Boolean.FALSE));
        Composite descriptionComposite = new Composite(container, SWT.NONE);
        GridData gdDescriptionComposite = new GridData(GridData.FILL, GridData.FILL, Boolean.TRUE, Boolean.TRUE, 1, 1);
        gdDescriptionComposite.heightHint = 210;
        descriptionComposite.setLayoutData(gdDescriptionComposite);
        descriptionComposite.setLayout(new GridLayout(2, Boolean.FALSE));

        Composite openComposite = new Composite(container, SWT.NONE);
        openComposite.setLayoutData(new GridData(GridData.FILL, GridData.FILL, Boolean.TRUE, Boolean.TRUE, 1, 1));
        openComposite.setLayout(new GridLayout(1, Boolean.FALSE));
        btnOpenInEditor = new Button(openComposite, SWT.CHECK);
        btnOpenInEditor.setText(Messages.OpenInEditor);
        btnOpenInEditor.setSelection(Boolean.FALSE);

        // getDescriptionText and getHasOpenInEditor only work after this method has run, because
        // both widgets are created here.
        setControl(container);

        Label lblDescription = new Label(descriptionComposite, SWT.NONE);
        lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
        lblDescription.setText(Messages.Description + ":");

        descriptionText = new SafetyText(descriptionComposite, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
        descriptionText.setLayoutData(new GridData(GridData.FILL_BOTH));
        descriptionText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent event) {
                checkProprietyOfData();
            }
        });
        // The page starts incomplete, so the wizard cannot finish until the user types a
        // description.
        updateStatus(Messages.NewEntityWizardPage2_UpdateStatusEmptyDescription);
    }

    /**
     * Handles content of textfields, updates the status if the description is empty
     */
    private void checkProprietyOfData() {
        // Any non-empty text, even whitespace only, clears the error and completes the page.
        if(descriptionText != null && descriptionText.getText() != null && descriptionText.getText().isEmpty()) {
            updateStatus(Messages.NewEntityWizardPage2_UpdateStatusEmptyDescription);
            return;
        }
        updateStatus(null);
    }

    /**
     * set the status according to the field values
     * @param message an error message, if all fields are correctly filled in, the message should be null
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    public SafetyText getDescriptionText() {
        return descriptionText;
    }

    public boolean getHasOpenInEditor() {
        return btnOpenInEditor.getSelection();
    }
}

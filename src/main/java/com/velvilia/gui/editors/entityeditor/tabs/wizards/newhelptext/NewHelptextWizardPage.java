/*
 * Shows a read-only language combo and a multi-line help-text field. Every change in either widget
 * re-runs validate, which sets the error message and the page-complete flag, so the wizard can
 * only finish once a language is chosen and some text is entered. The getters read the widgets
 * directly, so they only work after createControl has built them.
 */
package com.velvilia.gui.editors.entityeditor.tabs.wizards.newhelptext;

import com.velvilia.gui.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This class represents the wizard page to enter a new help text and its language.
 */
public class NewHelptextWizardPage extends WizardPage {
    /**
     * Becomes the combo's item list; getLanguage returns one of these entries.
     */
    private final String[] languages;
    private Combo languageCombo;
    private org.eclipse.swt.widgets.Text helptextText;

    public NewHelptextWizardPage(String[] languages) {
        super("");
        this.languages = languages;
        setTitle(Messages.NewHelptextWizardPage_Title);
        setDescription(Messages.NewHelptextWizardPage_Description);
    }

    public String getLanguage() {
        // getSelectionIndex returns -1 when nothing is picked, and SWT's getItem rejects that
        // index, so this relies on validate having kept the page incomplete until a language was
        // chosen.
        return languageCombo.getItem(languageCombo.getSelectionIndex());
    }

    public String getHelptext() {
        return helptextText.getText();
    }

    @Override
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NONE);
        container.setLayout(new GridLayout(2, false));
        setControl(container);

        Label lblLanguage = new Label(container, SWT.NONE);
        lblLanguage.setText(Messages.Language);

        // READ_ONLY keeps the user to the listed entries, so the selection index alone decides
        // whether a language is valid.
        languageCombo = new Combo(container, SWT.READ_ONLY);
        GridData gdLanguageCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdLanguageCombo.widthHint = 100;
        languageCombo.setLayoutData(gdLanguageCombo);
        languageCombo.setItems(languages);
        languageCombo.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                validate();
            }
        });

        Label lblHelptext = new Label(container, SWT.NONE);
        // Spans both grid columns so the label sits on its own row above the text field.
        GridData gdLblHelptext = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
        gdLblHelptext.verticalIndent = 5;
        lblHelptext.setLayoutData(gdLblHelptext);
        lblHelptext.setText(Messages.HelpText);

        helptextText = new org.eclipse.swt.widgets.Text(container, SWT.V_SCROLL | SWT.MULTI | SWT.BORDER | SWT.WRAP);
        // Fills both columns and grabs extra space in both directions, so the text area takes up
        // the rest of the page.
        helptextText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        helptextText.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent e) {
                validate();
            }
        });

        // set the initial page status
        validate();
    }

    /**
     * Validate the page input.
     */
    private void validate() {
        // The language is checked first, so when both inputs are missing only the language message
        // is shown.
        if (languageCombo.getSelectionIndex() == -1) {
            // no language selected
            updateStatus(Messages.NewHelptextWizardPage_NoLanguage);
        } else if (helptextText.getText().equals("")) {
            // no help text entered
            updateStatus(Messages.NewHelptextWizardPage_NoHelptext);
        } else {
            // Valid
            updateStatus(null);
        }
    }

    /**
     * Update the button state of the wizard.
     *
     * @param message the error message or null if the current page input is correct
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        // A null message means the input is valid, which marks the page complete and lets the
        // wizard enable Finish.
        setPageComplete(message == null);
    }

}

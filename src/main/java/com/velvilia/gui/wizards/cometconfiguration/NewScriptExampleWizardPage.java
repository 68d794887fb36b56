/*
 * Collects an identifier, a label, a description and script text for a new script example, plus an
 * open-in-editor flag. Edits to the identifier, label or script rerun validation, which only
 * requires the identifier and the label to be non-empty. NewScriptExampleWizard reads the values
 * through the getters when Finish is pressed, and the subtype given to the constructor is simply
 * handed back.
 */
package com.velvilia.gui.wizards.cometconfiguration;

import com.velvilia.gui.Messages;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExamplesNode;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NewScriptExampleWizardPage extends WizardPage {
    /**
     * Not shown on the page; getSubType returns it so the wizard can pick the repository folder
     * and type.
     */
    private ScriptExamplesNode.SCRIPT_TYPE scriptType;

    private Text identifierText;
    private Text labelText;
    private Text descriptionText;

    private Button btnOpenInEditor;
    private Text scriptText;

    protected NewScriptExampleWizardPage(String pageName, ScriptExamplesNode.SCRIPT_TYPE scriptType) {
        super("");
        this.scriptType=scriptType;
        // The argument becomes the visible title; the empty string passed to super is the page's
        // own name.
        setTitle(pageName);
        setDescription(Messages.NewScriptExampleWizardPage_DescriptionWizard);
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        setControl(container);
        container.setLayout(new GridLayout(2, false));

        Label lblId = new Label(container, SWT.NONE);
        lblId.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblId.setText("Identifier");

        identifierText = new Text(container, SWT.BORDER);
        identifierText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        identifierText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                checkPropertyOfData();
            }
        });

        Label lblLabel = new Label(container, SWT.NONE);
        lblLabel.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblLabel.setText(Messages.Label);

        labelText = new Text(container, SWT.BORDER);
        labelText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        labelText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                checkPropertyOfData();
            }
        });

        Label lblDecription = new Label(container, SWT.NONE);
        lblDecription.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
        lblDecription.setText(Messages.Description);

        // Not validated, so no modify listener is attached.
        descriptionText =new Text(container,SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
        descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));

        Label lblScriptExample = new Label(container, SWT.NONE);
        lblScriptExample.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, true, 1, 1));
        lblScriptExample.setText(Messages.CScriptExample);

        scriptText =new Text(container,SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
        scriptText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
        scriptText.setEditable(true);
        // Script content is not validated; this listener only reruns the identifier and label
        // checks.
        scriptText.addModifyListener(new ModifyListener() {
            @Override
            public void modifyText(ModifyEvent e) {
                checkPropertyOfData();
            }
        });

        // Gets no layout data, so it uses the grid defaults in the first column.
        btnOpenInEditor = new Button(container, SWT.CHECK);
        btnOpenInEditor.setText("Open in editor");

        // Fills the second column of the checkbox row.
        new Label(container, SWT.NONE);
        // The first check runs with empty fields, so the identifier message is shown and Finish is
        // disabled.
        checkPropertyOfData();
    }

    /**
     * The identifier is checked before the label, so with both empty only the identifier message
     * appears. Whitespace-only text passes, since only equality with the empty string is tested.
     */
    private void checkPropertyOfData() {
        //Complete User Input Validation
        if (identifierText.getText().equals("")) {
            updateStatus(Messages.NewScriptExamplePage_identifier_updateStatus);
            return;
        }

        if (labelText.getText().equals("")){
            updateStatus(Messages.NewScriptExamplePage_label_updateStatus);
            return;
        }
        updateStatus(null);
    }

    /**
     * The page is complete exactly when no message is set.
     */
    private void updateStatus(String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    public String getLabel(){
        return labelText.getText();
    }

    public String getScript(){
        return this.scriptText.getText();
    }

    /**
     * Overrides the page's description accessor. Any caller that asks this page for its
     * description gets the text box content, not the text set in the constructor.
     */
    @Override
    public String getDescription(){
        return descriptionText.getText();
    }

    /**
     * The wizard uses this value unchanged as the config name, the file name and part of the
     * repository and temp-file paths.
     */
    public String getIdentifier(){
        return identifierText.getText();
    }

    public ScriptExamplesNode.SCRIPT_TYPE getSubType(){
        return scriptType;
    }

    /**
     * The wizard reads this only after a successful check-in.
     */
    public boolean getOpenInEditor() {
        return btnOpenInEditor.getSelection();
    }
}

/*
 * Shows a two-column form with a name field and a value field, both filled from the constructor's
 * texts. The OK button is enabled only while the name has non-blank text. It is re-checked on
 * every edit of the name and once when the button bar is built. On OK the fields are copied into
 * name and value. After Cancel the getters still return the starting texts.
 */
package com.velvilia.gui.editors.planningconfigeditor.planninggridpage.columncomposites;

import com.velvilia.gui.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Asks for the name and the value of a method parameter of a planning grid column. The entered
 * texts are read through getName() and getValue() after OK.
 */
public class ParameterDialog extends Dialog {

    /**
     * Hold the starting texts until OK replaces them; never null, since the constructor turns null
     * into "".
     */
    private String name;
    private String value;

    private Text textName;
    private Text textValue;

    /**
     * For a new parameter: both fields start empty.
     */
    public ParameterDialog(Shell parentShell) {
        this(parentShell, "", "");
    }

    public ParameterDialog(Shell parentShell, String name, String value) {
        super(parentShell);
        // setText in createDialogArea would fail on null, so null becomes "".
        this.name = name == null ? "" : name;
        this.value = value == null ? "" : value;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.Parameter);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(2, false));

        Label lblName = new Label(container, SWT.NONE);
        lblName.setText(Messages.Name);
        textName = new Text(container, SWT.BORDER);
        GridData gdName = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        // Sets the dialog's starting width; the value field fills the same grid column, so it gets
        // the same width.
        gdName.widthHint = 300;
        textName.setLayoutData(gdName);
        // setText runs before the listener is added, so filling the field does not trigger
        // updateOkButton.
        textName.setText(name);
        // A parameter needs a name; the value may stay empty.
        textName.addModifyListener(event -> updateOkButton());

        Label lblValue = new Label(container, SWT.NONE);
        lblValue.setText(Messages.Value);
        textValue = new Text(container, SWT.BORDER);
        textValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        textValue.setText(value);

        return container;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        super.createButtonsForButtonBar(parent);
        // JFace builds the dialog area before the button bar, so textName exists here. For a new
        // parameter the name is "", so OK starts disabled.
        updateOkButton();
    }

    private void updateOkButton() {
        // getButton returns null until the button bar exists, so calls made before then do
        // nothing.
        if (getButton(IDialogConstants.OK_ID) != null)
            getButton(IDialogConstants.OK_ID).setEnabled(!textName.getText().trim().isEmpty());
    }

    @Override
    protected void okPressed() {
        // Read before the widgets are disposed by close().
        name = textName.getText().trim();
        // Only the name is trimmed: " id " becomes "id", while the value keeps its spaces.
        value = textValue.getText();
        super.okPressed();
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}

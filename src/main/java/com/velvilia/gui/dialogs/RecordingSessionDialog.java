/*
 * A JFace dialog that asks for a name and a description for a recording session and shows the
 * project name in a disabled combo. JFace calls configureShell, createDialogArea and
 * createButtonsForButtonBar while opening it, and the OK and Cancel buttons close it and set the
 * return code of open. Modify listeners copy each text into recordingName and recordingDesc as it
 * changes, so getName and getDescription still answer after the widgets are disposed. A resize
 * listener keeps the shell at least 400 by 300 pixels.
 */
package com.velvilia.gui.dialogs;

import java.lang.invoke.MethodHandles;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecordingSessionDialog extends Dialog {
    /**
     * Only displays the project name; it is disabled and never read back.
     */
    private Combo comboEclipseProjectName;
    private Text textName;
    private Text textDescription;
    private String eclipseProjectName;

    /**
     * These start empty, so the getters return an empty string rather than null when nothing is
     * typed or the dialog is cancelled.
     */
    private String recordingName = "";
    private String recordingDesc = "";

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public RecordingSessionDialog(Shell parentShell, String eclipseProjectName) {
        super(parentShell);

        this.eclipseProjectName = eclipseProjectName;

        // setShellStyle replaces the JFace default style instead of adding to it, so only these
        // two flags apply to the shell.
        setShellStyle(SWT.TITLE | SWT.RESIZE);
    }

    /**
     * Leaves eclipseProjectName null; createDialogArea turns that into an empty combo.
     */
    public RecordingSessionDialog(Shell parentShell) {
        super(parentShell);

        setShellStyle(SWT.TITLE | SWT.RESIZE);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The superclass returns a Composite that already carries the standard dialog margins and
        // its layout data; its layout is then replaced by a single column.
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayout(new GridLayout(1, false));

        Composite composite = new Composite(container, SWT.NONE);
        composite.setLayout(new GridLayout(1, true));
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        Label lblEclipseProjectName = new Label(composite, SWT.NONE);
        lblEclipseProjectName.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
        lblEclipseProjectName.setText("Project Name"); //$NON-NLS-1$

        comboEclipseProjectName = new Combo(composite, SWT.NONE);
        GridData gdComboResultDataType = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
        // This width hint keeps the combo, and with it the column, from having a preferred width
        // below 415 pixels.
        gdComboResultDataType.widthHint = 415;
        comboEclipseProjectName.setLayoutData(gdComboResultDataType);
        comboEclipseProjectName.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
            }
        });
        comboEclipseProjectName.setEnabled(false);
        // Combo.setText rejects null, which the constructor without a project name leaves here
        comboEclipseProjectName.setText(eclipseProjectName == null ? "" : eclipseProjectName);

        Label lblName = new Label(composite, SWT.NONE);
        lblName.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
        lblName.setText("Name"); //$NON-NLS-1$

        // SWT.NONE is zero, so this style is the same as SWT.BORDER alone.
        textName = new Text(composite, SWT.NONE | SWT.BORDER);
        textName.setText("");
        textName.setEnabled(true);
        textName.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent event) {
                // The text is copied on every change because JFace disposes the text widgets when
                // the dialog closes, after which getText on them would fail.
                recordingName = textName.getText();

            }
        });

        Label lblDesc = new Label(composite, SWT.NONE);
        lblDesc.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, true, false, 1, 1));
        lblDesc.setText("Description"); //$NON-NLS-1$

        textDescription = new Text(composite, SWT.BORDER);
        textDescription.setText("");
        textDescription.setEnabled(true);
        textDescription.addModifyListener(new ModifyListener() {

            @Override
            public void modifyText(ModifyEvent event) {
                recordingDesc = textDescription.getText();

            }
        });
        return container;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // Passing true makes OK the shell's default button, so pressing Enter in a text field
        // presses it.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL,
                true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected Point getInitialSize() {
        // The opening size sits above the minimum that the resize listener in configureShell
        // enforces.
        return new Point(732, 306);
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText("Start Recording Session");

        // Enforces a floor of 400 by 300. Example: dragging to 350 by 320 raises x to 400, leaves
        // y alone and calls setSize(400, 320). The resize event that call fires finds both sides
        // at or above the floor and changes nothing, so it does not loop.
        shell.addControlListener(new ControlAdapter() {
            public void controlResized(ControlEvent e) {
                Point size = shell.getSize();
                boolean change = false;
                if (size.x < 400) {
                    size.x = 400;
                    change = true;
                }
                if (size.y < 300) {
                    size.y = 300;
                    change = true;
                }
                
                if (change) {
                    shell.setSize(size);
                }
            }
        });
    }

    /**
     * Returns the last text typed into the name field, still available after open returns.
     */
    public String getName() {
        return recordingName;
    }

    public String getDescription() {
        return recordingDesc;
    }
}

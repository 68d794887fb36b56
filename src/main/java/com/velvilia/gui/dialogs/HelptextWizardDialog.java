/*
 * Builds a modal dialog with absolutely positioned widgets: a language combo and a prefilled
 * help-text field between two separators, plus two buttons. open creates the contents, shows the
 * shell and runs a local event loop that blocks the caller until the shell is disposed, then
 * returns result. Both buttons just close the shell, which ends that loop; neither of them reads
 * the combo or the text field.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class HelptextWizardDialog extends Dialog {

    protected Object result;
    protected Shell shlNewHelptext;
    private SafetyText txtHelptext;

    /**
     * Create the dialog.
     * @param parent
     * @param style
     */
    public HelptextWizardDialog(final Shell parent, final int style) {
        super(parent, style);
        // This sets the Dialog's own text. The shell built in createContents takes its title from
        // a different message, so this one is not what the window shows.
        setText(Messages.HelptextWizardDialog_Title);
    }

    /**
     * Open the dialog.
     * @return the result
     */
    public Object open() {
        createContents();
        shlNewHelptext.open();
        shlNewHelptext.layout();
        Display display = getParent().getDisplay();
        // readAndDispatch returns false when no event is waiting, and sleep then parks the thread
        // until one arrives; the loop exits once a button or the close box disposes the shell.
        while (!shlNewHelptext.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
        return result;
    }

    /**
     * Create contents of the dialog.
     */
    private void createContents() {
        // APPLICATION_MODAL blocks input to the application's other windows while the dialog is
        // open; DIALOG_TRIM gives it a title bar and a close box.
        shlNewHelptext = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

        // All children use fixed pixel bounds and no layout, so the 430 by 318 composite at offset
        // 10 must fit inside this 450 by 365 shell; changing one size means changing the other.
        shlNewHelptext.setSize(450, 365);
        shlNewHelptext.setText(Messages.HelptextWizardDialog_ShlNewHelptext);
        Composite composite = new Composite(shlNewHelptext, SWT.NONE);
        composite.setBounds(10, 10, 430, 318);

        Label lblDefineAHelptext = new Label(composite, SWT.NONE);
        lblDefineAHelptext.setBounds(10, 10, 294, 24);
        lblDefineAHelptext.setText(Messages.HelptextWizardDialog_LblDefineAHelptext);

        Label lblWritingAuserOriented = new Label(composite, SWT.NONE);
        lblWritingAuserOriented.setBounds(10, 36, 314, 14);
        lblWritingAuserOriented.setText(Messages.HelptextWizardDialog_LblWritingAuserOriented);

        Label label = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        label.setBounds(0, 56, 430, 2);

        Label lblLanguage = new Label(composite, SWT.NONE);
        lblLanguage.setBounds(10, 69, 59, 14);
        lblLanguage.setText(Messages.Language);

        // Without SWT.READ_ONLY the combo is editable, so a value that is not in the list can be
        // typed.
        Combo combo = new Combo(composite, SWT.NONE);
        String[] items = new String[] {
            "de",
            "en"
        };
        // Sorting decides the order shown and, with it, which entry select(0) preselects:
        // whichever sorts first.
        Arrays.sort(items, NaturalOrderComparator.getInstance());
        combo.setItems(items);
        combo.setBounds(99, 64, 118, 22);
        combo.select(0);

        Label lblHelptext = new Label(composite, SWT.NONE);
        lblHelptext.setBounds(10, 106, 59, 14);
        lblHelptext.setText(Messages.HelptextWizardDialog_LblHelptext);

        txtHelptext = new SafetyText(composite, SWT.BORDER);
        txtHelptext.setText(Messages.HelptextWizardDialog_TxtProduktgruppierungFassenProdukte);
        txtHelptext.setBounds(10, 126, 410, 109);

        Label label_1 = new Label(composite, SWT.SEPARATOR | SWT.HORIZONTAL);
        label_1.setBounds(0, 262, 430, 2);

        Button btnFinish = new Button(composite, SWT.NONE);
        btnFinish.addSelectionListener(new SelectionAdapter() {
            // TODO Add functionality
            @Override
            public void widgetSelected(@SuppressWarnings("unused") final SelectionEvent e) {
                // Closing disposes the shell, which lets the event loop in open return.
                shlNewHelptext.close();
            }
        });
        btnFinish.setBounds(230, 274, 94, 28);
        btnFinish.setText(Messages.HelptextWizardDialog_ButtonFinish);

        Button btnCancel = new Button(composite, SWT.NONE);
        btnCancel.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(@SuppressWarnings("unused") final SelectionEvent e) {
                shlNewHelptext.close();
            }
        });
        btnCancel.setBounds(326, 274, 94, 28);
        btnCancel.setText(Messages.Cancel);
    }
}

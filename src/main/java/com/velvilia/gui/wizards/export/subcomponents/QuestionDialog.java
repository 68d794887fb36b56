package com.velvilia.gui.wizards.export.subcomponents;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;

import java.lang.invoke.MethodHandles;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dialog asking the user a yes/no question.
 */
public class QuestionDialog extends Dialog {


	/** result button. */
	private boolean result;

    /** isButtonSelected flag. */
    private boolean isButonSelected = false;

    /** message for showing in Dialog.*/
    private String message;

    /** file list message length for count the dialog height. */
    private int filelistlen;

    /**
     * Initialise the class slf4j logger.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Works like Dialog constructor.
	 *
	 * @param parentShell
	 *            the parent shell.
     * @param message
     *            the dialog message.
     * @param filelistlen
     *            the file list message length
	 */
    public QuestionDialog(final Shell parentShell, final String message, final int filelistlen) {
		super(parentShell);
		// Defaults to yes; only the No button sets it to false.
		result = true;
        this.message = message;
        this.filelistlen = filelistlen;
	}

	/**
	 * Works like Dialog constructor.
	 *
	 * @param parentShell
	 *            the parent shell.
	 */
    public QuestionDialog(final Shell parentShell) {
		// With this constructor filelistlen stays 0, so the initial height is 140.
		super(parentShell);
		result = true;
		message = "";
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		// Methode from parent is executed first.
		final Composite composite = (Composite) super.createDialogArea(parent);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));

        Label questionlabel = new Label(composite, SWT.WRAP);
        questionlabel.setText(message);
		return composite;
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("Question");
	}



    @Override
    protected Point getInitialSize() {
        // Each file list line adds 19 pixels to a base of 140, e.g. 5 lines give 140 + 5 * 19 =
        // 235; the width stays 400.
        int height = 140 + filelistlen * 19;
        return new Point(400, height);
    }

	@Override
	public boolean close() {
		// Escape and the close box close the dialog without a button; answer() then ends with the
		// default yes.
		isButonSelected = true;
		return super.close();
	}

	@Override
	protected Button createButton(final Composite parent, final int id, final String label, final boolean defaultButton) {
		return null;
	}

	@Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // The bar holds one centred two-column composite, with No on the left and Yes on the
        // right.
        parent.setLayout(new GridLayout(1, false));
        parent.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));

        Composite c = new Composite(parent, GridData.CENTER);
        c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, false));
        c.setLayout(new GridLayout(2, false));

        Button noBtn = new Button(c, SWT.NONE);
        GridData gdNoBtn = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdNoBtn.heightHint = 30;
        gdNoBtn.widthHint = 79;
        noBtn.setLayoutData(gdNoBtn);
        noBtn.setBounds(177, 10, 175, 25);
		noBtn.setText(Messages.No);
		// No gets the initial focus.
		noBtn.setFocus();
		noBtn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(final SelectionEvent e) {
                // result is set before the flag because answer() returns result as soon as it sees
                // the flag.
                result = false;
                isButonSelected = true;
				close();
			}

			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});

		Button yesBtn = new Button(c, SWT.NONE);
        GridData gdYesBtn = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdYesBtn.heightHint = 30;
        gdYesBtn.widthHint = 79;
        yesBtn.setLayoutData(gdYesBtn);
        yesBtn.setBounds(10, 10, 175, 25);
		yesBtn.setText(Messages.Yes);
		yesBtn.addSelectionListener(new SelectionListener() {
			public void widgetSelected(final SelectionEvent e) {
                result = true;
                isButonSelected = true;
				close();
			}

			public void widgetDefaultSelected(final SelectionEvent e) {
			}
		});

	}

	/**
	 * Method return the user answer.
	 *
	 * @return the user pressed yes or no
	 */
	public boolean answer() {
        // wait until the user pressed the button or closed the dialog and then read it. On the UI
        // thread the events are dispatched meanwhile, so that the buttons can be pressed.
        final Display display = Display.getCurrent();
        while (!isButonSelected) {
            if (display != null) {
                if (!display.readAndDispatch()) {
                    display.sleep();
                }
                continue;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
        }
		return result;
	}
}

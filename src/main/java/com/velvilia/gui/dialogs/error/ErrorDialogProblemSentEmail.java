/*
 * An error dialog with fixed text saying the email could not be sent, and a single OK button. The
 * shell gets only a title bar and application modality, and any button press closes it.
 */
package com.velvilia.gui.dialogs.error;

import com.velvilia.gui.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ErrorDialogProblemSentEmail extends MessageDialog {

	private static String[] buttons = {Messages.OK};


	public ErrorDialogProblemSentEmail(Shell parentShell) {
		super(parentShell, "Support", null,
				"Unable to send email. Contact with your administrator.",
				ERROR, buttons, 0);
		setShellStyle(SWT.TITLE | SWT.APPLICATION_MODAL);		
	}

	@Override	
	protected void buttonPressed(int buttonId) {
	
		/* Ok button */
		okPressed();
	
		
	}

}

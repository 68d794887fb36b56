/*
 * An information dialog with fixed text saying the problem went to support, and a single OK
 * button. setShellStyle keeps only a title bar and application modality, and buttonPressed closes
 * the dialog for any ID.
 */
package com.velvilia.gui.dialogs.error;

import com.velvilia.gui.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class ErrorDialogDetailsSupport extends MessageDialog {

	private static String[] buttons = {Messages.OK};

	public ErrorDialogDetailsSupport(Shell parentShell) {
		super(parentShell, "Support", null,
				"Your problem has been sent to the support. \nExample Vendor Ltd \nsupport@vendor.example",
				INFORMATION, buttons, 0);
		setShellStyle(SWT.TITLE | SWT.APPLICATION_MODAL);
	}
	
	@Override	
	protected void buttonPressed(int buttonId) {
	
		/* Ok button */
		okPressed();
	
	}

}

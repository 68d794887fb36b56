/*
 * Modal dialog with one labelled text field for an archive name, an OK button labelled Archive and
 * a Cancel button, opened at a fixed 450 by 150 size.
 */
package com.velvilia.gui.views.trace;

import com.velvilia.gui.Messages;
import com.velvilia.utils.eclipse.EclipseGetters;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ArchiveDialog extends Dialog {

	private Text text;

	/**
	 * @wbp.parser.constructor
	 */
	public ArchiveDialog(final Shell parentShell) {
		super(parentShell);

		// Application-modal with title, close box and border only; no resize or maximize flags are
		// given.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
	}
	
	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(Messages.Archive);
		
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);
		// Dialog's base area already uses a GridLayout, so setting two columns puts the label and
		// the field on one row.
		GridLayout gridLayout = (GridLayout)container.getLayout();
		gridLayout.numColumns = 2;
		
		Label lblArchive = new Label(container, SWT.NONE);
		// Label aligns right in its cell, next to the field.
		lblArchive.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 1, 1));
		lblArchive.setText(Messages.Archive + ":");
		
		text = new Text(container, SWT.BORDER);
		// The field grabs the spare horizontal space so it stretches with the dialog.
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		
		Button okButton = createButton(parent, IDialogConstants.OK_ID, Messages.Archive, true);
		// createButton already registers Dialog's own handler for the OK id, so this warning runs
		// alongside the normal OK handling.
		okButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageDialog.openWarning(EclipseGetters.getShell(), Messages.TraceView_ArchiveTrace, "NOT IMPLEMENTED!");
			}
			
		});
		
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size, overriding the size computed from contents.
		return new Point(450, 150);
	}

}

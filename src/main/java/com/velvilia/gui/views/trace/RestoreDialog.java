/*
 * Modal dialog listing archives in a checkbox table with Restore, Archive and Archived-at columns,
 * plus a Restore button and a Cancel button. The dialog opens at a fixed 450 by 300 size. The
 * table is built in createDialogArea, and a TableColumnResizer is given one width fraction per
 * column.
 */
package com.velvilia.gui.views.trace;

import com.velvilia.gui.Messages;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.TableColumnResizer;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

public class RestoreDialog extends Dialog {

	/**
	 * Check-list viewer; each row gets a checkbox in its first column.
	 */
	private CheckboxTableViewer tableViewer;

	public RestoreDialog(final Shell parentShell) {
		super(parentShell);

		// Application-modal with title, close box and border; no resize flag is given.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER | SWT.APPLICATION_MODAL);
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		
		newShell.setText(Messages.Restore);
		
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		Composite container = (Composite)super.createDialogArea(parent);
		
		// HIDE_SELECTION keeps selected rows from being highlighted once the table loses focus,
		// while FULL_SELECTION highlights whole rows.
		tableViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.HIDE_SELECTION);
		Table table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// Fills and grabs both directions so the table takes all space above the buttons.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Three fractions, 0.15, 0.55 and 0.3, add up to 1.0, one for each of the three columns
		// created below.
		new TableColumnResizer(table, Float.valueOf(.15f), Float.valueOf(.55f), Float.valueOf(.3f));
		
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnRestore = tableViewerColumn.getColumn();
		// 100-pixel starting width, set the same way on every column.
		tblclmnRestore.setWidth(100);
		tblclmnRestore.setText(Messages.Restore);
		
		TableViewerColumn tableViewerColumn1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnArchive = tableViewerColumn1.getColumn();
		tblclmnArchive.setWidth(100);
		tblclmnArchive.setText(Messages.Archive);
		
		TableViewerColumn tableViewerColumn2 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnArchivedAt = tableViewerColumn2.getColumn();
		tblclmnArchivedAt.setWidth(100);
		tblclmnArchivedAt.setText(Messages.RestoreDialog_ArchivedAt);

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		
		Button okButton = createButton(parent, IDialogConstants.OK_ID, Messages.Restore, true);
		// createButton already registers Dialog's own handler for the OK id, so this warning runs
		// alongside the normal OK handling.
		okButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				MessageDialog.openWarning(EclipseGetters.getShell(), Messages.TraceView_RestoreTrace, "NOT IMPLEMENTED!");
			}
			
		});
		
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	
	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size, taller than the archive dialog's 450 by 150 to make room for the
		// table.
		return new Point(450, 300);
	}

}

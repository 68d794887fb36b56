/*
 * Lays out one row for the check view: a button that asks the view to run a check, a checkbox
 * whose state is read back through getCheckTo1St, and a save button that writes the result to a
 * file picked in a save dialog. The save button starts disabled and then follows the view's
 * list-change events, so it is enabled exactly while the reported list is not empty.
 */
package com.velvilia.gui.views.checkrules.composites;

import com.velvilia.gui.Messages;
import com.velvilia.gui.views.checkrules.CheckRulesView;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

public class CheckComposite extends Composite {
	// members

	private final CheckRulesView checkRulesView;

	private Button btnCheckTo1st;

	// constructor

	public CheckComposite(Composite parent, int style, final CheckRulesView checkRulesView) {

		super(parent, style);

		this.checkRulesView = checkRulesView;

		createControls();
	}

	// methods

	private void createControls() {

		// Three columns with no margins put the three controls side by side in a single row.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		Button btnCheck = new Button(this, SWT.NONE);
		btnCheck.setText(Messages.CheckComposite_check);
		btnCheck.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkRulesView.doCheck();
			}
		});

		btnCheckTo1st = new Button(this, SWT.CHECK);
		btnCheckTo1st.setText(Messages.CheckComposite_stopOn1st);

		final Button btnSaveResult = new Button(this, SWT.NONE);
		// Stays disabled until the listener registered below reports a non-empty list.
		btnSaveResult.setEnabled(false);
		btnSaveResult.setText(Messages.CheckComposite_save);
		btnSaveResult.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.SAVE);
				dialog.setText("Save Check Result");
				dialog.setOverwrite(true);
				dialog.setFilterExtensions(new String[] { "*.html" });
				dialog.setFileName("Check Result");
				// dialog was cancelled
				if (dialog.open() == null)
					return;
				// Runs only when open() returned a path; the target is joined from the dialog's
				// folder and file name with the platform separator.
				checkRulesView.saveToFile(dialog.getFilterPath() + File.separatorChar + dialog.getFileName());
			}
		});

		checkRulesView.addListChangeListener(new FoundProblemsComposite.IChangeListListListener() {
			@Override
			public void onListChange(boolean isEmpty) {
				btnSaveResult.setEnabled(!isEmpty);
			}
		});
	}

	/**
	 * Reads the checkbox live, so the view gets its current state each time it asks.
	 */
	public boolean getCheckTo1St() {
		return btnCheckTo1st.getSelection();
	}

	@Override
	protected void checkSubclass() {}

}

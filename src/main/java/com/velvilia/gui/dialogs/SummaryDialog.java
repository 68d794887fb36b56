/*
 * Shows a modal window that reports per-file status results in a three-column table, with a
 * checkbox that limits the rows to failures. setFileStatusModels stores the list and calls
 * updateTableContent, which toggling the checkbox also calls. Each update takes a sequence number
 * and starts a thread. The thread gives up if a newer update was requested, and otherwise queues a
 * full table rebuild on the UI thread. show() opens the shell and runs its own event loop until
 * the OK button disposes it.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.models.ConfirmationFileStatusModel;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * This class extends Shell directly rather than a JFace dialog, so it must manage its own event
 * loop and subclass check.
 */
public class SummaryDialog extends Shell {

	private final Label text;
	private Table table;
	private SortColumnTableViewer tableViewer;
	/**
	 * Sequence number of the latest update request. A worker thread compares it with its own
	 * number to drop stale rebuilds.
	 */
	private int updateCounter = 0;
	private List<ConfirmationFileStatusModel> fileStatusModels;
	private Button btnShowOnlyErrors;

	public SummaryDialog(final Shell shell) {
		// The given shell supplies only the Display. The new shell is a top-level window that
		// blocks input to the whole application while it is open.
		super(shell.getDisplay(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		this.setImage(null);
		this.setSize(876, 453);
		this.setLayout(new GridLayout(1, false));

		text = new Label(this, SWT.LEFT);
		text.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

		btnShowOnlyErrors = new Button(this, SWT.CHECK);
		// The checkbox starts checked, so the first fill lists only FAILED rows.
		btnShowOnlyErrors.setSelection(true);
		btnShowOnlyErrors.setText(Messages.SummaryDialog_btnShowOnlyErrors_text);
		btnShowOnlyErrors.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				updateTableContent();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent arg0) {
			}
		});

		tableViewer = new SortColumnTableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();

		// The fractions 0.65, 0.08 and 0.27 sum to 1, one for each of the three columns created
		// below.
		new TableColumnResizer(table, (float) 0.65, (float) 0.08, (float) 0.27);

		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		final TableColumn tcRepositoryPath = new TableColumn(table, SWT.LEFT);
		final TableColumn tcStatus = new TableColumn(table, SWT.LEFT);
		final TableColumn tcDescription = new TableColumn(table, SWT.LEFT);

		tcRepositoryPath.setText(Messages.RepositoryPath + ":");
		tcRepositoryPath.setWidth(400);
		tcStatus.setText(Messages.Status);
		tcStatus.setWidth(70);
		tcDescription.setText(Messages.Description);
		tcDescription.setWidth(400);

		final Button okButton = new Button(this, SWT.NONE);
		final GridData gdOkButton = new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gdOkButton.widthHint = 100;
		gdOkButton.minimumWidth = 100;
		okButton.setLayoutData(gdOkButton);
		okButton.setText(Messages.OK);
		okButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});

		tableViewer.addSortColumnListeners();
	}

	/**
	 * Updates the table content. Content will depend on the checkbox ("Only
	 * show errors")
	 */
	public void updateTableContent() {

		// The counter is bumped even when there are no models yet, so any thread that is still
		// pending from an earlier call becomes stale.
		this.updateCounter++;
		final int updateNumber = this.updateCounter;

		if (this.fileStatusModels == null) {
			return;
		}

		new Thread() {
			@Override
			public void run() {

				// For example, two quick checkbox toggles set the counter to 2. The first thread
				// then holds 1, sees the mismatch and returns, and only the second thread
				// rebuilds.
				if (updateNumber != SummaryDialog.this.updateCounter) {
					return;
				}

				final Runnable runnable = new Runnable() {
					@Override
					public void run() {

						final Table table = SummaryDialog.this.tableViewer.getTable();
						table.removeAll();

						for (final ConfirmationFileStatusModel model : SummaryDialog.this.fileStatusModels) {
							// The checkbox is read on the UI thread at rebuild time, not when the
							// update was requested.
							if (SummaryDialog.this.btnShowOnlyErrors.getSelection()) {
								if (model.getStatus() == ConfirmationFileStatusModel.Status.FAILED) {
									// Passing getItemCount() as the index appends each row, which
									// keeps the model order before any sort is applied.
									final TableItem item = new TableItem(table, 0, table.getItemCount());
									item.setText(new String[] { model.getRepositoryPath(), model.getStatus().getLabel(),
											model.getDescription() });
								}
							} else {
								final TableItem item = new TableItem(table, 0, table.getItemCount());
								item.setText(new String[] { model.getRepositoryPath(), model.getStatus().getLabel(),
										model.getDescription() });
							}
						}
						SummaryDialog.this.tableViewer.staySorted();
					}
				};
				Display.getDefault().asyncExec(runnable);
			}
		}.start();
	}

	@Override
	public void setText(final String text) {
		// The text goes to the label inside the window, not to the shell title. Tabs are widened
		// to four spaces before display.
		this.text.setText(text.replace("\t", "    "));
	}

	public void show() {
		this.open();

		// This loop blocks the caller until the shell is disposed, while other UI events keep
		// being dispatched.
		while (!this.isDisposed()) {
			if (!this.getDisplay().readAndDispatch()) {
				this.getDisplay().sleep();
			}
		}
	}

	/**
	 * SWT's checkSubclass normally forbids subclassing widgets such as Shell. The empty override
	 * lets this class extend it.
	 */
	protected void checkSubclass() {
	}

	public List<ConfirmationFileStatusModel> getFileStatusModels() {
		return fileStatusModels;
	}

	public void setFileStatusModels(List<ConfirmationFileStatusModel> fileStatusModels) {
		this.fileStatusModels = fileStatusModels;
		updateTableContent();
	}
}

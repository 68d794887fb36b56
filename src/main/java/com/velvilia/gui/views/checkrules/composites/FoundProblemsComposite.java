/*
 * Shows the results of a rule check in a six-column table, with two filter checkboxes above it and
 * a read-only description box below. setCheckResults stores the full list and fillTable rebuilds
 * the rows from it, dropping results the checkboxes hide; toggling either checkbox calls fillTable
 * again. Rows are created directly as TableItems that carry their SingleCheckResult as data, and
 * the table's selection listener reads that data back to show the description. After every rebuild
 * the registered change-list listeners learn whether the table ended up empty.
 */
package com.velvilia.gui.views.checkrules.composites;

import com.velvilia.checkrules.data.SingleCheckResult;
import com.velvilia.checkrules.utils.Utils;
import com.velvilia.gui.Messages;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class FoundProblemsComposite extends Composite {

	// constants

	public static final String iconOK = "icons/information.gif";
	public static final String iconWarning = "icons/warning.gif";
	public static final String iconError = "icons/error.gif";

	// members

	private Button btnShowValid;
	private Button btnShowWarnings;

	private SortColumnTableViewer tableViewer;

	private Text textDescription;

	/**
	 * Full, unfiltered result list; the table shows only the subset that fillTable lets through.
	 */
	private List<SingleCheckResult> checkResults = new LinkedList<>();

	// constuctor

	public FoundProblemsComposite(Composite parent, int style) {
		super(parent, style);
		createControl();
	}

	// methods

	private void createControl() {

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		Composite topPanel = new Composite(this, SWT.NONE);
		topPanel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout glTopPanelComposite = new GridLayout(2, false);
		glTopPanelComposite.marginWidth = 0;
		glTopPanelComposite.marginHeight = 0;
		topPanel.setLayout(glTopPanelComposite);

		btnShowValid = new Button(topPanel, SWT.CHECK);
		btnShowValid.setText(Messages.FoundProblemsComposite_showValid);
		btnShowValid.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fillTable();
			}
		});

		btnShowWarnings = new Button(topPanel, SWT.CHECK);
		// Warnings start visible and valid results hidden, so by default the table shows errors
		// and warnings.
		btnShowWarnings.setSelection(true);
		btnShowWarnings.setText(Messages.FoundProblemsComposite_showWarnings);
		btnShowWarnings.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fillTable();
			}
		});

		tableViewer = new SortColumnTableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tableViewer.getTable().setHeaderVisible(true);
		tableViewer.getTable().setLinesVisible(true);
		// Six values, one for each of the six columns created below, adding up to 1.0 (0.03 + 0.12
		// + 0.18 + 0.09 + 0.1 + 0.48).
		new TableColumnResizer(tableViewer.getTable(), 0.03f, 0.12f, 0.18f, 0.09f, 0.1f, 0.48f);

		tableViewer.setContentProvider(new ArrayContentProvider());

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The cast relies on fillTable storing each row's SingleCheckResult with setData;
				// only the first selected row is used.
				if (tableViewer.getTable().getSelectionCount() == 0)
					textDescription.setText("");
				else {
					SingleCheckResult singleCheckResult = (SingleCheckResult) tableViewer.getTable().getSelection()[0]
							.getData();
					textDescription.setText(singleCheckResult.getDescription());
				}
			}
		});

		// Its label provider shows the object type name with a status icon, while rows built by
		// fillTable set this cell to a run of spaces instead.
		TableViewerColumn tableViewerColumnIcon = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnIcon = tableViewerColumnIcon.getColumn();
		tblclmnIcon.setWidth(100);
		tblclmnIcon.setText(""); //$NON-NLS-1$
		tableViewerColumnIcon.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SingleCheckResult singleCheckResult = (SingleCheckResult) element;
				// A result without an object type gives a null cell text.
				return singleCheckResult.getObjectType() == null ? null : singleCheckResult.getObjectType().name();
			}

			@Override
			public Image getImage(Object element) {
				SingleCheckResult singleCheckResult = (SingleCheckResult) element;
				// The icon is picked from the status's string form, through the same mapping that
				// fillTable uses.
				return getImageForLabelProvider(singleCheckResult.getStatus().getStatus());
			}
		});

		TableViewerColumn tableViewerColumnObject = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnObject = tableViewerColumnObject.getColumn();
		tblclmnObject.setWidth(100);
		tblclmnObject.setText(Messages.Object);
		tableViewerColumnObject.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SingleCheckResult singleCheckResult = (SingleCheckResult) element;
				return singleCheckResult.getObjectType() == null ? null : singleCheckResult.getObjectType().name();
			}
		});

		TableViewerColumn tableViewerColumnRuleName = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnRuleName = tableViewerColumnRuleName.getColumn();
		tblclmnRuleName.setWidth(100);
		tblclmnRuleName.setText(Messages.FoundProblemsComposite_ruleName);
		tableViewerColumnRuleName.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SingleCheckResult singleCheckResult = (SingleCheckResult) element;
				return singleCheckResult.getRule().getName();
			}
		});

		TableViewerColumn tableViewerColumnStatus = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnStatus = tableViewerColumnStatus.getColumn();
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText(Messages.Status);
		tableViewerColumnStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SingleCheckResult singleCheckResult = (SingleCheckResult) element;
				return singleCheckResult.getStatus().name();
			}
		});

		TableViewerColumn tableViewerColumnPath = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnPath = tableViewerColumnPath.getColumn();
		tblclmnPath.setWidth(100);
		tblclmnPath.setText(Messages.Path);
		tableViewerColumnPath.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SingleCheckResult singleCheckResult = (SingleCheckResult) element;
				return singleCheckResult.getPath();
			}
		});

		TableViewerColumn tableViewerColumnDescription = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnDescription = tableViewerColumnDescription.getColumn();
		tblclmnDescription.setWidth(100);
		tblclmnDescription.setText(Messages.Description);
		tableViewerColumnDescription.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				SingleCheckResult singleCheckResult = (SingleCheckResult) element;
				return singleCheckResult.getDescription();
			}
		});

		Label lblDescription = new Label(this, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblDescription.setText(Messages.Description);

		textDescription = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		textDescription.setEditable(false);
		GridData gdTextDescription = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		// Fixed height for the box; the table's grab-vertical layout data gives it all the
		// remaining space.
		gdTextDescription.heightHint = 100;
		textDescription.setLayoutData(gdTextDescription);

		tableViewer.addSortColumnListeners();
	}

	public void clear() {
		tableViewer.getTable().removeAll();
		// A fresh list is assigned instead of clearing the old one, so a list the caller passed to
		// setCheckResults is left untouched.
		checkResults = new LinkedList<>();
	}

	private void fillTable() {
		// Rows are rebuilt from scratch each time, so the current row selection is lost.
		tableViewer.getTable().removeAll();

		boolean showValid = btnShowValid.getSelection();
		boolean showWarnings = btnShowWarnings.getSelection();

		List<SingleCheckResult> filteredCheckResults = new LinkedList<>();

		// Errors always pass; OK results pass only with the valid box ticked; any other status
		// passes when either box is ticked. So with the valid box ticked and the warnings box
		// unticked, warnings still appear, and with both unticked only errors remain.
		for (SingleCheckResult checkResult : checkResults)
			if (!(checkResult.getStatus() == Utils.CheckRuleStatus.OK && !showValid)
					&& !(checkResult.getStatus() != Utils.CheckRuleStatus.ERROR && !showWarnings && !showValid))
				filteredCheckResults.add(checkResult);

		for (SingleCheckResult sR : filteredCheckResults) {
			// Null entries in the list are skipped rather than shown.
			if (sR != null) {
				TableItem item = new TableItem(tableViewer.getTable(), SWT.NONE);
				item.setData(sR);
				item.setImage(getImageForLabelProvider(sR.getStatus().getStatus()));
				// Texts fill the six columns in order; the first is one, two or three spaces for
				// Error, Warning and Ok, and a missing object type leaves the second cell null.
				item.setText(new String[] { getStatus(sR.getStatus().getStatus()),
						sR.getObjectType() == null ? null : sR.getObjectType().getType(), sR.getRule().getName(),
						sR.getStatus().getStatus(), sR.getPath(), sR.getDescription() });
			}
		}

		// Emptiness is measured on the filtered table, not the stored list: a list of only OK
		// results with the valid box unticked reports empty.
		callChangeListListeners();
	}

	@Override
	protected void checkSubclass() {}

	// getters & setters

	public void setCheckResults(List<SingleCheckResult> checkResults) {
		// Keeps the caller's list itself, not a copy; getCheckResults returns this same object.
		this.checkResults = checkResults;
		fillTable();
	}

	public List<SingleCheckResult> getCheckResults() {
		return checkResults;
	}

	/**
	 * Maps "Error", "Warning" and "Ok" to their icons and any other string to the information
	 * icon; the status must not be null, since a switch on a null String throws
	 * NullPointerException.
	 */
	private Image getImageForLabelProvider(String status) {
		switch (status) {
		case "Error": {
			return Images.loadImage(iconError);
		}
		case "Warning": {
			return Images.loadImage(iconWarning);
		}
		case "Ok": {
			return Images.loadImage(iconOK);
		}
		}
		return Images.loadImage(iconOK);
	}

	/**
	 * One space for Error, two for Warning, three for Ok or any other string, so the first cell's
	 * text differs in length by status.
	 */
	private String getStatus(String status) {
		switch (status) {
		case "Error": {
			return " ";
		}
		case "Warning": {
			return "  ";
		}
		case "Ok": {
			return "   ";
		}
		}
		return "   ";
	}

	// listener

	public interface IChangeListListListener {
		/**
		 * isEmpty is true when the table holds no rows after a rebuild, which can happen while
		 * hidden results still exist.
		 */
		void onListChange(boolean isEmpty);
	}

	/**
	 * A plain list: adding one listener twice makes it fire twice, and removal drops one
	 * occurrence.
	 */
	private List<IChangeListListListener> changeListListeners = new LinkedList<>();

	public void addChangeListListener(IChangeListListListener listener) {
		changeListListeners.add(listener);
	}

	public void removeChangeListListener(IChangeListListListener listener) {
		changeListListeners.remove(listener);
	}

	private void callChangeListListeners() {
		boolean listEmpty = tableViewer.getTable().getItemCount() == 0;
		for (IChangeListListListener changeListListener : changeListListeners)
			changeListListener.onListChange(listEmpty);
	}
}

/*
 * Lets the user choose which of several file entries to commit and edit their descriptions before
 * confirming. Row check states live in the checkboxes vector, which shares indexes with
 * commitInfoList, while descriptions are written straight into the list entries. Selecting a row
 * loads its description into the text box, and a text edit pushes it back to every row or only the
 * selected ones. Each change reruns validation, which enables OK only when some row is checked and
 * every checked row has a non-empty description. Callers read the result with getConfigFiles after
 * the dialog closes.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class CommitMultipleConfigDialog extends TitleAreaDialog {

	/**
	 * Initial dialog width and height in pixels, returned by getInitialSize; the dialog stays
	 * resizable.
	 */
	private static final int DEFAULT_H_SIZE = 1000;
	private static final int DEFAULT_V_SIZE = 750;

	private Table table = null;
	private SafetyText textCommitDescription = null;
	private Button btnApplyDescription = null;
	private List<IIsonFileInfo> commitInfoList;
	/**
	 * Commit flag per entry, at the same index as commitInfoList; it starts all true and is
	 * refreshed from the table only by saveCheckboxes, so it can lag behind clicks until the next
	 * selection event or OK.
	 */
	private Vector<Boolean> checkboxes = new Vector<>();
	/**
	 * Key under which each table item stores an empty string as item data; nothing in this class
	 * reads it back.
	 */
	private final String DESCRIPTION = "description";
	private Button okButton = null;
	/**
	 * When false, the next saveDescription call only sets it back to true instead of writing text
	 * into entries; selectTableItem clears it before loading text into the box.
	 */
	private boolean saveDescription = true;;

	public CommitMultipleConfigDialog(Shell parentShell, List<IIsonFileInfo> commitInfoList) {
		super(parentShell);
		this.commitInfoList = commitInfoList;
		// Every entry starts checked, so fillTable draws all rows checked and none grayed.
		for (int i = 0; i != commitInfoList.size(); i++) {
			checkboxes.add(true);
		}
		
	}

	@Override
	public void create() {
		super.create();
		setTitle(Messages.CommitMultipleConfigDialog_Title);
		setMessage(Messages.CommitMultipleConfigDialog_Message, IMessageProvider.INFORMATION);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());
		final CheckboxTableViewer checkboxTableViewer = CheckboxTableViewer.newCheckList(parent,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		table = checkboxTableViewer.getTable();
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTable.minimumWidth = 300;
		gdTable.minimumHeight = 200;
		table.setLayoutData(gdTable);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		// Row clicks and check box toggles both arrive here; apart from okPressed, this is the
		// only path that copies check states into checkboxes.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectTableItem();
			}
		});

		TableViewerColumn tableViewerColumnCommit = new TableViewerColumn(checkboxTableViewer, SWT.CENTER);
		TableColumn tblclmnCommit = tableViewerColumnCommit.getColumn();
		tblclmnCommit.setAlignment(SWT.CENTER);
		tblclmnCommit.setWidth(60);
		tblclmnCommit.setText(Messages.Commit);

		TableViewerColumn tableViewerColumnFile = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnFile = tableViewerColumnFile.getColumn();
		tblclmnFile.setWidth(200);
		tblclmnFile.setText(Messages.Name);

		TableViewerColumn tableViewerColumnPath = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnPath = tableViewerColumnPath.getColumn();
		tblclmnPath.setWidth(350);
		tblclmnPath.setText(Messages.Path);

		TableViewerColumn tableViewerColumnProjectName = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnProjectName = tableViewerColumnProjectName.getColumn();
		tblclmnProjectName.setWidth(90);
		tblclmnProjectName.setText(Messages.CommitMultipleConfigDialog_TblClmnProjecName);

		TableViewerColumn tableViewerColumnValid = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnValid = tableViewerColumnValid.getColumn();
		tblclmnValid.setWidth(90);
		tblclmnValid.setText(Messages.CommitMultipleConfigDialog_TblClmnValid);

		// Five fractions, one per column in creation order, summing to 1.0.
		new TableColumnResizer(table, 0.1f, 0.3f, 0.4f, 0.1f, 0.1f);

		btnApplyDescription = new Button(parent, SWT.CHECK);
		// Apply-to-all starts on, so typing initially overwrites every entry's description.
		btnApplyDescription.setSelection(true);
		GridData gdLblNewCheckbox = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		btnApplyDescription.setLayoutData(gdLblNewCheckbox);
		btnApplyDescription.setText(Messages.CommitMultipleConfigDialog_ButtonApplyDescription);
		btnApplyDescription.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				checkIfTextDescriptionIsEnable();
			}
		});

		Label lblDescription = new Label(parent, SWT.NONE);
		GridData gdLblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblNewLabel.horizontalIndent = 10;
		lblDescription.setLayoutData(gdLblNewLabel);
		lblDescription.setText(Messages.Description);

		textCommitDescription = new SafetyText(parent, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gdText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdText.minimumHeight = 100;
		gdText.minimumWidth = 300;
		textCommitDescription.setLayoutData(gdText);
		textCommitDescription.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				saveDescription();
				checkIfInputIsValid();
			}
		});

		// Items are filled last, after all five columns exist, because fillTable addresses columns
		// 1 to 4 by index.
		fillTable();
		return parent;
	}

	private void selectTableItem() {
		saveCheckboxes();
		checkIfInputIsValid();
		checkIfTextDescriptionIsEnable();
		if (table.getSelectionCount() == 0) {
			return;
		}
		// With several rows selected, the box shows their shared description, or is emptied when
		// any two differ; for example, descriptions "a", "a", "b" give "".
		if (table.getSelectionCount() != 1) {
			String desc = commitInfoList.get(table.getSelectionIndex()).getDescription();
			for (int i : table.getSelectionIndices()) {
				if (!desc.equals(commitInfoList.get(i).getDescription())) {
					desc = "";
					break;
				}
			}
			// Unlike the single-row branch, the flag stays false here, so the next saveDescription
			// call writes nothing and only restores it.
			saveDescription = false;
			textCommitDescription.setText(desc);
			return;
		}
		saveDescription = false;
		textCommitDescription.setText(commitInfoList.get(table.getSelectionIndex()).getDescription());
		saveDescription = true;
	}

	private void checkIfTextDescriptionIsEnable() {
		// The box is disabled only when apply-to-all is off and no row is selected, because an
		// edit would then reach no entry.
		textCommitDescription.setEnabled(btnApplyDescription.getSelection() || table.getSelectionCount() != 0);
	}

	private boolean checkIfInputIsValid() {
		boolean noSelectedFile = true;
		for (int i = 0; i != commitInfoList.size(); i++) {
			if (checkboxes.get(i)) {
				noSelectedFile = false;
				break;
			}
		}
		if (noSelectedFile) {
			setErrorMessage(Messages.CommitMultipleConfigDialog_MessageNoFileSelected);
			// okButton must already exist; createButtonsForButtonBar assigns it before its own
			// first call here.
			okButton.setEnabled(false);
			return false;
		}
		// Null descriptions are replaced with the default import text as a side effect of
		// validation, so the isEmpty check below never sees null; unchecked rows with empty text
		// do not block OK, e.g. checks [false, true] with descriptions ["", "x"] pass.
		for (int i = 0; i != commitInfoList.size(); i++) {
			if (commitInfoList.get(i) != null && commitInfoList.get(i).getDescription() == null) {
				commitInfoList.get(i).setDescription(Messages.CommitMultipleConfigDialog_Import);
			}
			if (checkboxes.get(i) && commitInfoList.get(i).getDescription().isEmpty()) {
				setErrorMessage(Messages.CommitMultipleConfigDialog_MessageNoDescription);
				okButton.setEnabled(false);
				return false;
			}
		}
		setErrorMessage(null);
		okButton.setEnabled(true);
		return true;
	}

	private void saveDescription() {
		if (!saveDescription) {
			saveDescription = true;
			return;
		}
		String desc = textCommitDescription.getText();
		if (btnApplyDescription.getSelection()) {
			// Bounded by the table's item count, which fillTable set to commitInfoList.size().
			for (int i = 0; i < table.getItemCount(); i++) {
				commitInfoList.get(i).setDescription(desc);
			}
		} else {
			int[] selectionIndices = table.getSelectionIndices();
			// With apply-to-all off, only the selected rows change, and with nothing selected no
			// entry changes.
			for (int i : selectionIndices) {
				commitInfoList.get(i).setDescription(desc);
			}
		}
		checkIfInputIsValid();
	}

	private void saveCheckboxes() {
		for (int i = 0; i != commitInfoList.size(); i++) {
			TableItem tableItem = table.getItem(i);
			// A grayed row counts as unchecked even when its check mark is set; fillTable grays
			// the rows whose flag was false.
			boolean checked = !tableItem.getGrayed() && tableItem.getChecked();
			checkboxes.set(i, checked);
		}
	}
	
	private void fillTable() {
		table.setItemCount(commitInfoList.size());
		for(int i = 0; i != commitInfoList.size(); i++) {
			IIsonFileInfo commitInfo = commitInfoList.get(i);

			TableItem item = table.getItem(i);
			// Column 0 holds only the check box, and column 4 always shows the literal text true.
			item.setText(1, "[" + commitInfo.getFileName() + "]" + commitInfo.getName());
			item.setText(2, commitInfo.getLocalPath());
			item.setText(3, commitInfo.getEclipseProjectName());
			item.setText(4, "true");
			item.setData(DESCRIPTION, "");
			boolean checked = checkboxes.get(i);
			item.setChecked(checked);
			item.setGrayed(!checked);
		}
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		gridData.horizontalSpan = 3;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = SWT.CENTER;
		parent.setLayoutData(gridData);
		okButton = createButton(parent, IDialogConstants.OK_ID, Messages.OK, true);
		// Validation runs once to set any error message and fill null descriptions, but OK is then
		// disabled anyway, so it stays off until a selection or text edit revalidates.
		checkIfInputIsValid();
		okButton.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.Cancel, false);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void okPressed() {
		// Check states are read before the final text is written, so getConfigFiles reflects the
		// last clicks; if the suppression flag is still cleared, saveDescription only resets it.
		saveCheckboxes();
		saveDescription();
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(DEFAULT_H_SIZE, DEFAULT_V_SIZE);
	}

	public List<IIsonFileInfo> getConfigFiles() {
		List<IIsonFileInfo> commitInfos = new ArrayList<>();
		// Collects the checked entries in list order into a new list holding the same entry
		// objects, whose descriptions were already written in place.
		for(int i = 0; i != commitInfoList.size(); i++) {
			IIsonFileInfo commitInfo = commitInfoList.get(i);
			boolean checked = checkboxes.get(i);
			if(checked) {
				commitInfos.add(commitInfo);
			}
		}
		return commitInfos;
	}

	public String getCommitMessage() {
		// The box's current text can differ from individual entries' descriptions when
		// apply-to-all was off.
		return textCommitDescription.getText();
	}

}

/*
 * Shows a checkbox table with one row per entry of the list passed in, and lets the user choose
 * which files to commit and give each a revision description. The constructor fills a checkboxes
 * vector whose order matches the list and the table rows. Table selection and text edits copy the
 * widget state into that vector and into the entries' revision descriptions. Each copy re-runs
 * validation, which enables OK only when at least one file is ticked and every ticked file has a
 * non-empty description. After OK, getConfigFiles returns the ticked entries.
 */
package com.velvilia.gui.wizards.imports.dialogs;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.gui.wizards.imports.data.ImportDialogDataProvider;
import com.velvilia.utils.eclipse.Editors;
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

public class CommitMultipleImportConfigDialog extends TitleAreaDialog {
	
	private static final int DEFAULT_H_SIZE = 1000;
	
	
	private static final int DEFAULT_V_SIZE = 750;
	
	
	private Table 			table = null;
	private SafetyText 		textDescription = null;
	private Button 			btnApplyDescription = null;
	
	private List<ImportDialogDataProvider> commitInfoList;
	/**
	 * Holds the checked state per row by index. Validation and getConfigFiles read this vector
	 * rather than the table items, so saveCheckboxes must refresh it after the user toggles a box.
	 */
	private Vector<Boolean> checkboxes = new Vector<Boolean>();
	
	private final String DESCRIPTION = "description";

	private Button okButton = null;
	
	/**
	 * One-shot flag: when it is false, the next saveDescription call resets it to true and writes
	 * nothing. This keeps text set in code on selection from being copied back into the entries.
	 */
	private boolean saveDescription = true;
	
	private String eclipseProjectName;
	
	/**
	 * Create the dialog
	 * 
	 * @param parentShell
	 */
	public CommitMultipleImportConfigDialog(Shell parentShell, List<ImportDialogDataProvider>  commitInfoList,String eclipseProjectname) {
		super(parentShell);
		eclipseProjectName=eclipseProjectname;
		this.commitInfoList = commitInfoList;
		// A file starts ticked only if Editors.findIsonEditorReferencesOpeningFile returns null
		// for its repository path in the given project.
		for(ImportDialogDataProvider i: commitInfoList) {
			checkboxes.add(Editors.findIsonEditorReferencesOpeningFile(eclipseProjectname,i.getRepositoryPath(),false)==null);
		}
	}

	/**
	 * Create contents of the dialog
	 */
	@Override
	public void create() {
		super.create();
		setTitle(Messages.CommitMultipleConfigDialog_Title);
		setMessage(Messages.CommitMultipleConfigDialog_Message, IMessageProvider.INFORMATION);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.setLayout(new GridLayout());
		
		CheckboxTableViewer checkboxTableViewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		table = checkboxTableViewer.getTable();
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTable.minimumWidth = 300;
		gdTable.minimumHeight = 200;
		table.setLayoutData(gdTable);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectTableItem();
			}
		});
		
		TableViewerColumn tableViewerColumn = new TableViewerColumn(checkboxTableViewer, SWT.CENTER);
		TableColumn tblclmnCommit = tableViewerColumn.getColumn();
		tblclmnCommit.setAlignment(SWT.CENTER);
		tblclmnCommit.setWidth(60);
		tblclmnCommit.setText(Messages.Commit);
		
		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);	
		TableColumn tblclmnFile = tableViewerColumn_1.getColumn();
		tblclmnFile.setWidth(200);
		tblclmnFile.setText(Messages.Name);
		
		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnPath = tableViewerColumn_2.getColumn();
		tblclmnPath.setWidth(350);
		tblclmnPath.setText(Messages.Path);
			
		//************** add eclipse projectname 	
		TableViewerColumn tableViewerColumn4 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnProjectName = tableViewerColumn4.getColumn();
		tblclmnProjectName.setWidth(90);
		tblclmnProjectName.setText(Messages.CommitMultipleConfigDialog_TblClmnProjecName);
		
		TableViewerColumn tableViewerColumn3 = new TableViewerColumn(checkboxTableViewer, SWT.NONE);
		TableColumn tblclmnValid = tableViewerColumn3.getColumn();
		tblclmnValid.setWidth(90);
		tblclmnValid.setText(Messages.CommitMultipleConfigDialog_TblClmnValid);
		
		// Gives one width fraction per column in column order (Commit, Name, Path, project,
		// Valid); together they sum to 1.0.
		new TableColumnResizer(table, 0.1f, 0.3f, 0.4f, 0.1f, 0.1f);
		
		btnApplyDescription = new Button(parent, SWT.CHECK);
		// Starts ticked, so an edited description goes to every row until the user unticks this
		// box.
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
		
		textDescription = new SafetyText(parent, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI | SWT.WRAP);
		GridData gdText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdText.minimumHeight = 100;
		gdText.minimumWidth = 300;
		textDescription.setLayoutData(gdText);
		textDescription.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// The text is stored into the entries before validating, so the check that follows
				// sees the new description.
				saveDescription();
				checkIfInputIsValid();
			}
		});
		
		fillTable();
		
		return parent;
	}
	
	/**
	 * Runs on every table selection event, including checkbox clicks in this check-list table. It
	 * copies the ticks into the vector, revalidates, and then loads the selection's description
	 * into the text box.
	 */
	private void selectTableItem() {
		saveCheckboxes();
		checkIfInputIsValid();
		checkIfTextDescriptionIsEnable();
		
		if (table.getSelectionCount() == 0) 
			return;
		
		// With several rows selected, the box shows their shared description, or empty text when
		// any two differ. For example, rows holding "fix", "fix" and "init" give an empty box.
		if (table.getSelectionCount() != 1) { 
			// if selection <> 0 then we have a multiselection
			String desc = commitInfoList.get(table.getSelectionIndex()).getRevisionDescription();

			//search only to selected indexes
			for(int i : table.getSelectionIndices()) {
				
				String compareDesc=commitInfoList.get(i).getRevisionDescription();
				if(!desc.equals(compareDesc)) {
					desc="";
					break;
				}
			}
						
			// The flag is left false here, unlike the single-selection branch, so the next
			// saveDescription call only resets it.
			saveDescription = false;
			textDescription.setText(desc);
			
		}
		else {
			// if selection <> 0 and it is not a multiselection then we have a single selection 
			saveDescription = false;
			textDescription.setText(commitInfoList.get(table.getSelectionIndex()).getRevisionDescription());
			saveDescription = true;
		}
		
	}
	
	/**
	 * The text box is editable when apply-to-all is ticked or at least one row is selected;
	 * otherwise no row would receive the text.
	 */
	private void checkIfTextDescriptionIsEnable() {
		textDescription.setEnabled(btnApplyDescription.getSelection() || table.getSelectionCount() != 0);
	}
	
	/**
	 * Makes two passes: first it requires at least one ticked row, then a non-empty description on
	 * every ticked row. The first failure sets its error message, disables OK and returns false.
	 * It dereferences okButton, which only createButtonsForButtonBar assigns.
	 */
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
			okButton.setEnabled(false);
			return false;
		}
		
		for (int i = 0; i != commitInfoList.size(); i++) {
			if (checkboxes.get(i) && commitInfoList.get(i).getRevisionDescription().isEmpty()) {
				setErrorMessage(Messages.CommitMultipleConfigDialog_MessageNoDescription);
				okButton.setEnabled(false);
				return false;
			}
		}
		
		setErrorMessage(null);
		okButton.setEnabled(true);
		return true;
	}
	
	/**
	 * Writes the current text to every entry when apply-to-all is ticked, or else only to the
	 * selected rows. With the box unticked and nothing selected, nothing is written.
	 */
	private void saveDescription() {
		if (!saveDescription) {
			saveDescription = true;
			return;
		}
		String desc = textDescription.getText();
		if (btnApplyDescription.getSelection()) {
			// Indexing the list by table row works because fillTable makes the row count equal to
			// the list size.
			for (int i = 0; i < table.getItemCount(); i++) {
				commitInfoList.get(i).setRevisionDescription(desc);
			}
		}
		else {
			int selectionIndices[] = table.getSelectionIndices();
			for (Integer i: selectionIndices) {
				commitInfoList.get(i).setRevisionDescription(desc);
			}
		}
		checkIfInputIsValid();//refresh ok-Buttun
	}
	
	/**
	 * Treats a grayed row as unchecked even when its box is ticked. Rows grayed in fillTable are
	 * never ungrayed, so they stay out of the commit.
	 */
	private void saveCheckboxes() {
		for (int i = 0; i != commitInfoList.size(); i++) {
			TableItem tableItem = table.getItem(i);
			boolean checked = !tableItem.getGrayed() && tableItem.getChecked();
			checkboxes.set(i, checked);
		}
	}
	
	/**
	 * Column 0 holds only the checkbox, so text starts at index 1. Every row shows the dialog's
	 * project name and a fixed "true" in the Valid column.
	 */
	private void fillTable() {
		table.setItemCount(commitInfoList.size());
		for (int i = 0; i != commitInfoList.size(); i++) {
			ImportDialogDataProvider commitInfo = commitInfoList.get(i);
			TableItem item = table.getItem(i);
			item.setText(1, commitInfo.getFileName());
			item.setText(2, commitInfo.getLocalPath());
			item.setText(3, this.eclipseProjectName);
			item.setText(4, "true");
			item.setData(DESCRIPTION, "");
			boolean checked = checkboxes.get(i);
			item.setChecked(checked);
			// Checked and grayed are set as opposites, so each row that starts unticked is also
			// grayed.
			item.setGrayed(!checked);
		}
	}

	/**
	 * Create contents of the button bar
	 * 
	 * @param parent
	 */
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
		// Validating right after OK is created means the dialog opens with OK disabled and an
		// error shown when no file is ticked or a ticked file has no description.
		checkIfInputIsValid();
		createButton(parent, IDialogConstants.CANCEL_ID, Messages.Cancel, false);
	}
	
	@Override
	protected boolean isResizable() {
		return true;
	}
	@Override
	protected void okPressed() {
		// Syncs the ticks and the pending text into the entries before closing. If a
		// multi-selection left the flag false, saveDescription only resets it here.
		saveCheckboxes();
		saveDescription();
		super.okPressed();
	}

	/**
	 * Return the initial size of the dialog
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(DEFAULT_H_SIZE, DEFAULT_V_SIZE);
	}

	/**
	 * Builds a new list of the entries ticked in the vector, keeping their original order. It
	 * reflects the user's choice once okPressed has synced the vector.
	 */
	public List<ImportDialogDataProvider> getConfigFiles() {
		List<ImportDialogDataProvider> commitInfos = new ArrayList<ImportDialogDataProvider>();
		for (int i = 0; i != commitInfoList.size(); i++) {
			ImportDialogDataProvider commitInfo = commitInfoList.get(i);
			boolean checked = checkboxes.get(i);
			if (checked) {
				commitInfos.add(commitInfo);
			}
		}
		return commitInfos;
	}
}

/*
 * Asks which of several unsaved files should be saved, then saves the chosen ones in their open
 * editors. Two parallel structures stay in step by index: the file list given to the constructor
 * and a vector of check states, all true at first. fillTable writes the vector into the check
 * table, saveCheckboxes reads the table back into the vector, and the select-all and deselect-all
 * buttons rewrite the vector and redraw. On OK the states are read once more, and every open
 * editor of each checked file is saved in a UI job before the dialog closes with OK; Cancel saves
 * nothing.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.swt.TableColumnResizer;
import com.velvilia.utils.swt.UIThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.progress.UIJob;

public class SaveMultipleConfigData extends TitleAreaDialog {

    private static final int DEFAULT_H_SIZE = 500;
    private static final int DEFAULT_V_SIZE = 500;
    private Table table = null;
    private ArrayList<IIsonFileInfo> usavedFiles;
    /**
     * One check state per file, index-aligned with usavedFiles. Both must keep the same size,
     * because fillTable and saveCheckboxes index one by the other.
     */
    private Vector<Boolean> checkboxes = new Vector<Boolean>();

    private Button okButton = null;
    private Button btnSelectAll = null;
    private Button btnDeselectAll = null;

    public SaveMultipleConfigData(Shell parentShell, ArrayList<IIsonFileInfo> usavedFiles) {
        super(parentShell);
        this.usavedFiles = usavedFiles;
        // Every file starts checked. The loop compares against size, so an empty file list gives
        // an empty vector.
        for (int i = 0; i != usavedFiles.size(); i++) {
            checkboxes.add(Boolean.valueOf(true));
        }
    }

    @Override
    public void create() {
        super.create();
        setTitle(Messages.SaveMultipleConfigData_Title);
        setMessage(Messages.SaveMultipleConfigData_Message,
                IMessageProvider.INFORMATION);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        // The parent composite itself gets the layout and is returned below, so the table and the
        // button row sit directly in it.
        parent.setLayout(new GridLayout());

        CheckboxTableViewer checkboxTableViewer = CheckboxTableViewer.newCheckList(
                parent, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
        table = checkboxTableViewer.getTable();
        final GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdTable.minimumWidth = 300;
        gdTable.minimumHeight = 200;
        table.setLayoutData(gdTable);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);
        // In SWT, toggling a row's checkbox sends a selection event with detail SWT.CHECK. This
        // listener therefore catches check changes as well as row clicks and copies them into the
        // vector.
        table.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                saveCheckboxes();
            }

        });

        // Column 0 holds only the checkbox and no text; fillTable writes the label into column 1.
        TableViewerColumn tableViewerColumn = new TableViewerColumn(
                checkboxTableViewer, SWT.CENTER);
        TableColumn tblclmnCommit = tableViewerColumn.getColumn();
        tblclmnCommit.setAlignment(SWT.CENTER);
        tblclmnCommit.setWidth(60);
        tblclmnCommit.setText(Messages.Commit);

        TableViewerColumn tableViewerColumn1 = new TableViewerColumn(
                checkboxTableViewer, SWT.NONE);
        TableColumn tblclmnFile = tableViewerColumn1.getColumn();
        tblclmnFile.setWidth(200);
        tblclmnFile.setText(Messages.Name);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(2, true));

        btnSelectAll = new Button(composite, SWT.NONE);
        btnSelectAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
                false, 1, 1));
        btnSelectAll.setText(Messages.SaveMultipleConfigData_btnSelectall_text);
        btnSelectAll.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                selectAll();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent arg0) {
                // Do nothing
            }
        });

        btnDeselectAll = new Button(composite, SWT.NONE);
        btnDeselectAll.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
                false, 1, 1));
        btnDeselectAll
                .setText(Messages.SaveMultipleConfigData_btnDeselectall_text);
        btnDeselectAll.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent arg0) {
                deselectAll();
            }

            @Override
            public void widgetDefaultSelected(SelectionEvent arg0) {
                // Do nothing
            }
        });

        // The resizer instance is not used afterwards; only its construction on the table matters.
        @SuppressWarnings("unused")
        TableColumnResizer tableColumnResizer = new TableColumnResizer(table,
                Float.valueOf(0.1f), Float.valueOf(0.9f));

        fillTable();
        return parent;
    }

    /**
     * Resets every state to true and redraws; deselectAll does the same with false. Rebuilding
     * from usavedFiles keeps the vector the same size as the list.
     */
    private void selectAll() {
        checkboxes.clear();
        for (int i = 0; i != usavedFiles.size(); i++) {
            checkboxes.add(Boolean.valueOf(true));
        }
        fillTable();
    }

    private void deselectAll() {
        checkboxes.clear();
        for (int i = 0; i != usavedFiles.size(); i++) {
            checkboxes.add(Boolean.valueOf(false));
        }
        fillTable();
    }

    /**
     * Copies each row's check state into the vector and grays unchecked rows. It expects the table
     * to already hold one row per file, as fillTable ensures; with fewer rows, getItem would
     * throw.
     */
    private void saveCheckboxes() {
        for (int i = 0; i != usavedFiles.size(); i++) {
            TableItem tableItem = table.getItem(i);
            boolean checked = tableItem.getChecked();
            tableItem.setGrayed(!checked);
            checkboxes.set(i, checked);
        }
    }

    private void fillTable() {
        // setItemCount makes the row count match the file list, adding or dropping rows, so
        // getItem below cannot run past the end.
        table.setItemCount(usavedFiles.size());
        int number = 0;

        for (final IIsonFileInfo i : usavedFiles) {
            TableItem item = table.getItem(number);
            // The row label is the file name in brackets followed by the item name, e.g.
            // "[a.xml]Main" for file name a.xml and name Main.
            item.setText(1, "[" + i.getFileName() + "]" + i.getName());
            // Unchecked rows are also grayed. For example, states [true, false] give a checked
            // first row and a grayed, unchecked second row.
            boolean checked = checkboxes.get(number);
            item.setChecked(checked);
            item.setGrayed(!checked);
            number++;
        }
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // The button bar spans three columns and is centered horizontally.
        GridData gridData = new GridData();
        gridData.verticalAlignment = SWT.FILL;
        gridData.horizontalSpan = 3;
        gridData.grabExcessHorizontalSpace = true;
        gridData.grabExcessVerticalSpace = true;
        gridData.horizontalAlignment = SWT.CENTER;
        parent.setLayoutData(gridData);

        // createButton also registers JFace's own listener, which calls okPressed or
        // cancelPressed; the empty listeners added here change nothing.
        okButton = createButton(parent, IDialogConstants.OK_ID,
                Messages.OK, true);
        okButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Do nothing
            }
        });
        okButton.setEnabled(true);
        final Button button = createButton(parent, IDialogConstants.CANCEL_ID,
                Messages.Cancel, false);
        button.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Do nothing
            }
        });
    }

    @Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void okPressed() {
        // Reads the table once more so the loop below sees the latest check states.
        saveCheckboxes();
        int i = 0;
        for (final Boolean checkbox : checkboxes) {
            if (checkbox.booleanValue()) {
                // i counts positions in the vector, so it picks the file at the same index.
                final IIsonFileInfo isonFileInfo = usavedFiles.get(i);
                final List<IEditorReference> openedEditors = Editors
                        .findIsonEditorReferencesOpeningFile(isonFileInfo, true);
                for (final IEditorReference editorReference : openedEditors) {
                    final IEditorPart editor = editorReference.getEditor(false);
                    // Each save runs in a UI job, and UIThread.waitForJob is called on it before
                    // the next editor is handled. Only after all files does super.okPressed close
                    // the dialog with the OK return code.
                    UIJob job = new UIJob("Saving") {
                        @Override
                        public IStatus runInUIThread(IProgressMonitor monitor) {
                            // The amount of work is not known.
                            monitor.beginTask("Saving file before commit", IProgressMonitor.UNKNOWN);
                            editor.doSave(monitor);
                            monitor.done();
                            return Status.OK_STATUS;
                        }
                    };
                    job.schedule();
                    UIThread.waitForJob(job);
                }
            }
            i++;
        }

        super.okPressed();
    }

    @Override
    protected Point getInitialSize() {
        return new Point(DEFAULT_H_SIZE, DEFAULT_V_SIZE);
    }

}

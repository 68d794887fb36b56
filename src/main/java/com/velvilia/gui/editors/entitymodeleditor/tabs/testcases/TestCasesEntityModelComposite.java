/*
 * Shows an entity model's test cases in a sortable eight-column table, with a two-tab detail panel
 * beside it. At construction, each non-null test case is copied into a TestCaseWithContentFile,
 * stored on its row under "data" together with a check button and the TableEditor that places it
 * in the isAuto column. Selecting a row passes that TableItem to both detail composites, and
 * losing the selection clears them. A context menu adds a default row or deletes the selected one
 * and marks the editor changed. changeEditable removes that menu while the editor is read-only.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.testcases;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.entity.ResultFile;
import com.velvilia.pubserver.entity.TestCase;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each row carries three data keys: "data" (the test case copy), "checkButton" and "editor"; the
 * delete action relies on "editor" to dispose the button.
 */
public class TestCasesEntityModelComposite extends CreatableComposite
{
  static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  private Table table;
  private SortColumnTableViewer tableViewer;
  /**
   * Kept in a field so changeEditable can reattach it after it has been detached for read-only
   * mode.
   */
  private Menu tableMenu;
  /**
   * Read only inside createControl to build the rows; nothing in this class writes edits back to
   * it.
   */
  private EntityModel model;
  private TabFolder tabFolder;
  /**
   * Both detail composites stay null until late in createControl, which is why the detail helpers
   * check them for null.
   */
  private PropertyComposite propComposite;
  private ResultFileComposite resFileComposite;

  /**
   * The model is stored before createControl runs, because createControl iterates its test cases.
   */
  public TestCasesEntityModelComposite(Composite parent, int style, EntityModel model, String eclipseprojectname) {
    super(parent, style);
    this.model = model;

    createControl();
  }

  /**
   * Order matters here: columns exist before rows get text and editors, rows exist before the
   * detail tabs, and sort listeners are added last, once all columns are present.
   */
  private void createControl() {
    setLayout(new GridLayout(1, false));

    Composite grpProperties = new Composite(this, 0);
    grpProperties.setLayout(new GridLayout(2, false));
    grpProperties.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    Composite compositePropertyTable = new Composite(grpProperties, 0);
    GridData gdCompositePropertyTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    gdCompositePropertyTable.widthHint = 758;
    compositePropertyTable.setLayoutData(gdCompositePropertyTable);
    compositePropertyTable.setLayout(new GridLayout(1, false));

    // With SWT.SINGLE at most one row is selected, and
    // getSelectionIndex gives the whole selection.
    tableViewer = new SortColumnTableViewer(compositePropertyTable, SWT.SINGLE | SWT.FULL_SELECTION);
    // Same names and order as addColumns; index 3 ("isAuto") is the column that holds the check
    // button editors.
    tableViewer.setColumnProperties(new String[] { "Identifier", "GroupID", "Connector Entity", "isAuto",
        "Group", "Result file",
        "Content bytes", "Mime format" });

    this.table = this.tableViewer.getTable();
    this.table.setLinesVisible(true);
    GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
    gdTable.widthHint = 798;

    this.table.setLayoutData(gdTable);
    this.table.setLinesVisible(true);
    this.table.setHeaderVisible(true);

    // One fraction per column, in column order; they add up to 1.0
    // (0.17+0.08+0.1+0.08+0.08+0.17+0.17+0.15).
    new TableColumnResizer(this.table,
        Float.valueOf(0.17F),
        Float.valueOf(0.08F),
        Float.valueOf(0.1F),
        Float.valueOf(0.08F),
        Float.valueOf(0.08F),
        Float.valueOf(0.17F),
        Float.valueOf(0.17F),
        Float.valueOf(0.15F));

    this.table.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e) {
        // Index -1 means nothing is selected, so both detail panes are cleared instead of filled.
        int selectionIndex = TestCasesEntityModelComposite.this.table.getSelectionIndex();
        if (selectionIndex == -1) {
          TestCasesEntityModelComposite.this.clearProperyDetail();
        } else {
          TableItem item = TestCasesEntityModelComposite.this.table.getItem(selectionIndex);
          TestCasesEntityModelComposite.this.fillPropertyDetail(item);
        }
      }
    });

    this.tableMenu = new Menu(this.table);
    MenuItem additem = new MenuItem(this.tableMenu, 0);
    additem.setText(Messages.Add);
    additem.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e) {
        // The current row count is both the insert index and the name suffix, so the new row is
        // appended: with 3 rows it goes to index 3 as "Identifier_3".
        int tableItemCount = 0;

        if (TestCasesEntityModelComposite.this.table != null) {
          tableItemCount = TestCasesEntityModelComposite.this.table.getItemCount();
        }

        TableItem tableItem = new TableItem(TestCasesEntityModelComposite.this.table, 0, tableItemCount);
        TableEditor editor = new TableEditor(TestCasesEntityModelComposite.this.table);
        // The button is a child of the table, not of the row, so it must be
        // disposed along with its editor when the row goes.
        Button checkButton = new Button(TestCasesEntityModelComposite.this.table, SWT.CHECK);

        // Starts checked to match setManual(false) below, so a new test case counts as automatic.
        checkButton.setSelection(true);
        checkButton.pack();
        editor.minimumWidth = checkButton.getSize().x;
        editor.horizontalAlignment = SWT.CENTER;
        editor.setEditor(checkButton, tableItem, 3);
        // "0" and "-" are the same placeholders that loaded rows use when a test case has no
        // result file.
        tableItem.setText(
            new String[] { "Identifier_" + tableItemCount, "", "", "", "", "", "0", "-" });
        tableItem.setData("checkButton", checkButton);
        tableItem.setData("editor", editor);
        // New rows get empty strings rather than nulls and always carry a ResultFile, even an
        // empty one.
        TestCaseWithContentFile testCaseData = new TestCaseWithContentFile();
        testCaseData.setConnectorEntity("");
        testCaseData.setDescription("");
        testCaseData.setGroup("");
        testCaseData.setGroupIdentifier("");
        testCaseData.setIdentifier("Identifier_" + tableItemCount);
        testCaseData.setManual(false);
        testCaseData.setTestParameter("");
        testCaseData.setTestScript("");

        ResultFile resFile = new ResultFile();
        resFile.setByteCount(0);
        resFile.setName("");
        resFile.setMimeFormat("");
        testCaseData.setResultFile(resFile);
        tableItem.setData("data", testCaseData);
        // Table.select does not fire a selection event, so the detail panes are filled directly
        // for the new row.
        TestCasesEntityModelComposite.this.table.select(tableItemCount);
        TestCasesEntityModelComposite.this.fillPropertyDetail(tableItem);
        markChanged();
      }
    });

    MenuItem delitem = new MenuItem(this.tableMenu, 0);
    delitem.setText(Messages.Delete);
    delitem.addSelectionListener(new SelectionAdapter()
    {
      public void widgetSelected(SelectionEvent e) {
        // Deletes only the single selected row; with no selection the action does nothing.
        int selectionIndex = TestCasesEntityModelComposite.this.table.getSelectionIndex();
        if (selectionIndex != -1) {
          TableItem item = TestCasesEntityModelComposite.this.table.getItem(selectionIndex);
          if (item != null) {
            // The check button belongs to the table, not to the row, so it and its editor are
            // disposed before the row is removed; otherwise it would stay drawn on the table.
            TableEditor editor = (TableEditor)item.getData("editor");
            if (editor != null) {
              editor.getEditor().dispose();
              editor.dispose();
            } else {
              TestCasesEntityModelComposite.logger.info("Can't find editor !!!");
            }
          }
          TestCasesEntityModelComposite.this.table.remove(selectionIndex);
          markChanged();
        }
      }
    });

    this.table.setMenu(this.tableMenu);

    addColumns();

    // Null entries are skipped. Display strings fall back to "", "0" or "-", while the row's data
    // copy keeps the original values, nulls included.
    for (TestCase testCase : this.model.getTestCases()) {
      if (testCase != null) {
        String identifier = "";
        if (testCase.getIdentifier() != null) {
          identifier = testCase.getIdentifier();
        }

        String groupIdentifier = "";
        if (testCase.getGroupIdentifier() != null) {
          groupIdentifier = testCase.getGroupIdentifier();
        }

        String conectorEntity = "";
        if (testCase.getConnectorEntity() != null) {
          conectorEntity = testCase.getConnectorEntity();
        }

        String contentBytes = "0";
        String mimeFormat = "-";
        String filename = "";
        if (testCase.getResultFile() != null) {
          filename = testCase.getResultFile().getName() != null ? testCase.getResultFile().getName() : "";

          // Zero or negative byte counts both show as "0"; for example, -1 is displayed as "0".
          contentBytes = testCase.getResultFile().getByteCount() > 0 ?
              testCase.getResultFile().getByteCount() + "" : "0";

          mimeFormat =
              testCase.getResultFile().getMimeFormat() != null ? testCase.getResultFile().getMimeFormat() : "-";
        }

        // Appending at the current count keeps table order the same as the model's list order.
        TableItem tableItem = new TableItem(this.table, 0, this.table.getItemCount());

        TestCaseWithContentFile testCaseData = new TestCaseWithContentFile();
        testCaseData.setConnectorEntity(testCase.getConnectorEntity());
        testCaseData.setDescription(testCase.getDescription());
        testCaseData.setGroup(testCase.getGroup());
        testCaseData.setGroupIdentifier(testCase.getGroupIdentifier());
        testCaseData.setIdentifier(testCase.getIdentifier());
        testCaseData.setManual(testCase.isManual());
        testCaseData.setTestParameter(testCase.getTestParameter());
        testCaseData.setTestScript(testCase.getTestScript());

        // A copy is made only when a result file exists, so a loaded row's data may have no result
        // file.
        if (testCase.getResultFile() != null) {
          ResultFile resFile = new ResultFile();
          resFile.setByteCount(testCase.getResultFile().getByteCount());
          resFile.setName(testCase.getResultFile().getName());
          resFile.setMimeFormat(testCase.getResultFile().getMimeFormat());
          testCaseData.setResultFile(resFile);
        }

        TableEditor editor = new TableEditor(this.table);
        tableItem.setData("data", testCaseData);

        // read-only checkbox shown in the "isAuto" column
        Button checkButton = new Button(this.table, SWT.CHECK);
        // Checked means automatic, the inverse of isManual; the button is disabled so it only
        // displays the flag.
        checkButton.setSelection(!testCase.isManual());
        checkButton.setText("");
        checkButton.setEnabled(false);

        checkButton.pack();
        editor.minimumWidth = checkButton.getSize().x;
        editor.horizontalAlignment = SWT.CENTER;
        editor.setEditor(checkButton, tableItem, 3);
        tableItem.setData("checkButton", checkButton);
        tableItem.setData("editor", editor);

        // The isAuto cell text is left empty because the check button editor covers column 3.
        tableItem.setText(new String[] { identifier, groupIdentifier, conectorEntity, "",
            testCase.getGroup(), filename, contentBytes, mimeFormat });
      }
    }

    // Becomes the second cell of the two-column grpProperties layout, to the right of the table.
    this.tabFolder = new TabFolder(grpProperties, 0);
    this.tabFolder.setLayout(new GridLayout(1, Boolean.TRUE.booleanValue()));
    this.tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    this.tabFolder.addSelectionListener(new CreatableComposite.SelectionTabAdapter(this.tabFolder));

    TabItem tabProperty = new TabItem(this.tabFolder, 0);
    tabProperty.setText(Messages.TestCasesEntityModelComposite_TabProperty);

    this.propComposite = new PropertyComposite(this.tabFolder, 0, null, this);
    tabProperty.setControl(this.propComposite);

    TabItem tabResFile = new TabItem(this.tabFolder, 0);
    tabResFile.setText(Messages.TestCasesEntityModelComposite_TabResultFile);

    this.resFileComposite = new ResultFileComposite(this.tabFolder, 0, null, this);
    tabResFile.setControl(this.resFileComposite);

    CreatableComposite.loadActualTab(this.tabFolder);

    // Change tracking is turned on only after all model rows are loaded.
    setEditable(true);
    setEnabled(true);
    enableMarkChanged(true);

    this.tableViewer.addSortColumnListeners();
  }

  /**
   * Reports success without loading anything; the rows are already filled by the constructor.
   */
  protected IStatus onCreate(IProgressMonitor monitor)
  {
    try {
      return Status.OK_STATUS;
    } catch (Exception e) {
      IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
      logger.error("caught an exception: ", e);

      return Status.OK_STATUS;
    }
  }

  /**
   * An empty override turns off SWT's check against subclassing widget classes.
   */
  protected void checkSubclass() {}

  /**
   * Refreshes the detail panes for the current selection and shows the add/delete menu only while
   * the editor is editable.
   */
  protected void changeEditable()
  {
    boolean editable = isEditable();

    if (this.table.getSelectionIndex() != -1) {
      TableItem item = this.table.getItem(this.table.getSelectionIndex());

      fillPropertyDetail(item);
    }
    else {
      clearProperyDetail();
    }

    if (editable) {
      this.table.setMenu(this.tableMenu);
    }
    else
    {
      this.table.setMenu(null);
    }
  }

  /**
   * Reports success without copying row data back into the model.
   */
  protected boolean onSaveChanges()
  {
    return true;
  }

  /**
   * Passes the same TableItem to both panes; either pane may still be null during construction.
   */
  private void fillPropertyDetail(TableItem item)
  {
    if (this.propComposite != null) {
      this.propComposite.fillPropertyDetail(item);
    }
    if (this.resFileComposite != null) {
      this.resFileComposite.fillPropertyDetail(item);
    }
  }

  private void clearProperyDetail()
  {
    if (this.propComposite != null) {
      this.propComposite.clearProperyDetail();
    }
    if (this.resFileComposite != null) {
      this.resFileComposite.clearProperyDetail();
    }
  }

  /**
   * Creates the eight viewer columns, in the same order as the column properties and the resizer
   * fractions.
   */
  private void addColumns()
  {
    String[] columnNames = { "Identifier", "GroupID", "Connector Entity", "isAuto", "Group", "Result file",
        "Content bytes", "Mime format" };

    for (String columnName : columnNames)
    {
      TableViewerColumn tableViewerColumn = new TableViewerColumn(this.tableViewer, 0);
      TableColumn tblclmn = tableViewerColumn.getColumn();
      tblclmn.setText(columnName);
    }
  }

  public Table getTable() { return this.table; }
}

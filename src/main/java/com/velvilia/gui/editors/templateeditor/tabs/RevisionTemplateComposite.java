/*
 * Shows a read-only table of the server-side revision history for one comet template. A detail box
 * below echoes the description of the selected row. The constructor stores the template and file
 * info and then calls createControl, which builds the table, its four columns and the detail group
 * before fillData queries the server, so every widget exists before rows are added. Rows come from
 * the config history of one XML path, and a failure there shows an error dialog. The create and
 * save hooks do nothing, so this tab never blocks creation or saving.
 */
package com.velvilia.gui.editors.templateeditor.tabs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.comet.entity.template.CometTemplate;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class which shows the revision history of a comet template.
 * 
 */

public class RevisionTemplateComposite extends CreatableComposite {

  /**
   * Logger instance for this class.
   */
  final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  private SortColumnTableViewer tableViewer;
  private Table table;
  private SafetyText textDescription;
  private CometTemplate cometTemplate;
  private IsonFileInfo isonFileInfo;

  public RevisionTemplateComposite(Composite parent, int style, CometTemplate cometTemplate, IsonFileInfo isonFileInfo) {
    super(parent, SWT.NONE);
    // Both fields must be set before createControl runs, because fillData reads them to build the
    // server path.
    this.cometTemplate = cometTemplate;
    this.isonFileInfo = isonFileInfo;
    createControl();
  }

  /**
   * Creates the content of this {@link RevisionTemplateComposite} composite.
   */
  private void createControl() {
    // Five equal-width grid columns: the table spans three and the detail group two, so they share
    // the width 3:2.
    setLayout(new GridLayout(5, true));

    tableViewer = new SortColumnTableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
    table = tableViewer.getTable();
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    table.setLinesVisible(true);
    table.setHeaderVisible(true);

    // Four width fractions, one for each of the four columns added below; they add up to 1.0 (0.14
    // + 0.29 + 0.40 + 0.17).
    new TableColumnResizer(table, 0.14f, 0.29f, 0.40f, 0.17f);

    table.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        int selectionIndex = table.getSelectionIndex();
        // An index of -1 means no row is selected, so the detail text is cleared rather than left
        // showing an old description.
        if (selectionIndex == -1) {
          textDescription.setText("");
        } else {
          TableItem item = table.getItem(selectionIndex);
          // Column 2 holds the description, following the column order fixed in addColumns and the
          // text order used in fillData.
          String description = item.getText(2);
          textDescription.setText(description);
        }
      }
    });

    addColumns();

    Group grpDetailOfRevision = new Group(this, SWT.NONE);
    GridData gdGrpDetailOfRevision = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
    gdGrpDetailOfRevision.heightHint = 200;
    grpDetailOfRevision.setLayoutData(gdGrpDetailOfRevision);
    grpDetailOfRevision.setLayout(new GridLayout(1, false));
    grpDetailOfRevision.setText(Messages.RevisionsEntityComposite_GroupDetailOfRevision);

    Label lblDescription = new Label(grpDetailOfRevision, SWT.NONE);
    lblDescription.setText(Messages.Description);

    textDescription = new SafetyText(grpDetailOfRevision, SWT.BORDER);
    textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    textDescription.setEditable(false);

    // Rows are filled only after the columns exist, since each TableItem sets four column texts at
    // once.
    fillData();
    tableViewer.addSortColumnListeners();
    enableMarkChanged(true);
  }

  @Override
  protected IStatus onCreate(IProgressMonitor monitor) {
    // Nothing needs to be created for this read-only tab, so creation always reports OK.
    return Status.OK_STATUS;
  }

  @Override
  protected boolean onSaveChanges() {
    // Nothing on this tab is editable, so saving always succeeds.
    return true;
  }

  /**
   * The empty override lets SWT accept this class as a subclass of a widget without throwing.
   */
  @Override
  protected void checkSubclass() {
  }

  @Override
  protected void changeEditable() {
  }

  private void addColumns() {
    // The order of these names fixes column indices 0 to 3, which fillData and the selection
    // listener rely on.
    String[] columnNames = new String[] { Messages.Revision, Messages.Date, Messages.Description, Messages.User };
    for (String columnName : columnNames) {
      TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
      TableColumn tblclmnActive = tableViewerColumn.getColumn();
      tblclmnActive.setText(columnName);
    }
  }

  private void fillData() {

    try {
      CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
      // For example, client "c1", comet project "p1" and template id "42" give
      // .../CometConfiguration/c1/custom/p1/template/42.xml.
      String absolutePath =
          "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/" + isonFileInfo.getClientName() + "/" + "custom/"
              + isonFileInfo.getCometProjectName() + "/template/" + cometTemplate.getId() + ".xml";

      List<ConfigFileProperties> configRevisionList = cometServer4Api.getConfigHistory(absolutePath);

      // A null history adds no rows and raises no error.
      if (configRevisionList != null) {

        for (ConfigFileProperties configRevision : configRevisionList) {
          String revision = configRevision.getRevision(); // Version
          String updatedOn = configRevision.getUpdatedOn(); // Date
          String description = configRevision.getDescription(); // Description
          String createdBy = configRevision.getCreatedBy(); // User

          // each revision is inserted at the top of the table
          TableItem tableItem = new TableItem(table, SWT.NULL, 0);
          // Because every row goes to index 0, the table lists the rows in reverse of the server's
          // list order, with the last returned entry on top.
          tableItem.setText(new String[] { revision, updatedOn, description, createdBy });
        }
      }

    } catch (Exception e) {
      // Any exception, including a failed API lookup, shows one error dialog and is logged; rows
      // added before the failure stay in the table.
      IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
      logger.error("caught an exception: ", e);
    }
  }
}

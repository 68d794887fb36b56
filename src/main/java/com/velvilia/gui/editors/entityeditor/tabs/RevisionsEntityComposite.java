/*
 * Shows an entity's revision history as a read-only tab: a four-column table of revision, update
 * time, description and author, next to a detail group whose text field mirrors the description of
 * the selected row. onCreate and the context menu's reload both get the CometServer4 API for the
 * project and hand it to loadData, which clears the table and refills it from the history of the
 * entity's repository path. The column order set in addColumns must match the text array written
 * for each row and the index read by the selection listener. Nothing is ever saved back.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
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
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Revisions
 * 
 * */
public class RevisionsEntityComposite extends CreatableComposite {


	/**
	 * Logger named after this class through the method-handle lookup, so no class literal is
	 * needed.
	 */
	static final Logger logger = LoggerFactory.getLogger (MethodHandles.lookup().lookupClass());
	private final String projectName;
	/**
	 * Entity whose history is shown; its repository path selects the history lines fetched in
	 * loadData.
	 */
	private final Entity entity;

	// table viewer and table
	private SortColumnTableViewer tableViewer;
	private Table table;
	/**
	 * Read-only field that the table's selection listener fills from column 2 of the selected row.
	 */
	private SafetyText textDescription;
	private MenuItem mntmReload;

	
	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param projectName 
	 * @param entity 
	 */
	public RevisionsEntityComposite(Composite parent, int style, String projectName, Entity entity) {
		// The style argument is ignored; the composite is always created with SWT.NONE.
		super (parent, SWT.NONE);
		this.projectName = projectName;
		this.entity = entity;
		createControl();
	}
	
	/**
	 * Create the GUI.
	 */
	private void createControl() {
		// set layout grid layout is set to 5 columns
		setLayout(new GridLayout(5, true));
		
		// create the table viewer
		tableViewer = new SortColumnTableViewer(this, SWT.FULL_SELECTION | SWT.BORDER);
		// get the table from table viewer and set the data under table viewer
		table = tableViewer.getTable();
		// Spans 3 of the 5 equal grid columns, leaving 2 for the detail group created below.
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		table.setLinesVisible (true); // draw lines
		table.setHeaderVisible (true); // draw header
		// create the menu 
        Menu menu = new Menu(table);
        table.setMenu(menu);

		// add listener to resize table when resized
        new TableColumnResizer(table, (float)0.14, (float)0.29, (float)0.40, (float)0.17);
		
        table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An index of -1 means nothing is selected, so the detail field is cleared instead
				// of reading a row.
				int selectionIndex = table.getSelectionIndex();
				if (selectionIndex == -1) {
					textDescription.setText("");
				}
				else {
					TableItem item = table.getItem(selectionIndex);
					// Index 2 is the description because addColumns creates Revision, UpdatedOn,
					// Description, UpdatedBy in that order.
					String description = item.getText(2);
					textDescription.setText(description);
				}
			}
		});
        
        // Columns must exist before loadData inserts rows, since each row's text array fills them
        // by position.
        addColumns();
        
        // add reload menu item to context menu
        mntmReload = new MenuItem(menu, SWT.NONE);
        mntmReload.setText(Messages.ContentEntityComposite_MenuItemReload);
        mntmReload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				reload(null);
			}
		});
        mntmReload.setImage(Images.loadImage("icons/refresh1.gif"));
        
		Group grpDetailOfRevision = new Group(this, SWT.NONE);
		GridData gd_grpDetailOfRevision = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		// Fixed height of 200 pixels; with vertical alignment TOP the group does not stretch with
		// the table.
		gd_grpDetailOfRevision.heightHint = 200;
		grpDetailOfRevision.setLayoutData(gd_grpDetailOfRevision);
		grpDetailOfRevision.setLayout(new GridLayout(1, false));
		grpDetailOfRevision.setText(Messages.RevisionsEntityComposite_GroupDetailOfRevision);
		
		Label lblDescription = new Label(grpDetailOfRevision, SWT.NONE);
		lblDescription.setText (Messages.Description);
		
		textDescription = new SafetyText(grpDetailOfRevision, SWT.BORDER);
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		textDescription.setEditable (false);
		
		// add the table sort listener	
		tableViewer.addSortColumnListeners();
}
	
    private void addColumns()
    {
    	String[] titles = new String[] { 
    			Messages.Revision,
    			Messages.UpdatedOn,
    			Messages.Description,
    			Messages.UpdatedBy
    			};
		
		// add a string table viewer column for each column in the table
		for (String columnName : titles) {
			TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn tblclmnActive = tableViewerColumn.getColumn();
			tblclmnActive.setText(columnName);
		}
    	
    }


    /**
	 * Initialize the composite, load the revision history of the entity.
	 */
	@Override
	protected IStatus onCreate (IProgressMonitor monitor) {
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(projectName, true);
			String fileName = PubserverPathUtils.generateEntityFileName(entity);
			String clientName = entity.getEntityModel ().getClient ().getLabel();
			loadData(cometServer4Api, fileName, clientName);
			
			return Status.OK_STATUS;
		}
		catch (Exception e) {
			// A failed load shows an error dialog and is logged but still returns OK_STATUS, so
			// the tab opens with an empty table.
			IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
			logger.error ("caught an exception: ", e);
			return Status.OK_STATUS;
		}
		finally {
			// Runs after success and failure alike, so change tracking is switched on once the
			// first fill is over; reload does not repeat it.
			enableMarkChanged (true);
		}
	}

	/**
	 * reload revisions
	 */
	protected IStatus reload(IProgressMonitor monitor) {
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(projectName, true);
			String fileName = PubserverPathUtils.generateEntityFileName(entity);
			String clientName = entity.getEntityModel ().getClient ().getLabel();
			// Rows are cleared only after the API and names are obtained, so a failure there keeps
			// the old rows, while a failure inside loadData leaves the table empty.
			table.removeAll();
			loadData(cometServer4Api, fileName, clientName);
			
			return Status.OK_STATUS;
		}
		catch (Exception e) {
			IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
			logger.error ("caught an exception: ", e);
			return Status.OK_STATUS;
		}
	}

	private void loadData(CometServer4Api cometServer4Api, String fileName, String clientName) {
		if (tableViewer != null && tableViewer.getTable() != null) {
			tableViewer.getTable().removeAll();
		}
		// A null history leaves the table empty and skips the resort.
		List<ConfigFileProperties> revisions = cometServer4Api.getConfigHistory(PubserverPathUtils.generateEntityRepositoryPath(entity));
		if (revisions != null) {
			for (ConfigFileProperties revision : revisions) {
				String revisionNumber = revision.getRevision();
				String updatedOn = revision.getUpdatedOn();
				String description = revision.getDescription();
				String updatedBy = revision.getUpdatedBy();
				// Each row is inserted at index 0, so the list order is reversed: revisions [r1,
				// r2, r3] display as r3, r2, r1 unless a sort column reorders them.
				TableItem tableItem = new TableItem(table, SWT.NONE, 0);
				tableItem.setText(new String[] {
						revisionNumber,
						updatedOn,
						description,
						updatedBy
				});
			}
			// Reapplies the active sort, if any, to the freshly inserted rows.
			tableViewer.staySorted();
		}
	}


	@Override
	protected boolean onSaveChanges() {
		// The history is read-only, so there is nothing to write and saving always succeeds.
		return true;
	}

	/**
	 * Left empty so SWT's subclass check allows this Composite subclass.
	 */
	@Override
	protected void checkSubclass() {
	}

	/**
	 * No control here becomes editable, so a change of editable state needs no work.
	 */
	@Override
	protected void changeEditable() {		
	}

}

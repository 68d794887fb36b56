/*
 * Lists the revision history of the page template's config file on the server in a sortable table,
 * and shows the description of the selected row in a read-only text beside it. The constructor
 * builds the table, its four columns and the detail group. fillControls asks the server API for
 * the file's history and adds one row per revision. The selection listener reads the description
 * back from column 2, so the column order in addColumns and in fillControls must stay the same.
 */
package com.velvilia.gui.editors.pagetemplateeditor.tabs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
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

public class RevisionComposite extends CreatableComposite implements ICompositePage {
	
	static final Logger logger = LoggerFactory.getLogger(	MethodHandles.lookup().lookupClass());
	
	private SortColumnTableViewer tableViewer;
	
	private Table table;
	
	private SafetyText textDescription;
	
	/**
	 * Its id names the XML file whose history is listed.
	 */
	private CometPageTemplate cometPageTemplate;
	
	/**
	 * Gives the project name for the API, plus the client and Comet project names that make up the
	 * file path.
	 */
	private IsonFileInfo isonFileInfo;
	

	public RevisionComposite(Composite parent, int style, CometPageTemplate cometPageTemplate, IsonFileInfo isonFileInfo) {
		super(parent, SWT.NONE);
		
		this.cometPageTemplate = cometPageTemplate;
		this.isonFileInfo = isonFileInfo;
		
		this.createControl();
	}
	
	
	private void createControl() {
		// Five equal columns: the table spans three and the detail group two, so they share the
		// width three to two.
		this.setLayout(new GridLayout(5, true));
		
		tableViewer = new SortColumnTableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		// Four fractions, one for each column added in addColumns, adding up to 0.14 + 0.29 + 0.4
		// + 0.17 = 1.0 of the table width.
		new TableColumnResizer(table, 0.14f, 0.29f, 0.4f, 0.17f);
		
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// getSelectionIndex returns -1 when no row is selected, and that case clears the
				// description.
				int selectedRevision = table.getSelectionIndex();
				
				if(selectedRevision == -1) {
					textDescription.setText("");
				}
				else {
					TableItem item = table.getItem(selectedRevision);
					
					// Index 2 is the Description column in the order used by addColumns and
					// fillControls.
					final String description = item.getText(2);
							
					textDescription.setText(description);
				}
			}
		});
		
		// Runs before addSortColumnListeners, so all four columns exist when sorting is wired up.
		this.addColumns();
		
		final Group grpDetailOfRevision = new Group(this, SWT.NONE);
		final GridData gdGrpDetailOfRevision = new GridData(SWT.FILL, SWT.TOP, true, false, 2, 1);
		// Fixed height of 200 pixels; with SWT.TOP and no vertical grab the group does not stretch
		// downwards.
		gdGrpDetailOfRevision.heightHint = 200;
		grpDetailOfRevision.setLayoutData(gdGrpDetailOfRevision);
		grpDetailOfRevision.setLayout(new GridLayout(1, false));
		grpDetailOfRevision.setText(Messages.RevisionsEntityComposite_GroupDetailOfRevision);
		
		final Label lblDescription = new Label(grpDetailOfRevision, SWT.NONE);
		lblDescription.setText(Messages.Description);
		
		textDescription = new SafetyText(grpDetailOfRevision, SWT.BORDER);
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Not editable but still enabled, so the description can be selected and copied.
		textDescription.setEditable(false);
		
		tableViewer.addSortColumnListeners();
		
		enableMarkChanged(true);
	}
	
	
	private void addColumns() {
		String[] columnNames = {Messages.Revision, Messages.Date, Messages.Description, Messages.User};
		TableViewerColumn tableViewerColumn;
		
		for (String columnName : columnNames) {
			tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn tblclmnActive = tableViewerColumn.getColumn();
			tblclmnActive.setText(columnName);
		}	
	
	}
	
	
	@Override
	public void fillControls() {
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(this.isonFileInfo.getEclipseProjectName(), true);
			// Server path of the template's config file. For example, client c, project p and id 7
			// give .../CometConfiguration/c/custom/p/pagetemplate/7.xml.
			final String filePath = "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/" + this.isonFileInfo.getClientName() + "/" + "custom/" + this.isonFileInfo.getCometProjectName() + "/" + "pagetemplate" + "/" + cometPageTemplate.getId() + ".xml";
			List<ConfigFileProperties> configRevisionList =  cometServer4Api.getConfigHistory(filePath);
			
			// A null history leaves the table empty.
			if (configRevisionList != null) {
				for (ConfigFileProperties configRevision : configRevisionList) {
					String revision = configRevision.getRevision();
					String updatedOn = configRevision.getUpdatedOn();
					String description = configRevision.getDescription();
					String createdBy = configRevision.getCreatedBy();

					// Each row is inserted at index 0, so the table shows the list reversed: a
					// history of r1, r2, r3 appears as r3, r2, r1.
					TableItem tableItem = new TableItem(table, SWT.NONE, 0);
					
					tableItem.setText(new String[] { revision, updatedOn, description, createdBy });
				}
			}
		} catch (Exception e) {
			// Any exception shows an error dialog and is logged, and rows added before the failure
			// stay in the table.
			IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
			logger.error("caught an exception: ", e);
		}
	}

	
	@Override
	public void onPagesUpdate() {
		
	}

	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {
		return Status.OK_STATUS;
	}

	/**
	 * The empty override skips SWT's subclassing check for this widget.
	 */
	@Override
	protected void checkSubclass() {
		
	}
	
	
	/**
	 * Nothing in this tab can be edited, so there is nothing to switch.
	 */
	@Override
	protected void changeEditable() {
		
	}

	@Override
	protected boolean onSaveChanges() {
		// This tab changes no data, so saving always succeeds.
		return true;
	}
}

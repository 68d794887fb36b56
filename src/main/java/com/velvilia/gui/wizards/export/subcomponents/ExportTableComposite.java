/*
 * Lists ConfigFilePropertiesExport entries as rows of a sortable multi-select table whose first
 * column carries a status icon, with an optional updated-on range taken from a checkbox and four
 * date and time pickers. fillTable builds the rows from the stored list, shows locked entries in
 * red and reports total and blocked counts to the ExportDialog; both refreshTable methods clear
 * the table and call it again. Selecting a single row fills the GroupComposite, and when the
 * selection gains a file that was not selected before, the dialog is asked to rebuild its input
 * tree unless its show-all button is selected. deleteSelected removes the selected rows and
 * returns their entries.
 */
package com.velvilia.gui.wizards.export.subcomponents;

import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.wizards.export.Data.ConfigFilePropertiesExport;
import com.velvilia.gui.wizards.export.ExportDialog;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportTableComposite extends Composite {

	public static final String ICON_CONFIG_CHANGED = "icons/editor_icons/changed.gif";
	public static final String ICON_CONFIG_LOCKED = "icons/editor_icons/locked.gif";
	public static final String ICON_CONFIG_EDIT = "icons/editor_icons/edited.gif";
	public static final String ICON_CONFIG = "icons/editor_icons/ok.gif";
	public static final String ICON_ERROR = "icons/error.gif";
	

	private Button btnUseRange;
	private DateTime dateFrom;
	private DateTime timeFrom;
	private DateTime dateTo;
	private DateTime timeTo;

	private Table table;
	private SortColumnTableViewer tableViewer;
	private GroupComposite group;
	private String groupName;
	/**
	 * Source list for every rebuild; only refreshTable(List) replaces it, and deleteSelected
	 * leaves it untouched.
	 */
	private List<ConfigFilePropertiesExport> configFilePropertiesExportList;

	private ExportDialog parentDialog;
	
	static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Every updatedOn string must match this year-month-day, 24-hour hour and minute pattern to
	 * pass the range filter.
	 */
	private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * The first header is blank because that column holds the status icon and a space-only status
	 * text.
	 */
	private static final String[] COLUMN_NAMES = { " ", "Config Filename", "Type", "Rev.",
			"Updated On", "Updated By" };

	/**
	 * Returns the shared array itself, not a copy.
	 */
	public static String[] getColumnNames() {
		return COLUMN_NAMES;
	}

	public ExportTableComposite(Composite parent, int style, String groupname,
			List<ConfigFilePropertiesExport> configFilePropertiesExportList, ExportDialog parentDialog) {
		super(parent, style);
		this.groupName = groupname;
		this.configFilePropertiesExportList = configFilePropertiesExportList;
		// Must be set before createControll, because fillTable reports its counts to the dialog.
		this.parentDialog = parentDialog;
		createControll();
	}

	

	private void createControll() {
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));
		setLayout(new GridLayout(4, true));
		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		
		composite.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		
		Composite compositeRange = new Composite(composite, SWT.NONE);
		
		// Eight columns, one for each widget below: checkbox, "from" label, two pickers, "to"
		// label, two pickers and the refresh button.
		GridLayout gl_compositeRange = new GridLayout(8, false);
		gl_compositeRange.marginHeight = 0;
		gl_compositeRange.marginWidth = 0;
		compositeRange.setLayout(gl_compositeRange);
		compositeRange.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		
		btnUseRange = new Button(compositeRange, SWT.CHECK);
		btnUseRange.setText(Messages.ExportTableComposite_btnUseRange);
		// Ticking or unticking the checkbox enables or disables the pickers and rebuilds the table
		// at once, with or without the range.
		btnUseRange.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			setRangeEnabled();
			refreshTable();
		}));
		
		Label lblFrom = new Label(compositeRange, SWT.NONE);
		lblFrom.setText(Messages.ExportTableComposite_lblFrom);
		
		dateFrom = new DateTime(compositeRange, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		// All four pickers start disabled, matching the unticked checkbox; setRangeEnabled keeps
		// them in step afterwards.
		dateFrom.setEnabled(false);
		
		timeFrom = new DateTime(compositeRange, SWT.TIME | SWT.DROP_DOWN | SWT.BORDER);
		
		timeFrom.setEnabled(false);
		
		Label lblTo = new Label(compositeRange, SWT.NONE);
		lblTo.setText(Messages.ExportTableComposite_lblTo);
		
		dateTo = new DateTime(compositeRange, SWT.DATE | SWT.DROP_DOWN | SWT.BORDER);
		dateTo.setEnabled(false);
		
		timeTo = new DateTime(compositeRange, SWT.TIME | SWT.DROP_DOWN | SWT.BORDER);
		timeTo.setEnabled(false);	
		
		Button btnRefresh = new Button(compositeRange, SWT.NONE);
		btnRefresh.setText(Messages.ExportTableComposite_btnRefresh);
		// Rebuilds from the stored list with the range as it currently stands, so changes made in
		// the pickers take effect only here or on the next checkbox toggle.
		btnRefresh.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			refreshTable();
		}));
		
		tableViewer = new SortColumnTableViewer(this,
				SWT.FULL_SELECTION | SWT.MULTI);
		tableViewer.setColumnProperties(COLUMN_NAMES);

		table = tableViewer.getTable();
		table.setLinesVisible(true);

		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		
		addColumns();

		table.addSelectionListener(new SelectionAdapter() {
			// Lives in the listener across events and holds the "projectName|path" keys of the
			// previous selection.
			HashMap<String,String> oldSelection = new HashMap<String,String>();
			public void widgetSelected(SelectionEvent e) {
				HashMap<String,String> newSelection = new HashMap<String,String>();
				boolean selectionChanged = false;
				if (table.getSelection().length == 1) {

					int selectionIndex = table.getSelectionIndex();
					if (selectionIndex == -1) {
						group.clear();
						oldSelection.clear();

					} else {

						TableItem item = table.getItem(selectionIndex);
						ConfigFilePropertiesExport iInfo = (ConfigFilePropertiesExport) item.getData();
						if (iInfo != null) {
							// Details come from the row's cell texts: column 5 is updatedBy, 4 is
							// updatedOn and 1 is the path, while the description comes from the
							// attached entry.
							group.setAll(item.getText(5), item.getText(4), iInfo.getCfp().getDescription(), item.getText(1));
						} else {
							group.setAll(item.getText(5), item.getText(4), "", item.getText(1));
						}
					}
				}
				else {
					group.clear();
				}
					// selectionChanged becomes true only when a selected key was absent before.
					// Going from A to A and B triggers it, but going from A and B back to A does
					// not, although oldSelection is replaced in both cases.
					if (table.getSelection() != null) {
						for (TableItem item : table.getSelection()) {
							if ((item != null) && (item.getData() instanceof ConfigFilePropertiesExport)) {
								ConfigFilePropertiesExport iInfo = (ConfigFilePropertiesExport) item.getData();
								String key = iInfo.getEclipseProjectName()+"|"+iInfo.getCfp().getPath();
								if (!(oldSelection.containsKey(key))) {
									selectionChanged = true;
								}
								newSelection.put(key, key);
							}
						}
						oldSelection = newSelection;
					}
					// The dependency tree is rebuilt only when the dialog is not showing
					// everything and a new file has joined the selection.
					if ((!parentDialog.getShowAllBtnSelection())&&(selectionChanged)) {
						parentDialog.changeInputTree();
					}
			}
		});

		// Created after the table so it takes the grid cell to the table's right.
		group = new GroupComposite(this, SWT.FILL, groupName != null ? groupName : "");
		
		// Must run after btnUseRange and the pickers exist, because fillTable reads them.
		fillTable();
		
		// One fraction per column in COLUMN_NAMES order, adding up to 1.00.
		new TableColumnResizer(table,
				Float.valueOf(0.03f),
				Float.valueOf(0.6f),
				Float.valueOf(0.1f),
				Float.valueOf(0.05f),
				Float.valueOf(0.12f),
				Float.valueOf(0.1f));
		
		this.tableViewer.addSortColumnListeners();
	}

	

	private void addColumns() {
		// A single provider instance serves all six columns: it gives the file path as text and
		// the status icon as image.
		ColumnLabelProvider columnLabelProvider = 
				new ColumnLabelProvider(){
					@Override
					public String getText(Object element) 
					{
						ConfigFilePropertiesExport cfp = ((ConfigFilePropertiesExport) element );
						return cfp.getCfp().getPath();
					}
					
					public Image getImage(Object element) 
					{ 
						ConfigFilePropertiesExport cfp = ((ConfigFilePropertiesExport) element );
							return getImageForLabelProvider(cfp);
					}
		
				};
		for (String columnName : COLUMN_NAMES) 
	    {
	    	TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer,
	              0);
	    	tableViewerColumn.setLabelProvider(columnLabelProvider);
	    	final TableColumn tblclmnActive = tableViewerColumn.getColumn();
	    	tblclmnActive.setText(columnName);
	    	
	    } 
	}
	
	private Image getImageForLabelProvider(ConfigFilePropertiesExport cfp) 
	{
    	
    	// LOCKEDERR, CLEAN and files missing from the status cache all get the plain OK icon.
    	if (ConfigStatusCache.contains(cfp.getIsonFolderInfo())) {
    		ConfigStatusCache.ConfigStatus fileFlag = ConfigStatusCache.get(cfp.getIsonFolderInfo());
    		switch (fileFlag) {
    			case EDITED: {
    				return Images.loadImage(ICON_CONFIG_EDIT);
    			} case LOCKED: {
    				return Images.loadImage(ICON_CONFIG_LOCKED);
    			} case CHANGED: {
    				return Images.loadImage(ICON_CONFIG_CHANGED);
    			} case ERROR: {
    				return Images.loadImage(ICON_ERROR);
    			} case LOCKEDERR: {
    				return Images.loadImage(ICON_CONFIG);
    			} case CLEAN: {
    				return Images.loadImage(ICON_CONFIG);
    			}
    				
    		}
    		
    	}
    	
		return Images.loadImage(ICON_CONFIG);
    }
	
	private String getStatus(ConfigFilePropertiesExport cfp) 
	{
    	
    	// EDITED, LOCKED, CHANGED and ERROR give one to four spaces in that order; all other
    	// statuses and uncached files give an empty string, so the first column's text differs by
    	// status only in length.
    	if (ConfigStatusCache.contains(cfp.getIsonFolderInfo())) {
    		ConfigStatusCache.ConfigStatus fileFlag = ConfigStatusCache.get(cfp.getIsonFolderInfo());
    		switch (fileFlag) {
    			case EDITED: {
    				return " ";
    			} case LOCKED: {
    				return "  ";
    			} case CHANGED: {
    				return "   ";
    			} case ERROR: {
    				return "    ";
    			} case LOCKEDERR: {
    				return "";
    			} case CLEAN: {
    				return "";
    			}
    				
    		}
    		
    	}
    	
		return "";
    }

	private void fillTable() {
		
		int totalCount = 0;
		int blockedCount = 0;
		boolean dateFilter = btnUseRange.getSelection();
		// Both range bounds are inclusive and precise to the minute; the DateTime month is
		// zero-based, as GregorianCalendar expects.
		if (dateFilter) {
			GregorianCalendar dateUpdateFrom = new GregorianCalendar(dateFrom.getYear(), dateFrom.getMonth(), dateFrom.getDay(), timeFrom.getHours(), timeFrom.getMinutes());
			GregorianCalendar dateUpdateTill = new GregorianCalendar(dateTo.getYear(), dateTo.getMonth(), dateTo.getDay(), timeTo.getHours(), timeTo.getMinutes());
			for (ConfigFilePropertiesExport configFilePropertiesExport : configFilePropertiesExportList) {
				String updatedOn = configFilePropertiesExport.getCfp().getUpdatedOn();
				try {
					Date dateUpdatedOn = simpleDateFormat.parse(updatedOn);
					if ((dateUpdatedOn != null) && (dateUpdatedOn.compareTo(dateUpdateFrom.getTime()) >= 0)&&(dateUpdatedOn.compareTo(dateUpdateTill.getTime()) <= 0)) {
						// The blocked count is passed through createTableItem, which returns it
						// incremented when the entry is locked.
						blockedCount = this.createTableItem(blockedCount, configFilePropertiesExport);
						totalCount++;
					}
				} catch (ParseException e1) {
					// An entry whose updatedOn cannot be parsed is logged and left out of the
					// table and of both counts.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e1);
				}
				
			}
		}
		else {
			for (ConfigFilePropertiesExport configFilePropertiesExport : configFilePropertiesExportList) {
				
				blockedCount = this.createTableItem(blockedCount, configFilePropertiesExport);
				totalCount++;
				
			}
		}
		// The counts include only the rows actually added, so with the range active they can be
		// lower than the list's size.
		parentDialog.setCounterlabelText(totalCount, blockedCount);
	}



	private int createTableItem(int previousBlockedCount, ConfigFilePropertiesExport configFilePropertiesExport) {
		String updatedOn = configFilePropertiesExport.getCfp().getUpdatedOn();
		String status = getStatus(configFilePropertiesExport);
		String name = configFilePropertiesExport.getCfp().getPath();
		String type = configFilePropertiesExport.getCfp().getType();
		String revision = configFilePropertiesExport.getCfp().getRevision();
		String updatedBy = configFilePropertiesExport.getCfp().getUpdatedBy();
		// Appends at the current item count, so rows keep the list order.
		TableItem tableItem = new TableItem(table, SWT.NONE, table.getItemCount());
		// The text order has to match COLUMN_NAMES, since the selection listener reads cells 1, 4
		// and 5 by index.
		tableItem.setText(new String[] { status, name, type, revision, updatedOn, updatedBy });
		if (configFilePropertiesExport.isBlocked()) {
			Display display = tableItem.getDisplay();
			Color red = display.getSystemColor(SWT.COLOR_RED);
			tableItem.setForeground(red);
			previousBlockedCount = previousBlockedCount + 1;
		}
		
		tableItem.setImage(getImageForLabelProvider(configFilePropertiesExport));
		// The entry is attached to the row so that the selection listener and deleteSelected can
		// read it back.
		tableItem.setData(configFilePropertiesExport);
		return previousBlockedCount;
	}

	private boolean deleteItem(int index) {

		try {
			// Any exception, for example one from an index outside the table, is turned into
			// false.
			table.remove(index);
			return true;
		} catch (Exception e) {
			return false;
		}

	}
	
	private void setRangeEnabled() {
		boolean isEnabled = btnUseRange.getSelection();
		dateFrom.setEnabled(isEnabled);
		timeFrom.setEnabled(isEnabled);
		dateTo.setEnabled(isEnabled);
		timeTo.setEnabled(isEnabled);
	}

	public List<ConfigFilePropertiesExport> deleteSelected() {
		List<ConfigFilePropertiesExport> result = 
				new ArrayList<ConfigFilePropertiesExport>();
		if (table.getSelectionIndices().length > 0) {
			// Each pass reads the selection again; working from the last position backwards keeps
			// the position valid after every removal shrinks the selection by one.
			for (int index = table.getSelectionIndices().length - 1; index >= 0; index--) 
			{
				result.add((ConfigFilePropertiesExport) table.getSelection()[index].getData());
				deleteItem(table.getSelectionIndices()[index]);

			}

		}

		// Only table rows are removed: the counts are not recomputed, and a later refreshTable()
		// without arguments rebuilds these entries from the stored list.
		group.clear();
		if (table.getItemCount() == 0) {

		}
		
		return result;
	}

	public Table getTable() {
		return table;
	}

	public TableItem [] getTableItems() {
		return table.getItems();
	}
	
	public void refreshTable(List<ConfigFilePropertiesExport> list) {
		this.table.removeAll();
		// Replaces the source list, then rebuilds the rows and counts from it with the current
		// range applied.
		this.configFilePropertiesExportList = list;
		this.fillTable();
	}
	
	private void refreshTable() {
		this.table.removeAll();
		this.fillTable();
	}

	public GroupComposite getGroup() {
		return group;
	}

	public void setGroup(GroupComposite group) {
		this.group = group;
	}

}

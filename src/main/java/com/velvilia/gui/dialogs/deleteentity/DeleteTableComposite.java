/*
 * Builds a panel with two sortable tables that list the config files affected by deleting an
 * entity. The first table shows entries of kind ENTITYMODEL, ENTITY_CHILD or ENTITY_PARENT, and
 * the second shows COMETCONFIG entries. Both constructors store the shared list and call
 * createControll. That method builds each viewer, adds the columns, fills the rows through
 * fillTable, and attaches proportional resizing and sort listeners. fillTable colours locked files
 * red and reports the list size and blocked count to the parent dialog.
 */
package com.velvilia.gui.dialogs.deleteentity;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.cache.ConfigStatusCache.ConfigStatus;
import com.velvilia.gui.dialogs.DeleteEntityDialog;
import com.velvilia.gui.dialogs.deleteentity.model.ConfigFilePropertiesDelete;
import com.velvilia.gui.dialogs.deleteentity.model.ConfigFilePropertiesDelete.MANDATORY;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class DeleteTableComposite extends Composite {

    public static final String iconConfigChanged = "icons/editor_icons/changed.gif";
    public static final String iconConfigLocked = "icons/editor_icons/locked.gif";
    public static final String iconConfigEdit = "icons/editor_icons/edited.gif";
    public static final String iconConfig = "icons/editor_icons/ok.gif";
    public static final String iconError = "icons/error.gif";
    private Table tableEntityDependiecy;
    private SortColumnTableViewer tableViewerEntityDependiecy;
    private Table tableCometConfig;
    private SortColumnTableViewer tableViewerCometConfig;
    /**
     * Shared by both fillTable passes, and replaced by refreshTableEntityDependiency1.
     */
    private List<ConfigFilePropertiesDelete<?>> tableProvider;
    /**
     * Left null by the two-argument constructor; that constructor's empty list keeps fillTable's
     * loop from running, so it is never dereferenced there.
     */
    private DeleteEntityDialog parentDialog;

    private static final String[] COLUMN_NAMES = new String[] { " ", "Config Filename", "Type", "Rev.", "Updated On",
	    "Updated By", "Status" };

    /**
     * Holds one share per entry of COLUMN_NAMES, in the same order: 0.03+0.5+0.1+0.05+0.12+0.1+0.1
     * sums to 1.0, with most of the width going to the filename.
     */
    private static final Number[] TABLE_PROPORTIONS = new Number[] { 0.03f, 0.5f, 0.1f, 0.05f, 0.12f, 0.1f, 0.1f };

    public DeleteTableComposite(Composite parent, int style, String groupname,
	    List<ConfigFilePropertiesDelete<?>> tableProvider, DeleteEntityDialog parentDialog) {

	super(parent, style);
	this.tableProvider = tableProvider;
	this.parentDialog = parentDialog;
	createControll();
    }

    public DeleteTableComposite(Composite parent, int style) {

	super(parent, style);
	this.tableProvider = Collections.emptyList();
	createControll();
    }

    private void createControll() {
	// The panel spans 5x5 cells of the parent grid and holds four equal columns, of which each
	// table takes three.
	setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));
	setLayout(new GridLayout(4, true));

	tableViewerEntityDependiecy = new SortColumnTableViewer(this, SWT.FULL_SELECTION | SWT.MULTI);
	tableViewerEntityDependiecy.setColumnProperties(COLUMN_NAMES);

	tableEntityDependiecy = tableViewerEntityDependiecy.getTable();
	tableEntityDependiecy.setLinesVisible(true);
	tableEntityDependiecy.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

	tableEntityDependiecy.setLinesVisible(true);
	tableEntityDependiecy.setHeaderVisible(true);

	// Columns are added before filling, so each row's seven-value text array has a column for
	// every value.
	addColumns(tableViewerEntityDependiecy);
	// Passing true keeps only the three entity kinds in this table.
	fillTable(tableEntityDependiecy, true);
	new TableColumnResizer(tableEntityDependiecy, TABLE_PROPORTIONS);
	tableViewerEntityDependiecy.addSortColumnListeners();

	setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));
	setLayout(new GridLayout(4, true));

	tableViewerCometConfig = new SortColumnTableViewer(this, SWT.FULL_SELECTION | SWT.MULTI);
	tableViewerCometConfig.setColumnProperties(COLUMN_NAMES);
	tableCometConfig = tableViewerCometConfig.getTable();
	tableCometConfig.setLinesVisible(true);
	tableCometConfig.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));

	tableCometConfig.setLinesVisible(true);
	tableCometConfig.setHeaderVisible(true);

	addColumns(tableViewerCometConfig);
	// Passing false keeps only COMETCONFIG entries, and this second fillTable call sets the dialog
	// counter last.
	fillTable(tableCometConfig, false);
	new TableColumnResizer(tableCometConfig, TABLE_PROPORTIONS);
	tableViewerCometConfig.addSortColumnListeners();

    }

    /**
     * A single label provider serves all seven columns, giving every column the file path as text
     * and the status icon as image.
     */
    private void addColumns(SortColumnTableViewer tableViewer) {

	ColumnLabelProvider columnLabelProvider = new ColumnLabelProvider() {

	    @Override
	    public String getText(Object element) {
		ConfigFilePropertiesDelete<?> cfp = (ConfigFilePropertiesDelete<?>) element;
		return cfp.getCfp().getPath();
	    }

	    @Override
	    public Image getImage(Object element) {
		ConfigFilePropertiesDelete<?> cfp = (ConfigFilePropertiesDelete<?>) element;
		return getImageForLabelProvider(cfp);
	    }

	};

	for (String columnName : COLUMN_NAMES) {
	    TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
	    tableViewerColumn.setLabelProvider(columnLabelProvider);
	    TableColumn tblclmnActive = tableViewerColumn.getColumn();
	    tblclmnActive.setText(columnName);
	}
    }

    /**
     * Maps the cached status of the entry's project and path to an icon; an entry missing from the
     * cache falls through to the plain icon.
     */
    private Image getImageForLabelProvider(ConfigFilePropertiesDelete<?> cfp) {

	IsonFolderInfo isonFolderInfo = cfp.getIsonFolderInfo();

	if (ConfigStatusCache.contains(isonFolderInfo)) {
	    ConfigStatus fileFlag = ConfigStatusCache.get(isonFolderInfo);

	    switch (fileFlag) {
	    case EDITED:
		return Images.loadImage(iconConfigEdit);
	    case LOCKED:
		return Images.loadImage(iconConfigLocked);
	    case CHANGED:
		return Images.loadImage(iconConfigChanged);
	    case ERROR:
		return Images.loadImage(iconError);
	    }
	    // Reached when the cached status is none of the four listed cases.
	    return Images.loadImage(iconConfig);
	} else {
	    return Images.loadImage(iconConfig);
	}

    }

    /**
     * Produces the first column's text: each of the four cached statuses gives a string of one to
     * four spaces, and anything else gives an empty string.
     */
    private String getStatus(ConfigFilePropertiesDelete<?> cfp) {

	IsonFolderInfo isonFolderInfo = cfp.getIsonFolderInfo();

	if (ConfigStatusCache.contains(isonFolderInfo)) {
	    ConfigStatus fileFlag = ConfigStatusCache.get(isonFolderInfo);

	    switch (fileFlag) {
	    case EDITED:
		return " ";
	    case LOCKED:
		return "  ";
	    case CHANGED:
		return "   ";
	    case ERROR:
		return "    ";
	    }
	    return "";
	} else {
	    return "";
	}

    }

    private void fillTable(final Table table, boolean forEntityDep) {

	String status;
	String name;
	String type;
	String revision;
	String updatedBy;
	String updatedOn;
	String statusMessage;

	// Counts only the locked rows added to this table, not locked entries that belong to the other
	// table.
	int blocked = 0;

	for (ConfigFilePropertiesDelete<?> iInfo : tableProvider) {

	    status = getStatus(iInfo);
	    name = iInfo.getCfp().getPath();
	    type = iInfo.getCfp().getType();
	    revision = iInfo.getCfp().getRevision();
	    updatedOn = iInfo.getCfp().getUpdatedOn();
	    updatedBy = iInfo.getCfp().getUpdatedBy();
	    // In the first table with an entity model set, every row reads "Delete by Ison". Otherwise
	    // ENTITY_PARENT and COMETCONFIG entries read "Update by Ison" and ENTITY_CHILD or
	    // ENTITYMODEL entries read "Update on server".
	    if (forEntityDep && parentDialog.getEntityModel() != null) {
		statusMessage = "Delete by Ison";
	    } else if (iInfo.getMandatory() == MANDATORY.ENTITY_PARENT
		    || iInfo.getMandatory() == MANDATORY.COMETCONFIG) {
		statusMessage = "Update by Ison";
	    } else {

		statusMessage = "Update on server";
	    }
	    switch (iInfo.getMandatory()) {
	    case COMETCONFIG:
		if (!forEntityDep) {
		    // Using the current item count as the index appends the row at the end, keeping the
		    // list order.
		    TableItem tableItemConfig = new TableItem(table, SWT.NONE, table.getItemCount());
		    tableItemConfig.setText(new String[] { status, name, type, revision, updatedOn, updatedBy,
			    statusMessage });

		    // An entry counts as blocked when its file properties carry a lock.
		    if (iInfo.isBlocked()) {
			Display display = tableItemConfig.getDisplay();
			Color colorred = display.getSystemColor(SWT.COLOR_RED);
			tableItemConfig.setForeground(colorred);
			++blocked;
		    }

		    tableItemConfig.setImage(getImageForLabelProvider(iInfo));
		    // Storing the entry lets callers of getTableEntityDependiencyItems get the model
		    // object back from each row.
		    tableItemConfig.setData(iInfo);

		}
		break;
	    case ENTITYMODEL:
	    case ENTITY_CHILD:
	    case ENTITY_PARENT:
		if (forEntityDep) {
		    TableItem tableItemEntity = new TableItem(table, SWT.NONE, table.getItemCount());
		    tableItemEntity.setText(new String[] { status, name, type, revision, updatedOn, updatedBy,
			    statusMessage });

		    if (iInfo.isBlocked()) {
			Display display = tableItemEntity.getDisplay();
			Color colorred = display.getSystemColor(SWT.COLOR_RED);
			tableItemEntity.setForeground(colorred);
			++blocked;
		    }

		    tableItemEntity.setImage(getImageForLabelProvider(iInfo));
		    tableItemEntity.setData(iInfo);

		}
		break;
	    default:
		break;

	    }
	}

	if (parentDialog != null) {
	    // The total is the whole list, including rows shown in the other table. For example, with
	    // five entries, two of them locked COMETCONFIG files, the second pass reports 5 and 2.
	    parentDialog.setCounterLabelText(tableProvider.size(), blocked);
	}

    }

    public Table getTableEntityDependiency() {
	return tableEntityDependiecy;
    }

    public TableItem[] getTableEntityDependiencyItems() {
	return tableEntityDependiecy.getItems();
    }

    /**
     * Replaces the shared list and rebuilds only the first table; the second table keeps its old
     * rows, and the counter is reset from the new list and this table's blocked count.
     */
    public void refreshTableEntityDependiency1(final List<ConfigFilePropertiesDelete<?>> list) {
	tableEntityDependiecy.removeAll();
	tableProvider = list;
	fillTable(tableEntityDependiecy, true);
    }
}

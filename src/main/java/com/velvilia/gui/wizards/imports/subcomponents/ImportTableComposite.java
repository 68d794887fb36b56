/*
 * Lists importable configurations in a sortable table and mirrors the single selected row in a
 * detail panel to its right. createControll builds the viewer and columns, wires the selection
 * handler, creates the GroupComposite, and then fills one TableItem per provider, with the
 * provider attached as item data. Row icons and the status cell come from ConfigStatusCache, keyed
 * by the dialog's Eclipse project name plus the row's repository path. Selection changes update
 * both the detail panel and the dialog's import button.
 */
package com.velvilia.gui.wizards.imports.subcomponents;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.wizards.export.subcomponents.ExportTableComposite;
import com.velvilia.gui.wizards.imports.ImportDialog;
import com.velvilia.gui.wizards.imports.data.ImportDialogDataProvider;
import com.velvilia.gui.wizards.imports.subcomponents.table.ImportTableLabelProvider;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.List;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ImportTableComposite extends Composite {

	public static final String iconConfigChanged = "icons/editor_icons/changed.gif";
	public static final String iconConfigLocked = "icons/editor_icons/locked.gif";
	public static final String iconConfigEdit = "icons/editor_icons/edited.gif";
	public static final String iconConfig = "icons/editor_icons/ok.gif";
	public static final String iconError = "icons/error.gif";

	private Table table;
	private SortColumnTableViewer tableViewer;
	private GroupComposite group;
	private String groupName;
	private List<ImportDialogDataProvider> tableProvider;
	private ImportDialog parentDialog;

	public ImportTableComposite(Composite parent, int style, String groupname, List<ImportDialogDataProvider> tableProvider, ImportDialog parentDialog) {
		super(parent, style);
		this.groupName = groupname;
		this.tableProvider = tableProvider;
		this.parentDialog = parentDialog;
		createControll();
	}

	/**
	 * Leaves tableProvider and parentDialog null. fillTable then returns before it uses
	 * parentDialog.
	 */
	public ImportTableComposite(Composite parent, int style) {
		super(parent, style);
		createControll();
	}

	/**
	 * Creates the table and the detail group below it.
	 */
	private void createControll() {
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 5));
		// There are four equal columns. The table spans three, and the GroupComposite created
		// later takes the fourth, which gives the detail panel a quarter of the width.
		setLayout(new GridLayout(4, true));

		tableViewer = new SortColumnTableViewer(this, SWT.FULL_SELECTION | SWT.MULTI);
		tableViewer.setColumnProperties(ExportTableComposite.getColumnNames());
		table = tableViewer.getTable();
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		addColumns();
		tableViewer.setLabelProvider(new ImportTableLabelProvider());

		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Exactly one selected row fills the detail panel. Any other count clears the
				// panel, and two or more selected rows still enable import.
				if (table.getSelection().length == 1) {
					int selectionIndex = table.getSelectionIndex();
					if (selectionIndex == -1) {
						parentDialog.setEnabledBtnImport(false);						
						group.clear();
					} else {
						TableItem item = table.getItem(selectionIndex);
						ImportDialogDataProvider iInfo = (ImportDialogDataProvider) item.getData();
						if (iInfo != null) {
							// These cell indexes follow the order fillTable writes: 5 is updated
							// by, 4 is updated on, and 1 is the repository path. The other fields
							// come from the provider.
							group.setAll(item.getText(5), item.getText(4), iInfo.getRevisionDescription(),
								item.getText(1), iInfo.getRepositoryUser(), iInfo.getRepositoryDate(), iInfo.getRepositoryRevisionDescription(), iInfo.getConfigType(), iInfo.getRepositoryType(), iInfo.getRevision() != null ? iInfo.getRevision() : "", iInfo.getRevisionRepository());
						} else {
							group.setAll(item.getText(5), item.getText(4), "", item.getText(1), "", "", "", "", "", "", "");
						}
						parentDialog.setEnabledBtnImport(true);
					}
				} else {
					group.clear();
					if (table.getSelection().length > 0) {
						parentDialog.setEnabledBtnImport(true);
					}
				}
			}
		});

		// This must exist before any selection event, because the handler above uses group.
		// Creating it after the table puts it in the remaining grid column.
		group = new GroupComposite(this, SWT.FILL, groupName != null ? groupName : "");
		fillTable();

		// There are six fractions, one for each of the six cell texts fillTable writes per row.
		// They add up to 1.0 (0.03 + 0.6 + 0.1 + 0.05 + 0.12 + 0.1), and the second one, for the
		// repository path, is the largest.
		new TableColumnResizer(table, 0.03F, .6f, .1f, .05f, 0.12f, .1f);

		tableViewer.addSortColumnListeners();
	}
	
	private void addColumns() {		
		// one label provider shared by all columns
		ColumnLabelProvider columnLabelProvider = new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ImportDialogDataProvider cfp = (ImportDialogDataProvider) element;
				return cfp.getRepositoryPath();
			}
			
			@Override
			public Image getImage(Object element) {				
				ImportDialogDataProvider cfp = (ImportDialogDataProvider)element;								
				return ImportTableComposite.this.getImageForLabelProvider(cfp);
			}			
		};
		
		
		 
		for (String columnName : ExportTableComposite.getColumnNames()) {
			TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			tableViewerColumn.setLabelProvider(columnLabelProvider);
			
			TableColumn tblclmnActive = tableViewerColumn.getColumn();
			tblclmnActive.setText(columnName);
		}
	}
	
	private Image getImageForLabelProvider(ImportDialogDataProvider cfp) {
		IsonFolderInfo isonFolderInfo = makeIsonFolderInfo(cfp);		  
		if (ConfigStatusCache.contains(isonFolderInfo)) {	
			ConfigStatusCache.ConfigStatus fileFlag = ConfigStatusCache.get(isonFolderInfo);
			switch (fileFlag) {
			case EDITED: 
				return Images.loadImage(iconConfigEdit);
			case LOCKED:
				return Images.loadImage(iconConfigLocked);
			case CHANGED:
				return Images.loadImage(iconConfigChanged);
			case ERROR:
				return Images.loadImage(iconError);
			default:
				return Images.loadImage(iconConfig);
			}				
		} else {
			return Images.loadImage(iconConfig);
		}
	}
	
	/**
	 * EDITED, LOCKED, CHANGED and ERROR map to one to four spaces, and anything else maps to an
	 * empty string. The status cell shows no text, yet each status gives a different string.
	 */
	private String getStatus(ImportDialogDataProvider cfp) {
		IsonFolderInfo isonFolderInfo = makeIsonFolderInfo(cfp);		  
		if (ConfigStatusCache.contains(isonFolderInfo)) {	
			ConfigStatusCache.ConfigStatus fileFlag = ConfigStatusCache.get(isonFolderInfo);
			switch (fileFlag) {
			case EDITED: 
				return " ";
			case LOCKED:
				return "  ";
			case CHANGED:
				return "   ";
			case ERROR:
				return "    ";
			default:
				return "";
			}				
		} else {
			return "";
		}
	}
	
	/**
	 * Builds a new cache key for each lookup from the dialog's project name and the row path, so
	 * parentDialog must be set.
	 */
	private IsonFolderInfo makeIsonFolderInfo(ImportDialogDataProvider cfp) {
		IsonFolderInfo isonFolderInfo = new IsonFolderInfo();
		isonFolderInfo.setEclipseProjectName(parentDialog.getEclipseProjectName());
		isonFolderInfo.setRepositoryPath(cfp.getRepositoryPath());
		return isonFolderInfo;
	}
	
	private void fillTable() {
		if (tableProvider == null) {
			return;
		}
		int blocked = 0;
		for (ImportDialogDataProvider iInfo : tableProvider) {
			String status = getStatus(iInfo);
			String name = iInfo.getRepositoryPath();			
			String type = iInfo.getConfigType();
			String revision = iInfo.getRevision();
			String updatedBy = iInfo.getUser();
			String updatedOn = iInfo.getDate();
			
			// Inserting at getItemCount appends the row, so rows keep the order of tableProvider.
			TableItem tableItem = new TableItem(table, SWT.NONE, table.getItemCount());
			// This order sets the indexes the selection handler reads: 0 status, 1 path, 2 type, 3
			// revision, 4 updated on, 5 updated by.
			tableItem.setText(new String[] {status, name, type, revision, updatedOn, updatedBy});
			
			// Blocked rows are drawn in the system red and counted. For example, five providers
			// with two blocked report setCounterlabelText(5, 2).
			if (iInfo.isBlocked()) {
				Display display = tableItem.getDisplay();
				Color red = display.getSystemColor(SWT.COLOR_RED);
				tableItem.setForeground(red);
				blocked++;
			}
			
			tableItem.setImage(getImageForLabelProvider(iInfo));
			// The selection handler casts this data back to ImportDialogDataProvider to read the
			// repository-side details.
			tableItem.setData(iInfo);
		}
		
		parentDialog.setCounterlabelText(tableProvider.size(), blocked);		
	}

	public Table getTable() {
		return table;
	}

}

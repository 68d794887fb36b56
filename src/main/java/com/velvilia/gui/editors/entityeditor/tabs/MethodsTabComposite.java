/*
 * Abstract base for the get and set method tabs. The constructor resolves the entity's class
 * string to an ENTITY_CLASS constant and asks the subclass hook for that class's method names. It
 * then fills a sortable two-column table with each name and whether the shared method set contains
 * it. For entities that are not connectors it also adds a details panel with status, method and
 * parameter combos above a four-column details table. Everything is built in the constructor, so
 * onCreate has nothing to load.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.tableviewer.models.EnityMethodModel;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Base composite for the get and set method tabs of the entity editor.
 * 
 */
public abstract class MethodsTabComposite extends CreatableComposite {

	/**
	 * Package-private; read here only to check the entity type.
	 */
	Entity entity;
	private SortColumnTableViewer tableViewer;
	private Table table;
	private SortColumnTableViewer detailsTableViewer;
	private Table detailsTable;
	private Set<String> methodSet;

	/**
	 * Maps the class strings used by entities to constants. Nine constants have a name, and the
	 * ten list-only constants share the empty string.
	 */
	protected enum ENTITY_CLASS {
		BUCKETS("Bucket"), CORD_LIST("Cord"), TEXT_LIST("Text"), PRICE_LIST("Price"), MEDIA_ASSET_LIST("MediaAsset"), TABLE_DATA_LIST(
				"TableData"), KEY_VALUE_LIST("KeyValue"), CONNECTOR_ENTITY_LIST("connector"), CONTENT_META_DATA_LIST(
				"ContentMetaData"), WORKFLOW_LIST(""), WELL_LIST(""), COUNTRY_LIST(""), LANGUAGE_LIST(
				""), ASSORTMENT_LIST(""), TARGET_GROUP_LIST(""), MARKET_LIST(""), BRAND_LIST(""), ORGANIZATION_LIST(
				""), PARTICIPANT_LIST("");

		private final String className;

		private ENTITY_CLASS(String className) {
			this.className = className;
		}

		/**
		 * Exact, case-sensitive match, and the first one wins: "Cord" gives CORD_LIST, and ""
		 * always gives WORKFLOW_LIST. An unknown string or null returns null, which both
		 * subclasses turn into an empty list. Each lookup is echoed to standard error.
		 */
		public static ENTITY_CLASS findClassName(String className) {
			System.err.println("findClassName:" + className);
			for (ENTITY_CLASS i : ENTITY_CLASS.values()) {
				if (i.className.equals(className)) {
					return i;
				}
			}
			return null;
		}
	}

	public MethodsTabComposite(Composite parent, int style, String entityClass, Entity entity, Set<String> methodSet) {
		super(parent, style);

		this.entity = entity;
		this.methodSet = methodSet;
		// createControl calls the abstract getMethodNameList while the base constructor is still
		// running. An override must not rely on instance fields of its own subclass, which are not
		// yet set; both subclasses read only static enums.
		createControl(entityClass);
	}

	/**
	 * Creates the swt controls
	 * 
	 * @wbp.parser.entryPoint
	 */
	private void createControl(String entityClass) {
		// Two columns: the method table on the left, and the details panel on the right for
		// entities that are not connectors.
		GridLayout gl = new GridLayout(2, false);
		this.setLayout(gl);

		// compositeTable
		Composite compositeTable = new Composite(this, SWT.NONE);
		compositeTable.setLayout(new GridLayout(1, false));
		compositeTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		tableViewer = new SortColumnTableViewer(compositeTable, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
		table.setSize(475, 129);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		TableViewerColumn nameColumn = createTableViewerColumn(Messages.MethodsTabComposite_TblClmnPublishingHubInterface);
		nameColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The input below is a list of EnityMethodModel, so this cast holds for every row.
				EnityMethodModel model = (EnityMethodModel) element;
				return model.getName();
			}
		});

		TableViewerColumn statusColumn = createTableViewerColumn(Messages.MethodsTabComposite_TblClmnStatusOfMethodCall);
		statusColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EnityMethodModel model = (EnityMethodModel) element;
				return model.getStatus();
			}
		});

		tableViewer.setContentProvider(new ArrayContentProvider());
		List<EnityMethodModel> entityMethods = new ArrayList<EnityMethodModel>();

		// Example: class "Cord" in the get tab gives getCordsOfBuckets and getCords. If methodSet
		// holds only "getCords", the first row is marked not implemented and the second
		// implemented.
		for (String methodName : getMethodNameList(ENTITY_CLASS.findClassName(entityClass))) {
			String status;

			if (methodSet.contains(methodName)) {
				status = Messages.MethodsTabComposite_TblClmnStatusImplemented;

			} else {
				status = Messages.MethodsTabComposite_TblClmnStatusNotImplemented;

			}

			EnityMethodModel method = new EnityMethodModel(methodName, status);
			entityMethods.add(method);
		}
		tableViewer.setInput(entityMethods);
		// Splits the table width, about a third for the method name and two thirds for the status.
		TableColumnResizer resizer = new TableColumnResizer(table, Float.valueOf(0.34f), Float.valueOf(0.66f));
		// Sorting listeners are added after the rows are in place. The initial order is the array
		// order from getMethodNameList.
		tableViewer.addSortColumnListeners();

		// Lower-casing first makes "Connector" and "CONNECTOR" also skip the details panel.
		if (!entity.getEntityType().toLowerCase().equals("connector")) {
			Composite compositeDetails = new Composite(this, SWT.NONE);
			compositeDetails.setLayout(new GridLayout(1, false));
			compositeDetails.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));

			Label lblDetailsOfMethod = new Label(compositeDetails, SWT.NONE);
			lblDetailsOfMethod.setText(Messages.MethodsTabComposite_TblClmnDetailsOfMethodCall);

			Composite compositeDetailsHeader = new Composite(compositeDetails, SWT.NONE);
			compositeDetailsHeader.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false, 1, 1));
			compositeDetailsHeader.setSize(475, 51);
			// Six equal columns. Row one holds the status label (1), the status combo (2) and
			// three empty labels (3). Row two holds the method label (1), the method combo (2) and
			// the parameter combo (3).
			GridLayout gl_compositeDetailsHeader = new GridLayout(6, true);
			gl_compositeDetailsHeader.marginWidth = 0;
			gl_compositeDetailsHeader.marginHeight = 0;
			compositeDetailsHeader.setLayout(gl_compositeDetailsHeader);

			Label lblStatus = new Label(compositeDetailsHeader, SWT.NONE);
			GridData gd_lblStatus = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
			gd_lblStatus.widthHint = 75;
			lblStatus.setLayoutData(gd_lblStatus);
			lblStatus.setText(Messages.Status);

			Combo statusCombo = new Combo(compositeDetailsHeader, SWT.NONE);
			statusCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

			// Pads out the first row, so the method label starts the second.
			new Label(compositeDetailsHeader, SWT.NONE);
			new Label(compositeDetailsHeader, SWT.NONE);
			new Label(compositeDetailsHeader, SWT.NONE);

			Label lblMethod = new Label(compositeDetailsHeader, SWT.NONE);
			lblMethod.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			lblMethod.setText(Messages.MethodsTabComposite_TblClmnMethod);

			Combo methodCombo = new Combo(compositeDetailsHeader, SWT.NONE);
			methodCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));

			Combo methodParamCombo = new Combo(compositeDetailsHeader, SWT.NONE);
			methodParamCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));

			detailsTableViewer = new SortColumnTableViewer(compositeDetails, SWT.BORDER | SWT.FULL_SELECTION);
			detailsTable = detailsTableViewer.getTable();
			detailsTable.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 1, 1));
			detailsTable.setSize(721, 212);
			detailsTable.setLinesVisible(true);
			detailsTable.setHeaderVisible(true);

			// Shares the details table width among its four columns as 15%, 15%, 10% and 60%. The
			// fractions add up to 1.0.
			TableColumnResizer detailsResizer = new TableColumnResizer(detailsTable, Float.valueOf(0.15f), Float.valueOf(0.15f),
					Float.valueOf(0.1f), Float.valueOf(0.6f));

			TableViewerColumn detailsParameterColumn = new TableViewerColumn(detailsTableViewer, SWT.NONE);
			TableColumn parameterColumn = detailsParameterColumn.getColumn();
			parameterColumn.setWidth(100);
			parameterColumn.setText(Messages.Parameter);

			TableViewerColumn detailsDatatypeColumn = new TableViewerColumn(detailsTableViewer, SWT.NONE);
			TableColumn datatypeColumn = detailsDatatypeColumn.getColumn();
			datatypeColumn.setWidth(100);
			datatypeColumn.setText(Messages.MethodsTabComposite_TblClmnGetDatatype);

			TableViewerColumn detailsStatusColumn = new TableViewerColumn(detailsTableViewer, SWT.NONE);
			TableColumn detailsStatus = detailsStatusColumn.getColumn();
			detailsStatus.setWidth(100);
			detailsStatus.setText(Messages.Status);

			TableViewerColumn detailsSecondParameterColumn = new TableViewerColumn(detailsTableViewer, SWT.NONE);
			TableColumn secondParameterColumn = detailsSecondParameterColumn.getColumn();
			secondParameterColumn.setWidth(100);
			secondParameterColumn.setText(Messages.Parameter);

			detailsTableViewer.addSortColumnListeners();
		}
	}

	/**
	 * Adds a column to the main table only. The user can resize it and drag it to a new position.
	 */
	private TableViewerColumn createTableViewerColumn(String title) {
		TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setResizable(true);
		column.setMoveable(true);
		return viewerColumn;
	}

	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {
		// The rows are built in the constructor, so there is no later loading step.
		return null;
	}

	@Override
	protected void changeEditable() {
	}

	@Override
	protected boolean onSaveChanges() {
		return true;
	}

	/**
	 * Must return the method names for the given class and accept null. Each returned name becomes
	 * one table row.
	 */
	protected abstract String[] getMethodNameList(ENTITY_CLASS entityClass);

}

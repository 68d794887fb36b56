/*
 * Edits the four fixed positional parameters of the editor's parameterized script in a five-column
 * table whose rows match indexes 0 to 3 of the model's parameter list. Selecting a row syncs the
 * read-only type combo to that row's Type cell and uses a StackLayout to show the detail composite
 * for that type and row: one shared empty composite for Unused, otherwise one of sixteen per-row
 * composites. Picking a type rewrites the row's Type cell, writes the type to the model at once
 * and asks the editor to refresh page visibility. fillControls copies the model into the rows, and
 * onSaveChanges copies the row texts back when the model holds four parameters.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.IChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.parameter.TypeList;
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.parameter.TypeRescoure;
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.parameter.TypeScript;
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.parameter.TypeString;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript.Parameter;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript.ParameterType;
import com.velvilia.utils.swt.NaturalOrderComparator;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.wb.swt.SWTResourceManager;

@SuppressWarnings("restriction")
public class ParameterComposite extends ChangeableComposite implements ICompositePage {
	public static interface IParameterTableRow {
		String getPos();
		TYPES getParameterType();
		void setParameterType(TYPES typ);
	}

	/**
	 * Links the UI and the model: label is the text shown in the combo and in the Type column, and
	 * paramType is the model value. The label is also the combo data key and the string matched by
	 * getParameterType, so renaming a label means changing that switch too.
	 */
	private enum TYPES {
		UNUSED("Unused", ParameterType.UNUSED),
		LIST("List", ParameterType.LIST),
		RESOURCE("Resource", ParameterType.RESOURCE),
		SCRIPT("Script",  ParameterType.SCRIPT),
		STRING("String",  ParameterType.STRING);

		public final String label;
		public final ParameterType paramType;
		private TYPES( String label, ParameterType paramType ) {
			this.label = label;
			this.paramType = paramType;
		}
	}

	private TableViewer tableViewer;
	private Table table;
	/**
	 * Rows for positions 1 to 4 in table order, so row index i pairs with index i of the model's
	 * parameter list and with the detail composites whose suffix is i + 1.
	 */
	public TableItem tableItemParam1;
	public TableItem tableItemParam2;
	public TableItem tableItemParam3;
	public TableItem tableItemParam4;
	/**
	 * Each item's text is a TYPES label, and the TYPES value is stored as widget data under that
	 * same text, so lookups go by text and not by item index.
	 */
	private Combo comboType;
	/**
	 * Shows one child of compositeType at a time; a null topControl shows none of them.
	 */
	private StackLayout stackLayout;
	private Composite compositeType;
	/**
	 * Shown for Unused on every row; it has no fields of its own to save.
	 */
	private IChangeableComposite emptyComposite;
	/**
	 * Detail composites, one per type and row: the numeric suffix is the row, 1 to 4, and each is
	 * built with the zero-based index 0 to 3.
	 */
	private TypeList typeListComposite1;
	private TypeRescoure typeRescoureComposite1;
	private TypeScript typeScriptComposite1;
	private TypeString typeStringComposite1;
	private TypeList typeListComposite2;
	private TypeRescoure typeRescoureComposite2;
	private TypeScript typeScriptComposite2;
	private TypeString typeStringComposite2;
	private TypeList typeListComposite3;
	private TypeRescoure typeRescoureComposite3;
	private TypeScript typeScriptComposite3;
	private TypeString typeStringComposite3;
	private TypeList typeListComposite4;
	private TypeRescoure typeRescoureComposite4;
	private TypeScript typeScriptComposite4;
	private TypeString typeStringComposite4;
	public Table getTable() {
		return table;
	}
	/**
	 * Supplies the script model and file info and is told to refresh page visibility after a type
	 * change.
	 */
	public LayoutRulesConditionEditor layoutRulesConditionEditor;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param layoutRulesConditionEditor
	 */
	public ParameterComposite(Composite parent, LayoutRulesConditionEditor layoutRulesConditionEditor, int style) {
		super(parent, style);
		this.layoutRulesConditionEditor = layoutRulesConditionEditor;
		// Runs after the editor field is set, because every detail composite is built with that
		// editor.
		createControl();
	}

	private void createControl() {
		setLayout(new GridLayout(1, false));

		final Label lblTitle = new Label(this, SWT.NONE);
		lblTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblTitle.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblTitle.setText("Parameter");

		final Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		tableViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		// The table fills the width but does not grab height, so it asks for 100 pixels and the
		// detail group below takes the extra vertical space.
		final GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdTable.heightHint = 100;
		table.setLayoutData(gdTable);

		// Five fractions summing to 1.0 (0.05 + 0.15 + 0.2 + 0.35 + 0.25), matching the five
		// columns created below.
		new TableColumnResizer(table, Float.valueOf(0.05f), Float.valueOf(0.15f), Float.valueOf(0.2f), Float.valueOf(0.35f), Float.valueOf(0.25f));

		// The four rows are made once here and never added or removed, so the page always shows
		// exactly four parameter positions.
		tableItemParam1 = new TableItem(table, SWT.NONE);
		tableItemParam2 = new TableItem(table, SWT.NONE);
		tableItemParam3 = new TableItem(table, SWT.NONE);
		tableItemParam4 = new TableItem(table, SWT.NONE);

		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				onTableSelection();
			}
		});

		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnPos = tableViewerColumn.getColumn();
		tblclmnPos.setWidth(100);
		tblclmnPos.setText("Pos");

		TableViewerColumn tableViewerColumn_1 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnType = tableViewerColumn_1.getColumn();
		tblclmnType.setWidth(100);
		tblclmnType.setText("Type");

		TableViewerColumn tableViewerColumn_2 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnName = tableViewerColumn_2.getColumn();
		tblclmnName.setWidth(100);
		tblclmnName.setText("Name");

		TableViewerColumn tableViewerColumn_3 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnDescription = tableViewerColumn_3.getColumn();
		tblclmnDescription.setWidth(100);
		tblclmnDescription.setText("Description");

		TableViewerColumn tableViewerColumn_4 = new TableViewerColumn(tableViewer, SWT.NONE);
		TableColumn tblclmnDefaultValue = tableViewerColumn_4.getColumn();
		tblclmnDefaultValue.setWidth(100);
		tblclmnDefaultValue.setText("Default Value");

		final Group grpDetailOfParameter = new Group(this, SWT.NONE);
		grpDetailOfParameter.setLayout(new GridLayout(2, false));
		grpDetailOfParameter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		grpDetailOfParameter.setText("Detail of Parameter");

		final Label lblType = new Label(grpDetailOfParameter, SWT.NONE);
		lblType.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblType.setText("Type");

		comboType = new Combo(grpDetailOfParameter, SWT.READ_ONLY);
		comboType.setEnabled(false);
		// The labels are sorted by the comparator before they are added, so a combo index need not
		// equal the enum ordinal.
		SortedMap<String, TYPES> items = new TreeMap<String, TYPES>(NaturalOrderComparator.getInstance());
		for (TYPES typ : TYPES.values()) {
			items.put( typ.label, typ );
		}
		for (String key : items.keySet()) {
			comboType.add(key);
			comboType.setData(key, items.get(key));
		}
		comboType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Maps the chosen label back to its TYPES value through the data stored under that
				// text.
				TYPES type = (TYPES) comboType.getData(comboType.getText());
				IChangeableComposite composite = (IChangeableComposite) getComposite(type);

				//TO SHOW SELECTED COMPOSITE
				stackLayout.topControl = (Control) composite;
				// Re-laying out the stack is what applies the new topControl; without it the old
				// detail composite stays visible.
				compositeType.layout();

				// The combo is enabled only while a row is selected, so the index here is 0 to 3.
				// It is both the table row and the position in the parameter list; the model type is
				// set only when the list holds that position.
				switch (table.getSelectionIndex()) {
				case 0:
					tableItemParam1.setText(1, comboType.getText());
					setModelParameterType(0, type.paramType);
					break;
				case 1:
					tableItemParam2.setText(1, comboType.getText());
					setModelParameterType(1, type.paramType);
					break;
				case 2:
					tableItemParam3.setText(1, comboType.getText());
					setModelParameterType(2, type.paramType);
					break;
				case 3:
					tableItemParam4.setText(1, comboType.getText());
					setModelParameterType(3, type.paramType);
					break;
				default:
					break;
				}
				// Marks the page dirty before the editor recomputes which pages are visible, since
				// that depends on the type just written to the model.
				markChanged();
				layoutRulesConditionEditor.updatePagesVisibility();
			}
		});

		final Label separatorDetailOfParameter = new Label(grpDetailOfParameter, SWT.HORIZONTAL | SWT.SEPARATOR);
		separatorDetailOfParameter.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		//COMPOSITE TYPE
		compositeType = new Composite(grpDetailOfParameter, SWT.NONE);
		stackLayout = new StackLayout();
		compositeType.setLayout(stackLayout);
		compositeType.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		//EMPTY COMPOSITE
		emptyComposite = new ChangeableComposite(compositeType, SWT.NONE) {
			@Override protected void changeEditable() { }
			@Override protected boolean onSaveChanges() { return true; }
		};

		//TYPE COMPOSITES FOR EACH PARAMETER
		typeListComposite1 = new TypeList(compositeType, SWT.NONE, layoutRulesConditionEditor, 0, this);
		typeRescoureComposite1 = new TypeRescoure(compositeType, SWT.NONE, layoutRulesConditionEditor,0, this);
		typeScriptComposite1 = new TypeScript(compositeType, SWT.NONE, layoutRulesConditionEditor, 0, this);
		typeStringComposite1 = new TypeString(compositeType, SWT.NONE, layoutRulesConditionEditor, 0, this);

		typeListComposite2 = new TypeList(compositeType, SWT.NONE, layoutRulesConditionEditor, 1, this);
		typeRescoureComposite2 = new TypeRescoure(compositeType, SWT.NONE, layoutRulesConditionEditor, 1, this);
		typeScriptComposite2 = new TypeScript(compositeType, SWT.NONE, layoutRulesConditionEditor, 1, this);
		typeStringComposite2 = new TypeString(compositeType, SWT.NONE, layoutRulesConditionEditor, 1, this);

		typeListComposite3 = new TypeList(compositeType, SWT.NONE, layoutRulesConditionEditor, 2, this);
		typeRescoureComposite3 = new TypeRescoure(compositeType, SWT.NONE, layoutRulesConditionEditor, 2, this);
		typeScriptComposite3 = new TypeScript(compositeType, SWT.NONE, layoutRulesConditionEditor, 2, this);
		typeStringComposite3 = new TypeString(compositeType, SWT.NONE, layoutRulesConditionEditor, 2, this);

		typeListComposite4 = new TypeList(compositeType, SWT.NONE, layoutRulesConditionEditor, 3, this);
		typeRescoureComposite4 = new TypeRescoure(compositeType, SWT.NONE, layoutRulesConditionEditor, 3, this);
		typeScriptComposite4 = new TypeScript(compositeType, SWT.NONE, layoutRulesConditionEditor, 3, this);
		typeStringComposite4 = new TypeString(compositeType, SWT.NONE, layoutRulesConditionEditor, 3, this);

		// Change tracking follows editability only after every child widget exists; clearChanged
		// then drops any change recorded while the widgets were built.
		enableMarkChanged(isEditable());
		clearChanged();
	}

	/**
	 * Called on each table selection. With a row selected, it enables the combo when editable and
	 * selects the item whose label equals the row's Type cell. With no row, it disables the combo.
	 * Either way it then shows the detail composite for the combo's current type and the selected
	 * row.
	 */
	public void onTableSelection() {
		Table table = tableViewer.getTable();
		if (table.getSelectionIndex() != -1) {
			setComboTypeEnable();
			TableItem item = table.getItem(table.getSelectionIndex());
			if (item != null) {
				// Compares labels rather than positions because the combo is sorted. If no label
				// matches, the combo keeps its previous selection.
				for (int i = 0; i != comboType.getItemCount(); ++i) {
					if (((TYPES)comboType.getData(comboType.getItem(i))).label.equals(item.getText(1))) {
						comboType.select(i);
						break;
					}
				}
			}
		} else {
			comboType.setEnabled(false);
		}
		// When no combo item is selected, no data is stored under the combo's text, so type is
		// null and the stack is cleared.
		TYPES type = (TYPES) comboType.getData(comboType.getText());
		Composite composite = type == null ? null : getComposite(type);
		stackLayout.topControl = composite;
		compositeType.layout();
	}

	/**
	 * Returns emptyComposite for Unused whatever the row. For the other four types it picks the
	 * selected row's composite, so with no selection (index -1) the result is null. For example,
	 * Script on row index 2 gives typeScriptComposite3.
	 */
	private Composite getComposite(TYPES type) {
		Composite composite = null;
		switch (type) {
		case UNUSED:
			composite = (Composite) emptyComposite;
			break;
		case LIST:
			switch (table.getSelectionIndex()) {
			case 0:
				composite = typeListComposite1;
				break;
			case 1:
				composite = typeListComposite2;
				break;
			case 2:
				composite = typeListComposite3;
				break;
			case 3:
				composite = typeListComposite4;
				break;
			default:
				break;
			}
			break;
		case RESOURCE:
			switch (table.getSelectionIndex()) {
			case 0:
				composite = typeRescoureComposite1;
				break;
			case 1:
				composite = typeRescoureComposite2;
				break;
			case 2:
				composite = typeRescoureComposite3;
				break;
			case 3:
				composite = typeRescoureComposite4;
				break;
			default:
				break;
			}
			break;
		case SCRIPT:
			switch (table.getSelectionIndex()) {
			case 0:
				composite = typeScriptComposite1;
				break;
			case 1:
				composite = typeScriptComposite2;
				break;
			case 2:
				composite = typeScriptComposite3;
				break;
			case 3:
				composite = typeScriptComposite4;
				break;
			default:
				break;
			}
			break;
		case STRING:
			switch (table.getSelectionIndex()) {
			case 0:
				composite = typeStringComposite1;
				break;
			case 1:
				composite = typeStringComposite2;
				break;
			case 2:
				composite = typeStringComposite3;
				break;
			case 3:
				composite = typeStringComposite4;
				break;
			default:
				break;
			}
			break;
		default:
			composite = null;
			break;
		}
		return composite;
	}

	@Override
	public void fillControls() {
		if (getCometParameterizedScript().getParameters() != null && (getCometParameterizedScript().getParameters() == null || !getCometParameterizedScript().getParameters().isEmpty())) {
			List<Parameter> parameters = getCometParameterizedScript().getParameters();
			// Rows are filled only when the list has exactly four entries; any other size leaves
			// the rows as they are.
			if (parameters != null && parameters.size() == 4) {
				fillTableItem(tableItemParam1, parameters.get(0), "1");
				fillTableItem(tableItemParam2, parameters.get(1), "2");
				fillTableItem(tableItemParam3, parameters.get(2), "3");
				fillTableItem(tableItemParam4, parameters.get(3), "4");
			}
		} else {
			// Blank rows are built with empty strings rather than nulls because SWT's
			// TableItem.setText rejects a null string.
			Parameter param1 = new Parameter();
			param1.setName("");
			param1.setType(CometParameterizedScript.ParameterType.UNUSED);
			param1.setDescription("");
			param1.setDefaultValue("");
			fillTableItem(tableItemParam1, param1, "1");

			Parameter param2 = new Parameter();
			param2.setName("");
			param2.setType(CometParameterizedScript.ParameterType.UNUSED);
			param2.setDescription("");
			param2.setDefaultValue("");
			fillTableItem(tableItemParam2, param2, "2");

			Parameter param3 = new Parameter();
			param3.setName("");
			param3.setType(CometParameterizedScript.ParameterType.UNUSED);
			param3.setDescription("");
			param3.setDefaultValue("");
			fillTableItem(tableItemParam3, param3, "3");

			Parameter param4 = new Parameter();
			param4.setName("");
			param4.setType(CometParameterizedScript.ParameterType.UNUSED);
			param4.setDescription("");
			param4.setDefaultValue("");
			fillTableItem(tableItemParam4, param1, "4");
		}
		// Re-checks the combo against editability and the current row selection, since the rows
		// were just refilled.
		setComboTypeEnable();
		enableMarkChanged(true);
	}

	/**
	 * Maps a Type cell label to the model type, for example "Script" to SCRIPT. Any text that is
	 * not one of the five labels falls back to UNUSED, so nothing is rejected on save.
	 */
	public CometParameterizedScript.ParameterType getParameterType(String string ) {
		CometParameterizedScript.ParameterType parameterType = CometParameterizedScript.ParameterType.UNUSED;
		switch (string) {
		case "Unused":
			parameterType = CometParameterizedScript.ParameterType.UNUSED;
			break;
		case "List":
			parameterType = CometParameterizedScript.ParameterType.LIST;
			break;
		case "Resource":
			parameterType = CometParameterizedScript.ParameterType.RESOURCE;
			break;
		case "Script":
			parameterType = CometParameterizedScript.ParameterType.SCRIPT;
			break;
		case "String":
			parameterType = CometParameterizedScript.ParameterType.STRING;
			break;
		default:
			parameterType = CometParameterizedScript.ParameterType.UNUSED;
			break;
		}
		return parameterType;
	}

	/**
	 * Reverse of getParameterType, used to put a model type into the Type column. A null paramType
	 * throws NullPointerException from the enum switch.
	 */
	public TYPES getTypeForParamType( ParameterType paramType ) {
		TYPES types = TYPES.UNUSED;
		switch (paramType) {
			case UNUSED : types = TYPES.UNUSED; break;
			case LIST: 		types = TYPES.LIST; break;
			case RESOURCE: 	types = TYPES.RESOURCE; break;
			case SCRIPT: 	types = TYPES.SCRIPT; break;
			case STRING: 	types = TYPES.STRING; break;
			default: 		types = TYPES.UNUSED; break;
		}
		return types;
	}

	@Override
	public void onPagesUpdate() {
	}

	/**
	 * Writes position and the four parameter fields into cells 0 to 4; a null parameter leaves the
	 * row unchanged. Name, description and default value must be non-null, because SWT rejects
	 * null cell text.
	 */
	private void fillTableItem(TableItem tableItem,Parameter parameter, String pos){
		if (parameter != null) {
			tableItem.setText(0, pos);
			tableItem.setText(1, getTypeForParamType(parameter.getType()).label);
			tableItem.setText(2, parameter.getName());
			tableItem.setText(3, parameter.getDescription());
			tableItem.setText(4, parameter.getDefaultValue());
		}
	}

	/**
	 * Fetched from the editor on every call rather than cached, so this page always works on the
	 * editor's current script.
	 */
	public CometParameterizedScript getCometParameterizedScript() {
		return layoutRulesConditionEditor.getCometParameterizedScript();
	}

	public IsonFileInfo getIsonFileInfo() {
		return layoutRulesConditionEditor.getIsonFileInfo();
	}

	@Override
	protected boolean onSaveChanges() {
		if (getCometParameterizedScript().getParameters() != null && getCometParameterizedScript().getParameters().size() == 4) {
			setParameterData(0, tableItemParam1);
			setParameterData(1, tableItemParam2);
			setParameterData(2, tableItemParam3);
			setParameterData(3, tableItemParam4);
		}
		return true;
	}

	/**
	 * Converts the Type cell text back through getParameterType. pos must be a valid index into
	 * the parameter list; the caller checks the size first.
	 */
	private void setParameterData(int pos, TableItem tableItem) {
		if (tableItem!=null) {
			getCometParameterizedScript().getParameters().get(pos).setType(getParameterType(tableItem.getText(1)));
			getCometParameterizedScript().getParameters().get(pos).setName(tableItem.getText(2));
			getCometParameterizedScript().getParameters().get(pos).setDescription(tableItem.getText(3));
			getCometParameterizedScript().getParameters().get(pos).setDefaultValue(tableItem.getText(4));
		}
	}

	/**
	 * Writes the type to the model as soon as the combo changes, before any save. Positions beyond
	 * the list are skipped; for example, with two parameters, pos 3 changes only the table cell.
	 */
	private void setModelParameterType(int pos, ParameterType paramType) {
		List<Parameter> parameters = getCometParameterizedScript().getParameters();
		if (parameters != null && parameters.size() > pos) {
			parameters.get(pos).setType(paramType);
		}
	}

	/**
	 * Keeps the rule that the combo is usable only on an editable page with a row selected.
	 */
	private void setComboTypeEnable() {
		comboType.setEnabled(isEditable() && table.getSelectionIndex() != -1);
	}

	@Override
	protected void changeEditable() {
		setComboTypeEnable();
	}
}

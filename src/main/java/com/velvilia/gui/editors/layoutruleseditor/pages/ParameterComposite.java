/*
 * Edits the four positional parameters of a layout rule: a table with four fixed rows shows each
 * parameter's position, type, name, description and default value, and a detail group below shows
 * the editor for the selected row's type. Selecting a row syncs the read-only type combo to that
 * row's type label through typeMap. Choosing a type in the combo swaps the StackLayout's top
 * control to the matching per-row type composite, writes the type into the row and into the rule's
 * parameter list, marks the page changed and asks the editor to refresh page visibility.
 * fillControls loads the rule's parameters into the rows, or blank Unused rows when there are
 * none, and onSaveChanges copies the row texts back when the rule holds exactly four parameters.
 * Sixteen type composites (four types times four rows) are built up front, each bound to a row
 * index from 0 to 3.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.IChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.editors.layoutruleseditor.pages.parameter.TypeList;
import com.velvilia.gui.editors.layoutruleseditor.pages.parameter.TypeRescoure;
import com.velvilia.gui.editors.layoutruleseditor.pages.parameter.TypeScript;
import com.velvilia.gui.editors.layoutruleseditor.pages.parameter.TypeString;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript.Parameter;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript.ParameterType;
import com.velvilia.pubserver.comet.entity.table.CometTableLayoutRule;
import com.velvilia.utils.swt.NaturalOrderComparator;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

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

/**
 * The Class ParameterComposite.
 */
public class ParameterComposite extends ChangeableComposite implements
		ICompositePage {
	
	/**
	 * The Interface IParameterTableRow.
	 */
	public static interface IParameterTableRow {
		
		/**
		 * Gets the pos.
		 *
		 * @return the pos
		 */
		String getPos();

		/**
		 * Gets the parameter type.
		 *
		 * @return the parameter type
		 */
		TYPES getParameterType();

		/**
		 * Sets the parameter type.
		 *
		 * @param types the new parameter type
		 */
		void setParameterType(TYPES types);
	}

	/**
	 * The Enum TYPES.
	 */
	private enum TYPES {
		
		/** The unused. */
		UNUSED(Messages.Unused, ParameterType.UNUSED),
 /** The list. */
 LIST(Messages.ListLabel, ParameterType.LIST),
 /** The resource. */
 RESOURCE(Messages.Resource, ParameterType.RESOURCE),
 /** The script. */
 SCRIPT(Messages.Script, ParameterType.SCRIPT),
 /** The string. */
 STRING(Messages.StringLabel, ParameterType.STRING);

		/** The label. */
		public final String label;
		
		/** The param type. */
		public final ParameterType paramType;

		/**
		 * Instantiates a new types.
		 *
		 * @param label the label
		 * @param paramType the param type
		 */
		private TYPES(String label, ParameterType paramType) {
			// Each constant pairs the label shown in the combo and table with its model
			// ParameterType; the label is also the combo data key and the typeMap key, so labels
			// must be distinct for lookups to return the right constant.
			this.label = label;
			this.paramType = paramType;

		}
	}

	/** The table viewer. */
	private TableViewer tableViewer;
	
	/** The table. */
	private Table table;
	
	/**
	 * Gets the table.
	 *
	 * @return the table
	 */
	public Table getTable() {
		return table;
	}

	/** The table item param1. */
	public TableItem tableItemParam1;
	
	/** The table item param2. */
	public TableItem tableItemParam2;
	
	/** The table item param3. */
	public TableItem tableItemParam3;
	
	/** The table item param4. */
	public TableItem tableItemParam4;
	
	/** The combo type. */
	private Combo comboType;
	
	/** The stack layout. */
	private StackLayout stackLayout;
	
	/** The composite type. */
	private Composite compositeType;

	/** The empty composite. */
	private IChangeableComposite emptyComposite;

	/** The type list composite1. */
	private TypeList typeListComposite1;
	
	/** The type rescoure composite1. */
	private TypeRescoure typeRescoureComposite1;
	
	/** The type script composite1. */
	private TypeScript typeScriptComposite1;
	
	/** The type string composite1. */
	private TypeString typeStringComposite1;
	
	/** The type list composite2. */
	private TypeList typeListComposite2;
	
	/** The type rescoure composite2. */
	private TypeRescoure typeRescoureComposite2;
	
	/** The type script composite2. */
	private TypeScript typeScriptComposite2;
	
	/** The type string composite2. */
	private TypeString typeStringComposite2;
	
	/** The type list composite3. */
	private TypeList typeListComposite3;
	
	/** The type rescoure composite3. */
	private TypeRescoure typeRescoureComposite3;
	
	/** The type script composite3. */
	private TypeScript typeScriptComposite3;
	
	/** The type string composite3. */
	private TypeString typeStringComposite3;
	
	/** The type list composite4. */
	private TypeList typeListComposite4;
	
	/** The type rescoure composite4. */
	private TypeRescoure typeRescoureComposite4;
	
	/** The type script composite4. */
	private TypeScript typeScriptComposite4;
	
	/** The type string composite4. */
	private TypeString typeStringComposite4;

	/** The type map. */
	private final HashMap<String, Integer> typeMap = new HashMap<String, Integer>();

	
	/** The layout rules editor. */
	public LayoutRulesEditor layoutRulesEditor;

	/**
	 * Instantiates a new parameter composite.
	 *
	 * @param parent the parent
	 * @param layoutRulesEditor the layout rules editor
	 * @param style the style
	 */
	public ParameterComposite(Composite parent,
			LayoutRulesEditor layoutRulesEditor, int style) {
		// layoutRulesEditor is assigned before createControl because the type composites and the
		// combo listener built there use it.
		super(parent, style);
		this.layoutRulesEditor = layoutRulesEditor;
		createControl();
	}

	/**
	 * Creates the control.
	 */
	private void createControl() {

		setLayout(new GridLayout(1, false));

		Label lblTitle = new Label(this, SWT.NONE);
		lblTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false,
				1, 1));
		lblTitle.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblTitle.setText("Parameter");

		Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));

		tableViewer = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
		table = tableViewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		// The table grabs only horizontal space with a fixed height hint, leaving the remaining
		// vertical space to the detail group below.
		gdTable.heightHint = 100;
		table.setLayoutData(gdTable);

		// Five width fractions, one per column added below in the same order (Pos, Type, Name,
		// Description, Default value), summing to 1.0 (0.05+0.15+0.2+0.35+0.25).
		new TableColumnResizer(table, Float.valueOf(0.05F),
				Float.valueOf(0.15F), Float.valueOf(0.2F), Float.valueOf(0.35F),
				Float.valueOf(0.25F));
		// The four rows are created once and never removed; a row's index 0 to 3 is the parameter
		// index used by the switch statements, getComposite and setModelParameterType.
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

		TableViewerColumn tableViewerColumn = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tblclmnPos = tableViewerColumn.getColumn();
		tblclmnPos.setWidth(100);
		tblclmnPos.setText(Messages.Pos);

		TableViewerColumn tableViewerColumn1 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tblclmnType = tableViewerColumn1.getColumn();
		tblclmnType.setWidth(100);
		tblclmnType.setText(Messages.Type);

		TableViewerColumn tableViewerColumn2 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tblclmnName = tableViewerColumn2.getColumn();
		tblclmnName.setWidth(100);
		tblclmnName.setText(Messages.Name);

		TableViewerColumn tableViewerColumn3 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tblclmnDescription = tableViewerColumn3.getColumn();
		tblclmnDescription.setWidth(100);
		tblclmnDescription.setText(Messages.Description);

		TableViewerColumn tableViewerColumn4 = new TableViewerColumn(
				tableViewer, SWT.NONE);
		TableColumn tblclmnDefaultValue = tableViewerColumn4.getColumn();
		tblclmnDefaultValue.setWidth(100);
		tblclmnDefaultValue.setText(Messages.DefaultValue);

		Group grpDetailOfParameter = new Group(this, SWT.NONE);
		grpDetailOfParameter.setLayout(new GridLayout(2, false));
		grpDetailOfParameter.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, true, 1, 1));
		grpDetailOfParameter.setText(Messages.DetailOfParameter);

		Label lblType = new Label(grpDetailOfParameter, SWT.NONE);
		lblType.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false,
				1, 1));
		lblType.setText("Type");

		// The combo stays disabled until a row is selected and the page is editable;
		// setComboTypeEnable applies that rule later.
		comboType = new Combo(grpDetailOfParameter, SWT.READ_ONLY);
		comboType.setEnabled(false);

		//All types
		List<TYPES> typeList = new LinkedList<>();
		// The values are copied into a LinkedList because the list from Arrays.asList is
		// fixed-size and would reject the remove and add calls below.
		typeList.addAll(Arrays.asList(TYPES.values()));
		
		//Remove Unused
		typeList.remove(TYPES.UNUSED);

		//Create a sorted list without Unused
		Collections.sort(typeList, NaturalOrderComparator.getInstance());
		
		//Add Unused at the beginning of the list
		typeList.add(0, TYPES.UNUSED);

		// i counts combo items, so typeMap maps each label to its combo index: Unused is index 0
		// and the other four follow at 1 to 4 in natural sort order, which lets
		// comboType.select(typeMap.get(label)) pick the matching item.
		int i = 0;
		
		for (TYPES type : typeList) {
			typeMap.put(type.label, i++);

			comboType.add(type.label);
			// Storing the enum constant under its label as key lets the listeners recover the
			// TYPES value from the combo's displayed text.
			comboType.setData(type.label, type);
		}

		comboType.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				TYPES type = (TYPES) comboType.getData(comboType.getText());

				// getComposite reads the current table selection, so the editor shown is the
				// instance bound to the selected row's index.
				IChangeableComposite composite = (IChangeableComposite) getComposite(type);

				stackLayout.topControl = (Control) composite;
				compositeType.layout();
				// Selection index 0 to 3 picks the row whose column 1 (Type) and model parameter
				// are updated; with no selection (-1) the default branch touches neither, but the
				// page is still marked changed below.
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
				// The model type has already been set at this point, so the editor sees the new
				// type when it recomputes page visibility.
				markChanged();
				layoutRulesEditor.updatePagesVisibility();
			}
		});

		Label separatorDetailOfParameter = new Label(grpDetailOfParameter,
				SWT.SEPARATOR | SWT.HORIZONTAL);
		separatorDetailOfParameter.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, true, false, 2, 1));

		// Every type composite is a child of this composite, and the StackLayout shows only the
		// one set as topControl.
		compositeType = new Composite(grpDetailOfParameter, SWT.NONE);

		stackLayout = new StackLayout();
		compositeType.setLayout(stackLayout);
		compositeType.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true,
				2, 1));

		// Shown for Unused parameters; it holds nothing to save, so onSaveChanges returns true and
		// changeEditable does nothing.
		emptyComposite = new ChangeableComposite(compositeType, SWT.NONE) {

			@Override
			protected boolean onSaveChanges() {
				return true;
			}

			@Override
			protected void changeEditable() {
			}
		};

		// The index argument ties each composite to one row, so composites 1 to 4 serve rows 0 to
		// 3; each also receives this page.
		typeListComposite1 = new TypeList(compositeType, SWT.NONE,
				layoutRulesEditor, 0, this);
		typeRescoureComposite1 = new TypeRescoure(compositeType, SWT.NONE,
				layoutRulesEditor, 0, this);
		typeScriptComposite1 = new TypeScript(compositeType, SWT.NONE,
				layoutRulesEditor, 0, this);
		typeStringComposite1 = new TypeString(compositeType, SWT.NONE,
				layoutRulesEditor, 0, this);

		typeListComposite2 = new TypeList(compositeType, SWT.NONE,
				layoutRulesEditor, 1, this);
		typeRescoureComposite2 = new TypeRescoure(compositeType, SWT.NONE,
				layoutRulesEditor, 1, this);
		typeScriptComposite2 = new TypeScript(compositeType, SWT.NONE,
				layoutRulesEditor, 1, this);
		typeStringComposite2 = new TypeString(compositeType, SWT.NONE,
				layoutRulesEditor, 1, this);

		typeListComposite3 = new TypeList(compositeType, SWT.NONE,
				layoutRulesEditor, 2, this);
		typeRescoureComposite3 = new TypeRescoure(compositeType, SWT.NONE,
				layoutRulesEditor, 2, this);
		typeScriptComposite3 = new TypeScript(compositeType, SWT.NONE,
				layoutRulesEditor, 2, this);
		typeStringComposite3 = new TypeString(compositeType, SWT.NONE,
				layoutRulesEditor, 2, this);

		typeListComposite4 = new TypeList(compositeType, SWT.NONE,
				layoutRulesEditor, 3, this);
		typeRescoureComposite4 = new TypeRescoure(compositeType, SWT.NONE,
				layoutRulesEditor, 3, this);
		typeScriptComposite4 = new TypeScript(compositeType, SWT.NONE,
				layoutRulesEditor, 3, this);
		typeStringComposite4 = new TypeString(compositeType, SWT.NONE,
				layoutRulesEditor, 3, this);

		// Mark-changed follows editability and the changed flag is cleared, so building the
		// widgets does not leave the page dirty; fillControls later enables mark-changed
		// unconditionally.
		enableMarkChanged(isEditable());
		clearChanged();
	}

	/**
	 * On table selection.
	 */
	public void onTableSelection() {
		// This local shadows the field but refers to the same widget, since the field was also
		// taken from tableViewer.getTable().
		Table table = tableViewer.getTable();

		// With no selection (-1) the combo keeps its current text, and that text still drives
		// which composite is shown below.
		if (table.getSelectionIndex() != -1) {
			setComboTypeEnable();

			TableItem item = table.getItem(table.getSelectionIndex());
			// Column 1 holds the type label written by fillTableItem or the combo listener, and
			// typeMap turns it into the combo item index.
			if (item != null)
				comboType.select(typeMap.get(item.getText(1)));
		}
		// The stack is switched even when no row is selected; for List, Resource, Script or
		// String, getComposite then falls back to emptyComposite because no inner case matches -1.
		TYPES type = (TYPES) comboType.getData(comboType.getText());

		Composite composite = getComposite(type);
		stackLayout.topControl = composite;
		compositeType.layout();
	}

	/**
	 * Gets the composite.
	 *
	 * @param type the type
	 * @return the composite
	 */
	private Composite getComposite(TYPES type) {
		// The result starts as emptyComposite and is replaced only when an inner case matches the
		// selected row; for example, Script with row 2 selected returns typeScriptComposite3, and
		// Script with no selection returns emptyComposite.
		Composite composite = (Composite) emptyComposite;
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
			}
			break;
		default:
			composite = null;
		}
		return composite;
	}

	/**
	 * Fill controls.
	 */
	@Override
	public void fillControls() {
		// For a CometTableLayoutRule the rows are left unfilled, and mark-changed stays as
		// createControl set it.
		if (layoutRulesEditor.getCometLayoutRule() instanceof CometTableLayoutRule)
			return;

		// A null or empty list yields four placeholder Unused rows with empty texts and positions
		// 1 to 4. These placeholders are not added to the rule, so onSaveChanges, which needs
		// exactly four parameters, writes nothing back.
		if (layoutRulesEditor.getCometLayoutRule().getParameters() == null
				|| layoutRulesEditor.getCometLayoutRule().getParameters() != null
				&& layoutRulesEditor.getCometLayoutRule().getParameters()
						.isEmpty()) {
			Parameter param1 = new Parameter();
			param1.setName("");
			param1.setType(ParameterType.UNUSED);
			param1.setDescription("");
			param1.setDefaultValue("");

			fillTableItem(tableItemParam1, param1, "1");

			Parameter param2 = new Parameter();
			param2.setName("");
			param2.setType(ParameterType.UNUSED);
			param2.setDescription("");
			param2.setDefaultValue("");

			fillTableItem(tableItemParam2, param2, "2");

			Parameter param3 = new Parameter();
			param3.setName("");
			param3.setType(ParameterType.UNUSED);
			param3.setDescription("");
			param3.setDefaultValue("");

			fillTableItem(tableItemParam3, param3, "3");

			Parameter param4 = new Parameter();
			param4.setName("");
			param4.setType(ParameterType.UNUSED);
			param4.setDescription("");
			param4.setDefaultValue("");

			fillTableItem(tableItemParam4, param1, "4");
		} else {
			// A non-empty list whose size is not 4 leaves the rows as they were.
			List<Parameter> parameters = layoutRulesEditor
					.getCometLayoutRule().getParameters();

			if (parameters != null && parameters.size() == 4) {

				fillTableItem(tableItemParam1, parameters.get(0), "1");
				fillTableItem(tableItemParam2, parameters.get(1), "2");
				fillTableItem(tableItemParam3, parameters.get(2), "3");
				fillTableItem(tableItemParam4, parameters.get(3), "4");
			}
		}

		// The combo is enabled only when the page is editable and a row is selected; mark-changed
		// is switched on last, after the rows are filled.
		setComboTypeEnable();
		enableMarkChanged(true);
	}
	
	
	/**
	 * Gets the parameter type.
	 *
	 * @param label the label
	 * @return the parameter type
	 */
	public ParameterType getParameterType(String label) {
		// Maps a row's column-1 text back to a ParameterType by matching the five fixed strings;
		// for example, Script yields SCRIPT, and any other text yields UNUSED.
		ParameterType parameterType = ParameterType.UNUSED;
		switch (label) {
		case "Unused":
			parameterType = ParameterType.UNUSED;
			break;
		case "List":
			parameterType = ParameterType.LIST;
			break;
		case "Resource":
			parameterType = ParameterType.RESOURCE;
			break;
		case "Script":
			parameterType = ParameterType.SCRIPT;
			break;
		case "String":
			parameterType = ParameterType.STRING;
			break;
		default:
			parameterType = ParameterType.UNUSED;
			break;
		}

		return parameterType;
	}

	/**
	 * Gets the type for param type.
	 *
	 * @param paramType the param type
	 * @return the type for param type
	 */
	public TYPES getTypeForParamType(ParameterType paramType) {
		// The inverse of TYPES.paramType, used to turn a model parameter's type into the label
		// shown in the table; an unmatched value falls back to UNUSED.
		TYPES types = TYPES.UNUSED;
		switch (paramType) {
		case UNUSED:
			types = TYPES.UNUSED;
			break;
		case LIST:
			types = TYPES.LIST;
			break;
		case RESOURCE:
			types = TYPES.RESOURCE;
			break;
		case SCRIPT:
			types = TYPES.SCRIPT;
			break;
		case STRING:
			types = TYPES.STRING;
			break;
		default:
			types = TYPES.UNUSED;
			break;
		}

		return types;
	}

	/**
	 * Fill table item.
	 *
	 * @param tableItem the table item
	 * @param parameter the parameter
	 * @param pos the pos
	 */
	private void fillTableItem(TableItem tableItem, Parameter parameter,
			String pos) {
		// A null parameter leaves the row's texts unchanged. Columns 0 to 4 follow the order in
		// which the columns were created in createControl.
		if (parameter != null) {
			tableItem.setText(0, pos);
			tableItem.setText(1,
					getTypeForParamType(parameter.getType()).label);
			tableItem.setText(2, parameter.getName());
			tableItem.setText(3, parameter.getDescription());
			tableItem.setText(4, parameter.getDefaultValue());
		}
	}

	/**
	 * Sets the combo type enable.
	 */
	private void setComboTypeEnable() {
		// Both conditions are required, so a selected row on a read-only page still leaves the
		// combo disabled.
		comboType.setEnabled(isEditable() && table.getSelectionIndex() != -1);
	}
	
	
	@Override
	public void onPagesUpdate() {
	}

	@Override
	protected boolean onSaveChanges() {

		// The write-back happens only when exactly four parameters exist; otherwise nothing is
		// written and the save still reports success.
		if (layoutRulesEditor.getCometLayoutRule().getParameters() != null
				&& layoutRulesEditor.getCometLayoutRule().getParameters()
						.size() == 4) {
			setParameterData(0, tableItemParam1);
			setParameterData(1, tableItemParam2);
			setParameterData(2, tableItemParam3);
			setParameterData(3, tableItemParam4);
		}
		return true;

	}

	/**
	 * Sets the parameter data.
	 *
	 * @param pos the pos
	 * @param tableItem the table item
	 */
	private void setParameterData(int pos, TableItem tableItem) {
		// Row columns map to the parameter at pos as 1 type (converted from its label), 2 name, 3
		// description and 4 default value.
		if (tableItem != null) {

			layoutRulesEditor.getCometLayoutRule().getParameters().get(pos)
					.setType(getParameterType(tableItem.getText(1)));
			layoutRulesEditor.getCometLayoutRule().getParameters().get(pos)
					.setName((tableItem.getText(2)));
			layoutRulesEditor.getCometLayoutRule().getParameters().get(pos)
					.setDescription(tableItem.getText(3));
			layoutRulesEditor.getCometLayoutRule().getParameters().get(pos)
					.setDefaultValue(tableItem.getText(4));
		}

	}

	/**
	 * Sets the type of the rule's parameter at the given index, if it exists.
	 *
	 * @param index the parameter index
	 * @param paramType the param type
	 */
	private void setModelParameterType(int index, ParameterType paramType) {
		// The index must be below the list size; for example, index 3 with only two parameters, or
		// a null list, leaves the model untouched.
		List<Parameter> parameters = layoutRulesEditor.getCometLayoutRule()
				.getParameters();
		if (parameters != null && parameters.size() > index)
			parameters.get(index).setType(paramType);
	}

	@Override
	protected void changeEditable() {
		// Re-evaluates the combo's enablement whenever editability changes, using the same rule
		// that fillControls applies.
		setComboTypeEnable();
	}
}

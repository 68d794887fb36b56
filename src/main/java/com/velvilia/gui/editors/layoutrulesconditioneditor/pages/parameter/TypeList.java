/*
 * Edits one list-type parameter of the script held by a LayoutRulesConditionEditor, chosen by its
 * index in the parameter list. Name, default value and description are typed directly and copied
 * into the matching row of the ParameterComposite table as the user types. The list of values is
 * shown as a comma-separated field that is changed through ListOfValuesDialog. The dialog only
 * rewrites that field and marks the page changed, and onSaveChanges later parses the field back
 * into the parameter's values.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages.parameter;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.ParameterComposite;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TypeList extends ChangeableComposite implements ICompositePage {
	private Text textName;
	private Text textListOfValue;
	private Text textDefaultValue;
	private Text textDescription;
	private Button btnDialogLOV;

	private int paramIndex;
	private ParameterComposite parameterComposite;
	private LayoutRulesConditionEditor layoutRulesConditionEditor;

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public TypeList(Composite parent, int style,
			LayoutRulesConditionEditor layoutRulesConditionEditor, int index,
			ParameterComposite parameterComposite) {
		super(parent, style);
		this.parameterComposite = parameterComposite;
		this.layoutRulesConditionEditor = layoutRulesConditionEditor;
		this.paramIndex = index;
		createControl();
	}

	private void createControl() {
		// Three columns: label, field, and a third cell that holds the "..." button in the list
		// row and an empty label in the other rows, so every row lines up.
		setLayout(new GridLayout(3, false));

		Label lblLabel = new Label(this, SWT.NONE);
		lblLabel.setText(Messages.Name);

		textName = new Text(this, SWT.BORDER);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));
		textName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				markChanged();
				// Indexes 0 to 3 map to table rows 1 to 4, with the name going to column 2; any
				// other index updates no row.
				switch (TypeList.this.paramIndex) {
				case 0:
					TypeList.this.parameterComposite.tableItemParam1.setText(2,
							textName.getText());
					break;
				case 1:
					TypeList.this.parameterComposite.tableItemParam2.setText(2,
							textName.getText());
					break;
				case 2:
					TypeList.this.parameterComposite.tableItemParam3.setText(2,
							textName.getText());
					break;
				case 3:
					TypeList.this.parameterComposite.tableItemParam4.setText(2,
							textName.getText());
					break;

				default:
					break;
				}
			}
		});

		new Label(this, SWT.NONE);

		Label lblListOfValue = new Label(this, SWT.NONE);
		lblListOfValue.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblListOfValue.setText("List of Value");

		textListOfValue = new Text(this, SWT.BORDER);
		textListOfValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		// Not typed into at creation; its content changes through the dialog, which calls
		// setListOfValueInText.
		textListOfValue.setEditable(false);
		textListOfValue.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				markChanged();
			}
		});

		btnDialogLOV = new Button(this, SWT.NONE);
		btnDialogLOV.setText("...");
		btnDialogLOV.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				// Passes this composite so the dialog can read the field and write the edited
				// values back into it.
				ListOfValuesDialog listOfValuesDialog = new ListOfValuesDialog(
						getShell(), TypeList.this);

				listOfValuesDialog.open();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent event) {

			}
		});

		Label lblDefaultValue = new Label(this, SWT.NONE);
		lblDefaultValue.setText("Default Value");

		textDefaultValue = new Text(this, SWT.BORDER);
		textDefaultValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		textDefaultValue.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				markChanged();
				// Column 4 of the same table row receives the default value.
				switch (TypeList.this.paramIndex) {
				case 0:
					TypeList.this.parameterComposite.tableItemParam1.setText(4,
							textDefaultValue.getText());
					break;
				case 1:
					TypeList.this.parameterComposite.tableItemParam2.setText(4,
							textDefaultValue.getText());
					break;
				case 2:
					TypeList.this.parameterComposite.tableItemParam3.setText(4,
							textDefaultValue.getText());
					break;
				case 3:
					TypeList.this.parameterComposite.tableItemParam4.setText(4,
							textDefaultValue.getText());
					break;
				default:
					break;
				}

			}
		});

		new Label(this, SWT.NONE);

		Label lblDescription = new Label(this, SWT.NONE);
		lblDescription.setText(Messages.Description);

		textDescription = new Text(this, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		textDescription.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				markChanged();
				// Column 3 of the row receives the description.
				switch (TypeList.this.paramIndex) {
				case 0:
					TypeList.this.parameterComposite.tableItemParam1.setText(3,
							textDescription.getText());
					break;
				case 1:
					TypeList.this.parameterComposite.tableItemParam2.setText(3,
							textDescription.getText());
					break;
				case 2:
					TypeList.this.parameterComposite.tableItemParam3.setText(3,
							textDescription.getText());
					break;
				case 3:
					TypeList.this.parameterComposite.tableItemParam4.setText(3,
							textDescription.getText());
					break;
				default:
					break;
				}

			}
		});
		new Label(this, SWT.NONE);
		// Filling runs after every listener is attached, so the setText calls here also copy name,
		// default value and description into the table row and call markChanged; clearChanged
		// comes after that.
		fillControls();
		enableMarkChanged(isEditable());
		clearChanged();

	}

	/**
	 * Looks the parameter up on each call by paramIndex; an index outside the script's parameter
	 * list makes List.get throw IndexOutOfBoundsException.
	 */
	public Parameter getParameter() {
		return layoutRulesConditionEditor.getCometParameterizedScript()
				.getParameters().get(this.paramIndex);
	}

	@Override
	public void fillControls() {
		this.textName.setText(getParameter().getName());
		this.textDefaultValue.setText(getParameter().getDefaultValue());
		this.textDescription.setText(getParameter().getDescription());

		// Joins the values with ", " and then cuts the trailing separator: ["A","B"] becomes "A,
		// B, " and then "A, B". Null or no values leave the field empty.
		String lov = "";
		int i = 0;
		if (getParameter().getValues() != null) {
			for (String item : getParameter().getValues()) {
				lov += item + ", ";
				i++;
			}
		}

		if (i > 0)
			lov = lov.substring(0, lov.length() - 2);

		this.textListOfValue.setText(lov);
	}

	@Override
	public void onPagesUpdate() {
		// nothing to do here
	}

	@Override
	protected boolean onSaveChanges() {
		// Splits on a comma followed by one whitespace character, the inverse of the join in
		// fillControls. An empty field gives no values, and a field still matching the
		// parameter's current values leaves them untouched.
		String text = textListOfValue.getText();
		List<String> current = getParameter().getValues();
		if (text.equals(current == null ? "" : String.join(", ", current)))
			return true;
		// For example "A, B" becomes ["A","B"]; the new list replaces the parameter's values, and
		// the method reports success in every case.
		String[] list = text.isEmpty() ? new String[0] : text.split(",\\s");
		List<String> values = new ArrayList<>();
		if (list != null && list.length > 0) {
			for (String item : list) {
				values.add(item);
			}
		}
		this.getParameter().setValues(values);
		return true;
	}

	@Override
	protected void changeEditable() {
		enableMarkChanged(isEditable());
		textName.setEditable(isEditable());
		textDefaultValue.setEditable(isEditable());
		textDescription.setEditable(isEditable());
		textListOfValue.setEditable(isEditable());
	}

	protected class ValueModifyAdapter implements ModifyListener {
		public ValueModifyAdapter() {

		}

		@Override
		public void modifyText(ModifyEvent e) {
			markChanged();
		}
	}

	public LayoutRulesConditionEditor getLayoutRulesConditionEditor() {
		return layoutRulesConditionEditor;
	}

	public CometParameterizedScript getCometParameterizedScript() {
		return getLayoutRulesConditionEditor().getCometParameterizedScript();
	}

	/**
	 * Reads and writes the parameter's values directly, bypassing the text field and the change
	 * marking.
	 */
	public List<String> getListOfValues() {
		return getLayoutRulesConditionEditor().getCometParameterizedScript()
				.getParameters().get(paramIndex).getValues();
	}

	public void setListOfValues(List<String> lov) {
		getLayoutRulesConditionEditor().getCometParameterizedScript()
				.getParameters().get(paramIndex).setValues(lov);
	}

	/**
	 * Turns the comma-separated field into one value per line for the dialog: "A, B" splits into
	 * ["A","B"] and is rebuilt as "A\nB", with no newline after the last item. An empty field
	 * yields "".
	 */
	public String getListOfValueInText() {
		String lov = "";
		String[] list = this.textListOfValue.getText().split(",\\s");
		int i = 0;
		if (list != null && list.length > 0) {
			for (String item : list) {

				if (i == (list.length - 1))
					lov += item;
				else
					lov += item + "\n";
				i++;
			}
		}
		return lov;
	}

	/**
	 * Uses the same join as fillControls, but only updates the field and marks the page changed;
	 * the parameter's values stay as they are until onSaveChanges runs.
	 */
	public void setListOfValueInText(List<String> listOfValues) {
		String lov = "";
		int i = 0;
		if (listOfValues != null) {
			for (String item : listOfValues) {
				lov += item + ", ";
				i++;
			}
		}
		if (i > 0)
			lov = lov.substring(0, lov.length() - 2);
		this.textListOfValue.setText(lov);
		this.textListOfValue.redraw();
		markChanged();
	}
}

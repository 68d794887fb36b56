/*
 * Shows and edits the name and description of one script-type parameter of the layout rule open in
 * the editor, the entry at paramIndex in the rule's parameter list. The fields are filled from
 * that entry when the page is built. After that, every edit marks the page changed and copies the
 * text into the matching row of the ParameterComposite table. The link switches the editor to the
 * script page for the same index. onSaveChanges only returns true and copies nothing from the
 * fields into the parameter.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.parameter;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor.PAGES;
import com.velvilia.gui.editors.layoutruleseditor.pages.ParameterComposite;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class TypeScript extends ChangeableComposite implements ICompositePage {

	private LayoutRulesEditor layoutRulesEditor;

	private Text textName;
	private Text textDescription;
	/**
	 * Zero-based position of the parameter in the rule's list. Values 0 to 3 select a table row
	 * and a script page, and any other value leaves both untouched.
	 */
	private int paramIndex;
	private ParameterComposite parameterComposite;

	public TypeScript(Composite parent, int style, LayoutRulesEditor layoutRulesEditor, int paramIndex, ParameterComposite parameterComposite) {
		super(parent, style);
		this.parameterComposite = parameterComposite;
		this.layoutRulesEditor = layoutRulesEditor;
		this.paramIndex = paramIndex;

		// Must run after the fields above are assigned, because fillControls reads
		// layoutRulesEditor and paramIndex through getParameter.
		createControl();
	}

	private void createControl() {
		// Two columns, so widgets must be added in label/input pairs to stay aligned.
		setLayout(new GridLayout(2, false));

		Label lblLabel = new Label(this, SWT.NONE);
		lblLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLabel.setText(Messages.Name);

		textName = new Text(this, SWT.BORDER);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				markChanged();
				// Column 2 of the table row holds the name. For example, paramIndex 2 updates
				// tableItemParam3.
				switch (paramIndex) {
				case 0:
					parameterComposite.tableItemParam1.setText(2, textName.getText());
					break;
				case 1:
					parameterComposite.tableItemParam2.setText(2, textName.getText());
					break;
				case 2:
					parameterComposite.tableItemParam3.setText(2, textName.getText());
					break;
				case 3:
					parameterComposite.tableItemParam4.setText(2, textName.getText());
					break;
				default:
					break;
				}

			}
		});

		Label lblDefiningParameter = new Label(this, SWT.NONE);
		lblDefiningParameter.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDefiningParameter.setText(Messages.DefiningParameterCSript);

		Link linkCScript = new Link(this, SWT.NONE);
		linkCScript.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		linkCScript.setText(Messages.ParameterCScriptLink);
		linkCScript.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Each index opens its own script page. For example, paramIndex 1 opens
				// CSCRIPT_PARAM2.
				switch (paramIndex) {
				case 0:
					parameterComposite.layoutRulesEditor.changePage(PAGES.CSCRIPT_PARAM1);
					break;
				case 1:
					parameterComposite.layoutRulesEditor.changePage(PAGES.CSCRIPT_PARAM2);
					break;
				case 2:
					parameterComposite.layoutRulesEditor.changePage(PAGES.CSCRIPT_PARAM3);
					break;
				case 3:
					parameterComposite.layoutRulesEditor.changePage(PAGES.CSCRIPT_PARAM4);
					break;
				default:
					break;
				}
			}
		});

		Label lblDescription = new Label(this, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		lblDescription.setText(Messages.Description);

		// The description is multi-line and takes the remaining space in both directions.
		textDescription = new Text(this, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		textDescription.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				markChanged();
				// Column 3 of the same row holds the description.
				switch (paramIndex) {
				case 0:
					parameterComposite.tableItemParam1.setText(3, textDescription.getText());
					break;
				case 1:
					parameterComposite.tableItemParam2.setText(3, textDescription.getText());
					break;
				case 2:
					parameterComposite.tableItemParam3.setText(3, textDescription.getText());
					break;
				case 3:
					parameterComposite.tableItemParam4.setText(3, textDescription.getText());
					break;
				default:
					break;
				}

			}
		});

		// Setting the text here fires the modify listeners above. They mark the page changed and
		// copy the text into the table, so clearChanged must come last, or merely opening the page
		// would count as an edit.
		fillControls();
		enableMarkChanged(isEditable());
		clearChanged();
	}

	/**
	 * Looks the entry up again on every call rather than caching it. An index outside the rule's
	 * parameter list fails in List.get.
	 */
	public CometParameterizedScript.Parameter getParameter() {
		CometParameterizedScript.Parameter parameter = layoutRulesEditor.getCometLayoutRule()
				.getParameters().get(paramIndex);
		return parameter;
	}

	@Override
	public void fillControls() {
		textName.setText(getParameter().getName());
		textDescription.setText(getParameter().getDescription());
	}

	@Override
	public void onPagesUpdate() {
	}

	@Override
	protected boolean onSaveChanges() {
		return true;
	}

	@Override
	protected void changeEditable() {
		enableMarkChanged(isEditable());
		textName.setEditable(isEditable());
		textDescription.setEditable(isEditable());
	}

	/**
	 * Marks the page changed on any modification, without updating the table.
	 */
	protected class ValueModifyAdapter implements ModifyListener {
		public ValueModifyAdapter() {
		}

		@Override
		public void modifyText(ModifyEvent e) {
			markChanged();
		}
	}

}

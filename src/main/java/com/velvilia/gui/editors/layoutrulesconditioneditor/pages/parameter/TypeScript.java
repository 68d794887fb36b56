/*
 * Builds an SWT form for one script-type parameter of the editor's parameterized script, with a
 * name field, a link and a multi-line description field. The constructor stores the editor, the
 * parameter position and the owning ParameterComposite, then createControl lays out the widgets
 * and fills them from the parameter at that position. Each edit in either field marks the page
 * changed and copies the text into the matching row of ParameterComposite's table. The link asks
 * the editor to switch to the cScript page for the same position.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages.parameter;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor.PAGES;
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.ParameterComposite;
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
	private LayoutRulesConditionEditor layoutRulesConditionEditor;

	private Text textName;

	private Text textDescription;
	/**
	 * Zero-based position of the parameter. It selects the list entry read by getParameter, and
	 * also which of the four table rows and cScript pages the listeners use. The switches handle
	 * values 0 to 3; any other value makes them do nothing.
	 */
	private int paramIndex;
	private ParameterComposite parameterComposite;

	public TypeScript(Composite parent, int style,
			LayoutRulesConditionEditor layoutRulesConditionEditor,
			int paramIndex, ParameterComposite parameterComposite) {
		super(parent, style);
		this.parameterComposite = parameterComposite;
		this.layoutRulesConditionEditor = layoutRulesConditionEditor;
		this.paramIndex = paramIndex;
		// The fields must be assigned before createControl runs, because it calls fillControls,
		// which reads paramIndex and the editor.
		createControl();
	}

	private void createControl() {
		// Two columns put labels on the left and input widgets on the right, so each label and
		// widget pair forms one row.
		setLayout(new GridLayout(2, false));
		Label lblLabel = new Label(this, SWT.NONE);
		lblLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblLabel.setText(Messages.Name);

		textName = new Text(this, SWT.BORDER);
		textName
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		textName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				markChanged();
				// Column 2 of the row holds the name; for example, paramIndex 2 writes into
				// tableItemParam3.
				switch (paramIndex) {
				case 0:
					parameterComposite.tableItemParam1.setText(2,
							textName.getText());
					break;

				case 1:
					parameterComposite.tableItemParam2.setText(2,
							textName.getText());
					break;
				case 2:
					parameterComposite.tableItemParam3.setText(2,
							textName.getText());
					break;
				case 3:
					parameterComposite.tableItemParam4.setText(2,
							textName.getText());
					break;

				}
			}
		});
		Label lblDefiningParameter = new Label(this, SWT.NONE);
		lblDefiningParameter.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		lblDefiningParameter.setText("Defining the parameter cSript");
		Link linkCScript = new Link(this, SWT.NONE);
		linkCScript.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		linkCScript.setText("<a>Parameter cScript</a>");
		linkCScript.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The link goes through the ParameterComposite's editor reference rather than this
				// page's own field; index 1, for instance, opens PAGES.CSCRIPT_PARAM2.
				switch (paramIndex) {
				case 0:
					parameterComposite.layoutRulesConditionEditor
							.changePage(PAGES.CSCRIPT_PARAM1);
					break;
				case 1:
					parameterComposite.layoutRulesConditionEditor
							.changePage(PAGES.CSCRIPT_PARAM2);
					break;
				case 2:
					parameterComposite.layoutRulesConditionEditor
							.changePage(PAGES.CSCRIPT_PARAM3);
					break;
				case 3:
					parameterComposite.layoutRulesConditionEditor
							.changePage(PAGES.CSCRIPT_PARAM4);
					break;
				}
			}
		});
		Label lblDescription = new Label(this, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false,
				false, 1, 1));
		lblDescription.setText(Messages.Description);

		textDescription = new Text(this, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		textDescription.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				markChanged();
				// The row is chosen the same way as in the name listener, but column 3 receives
				// the description.
				switch (paramIndex) {
				case 0:
					parameterComposite.tableItemParam1.setText(3,
							textDescription.getText());
					break;

				case 1:
					parameterComposite.tableItemParam2.setText(3,
							textDescription.getText());
					break;
				case 2:
					parameterComposite.tableItemParam3.setText(3,
							textDescription.getText());
					break;
				case 3:
					parameterComposite.tableItemParam4.setText(3,
							textDescription.getText());
					break;

				}
			}
		});

		// fillControls sets the text of both fields, which fires the modify listeners above, so
		// markChanged runs and the table row is refreshed. clearChanged comes last so that state
		// is reset after the initial fill.
		fillControls();
		enableMarkChanged(isEditable());
		clearChanged();
	}

	/**
	 * @return the parameter
	 */
	public CometParameterizedScript.Parameter getParameter() {

		// Reads the parameter from the editor's script on every call instead of caching it, so it
		// reflects the list as it currently is.
		return layoutRulesConditionEditor.getCometParameterizedScript()
				.getParameters().get(paramIndex);
	}

	/**
	 * Fills all fields with data
	 */
	@Override
	public void fillControls() {
		// getParameter is looked up separately for the name and the description, and both setText
		// calls trigger the modify listeners.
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
		// Keeps change tracking and the editability of both text fields in step with isEditable();
		// the link stays active either way.
		enableMarkChanged(isEditable());
		textName.setEditable(isEditable());
		textDescription.setEditable(isEditable());

	}

	protected class ValueModifyAdapter implements ModifyListener {
		public ValueModifyAdapter() {
		}

		@Override
		public void modifyText(ModifyEvent e) {
			markChanged();
		}
	}

}

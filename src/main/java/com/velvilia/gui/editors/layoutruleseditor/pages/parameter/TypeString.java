/*
 * Shows and edits the name and description of one string-type parameter of the edited layout rule,
 * the entry at paramIndex in the rule's parameter list. Both fields are loaded from that entry
 * when the page is built. Each change marks the page changed and mirrors the text into column 2
 * (name) or column 3 (description) of the ParameterComposite table row for that index.
 * onSaveChanges only returns true and writes nothing back to the parameter.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.parameter;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.editors.layoutruleseditor.pages.ParameterComposite;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TypeString extends ChangeableComposite implements ICompositePage {

	private LayoutRulesEditor layoutRulesEditor;

	private Text textName;
	private Text textDescription;
	/**
	 * Zero-based index into the rule's parameter list. Only 0 to 3 map to a table row.
	 */
	private int paramIndex;
	private ParameterComposite parameterComposite;

	public TypeString(Composite parent, int style, LayoutRulesEditor layoutRulesEditor, int paramIndex, ParameterComposite parameterComposite) {
		super(parent, style);
		this.parameterComposite = parameterComposite;
		this.layoutRulesEditor = layoutRulesEditor;
		this.paramIndex = paramIndex;
		// Called last because fillControls needs layoutRulesEditor and paramIndex to be set.
		createControl();
	}

	private void createControl() {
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
				// Keeps the table row in step with the name. For example, paramIndex 0 writes into
				// tableItemParam1, column 2.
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

		Label lblDescription = new Label(this, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
		lblDescription.setText(Messages.Description);

		textDescription = new Text(this, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		textDescription.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				markChanged();
				// Same mapping as above, but into column 3. Indices outside 0 to 3 update no row.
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

		// The text assignments in fillControls fire the listeners above. clearChanged afterwards
		// resets the flag they set.
		fillControls();
		enableMarkChanged(isEditable());
		clearChanged();
	}

	/**
	 * Reads the entry fresh from the rule on each call, so it reflects the editor's current rule.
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
		// Change tracking and read-only state both follow isEditable.
		enableMarkChanged(isEditable());
		textName.setEditable(isEditable());
		textDescription.setEditable(isEditable());
	}

	/**
	 * Listener that only marks the page changed.
	 */
	protected class ValueModifyAdapter implements ModifyListener {
		@Override
		public void modifyText(ModifyEvent e) {
			markChanged();
		}
	}

}

/*
 * Shows a script's label, event type and description in a two-column form and writes the editable
 * values back through the shared getters and setters. fillControls copies values into the fields,
 * and onSaveChanges stores the label and description. Modify listeners on those two fields mark
 * the composite changed. The type field has no listener and stays read-only. changeEditable
 * switches change marking and both editable fields together.
 */
package com.velvilia.gui.editors.isonscripteditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.isonscripteditor.IsonScriptEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class OverviewComposite extends ChangeableComposite implements ICompositePage {

	private IsonScriptEditor.IGettersAndSetters gettersAndSetters;

	private final IsonFileInfo isonFileInfo;

	private Text textLabel;
	private Text textDescription;
	private Text textType;

	public OverviewComposite(Composite parent, int style, IsonFileInfo isonFileInfo, IsonScriptEditor.IGettersAndSetters gettersAndSetters) {
		super(parent, style);
		this.gettersAndSetters = gettersAndSetters;
		this.isonFileInfo = isonFileInfo;
		createControl();
	}

	/**
	 * This method creates controls for this composite.
	 */
	private void createControl() {
		// Two columns: a right-aligned caption, then a field that takes the remaining width.
		GridLayout gl_top = new GridLayout(2, false);
		this.setLayout(gl_top);
		{ // lblLabel
			Label lblLabel = new Label(this, SWT.NONE);
			lblLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblLabel.setText(Messages.Label);
			{ // textLabel
				textLabel = new Text(this, SWT.BORDER);
				// Starts read-only; changeEditable later sets it to the page's editable state.
				textLabel.setEditable(false);
				textLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				textLabel.addModifyListener(new ValueModifyAdapter());
			} // textLabel
		} // lblLabel
		{ // lblType
			Label lblType = new Label(this, SWT.NONE);
			lblType.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblType.setText(Messages.PanelEditor_overwiew_event);
			{ // textType
				textType = new Text(this, SWT.BORDER);
				textType.setEditable(false);
				textType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
				textType.setEditable(false);
			} // textType
		} // lblType

		{ // lblDescription
			Label lblDescription = new Label(this, SWT.NONE);
			lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
			lblDescription.setText(Messages.Description);
			{ // textDescription
				textDescription = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
				textDescription.setEditable(true);
				// Only the description row grabs extra vertical space, so it grows with the page.
				textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				textDescription.addModifyListener(new ValueModifyAdapter());
			} // textDescription
		} // lblDescription
		// Change marking follows the editable state, and clearChanged starts the composite out
		// unchanged.
		enableMarkChanged(isEditable());
		clearChanged();
	}

	@Override
	public void fillControls() {
		textLabel.setText(gettersAndSetters.getLabel());
		// Shows the simple class name of the getters and setters object, not a value read from it.
		textType.setText(gettersAndSetters.getClass().getSimpleName());
		textDescription.setText(gettersAndSetters.getDescription());

	}


	@Override
	public void onPagesUpdate() {
		// No data needed, page update has no effect.
	}

	@Override
	protected boolean onSaveChanges() {
		// A null label is stored as an empty string; the description is passed on as read.
		gettersAndSetters.setLabel(textLabel.getText() != null ? textLabel.getText() : "");
		gettersAndSetters.setDescription(textDescription.getText());
		return true;
	}

	@Override
	protected void changeEditable() {
		// The type field is left out here, so it stays read-only in every state.
		enableMarkChanged(isEditable());
		textLabel.setEditable(isEditable());
		textDescription.setEditable(isEditable());
	}

	protected class ValueModifyAdapter implements ModifyListener {

		public ValueModifyAdapter() {
		}

		@Override
		public void modifyText(ModifyEvent e) {
			// Each text change in a watched field, including one made by setText, reports a change
			// to the base class.
			markChanged();
		}

	}

}

/*
 * Shows and edits the general properties of the editor's layout rule: label, sequence and
 * description are editable, while type, ID and revision are read-only. createControl lays out the
 * widgets on an eight-column grid, fillControls copies the rule's values into them, and
 * onSaveChanges writes the label, the description and a positive sequence back to the rule. The
 * text fields report edits through ValueModifyAdapter, which calls markChanged. The spinner gets
 * that listener only after fillControls has set its value.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.overview;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GeneralInformation extends ChangeableComposite implements ICompositePage {

	/**
	 * Records exceptions thrown while the sequence is loaded into the spinner.
	 */
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** label field */
	private Text textLabel;

	/** sequence spinner */
	private Spinner spinnerSequence;

	/** type field */
	private Text textType;

	/** id field */
	private Text textID;

	/** revision field */
	private Text textRevision;

	private Text textDescription;

	private LayoutRulesEditor layoutRulesEditor;

	public GeneralInformation(Composite parent, int style, LayoutRulesEditor layoutRulesEditor) {
		super(parent, style);
		this.layoutRulesEditor = layoutRulesEditor;
		createControl();
	}

	/**
	 * Create the general part. <li>Label <li>Sequence <li>Type <li>ID <li>Revision <li>Description
	 */
	private void createControl() {
		// Eight equal-width columns, with spans chosen so that type, ID and revision sit under
		// their labels with spans of 5, 2 and 1.
		GridLayout gridLayout = new GridLayout(8, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);

		// title
		Label lblTitle = new Label(this, SWT.NONE);
		lblTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		lblTitle.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblTitle.setText(Messages.GeneralInformation);

		// separator
		Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 8, 1));

		// label
		Label lblLabel = new Label(this, SWT.NONE);
		lblLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 5, 1));
		lblLabel.setText(Messages.Label);

		// sequence
		Label lblSequence = new Label(this, SWT.NONE);
		lblSequence.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
		lblSequence.setText(Messages.Sequence);

		// label
		textLabel = new Text(this, SWT.BORDER);
		textLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		textLabel.addModifyListener(new ValueModifyAdapter());

		// sequence
		spinnerSequence = new Spinner(this, SWT.BORDER);
		spinnerSequence.setIncrement(10);
		spinnerSequence.setPageIncrement(1000);
		spinnerSequence.setMaximum(500000);
		spinnerSequence.setMinimum(0);
		// The text field uses 5 columns and the spinner 1, which leaves the last two cells of this
		// row empty. The Type label, which spans 5, therefore starts on the next row.
		spinnerSequence.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// type
		Label lblType = new Label(this, SWT.NONE);
		lblType.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 5, 1));
		lblType.setText(Messages.Type);

		// ID
		Label lblId = new Label(this, SWT.NONE);
		lblId.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		lblId.setText(Messages.ID);

		// revision
		Label lblRevision = new Label(this, SWT.NONE);
		lblRevision.setText(Messages.Revision);

		// type
		textType = new Text(this, SWT.BORDER);
		textType.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 5, 1));
		// Type, ID and revision are read-only, and changeEditable never touches them.
		textType.setEditable(false);

		// ID
		textID = new Text(this, SWT.BORDER);
		textID.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		textID.setEditable(false);

		textRevision = new Text(this, SWT.BORDER);
		textRevision.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textRevision.setEditable(false);

		// description
		Label lblDescription = new Label(this, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblDescription.setText(Messages.Description);

		textDescription = new Text(this, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		// Spans all eight columns and grabs vertical space, so it fills the rest of the panel's
		// height below its label.
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		textDescription.addModifyListener(new ValueModifyAdapter());

		// mark changed with *
		enableMarkChanged(isEditable());
		// not changed yet
		clearChanged();
	}

	/**
	 * Takes the values of the layout rule for the fields.
	 */
	@Override
	public void fillControls() {
		// A null sequence leaves the spinner at its current value, which is 0 on the first fill.
		if (layoutRulesEditor.getCometLayoutRule().getSequence() != null) {
			try {
				Integer intValue = layoutRulesEditor.getCometLayoutRule().getSequence();
				// The SWT Spinner moves a value outside 0 to 500000 into that range, and any
				// exception is logged without stopping the rest of the fill.
				spinnerSequence.setSelection(intValue.intValue());
			} catch (Exception e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		textLabel.setText(layoutRulesEditor.getCometLayoutRule().getLabel());
		// Shows the simple name of the rule's runtime class, not a stored field.
		textType.setText(layoutRulesEditor.getCometLayoutRule().getClass().getSimpleName());
		// Concatenating with an empty string turns the ID into text, whatever its type.
		textID.setText(layoutRulesEditor.getCometLayoutRule().getId() + "");
		textRevision.setText(layoutRulesEditor.getIsonFileInfo().getRevision());

		// A null description is shown as an empty field.
		textDescription.setText(layoutRulesEditor.getCometLayoutRule().getDescription()!=null?layoutRulesEditor.getCometLayoutRule().getDescription():"");

		// The listener is added after setSelection, so loading the stored sequence does not fire
		// markChanged.
		spinnerSequence.addModifyListener(new ValueModifyAdapter());
	}

	@Override
	public void onPagesUpdate() {
		
	}

	/**
	 * Takes the values of the fields for the layout rule.
	 */
	@Override
	protected boolean onSaveChanges() {
		// A value of zero is not written back, so a spinner at 0 keeps the rule's stored sequence.
		// For example, a stored 20 with the spinner at 0 stays 20, while a spinner at 30 stores
		// 30.
		if (spinnerSequence.getSelection() > 0) {
			layoutRulesEditor.getCometLayoutRule().setSequence(spinnerSequence.getSelection());
		}
		// The label and description are always written, even if they are unchanged.
		layoutRulesEditor.getCometLayoutRule().setLabel(textLabel.getText());
		layoutRulesEditor.getCometLayoutRule().setDescription(textDescription.getText());
		return true;
	}

	/** listener for modifying values. */
	protected class ValueModifyAdapter implements ModifyListener {
		public ValueModifyAdapter() {
		}

		@Override
		public void modifyText(ModifyEvent e) {
			markChanged();
		}
	}

	@Override
	protected void changeEditable() {
		boolean editable = isEditable();
		
		textLabel.setEditable(editable);
		// The spinner is disabled instead of made read-only, unlike the two text fields.
		spinnerSequence.setEnabled(isEditable());
		textDescription.setEditable(editable);
	}

	/**
	 * Returns the current widget text, which may differ from the rule until onSaveChanges runs.
	 */
	public String getLabel() {
		return textLabel.getText();
	}

	public String getDescription() {
		return textDescription.getText();
	}
}

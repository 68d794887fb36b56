/*
 * Shows a CometTableInsertMethod in an SWT form that can be edited. The form has a row of headers,
 * a row of label, sequence and panel fields, a separator and a multi-line description. The
 * constructor builds the widgets, loads them from the model with fillData and then switches on
 * change marking. The ChangeableComposite hooks onSaveChanges and changeEditable write the fields
 * back to the model and toggle which of them can be edited.
 */
package com.velvilia.gui.editors.tableinsertmethodeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TableInsertMethodsComposite extends ChangeableComposite {
	private Text labelText;
	private Text sequenceText;
	private Text panelText;
	private CometTableInsertMethod cometTableInsertMethod;
	private IsonFileInfo isonFileInfo;
	private Text textDescription;

	public TableInsertMethodsComposite(Composite parent, int style,
			CometTableInsertMethod cometTableInsertMethod,
			IsonFileInfo isonFileInfo) {
		super(parent, style);
		this.cometTableInsertMethod = cometTableInsertMethod;
		setIsonFileInfo(isonFileInfo);

		setLayout(new GridLayout(1, false));

		Composite compFields = new Composite(this, SWT.NONE);
		// There are eight equal columns. Header row: Label in column 1, two spacers, Sequence in
		// column 4, Panel in column 5 and three spacers. Field row: the label text spans columns
		// 1–3, sequence is column 4, panel spans columns 5–7 and a filler takes column 8.
		compFields.setLayout(new GridLayout(8, true));
		compFields.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false,
				1, 1));

		Label lblLabel = new Label(compFields, SWT.NONE);
		lblLabel.setText(Messages.Label);
		
		Label spacer1 = new Label(compFields, SWT.NONE);
		spacer1.setText("");
		Label spacer2 = new Label(compFields, SWT.NONE);
		spacer2.setText("");
		
		Label lblSequence = new Label(compFields, SWT.NONE);
		lblSequence.setText(Messages.Sequence);
		Label lblPanel = new Label(compFields, SWT.NONE);
		lblPanel.setText(Messages.Panel);
		
		Label spacer3 = new Label(compFields, SWT.NONE);
		spacer3.setText("");
		Label spacer5 = new Label(compFields, SWT.NONE);
		spacer5.setText("");
		Label spacer4 = new Label(compFields, SWT.NONE);
		spacer4.setText("");

		labelText = new Text(compFields, SWT.BORDER);
		labelText.setText("");
		labelText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,
				3, 1));
		labelText.addModifyListener(new ChangeModifyAdapter());

		sequenceText = new Text(compFields, SWT.BORDER);
		sequenceText.setText("");
		sequenceText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false,
				false, 1, 1));
		sequenceText.addModifyListener(new ChangeModifyAdapter());

		// The panel field gets no modify listener, so it never marks the form changed.
		panelText = new Text(compFields, SWT.BORDER);
		panelText.setText("");
		panelText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false,
				3, 1));
		panelText.setEditable(false);
		
		// This filler takes column 8, completing the second row of eight cells.
		new Label(compFields, SWT.NONE);

		Label horizontalLine = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		horizontalLine.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		Composite compDescription = new Composite(this, SWT.NONE);
		compDescription.setLayout(new GridLayout(1, false));
		compDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));

		// The description grabs all remaining vertical and horizontal space below the separator.
		textDescription = new Text(compDescription, SWT.BORDER | SWT.MULTI|SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL);
		textDescription.setText("");
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		textDescription.addModifyListener(new ChangeModifyAdapter());

		// fillData runs before enableMarkChanged(true), so the text it sets is written before
		// change marking is switched on.
		fillData();
		enableMarkChanged(true);
	}

	private void fillData() {
		labelText.setText(cometTableInsertMethod.getLabel());
		sequenceText.setText("" + cometTableInsertMethod.getSequence());
		// The panel always shows this fixed text; nothing in the model is read for it.
		panelText.setText("Product Pool");
		textDescription.setText(cometTableInsertMethod.getDescription());
	}

	@Override
	protected boolean onSaveChanges() {
		// The label, sequence and description are written back. Panel is never copied into the
		// model.
		try {
			// Surrounding spaces are trimmed before parsing, so " 5 " is stored as 5.
			cometTableInsertMethod.setSequence(Integer.parseInt(sequenceText.getText().trim()));
		} catch (NumberFormatException e) {
			// A sequence that is not a number, such as the "null" shown for a method without one,
			// leaves the stored sequence as it is.
		}
		cometTableInsertMethod.setLabel(labelText.getText());
		cometTableInsertMethod.setDescription(textDescription.getText());
		// The method always reports success, even when the sequence was left unchanged.
		return true;
	}
	
	@Override
	protected void changeEditable() {
		// The panel stays read-only whatever isEditable() returns; the other three fields follow
		// it.
		panelText.setEditable(false);
		textDescription.setEditable(isEditable());
		sequenceText.setEditable(isEditable());
		labelText.setEditable(isEditable());
	}

	/**
	 * Holds the file info passed to the constructor; nothing else in this class reads it.
	 */
	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	public void setIsonFileInfo(IsonFileInfo isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
	}
}

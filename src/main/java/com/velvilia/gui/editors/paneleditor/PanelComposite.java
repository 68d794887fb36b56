/*
 * Builds an SWT form that edits one CometScript's label, sequence and statement text, plus a panel
 * field that is never editable. The constructor lays out a captioned grid of fields, a separator
 * and a large scrolling script area, fills every widget from the script, and only then calls
 * enableMarkChanged(true). onSaveChanges copies the widget values back into that same CometScript
 * object, and rejects the save when the sequence text is not an integer. changeEditable switches
 * the three editable fields between editable and read-only.
 */
package com.velvilia.gui.editors.paneleditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.pubserver.comet.entity.statement.CometScript;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class PanelComposite extends ChangeableComposite {
	private Text labelText;
	private Text sequenceText;
	private Text panelText;

	private CometScript cometScript;

	private IsonFileInfo isonFileInfo;
	private Text textScript;

	/**
	 * Create the composite.
	 */
	public PanelComposite(Composite parent, int style, CometScript cometScript, IsonFileInfo isonFileInfo) {
		super(parent, style);

		this.cometScript = cometScript;
		setIsonFileInfo(isonFileInfo);

		setLayout(new GridLayout(1, false));

		Composite composite = new Composite(this, SWT.NONE);

		// The grid has eight equal columns: the first row's eight labels (Label, two blanks,
		// Sequence, Panel, three blanks) sit above the second row, where labelText spans 3
		// columns, sequenceText 1, panelText 3 and the filler 1, adding up to 8, so each caption
		// lines up with its field.
		composite.setLayout(new GridLayout(8, true));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

		Label lblLabel = new Label(composite, SWT.NONE);
		lblLabel.setText(Messages.Label);

		Label label = new Label(composite, SWT.NONE);
		label.setText("");

		Label label_9 = new Label(composite, SWT.NONE);
		label_9.setText("");

		Label lblSequence = new Label(composite, SWT.NONE);
		lblSequence.setText(Messages.Sequence);

		Label lblPanel = new Label(composite, SWT.NONE);
		lblPanel.setText(Messages.Panel);

		Label label_1 = new Label(composite, SWT.NONE);
		label_1.setText("");

		Label label_5 = new Label(composite, SWT.NONE);
		label_5.setText("");

		Label label_6 = new Label(composite, SWT.NONE);
		label_6.setText("");

		labelText = new Text(composite, SWT.BORDER);
		labelText.setText("");
		labelText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		labelText.addModifyListener(new ChangeModifyAdapter());

		sequenceText = new Text(composite, SWT.BORDER);
		sequenceText.setText("");
		sequenceText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		sequenceText.addModifyListener(new ChangeModifyAdapter());

		panelText = new Text(composite, SWT.BORDER);
		panelText.setText("");
		panelText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		// panelText gets no modify listener and is read-only, so it never marks the form changed;
		// fillData always sets it to "Product Pool".
		panelText.setEditable(false);

		// filler cell
		new Label(composite, SWT.NONE);

		Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Composite composite_1 = new Composite(this, SWT.NONE);
		composite_1.setLayout(new GridLayout(1, false));
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		textScript = new Text(composite_1, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.WRAP);
		textScript.setText("");
		textScript.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		textScript.addModifyListener(new ChangeModifyAdapter());

		// Has to run after all widgets exist, because fillData writes into every text field.
		fillData();

		enableMarkChanged(true);
	}

	/**
	 * The int sequence is turned into text by string concatenation, so a sequence of 5 shows as
	 * "5".
	 */
	private void fillData() {
		labelText.setText(cometScript.getLabel());
		sequenceText.setText(cometScript.getSequence() + "");
		panelText.setText("Product Pool");

		textScript.setText(cometScript.getStatement());

	}

	@Override
	protected boolean onSaveChanges() {
		// The sequence is parsed before any field is written, so a bad value leaves the
		// CometScript untouched. Examples are "" or "1a", or a number outside the int range; the
		// method then returns false.
		int sequence;
		try {
			sequence = Integer.parseInt(sequenceText.getText());
		} catch (NumberFormatException e) {
			return false;
		}
		cometScript.setLabel(labelText.getText());
		cometScript.setSequence(sequence);

		cometScript.setStatement(textScript.getText());
		return true;
	}

	@Override
	protected void changeEditable() {

		// The panel field stays read-only whatever isEditable() returns; only the script, sequence
		// and label follow it.
		panelText.setEditable(false);
		textScript.setEditable(isEditable());
		sequenceText.setEditable(isEditable());
		labelText.setEditable(isEditable());

	}

	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	public void setIsonFileInfo(IsonFileInfo isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
	}

}

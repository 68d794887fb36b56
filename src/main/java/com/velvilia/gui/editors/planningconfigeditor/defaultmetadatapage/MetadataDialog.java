/*
 * Modal form for editing one ContentMetaData: its key, its value, its entity identifier (labelled
 * as content metadata) and its sequence. The given object is edited in place. Its fields are
 * copied into the controls when the dialog area is built and are written back only when OK is
 * pressed; Cancel leaves the object unchanged. Callers read the same instance back through
 * getContentMetaData.
 */
package com.velvilia.gui.editors.planningconfigeditor.defaultmetadatapage;

import com.velvilia.gui.Messages;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

class MetadataDialog extends Dialog {
	private final String title;
	/**
	 * The caller's instance, mutated on OK. For an edit it is the row object already held in the
	 * table's list.
	 */
	private final ContentMetaData contentMetaData;

	protected Text txtKey;
	protected Text txtValue;
	protected Text txtContentMetadata;
	protected Spinner spinnerSequence;

	public MetadataDialog(Shell parentShell, String title, ContentMetaData contentMetaData) {
		super(parentShell);
		this.title = title;
		this.contentMetaData = contentMetaData;
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText(title);
		super.configureShell(newShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));

		Label lblKey = new Label(container, SWT.NONE);
		lblKey.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblKey.setText(Messages.Key);

		txtKey = new Text(container, SWT.BORDER);
		txtKey.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblValue = new Label(container, SWT.NONE);
		lblValue.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblValue.setText(Messages.Value);

		txtValue = new Text(container, SWT.BORDER);
		txtValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblContentMetadata = new Label(container, SWT.NONE);
		lblContentMetadata.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblContentMetadata.setText(Messages.ContentMetadata);

		txtContentMetadata = new Text(container, SWT.BORDER);
		txtContentMetadata.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblSequence = new Label(container, SWT.NONE);
		lblSequence.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSequence.setText(Messages.Sequence);

		// The spinner keeps SWT's default range of 0 to 100, so a stored sequence of 150 is shown
		// as 100 and saved as 100 if OK is pressed.
		spinnerSequence = new Spinner(container, SWT.BORDER);

		fillControls();

		return container;
	}

	private void fillControls() {
		// Null strings become empty strings because SWT's Text.setText rejects null; as a result,
		// pressing OK stores "" where null was before.
		String key = contentMetaData.getKey() != null ? contentMetaData.getKey() : "";
		String value = contentMetaData.getValue() != null ? contentMetaData.getValue() : "";
		String entityIdentifier = contentMetaData.getEntityIdentifier() != null ? contentMetaData.getEntityIdentifier() : "";
		int sequence = contentMetaData.getSequence();

		txtKey.setText(key);
		txtValue.setText(value);
		txtContentMetadata.setText(entityIdentifier);
		spinnerSequence.setSelection(sequence);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		// Fixed initial width and height in pixels, 450 by 200.
		return new Point(450, 200);
	}

	@Override
	protected void okPressed() {
		// The values are copied out before super.okPressed, which sets the return code and closes
		// the dialog, disposing the widgets that are read here.
		createContentMetadata();
		super.okPressed();
	}

	private void createContentMetadata() {
		String key = txtKey.getText();
		String value = txtValue.getText();
		String entityIdentifier = txtContentMetadata.getText();
		int sequence = spinnerSequence.getSelection();

		contentMetaData.setKey(key);
		contentMetaData.setValue(value);
		contentMetaData.setEntityIdentifier(entityIdentifier);
		contentMetaData.setSequence(sequence);
	}

	/**
	 * Returns the same instance passed to the constructor, filled from the controls if OK was
	 * pressed.
	 */
	public ContentMetaData getContentMetaData() {
		return contentMetaData;
	}
}

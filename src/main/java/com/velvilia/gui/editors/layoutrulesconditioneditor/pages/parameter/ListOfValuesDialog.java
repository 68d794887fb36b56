/*
 * Shows a parameter's list of values in a multi-line text area, one value per line, and on OK
 * writes the edited lines back to the owning TypeList. The text is read from
 * TypeList.getListOfValueInText when the dialog area is built and handed back through
 * setListOfValueInText in okPressed, so cancelling leaves the TypeList as it was.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages.parameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ListOfValuesDialog extends Dialog {
	
	private Text textListOfValues;
	private TypeList typeList;
	
	/**
	 * @wbp.parser.constructor
	 */
	public ListOfValuesDialog(Shell parentShell, TypeList typeList ) {
		super(parentShell);
		setTypeList(typeList);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		
		Label lblLoV = new Label(container, SWT.NONE);
		lblLoV.setText("List of Values");
		
		textListOfValues = new Text(container, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		textListOfValues.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Lines come from the comma-joined field of the TypeList, so "A, B" shows as "A" and "B"
		// on two lines.
		textListOfValues.setText( getTypeList().getListOfValueInText() );
		
		Label lblLabel = new Label(container, SWT.NONE);
		lblLabel.setText("Each line in the above text field represents single element");

		return container;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText("List of Values");
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void okPressed() {
		// Accepts both Windows and Unix line ends, and String.split drops trailing empty strings:
		// "A\r\nB\n" gives ["A","B"], while an empty area gives one empty string, which
		// setListOfValueInText joins back to "".
		String[] list = textListOfValues.getText().split("\\r?\\n");
		List<String> listOfValues = new ArrayList<>( Arrays.asList(list) );
		getTypeList().setListOfValueInText(listOfValues);
		// The values are pushed back before super.okPressed closes the dialog and its text widget
		// goes away.
		super.okPressed();
	}

	@Override
	protected Point getInitialSize() {
		return new Point(450, 300);
	}

	
	public TypeList getTypeList() {
		return typeList;
	}

	public void setTypeList(TypeList typeList) {
		this.typeList = typeList;
	}
}

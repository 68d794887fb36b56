/*
 * Modal JFace dialog that lets the user edit a list parameter's values one per line and writes
 * them back into the owning TypeList's comma-separated field. When the dialog area is built, the
 * text area is filled from the TypeList's getListOfValueInText. Only okPressed sends the edited
 * lines back through setListOfValueInText before the dialog closes, so Cancel leaves the TypeList
 * untouched. For example, a field holding "red, green" opens as two lines, and confirming the
 * lines "red" and "blue" leaves "red, blue" in the field.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.parameter;

import com.velvilia.gui.Messages;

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
   * Create the dialog.
   */
  public ListOfValuesDialog(final Shell parentShell, final TypeList typeList) {
    super(parentShell);

    this.setTypeList(typeList);
  }

  /**
   * Create contents of the dialog.
   */
  @Override
  protected Control createDialogArea(final Composite parent) {
    final Composite container = (Composite) super.createDialogArea(parent);

    final Label lblLoV = new Label(container, SWT.NONE);
    lblLoV.setText(Messages.ListOfValues);

    this.textListOfValues = new Text(container, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
    this.textListOfValues.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    // Runs when the dialog area is created, so the TypeList must already be set; the constructor
    // sets it before open can be called.
    this.textListOfValues.setText(this.getTypeList().getListOfValueInText());

    final Label lblLabel = new Label(container, SWT.NONE);
    lblLabel.setText(Messages.ListOfValuesEachLineInAboveTextFieldRepresentsSingleElement);

    return container;
  }

  /**
   * Configure the shell.
   */
  @Override
  protected void configureShell(final Shell newShell) {
    super.configureShell(newShell);
    newShell.setText(Messages.ListOfValues);
  }

  /**
   * Create contents of the button bar.
   */
  @Override
  protected void createButtonsForButtonBar(final Composite parent) {
    this.createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    this.createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
  }

  @Override
  protected void okPressed() {
    // Lines are split on LF or CRLF, and String.split drops trailing empty strings, so a final
    // blank line adds no value. An empty text area still yields one empty string, which
    // setListOfValueInText turns back into an empty field.
    final String[] list = this.textListOfValues.getText().split("\\r?\\n");
    final List<String> listOfValues = new ArrayList<String>(Arrays.asList(list));
    this.getTypeList().setListOfValueInText(listOfValues);

    super.okPressed();
  }

  /**
   * Return the initial size of the dialog.
   */
  @Override
  protected Point getInitialSize() {
    return new Point(450, 300);
  }

  public TypeList getTypeList() {
    return this.typeList;
  }

  public void setTypeList(final TypeList typeList) {
    this.typeList = typeList;
  }

}

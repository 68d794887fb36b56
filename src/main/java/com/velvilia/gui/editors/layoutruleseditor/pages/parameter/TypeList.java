/*
 * Editor page for one list-typed parameter of the layout rule open in the LayoutRulesEditor,
 * chosen by paramIndex. Edits to name, default value and description are copied live into the
 * matching row of the ParameterComposite table. The values appear as one comma-separated line that
 * ListOfValuesDialog reads through getListOfValueInText and rewrites through setListOfValueInText.
 * fillControls copies the parameter into the widgets, and onSaveChanges parses the comma-separated
 * line back into the parameter's values. Every edit path calls markChanged, so the page knows it
 * holds unsaved changes.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.parameter;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.editors.layoutruleseditor.pages.ParameterComposite;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript.Parameter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TypeList extends ChangeableComposite implements ICompositePage {

  private Text         textName;
  private Text         textListOfValue;
  private Text         textDefaultValue;
  private Text         textDescription;

  /**
   * Position of the edited parameter in the rule's parameter list. It also picks which of the four
   * table rows is updated: indexes 0 to 3 reach a row, and any other index updates nothing.
   */
  private int paramIndex = 0;

  private ParameterComposite parameterComposite;

  private LayoutRulesEditor  layoutRulesEditor;

  private Button             btnDialogLOV;

  public TypeList(final Composite parent, final int style, final LayoutRulesEditor layoutRulesEditor, final int paramIndex,
      final ParameterComposite parameterComposite) {
    super(parent, style);

    this.parameterComposite = parameterComposite;
    this.layoutRulesEditor = layoutRulesEditor;
    this.paramIndex = paramIndex;

    this.createControl();
  }

  private void createControl() {
    // Three columns per row: a label, the field, and a trailing cell that holds either the dialog
    // button or an empty placeholder label.
    this.setLayout(new GridLayout(3, false));

    final Label lblLabel = new Label(this, SWT.NONE);
    lblLabel.setText(Messages.Name);

    this.textName = new Text(this, SWT.BORDER);
    this.textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    this.textName.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent event) {

        TypeList.this.markChanged();

        // Column 2 of the chosen table row shows the name; index 0 maps to tableItemParam1, and so
        // on up to index 3 and tableItemParam4.
        switch (TypeList.this.paramIndex) {
        case 0:
          TypeList.this.parameterComposite.tableItemParam1.setText(2, TypeList.this.textName.getText());
          break;
        case 1:
          TypeList.this.parameterComposite.tableItemParam2.setText(2, TypeList.this.textName.getText());
          break;
        case 2:
          TypeList.this.parameterComposite.tableItemParam3.setText(2, TypeList.this.textName.getText());
          break;
        case 3:
          TypeList.this.parameterComposite.tableItemParam4.setText(2, TypeList.this.textName.getText());
          break;
        default:
          break;
        }
      }
    });

    new Label(this, SWT.NONE); // placeholder

    final Label lblListOfValue = new Label(this, SWT.NONE);
    lblListOfValue.setText("List of Value");

    this.textListOfValue = new Text(this, SWT.BORDER);
    this.textListOfValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    // The line starts read-only, so values normally change through the dialog opened by the button
    // beside it.
    this.textListOfValue.setEditable(false);
    this.textListOfValue.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent event) {

        TypeList.this.markChanged();
      }
    });

    this.btnDialogLOV = new Button(this, SWT.NONE);
    this.btnDialogLOV.setText("...");
    this.btnDialogLOV.addSelectionListener(new SelectionListener() {

      @Override
      public void widgetDefaultSelected(final SelectionEvent e) {
      }

      @Override
      public void widgetSelected(final SelectionEvent e) {
        // The dialog receives this page so it can read the current field text and, on OK, write
        // the edited lines back.
        final ListOfValuesDialog listOfValuesDialog = new ListOfValuesDialog(TypeList.this.getShell(), TypeList.this);
        listOfValuesDialog.open();
      }
    });

    final Label lblDefaultValue = new Label(this, SWT.NONE);
    lblDefaultValue.setText(Messages.DefaultValue);

    this.textDefaultValue = new Text(this, SWT.BORDER);
    this.textDefaultValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    this.textDefaultValue.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent event) {

        TypeList.this.markChanged();
        switch (TypeList.this.paramIndex) {
        case 0:
          // Column 4 of the table row holds the default value.
          TypeList.this.parameterComposite.tableItemParam1.setText(4, TypeList.this.textDefaultValue.getText());
          break;
        case 1:
          TypeList.this.parameterComposite.tableItemParam2.setText(4, TypeList.this.textDefaultValue.getText());
          break;
        case 2:
          TypeList.this.parameterComposite.tableItemParam3.setText(4, TypeList.this.textDefaultValue.getText());
          break;
        case 3:
          TypeList.this.parameterComposite.tableItemParam4.setText(4, TypeList.this.textDefaultValue.getText());
          break;
        default:
          break;
        }
      }
    });

    new Label(this, SWT.NONE); // placeholder

    final Label lblDescription = new Label(this, SWT.NONE);
    lblDescription.setText(Messages.Description);

    this.textDescription = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
    this.textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    this.textDescription.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent arg0) {

        TypeList.this.markChanged();

        switch (TypeList.this.paramIndex) {
        case 0:
          // Column 3 of the table row holds the description.
          TypeList.this.parameterComposite.tableItemParam1.setText(3, TypeList.this.textDescription.getText());
          break;
        case 1:
          TypeList.this.parameterComposite.tableItemParam2.setText(3, TypeList.this.textDescription.getText());
          break;
        case 2:
          TypeList.this.parameterComposite.tableItemParam3.setText(3, TypeList.this.textDescription.getText());
          break;
        case 3:
          TypeList.this.parameterComposite.tableItemParam4.setText(3, TypeList.this.textDescription.getText());
          break;
        default:
          break;
        }

      }
    });

    new Label(this, SWT.NONE); // placeholder

    // Filling calls setText, which fires the modify listeners above, so they mark the page changed
    // and copy the values into the table row. clearChanged afterwards resets the flag so that a
    // newly built page does not start out dirty.
    this.fillControls();

    this.enableMarkChanged(this.isEditable());
    this.clearChanged();
  }

  public Parameter getParameter() {
    // Read through the editor on every call rather than cached, so each use sees the rule the
    // editor currently holds.
    return this.layoutRulesEditor.getCometLayoutRule().getParameters().get(this.paramIndex);
  }

  @Override
  public void fillControls() {
    this.textName.setText(this.getParameter().getName());

    this.textDefaultValue.setText(this.getParameter().getDefaultValue());
    this.textDescription.setText(this.getParameter().getDescription());
    String lov = "";
    int index = 0;
    // Values are joined with ", ": for example, ["a", "b"] builds "a, b, ", and cutting the last
    // two characters gives "a, b". A null or empty list leaves the field empty.
    if (this.getParameter().getValues() != null) {
      for (final String item : this.getParameter().getValues()) {
        lov += item + ", ";
        index++;
      }
    }
    if (index > 0)
      lov = lov.substring(0, lov.length() - 2);
    this.textListOfValue.setText(lov);

  }

  @Override
  public void onPagesUpdate() {
  }

  @Override
  protected boolean onSaveChanges() {
    // Splits on a comma followed by one whitespace character, so "a, b" gives ["a", "b"]. A value
    // that itself contains ", " comes back as two values, and an empty field gives no values.
    // A field still matching the parameter's current values leaves them untouched.
    final String text = this.textListOfValue.getText();
    final List<String> current = this.getParameter().getValues();
    // Rebuilds the same ", "-joined string that fillControls produces, treating a null list as an
    // empty field.
    if (text.equals(current == null ? "" : String.join(", ", current)))
      return true;
    // An empty field is handled separately because splitting "" yields one empty string rather
    // than no values.
    final String[] list = text.isEmpty() ? new String[0] : text.split(",\\s");
    final List<String> values = new ArrayList<>();
    if (list != null && list.length > 0) {
      for (final String item : list) {
        values.add(item);
      }
    }
    // When the field was edited, the saved list is a new list built from the field, replacing
    // whatever the parameter held.
    this.getParameter().setValues(values);

    return true;
  }

  @Override
  protected void changeEditable() {
    this.enableMarkChanged(this.isEditable());
    // Change tracking is switched on and off together with editability.
    this.textName.setEditable(this.isEditable());
    this.textDefaultValue.setEditable(this.isEditable());
    this.textDescription.setEditable(this.isEditable());

    this.textListOfValue.setEditable(this.isEditable());
  }

  /**
   * Modify listener that only marks the page changed, with no table update.
   */
  protected class ValueModifyAdapter implements ModifyListener {
    public ValueModifyAdapter() {
    }

    @Override
    public void modifyText(final ModifyEvent e) {
      TypeList.this.markChanged();
    }
  }

  public LayoutRulesEditor getLayoutRulesEditor() {
    return this.layoutRulesEditor;
  }

  public CometLayoutRule getCometLayoutRule() {
    return this.getLayoutRulesEditor().getCometLayoutRule();
  }

  /**
   * Reads and writes the parameter's values directly, bypassing both the text field and the change
   * flag.
   */
  public List<String> getListOfValues() {
    return this.getCometLayoutRule().getParameters().get(this.paramIndex).getValues();
  }

  public void setListOfValues(final List<String> lov) {
    this.getCometLayoutRule().getParameters().get(this.paramIndex).setValues(lov);
  }

  public String getListOfValueInText() {
    String lov = "";
    // Turns the field into the dialog's one-per-line form by splitting on a comma plus one
    // whitespace character, so "a, b" becomes "a\nb". An empty field splits into one empty string
    // and gives "".
    final String[] list = this.textListOfValue.getText().split(",\\s");
    int i = 0;
    if (list != null && list.length > 0) {
      for (final String item : list) {
        // A newline follows every item except the last, so no trailing empty line is added.
        if (i == list.length - 1)
          lov += item;
        else
          lov += item + "\n";
        i++;
      }

    }
    return lov;
  }

  public void setListOfValueInText(final List<String> listOfValues) {
    String lov = "";
    int index = 0;
    // Inverse of getListOfValueInText: for example, ["x", "y"] becomes "x, y". Only the field is
    // updated here; the parameter's values change when onSaveChanges runs.
    if (listOfValues != null) {
      for (final String item : listOfValues) {
        lov += item + ", ";
        index++;
      }
    }
    if (index > 0)
      lov = lov.substring(0, lov.length() - 2);
    this.textListOfValue.setText(lov);
    this.textListOfValue.redraw();
    // Marks the page changed so the new field text counts as an unsaved edit.
    this.markChanged();
  }
}

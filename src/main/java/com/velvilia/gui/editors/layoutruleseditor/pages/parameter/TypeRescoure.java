/*
 * Editor page for one resource-typed parameter of the layout rule in the LayoutRulesEditor, chosen
 * by paramIndex. Edits to name, default value and description are copied live into the matching
 * row of the ParameterComposite table. A combo lists the ResourceList labels, and each entry
 * stores its enum constant as widget data keyed by the label. fillControls selects the entry whose
 * DocumentResource equals the parameter's source. onSaveChanges maps the combo text back to a
 * DocumentResource and stores it as the source, and every edit marks the page changed.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.parameter;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.editors.layoutruleseditor.pages.ParameterComposite;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript.DocumentResource;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript.Parameter;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TypeRescoure extends ChangeableComposite implements ICompositePage {

  private Text  textName;
  private Combo comboResource;
  private Text  textDefaultValue;
  private Text  textDescription;

  /**
   * Pairs each displayed label from Messages with the DocumentResource it selects. The label is
   * both the text the combo shows and the key under which the constant is stored as combo data.
   */
  public static enum ResourceList {
    COLORPROFILES(Messages.ColorProfiles, DocumentResource.COLORPROFILES),
    IMAGECOLORPROFILES(Messages.ImageColorProfiles, DocumentResource.IMAGECOLORPROFILES),
    PDFPROFILES(Messages.PDFProfiles, DocumentResource.PDFPROFILES),
    PRINTPROFILES(Messages.PrintProfiles, DocumentResource.PRINTPROFILES),
    PARASTYLES(Messages.ParaStyles, DocumentResource.PARASTYLES),
    CHARSTYLES(Messages.CharStyles, DocumentResource.CHARSTYLES),
    OBJECTSTYLES(Messages.ObjStyles, DocumentResource.OBJECTSTYLES),
    TABLESTYLES(Messages.TableStyles, DocumentResource.TABLESTYLES),
    CELLSTYLES(Messages.CellStyles, DocumentResource.CELLSTYLES),
    FRAMELABELS(Messages.FrameLabels, DocumentResource.FRAMELABELS),
    TEMPLATES(Messages.Templates, DocumentResource.TEMPLATES),
    SWATCHES(Messages.Swatches, DocumentResource.SWATCHES),
    FONTS(Messages.Fonts, DocumentResource.FONTS);

    String label;

    public DocumentResource documentResource;

    ResourceList(final String label, final DocumentResource documentResource) {
      this.label = label;
      this.documentResource = documentResource;
    }

    public String getLabel() {
      return this.label;
    }

    public DocumentResource getDocumentResource() {
      return this.documentResource;
    }
  }

  /**
   * Index into the rule's parameter list and selector of the table row to update; only 0 to 3
   * reach a row.
   */
  private int paramIndex = 0;

  private ParameterComposite parameterComposite;

  private LayoutRulesEditor  layoutRulesEditor;

  public TypeRescoure(final Composite parent, final int style, final LayoutRulesEditor layoutRulesEditor,
      final int paramIndex, final ParameterComposite parameterComposite) {
    super(parent, style);

    this.parameterComposite = parameterComposite;
    this.layoutRulesEditor = layoutRulesEditor;
    this.paramIndex = paramIndex;

    this.createControl();
  }

  private void createControl() {
    // Two columns: a right-aligned label, then a field that stretches to fill the width.
    this.setLayout(new GridLayout(2, false));

    final Label lblLabel = new Label(this, SWT.NONE);
    lblLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblLabel.setText(Messages.Name);

    this.textName = new Text(this, SWT.BORDER);
    this.textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    this.textName.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent event) {

        TypeRescoure.this.markChanged();
        // Column 2 of the parameter's table row shows the name; index 0 maps to tableItemParam1,
        // up to index 3 and tableItemParam4.
        switch (TypeRescoure.this.paramIndex) {
        case 0:
          TypeRescoure.this.parameterComposite.tableItemParam1.setText(2, TypeRescoure.this.textName.getText());
          break;
        case 1:
          TypeRescoure.this.parameterComposite.tableItemParam2.setText(2, TypeRescoure.this.textName.getText());
          break;
        case 2:
          TypeRescoure.this.parameterComposite.tableItemParam3.setText(2, TypeRescoure.this.textName.getText());
          break;
        case 3:
          TypeRescoure.this.parameterComposite.tableItemParam4.setText(2, TypeRescoure.this.textName.getText());
          break;
        default:
          break;
        }

      }
    });

    final Label lblSource = new Label(this, SWT.NONE);
    lblSource.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblSource.setText("Source");

    // With SWT.NONE the combo is editable, so text can be typed as well as picked. onSaveChanges
    // ignores any text that is not one of the labels, because getData returns null for it.
    this.comboResource = new Combo(this, SWT.NONE);
    this.comboResource.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    // Combo changes only mark the page changed; the source is not shown in the table row.
    this.comboResource.addModifyListener((e) -> this.markChanged());

    // resource labels are listed in natural sort order
    final SortedMap<String, ResourceList> items = new TreeMap<String, ResourceList>(NaturalOrderComparator.getInstance());
    // The map is keyed by label, so if two constants shared a label, the later one would replace
    // the earlier and only it would be listed.
    for (final ResourceList rl : ResourceList.values()) {
      items.put(rl.label, rl);
    }
    for (final String key : items.keySet()) {
      this.comboResource.add(key);
      // Stores the constant under its label; fillControls and onSaveChanges both look it up this
      // way.
      this.comboResource.setData(key, items.get(key));
    }

    final Label lblDefaultValue = new Label(this, SWT.NONE);
    lblDefaultValue.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblDefaultValue.setText("Default Value");

    this.textDefaultValue = new Text(this, SWT.BORDER);
    this.textDefaultValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    this.textDefaultValue.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent event) {
        TypeRescoure.this.markChanged();
        switch (TypeRescoure.this.paramIndex) {
        case 0:
          // Column 4 of the table row holds the default value.
          TypeRescoure.this.parameterComposite.tableItemParam1.setText(4, TypeRescoure.this.textDefaultValue.getText());
          break;
        case 1:
          TypeRescoure.this.parameterComposite.tableItemParam2.setText(4, TypeRescoure.this.textDefaultValue.getText());
          break;
        case 2:
          TypeRescoure.this.parameterComposite.tableItemParam3.setText(4, TypeRescoure.this.textDefaultValue.getText());
          break;
        case 3:
          TypeRescoure.this.parameterComposite.tableItemParam4.setText(4, TypeRescoure.this.textDefaultValue.getText());
          break;
        default:
          break;
        }
      }
    });

    final Label lblDescription = new Label(this, SWT.NONE);
    lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false, 1, 1));
    lblDescription.setText(Messages.Description);

    this.textDescription = new Text(this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
    this.textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    this.textDescription.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(final ModifyEvent event) {

        TypeRescoure.this.markChanged();
        switch (TypeRescoure.this.paramIndex) {
        case 0:
          // Column 3 of the table row holds the description.
          TypeRescoure.this.parameterComposite.tableItemParam1.setText(3, TypeRescoure.this.textDescription.getText());
          break;
        case 1:
          TypeRescoure.this.parameterComposite.tableItemParam2.setText(3, TypeRescoure.this.textDescription.getText());
          break;
        case 2:
          TypeRescoure.this.parameterComposite.tableItemParam3.setText(3, TypeRescoure.this.textDescription.getText());
          break;
        case 3:
          TypeRescoure.this.parameterComposite.tableItemParam4.setText(3, TypeRescoure.this.textDescription.getText());
          break;
        default:
          break;
        }
      }
    });

    // Filling fires the modify listeners, which mark the page changed and update the table row.
    // clearChanged then resets the flag so the page starts out unchanged.
    this.fillControls();

    this.enableMarkChanged(this.isEditable());
    this.clearChanged();
  }

  public Parameter getParameter() {
    // Read through the editor on every call rather than cached.
    return this.layoutRulesEditor.getCometLayoutRule().getParameters().get(this.paramIndex);
  }

  @Override
  public void fillControls() {
    this.textName.setText(this.getParameter().getName());

    this.textDefaultValue.setText(this.getParameter().getDefaultValue());
    this.textDescription.setText(this.getParameter().getDescription());
    // With no source, or a source that matches no constant, the combo keeps whatever selection it
    // had.
    if (this.getParameter().getSource() != null) {
      int i = 0;
      // getItems returns the sorted order in which items were added, so counting i alongside gives
      // the index to select.
      for (final String item : this.comboResource.getItems()) {
        final ResourceList rl = (ResourceList) this.comboResource.getData(item);
        if (rl.getDocumentResource().equals(this.getParameter().getSource())) {
          this.comboResource.select(i);
          break;
        }
        i++;
      }
    }
  }

  @Override
  public void onPagesUpdate() {
  }

  @Override
  protected boolean onSaveChanges() {
    // Blank text leaves the stored source as it was, so clearing the combo never clears the
    // source.
    if ((this.comboResource.getText() != null) && !this.comboResource.getText().equals("")) {
      final ResourceList rl = (ResourceList) this.comboResource.getData(this.comboResource.getText());
      if (rl != null) {
        this.getParameter().setSource(rl.documentResource);
      }
    }

    return true;
  }

  @Override
  protected void changeEditable() {
    this.enableMarkChanged(this.isEditable());
    this.textName.setEditable(this.isEditable());
    this.textDefaultValue.setEditable(this.isEditable());
    this.textDescription.setEditable(this.isEditable());

    // The combo is disabled rather than made read-only when editing is off.
    this.comboResource.setEnabled(this.isEditable());
  }

  /**
   * Modify listener that only marks the page changed, with no table update.
   */
  protected class ValueModifyAdapter implements ModifyListener {
    public ValueModifyAdapter() {
    }

    @Override
    public void modifyText(final ModifyEvent e) {
      TypeRescoure.this.markChanged();
    }
  }
}

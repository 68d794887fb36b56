/*
 * Edits one resource-type parameter of the script held by a LayoutRulesConditionEditor, chosen by
 * its index in the parameter list. Name, default value and description are copied into the
 * matching ParameterComposite table row while typing, and the source is picked from a combo of
 * ResourceList labels. Each combo item carries its ResourceList constant as widget data keyed by
 * its label. fillControls uses that data to select the parameter's current source, and
 * onSaveChanges uses it to map the chosen text back to a DocumentResource.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages.parameter;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.ParameterComposite;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;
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

	private Text textName;
	private Combo comboResource;
	private Text textDefaultValue;
	private Text textDescription;
	private int paramIndex;
	private ParameterComposite parameterComposite;
	private LayoutRulesConditionEditor layoutRulesConditionEditor;

	/**
	 * Pairs each DocumentResource with the label shown in the source combo; the labels are all
	 * distinct, which the label-keyed map and widget data below rely on.
	 */
	public enum ResourceList {
		COLORPROFILES("Color Profiles",
				DocumentResource.COLORPROFILES), IMAGECOLORPROFILES(
				"Image Color Profiles", DocumentResource.IMAGECOLORPROFILES), PDFPROFILES(
				"PDF Profiles", DocumentResource.PDFPROFILES), PRINTPROFILES(
				"Print Profiles", DocumentResource.PRINTPROFILES), PARASTYLES(
				"Parastyles", DocumentResource.PARASTYLES), CHARSTYLES(
				"Charstyles", DocumentResource.CHARSTYLES), OBJECTSTYLES(
				"Objstyles", DocumentResource.OBJECTSTYLES), TABLESTYLES(
				"Tablestyles", DocumentResource.TABLESTYLES), CELLSTYLES(
				"Cellstyles", DocumentResource.CELLSTYLES), FRAMELABELS(
				"Frame Labels", DocumentResource.FRAMELABELS), TEMPLATES(
				"Templates", DocumentResource.TEMPLATES), SWATCHES("Swatches",
				DocumentResource.SWATCHES), FONTS("Fonts",
				DocumentResource.FONTS);

		String label;
		public CometParameterizedScript.DocumentResource documentResource;

		ResourceList(String label,
				CometParameterizedScript.DocumentResource documentResource) {
			this.label = label;
			this.documentResource = documentResource;
		}

		public String getLabel() {
			return label;
		}

		public CometParameterizedScript.DocumentResource getDocumentResource() {
			return documentResource;
		}
	};

	/**
	 * Create the composite.
	 * 
	 * @param parent
	 * @param style
	 */
	public TypeRescoure(Composite parent, int style,
			LayoutRulesConditionEditor layoutRulesConditionEditor, int index,
			ParameterComposite parameterComposite) {
		super(parent, style);
		this.parameterComposite = parameterComposite;
		this.layoutRulesConditionEditor = layoutRulesConditionEditor;
		this.paramIndex = index;
		createControl();
	}

	private void createControl() {
		// Two columns, label and field, so no filler cells are needed.
		setLayout(new GridLayout(2, false));

		// Parameter Name
		Label lblLabel = new Label(this, SWT.NONE);
		lblLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblLabel.setText(Messages.Name);

		textName = new Text(this, SWT.BORDER);
		textName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false,
				1, 1));
		textName.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				markChanged();
				// Indexes 0 to 3 map to table rows 1 to 4, with the name going to column 2; any
				// other index updates no row.
				switch (TypeRescoure.this.paramIndex) {
				case 0:
					TypeRescoure.this.parameterComposite.tableItemParam1
							.setText(2, textName.getText());
					break;
				case 1:
					TypeRescoure.this.parameterComposite.tableItemParam2
							.setText(2, textName.getText());
					break;
				case 2:
					TypeRescoure.this.parameterComposite.tableItemParam3
							.setText(2, textName.getText());
					break;
				case 3:
					TypeRescoure.this.parameterComposite.tableItemParam4
							.setText(2, textName.getText());
					break;
				default:
					break;
				}
			}
		});

		// Parameter Source
		Label lblSource = new Label(this, SWT.NONE);
		lblSource.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblSource.setText("Source");

		// SWT.NONE leaves the combo editable, so its text may match no item; onSaveChanges handles
		// that case.
		comboResource = new Combo(this, SWT.NONE);
		comboResource.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		// A source change only marks the page changed; no table column is updated for it.
		comboResource.addModifyListener(event -> markChanged());

		// The TreeMap orders labels with NaturalOrderComparator, so the combo lists them in that
		// order rather than in declaration order. setData stores each constant under its own
		// label.
		SortedMap<String, ResourceList> items = new TreeMap<String, ResourceList>(
				NaturalOrderComparator.getInstance());
		for (ResourceList rl : ResourceList.values()) {
			items.put(rl.label, rl);
		}
		for (String key : items.keySet()) {
			comboResource.add(key);
			comboResource.setData(key, items.get(key));
		}

		// Parameter Default Value
		Label lblDefaultValue = new Label(this, SWT.NONE);
		lblDefaultValue.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		lblDefaultValue.setText("Default Value");

		textDefaultValue = new Text(this, SWT.BORDER);
		textDefaultValue.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));
		textDefaultValue.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				markChanged();
				// Column 4 of the same table row receives the default value.
				switch (TypeRescoure.this.paramIndex) {
				case 0:
					TypeRescoure.this.parameterComposite.tableItemParam1
							.setText(4, textDefaultValue.getText());
					break;
				case 1:
					TypeRescoure.this.parameterComposite.tableItemParam2
							.setText(4, textDefaultValue.getText());
					break;
				case 2:
					TypeRescoure.this.parameterComposite.tableItemParam3
							.setText(4, textDefaultValue.getText());
					break;
				case 3:
					TypeRescoure.this.parameterComposite.tableItemParam4
							.setText(4, textDefaultValue.getText());
					break;
				default:
					break;
				}
			}
		});

		// Parameter Description
		Label lblDescription = new Label(this, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false,
				false, 1, 1));
		lblDescription.setText(Messages.Description);

		textDescription = new Text(this, SWT.BORDER | SWT.WRAP | SWT.MULTI | SWT.V_SCROLL);
		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));
		textDescription.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent event) {
				markChanged();
				// Column 3 of the row receives the description.
				switch (TypeRescoure.this.paramIndex) {
				case 0:
					TypeRescoure.this.parameterComposite.tableItemParam1
							.setText(3, textDescription.getText());
					break;
				case 1:
					TypeRescoure.this.parameterComposite.tableItemParam2
							.setText(3, textDescription.getText());
					break;
				case 2:
					TypeRescoure.this.parameterComposite.tableItemParam3
							.setText(3, textDescription.getText());
					break;
				case 3:
					TypeRescoure.this.parameterComposite.tableItemParam4
							.setText(3, textDescription.getText());
					break;
				default:
					break;
				}
			}
		});
		// Filling runs after every listener is attached, so the setText calls also update the
		// table row and call markChanged; clearChanged comes after that.
		fillControls();
		enableMarkChanged(isEditable());
		clearChanged();
	}

	public Parameter getParameter() {
		return layoutRulesConditionEditor.getCometParameterizedScript()
				.getParameters().get(this.paramIndex);
	}

	@Override
	public void fillControls() {
		this.textName.setText(getParameter().getName());
		this.textDefaultValue.setText(getParameter().getDefaultValue());
		this.textDescription.setText(getParameter().getDescription());

		// Walks the items in display order, keeping i equal to the item's index so select(i) picks
		// the item whose constant has the parameter's source. With no source or no match, nothing
		// is selected.
		if (getParameter().getSource() != null) {
			int i = 0;
			for (String item : comboResource.getItems()) {
				ResourceList rl = (ResourceList) comboResource.getData(item);
				if (rl.getDocumentResource().equals(getParameter().getSource())) {
					comboResource.select(i);
					break;
				}
				i++;
			}
		}

	}

	@Override
	public void onPagesUpdate() {
		// nothing to do here
	}

	@Override
	protected boolean onSaveChanges() {
		// An empty combo, or text that is none of the labels, yields no ResourceList, and the
		// parameter keeps its previous source; success is reported either way.
		if (comboResource.getText() != null && !comboResource.getText().equals("")) {
			ResourceList rl = (ResourceList) comboResource.getData(comboResource
					.getText());

			if (rl != null) {
				this.getParameter().setSource(rl.documentResource);
			}
		}
		return true;
	}

	@Override
	protected void changeEditable() {
		enableMarkChanged(isEditable());
		textName.setEditable(isEditable());
		textDefaultValue.setEditable(isEditable());
		textDescription.setEditable(isEditable());
		// The combo is switched through its enabled state, unlike the text fields, which use
		// setEditable.
		comboResource.setEnabled(isEditable());
	}

	/**
	 * Reacts to any text change only by marking the page changed.
	 */
	protected class ValueModifyAdapter implements ModifyListener {
		public ValueModifyAdapter() {

		}

		@Override
		public void modifyText(ModifyEvent e) {
			markChanged();
		}
	}
}

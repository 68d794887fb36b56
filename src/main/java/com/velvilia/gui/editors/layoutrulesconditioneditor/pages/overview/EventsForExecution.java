/*
 * Abstract section listing five execution events as checkboxes under a bold heading supplied by
 * the caller. Widgets are built in the constructor and stacked one per row in a single-column
 * grid. Every box gets a ChangeSelectionAdapter, and changeEditable enables or disables all five
 * together. Subclasses supply fillControls and onSaveChanges and can read or set box states
 * through the getters, while the script and file info are fetched from the editor on each call
 * rather than cached.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages.overview;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public abstract class EventsForExecution extends ChangeableComposite implements ICompositePage {

	/**
	 * Protected so subclasses can reach the boxes directly; all five are assigned in createControl
	 * before the constructor returns.
	 */
	protected Button btnBuild;
	protected Button btnCreate;
	protected Button btnLoad;
	protected Button btnReorganize;
	protected Button btnGeometryChange;

	private LayoutRulesConditionEditor layoutRulesConditionEditor;

	public EventsForExecution(final Composite parent, final int style, final String parameterText,
			final LayoutRulesConditionEditor layoutRulesConditionEditor) {
		super(parent, style);

		this.layoutRulesConditionEditor = layoutRulesConditionEditor;

		// Because this runs inside the constructor, subclass field initialisers have not run yet,
		// so nothing built here may depend on subclass state.
		createControl(parameterText);
	}

	private void createControl(final String parameterText) {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		Label lblPossibleEvents = new Label(this, SWT.NONE);
		lblPossibleEvents.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblPossibleEvents.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblPossibleEvents.setText(parameterText);

		Label separator_0 = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator_0.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		btnBuild = new Button(this, SWT.CHECK);
		btnBuild.setText("build - Templates inserted and build");
		btnBuild.addSelectionListener(new ChangeSelectionAdapter());

		btnCreate = new Button(this, SWT.CHECK);
		btnCreate.setText("create - Frame created and loaded");
		btnCreate.addSelectionListener(new ChangeSelectionAdapter());

		btnLoad = new Button(this, SWT.CHECK);
		btnLoad.setText("load - After updating place");
		btnLoad.addSelectionListener(new ChangeSelectionAdapter());

		btnReorganize = new Button(this, SWT.CHECK);
		// In SWT button text a single ampersand marks a mnemonic, so the doubled one shows a
		// literal & in the label.
		btnReorganize.setText("reorganize - After reorganization && menu command apply reorganization rule");
		btnReorganize.addSelectionListener(new ChangeSelectionAdapter());

		btnGeometryChange = new Button(this, SWT.CHECK);
		btnGeometryChange.setText("geometry change - After geometry changes");
		btnGeometryChange.addSelectionListener(new ChangeSelectionAdapter());
	}

	@Override
	public void onPagesUpdate() {
		
	}

	@Override
	protected void changeEditable() {
		boolean editable = isEditable();

		// Only the checkboxes are toggled; the heading and separator stay as they are.
		btnBuild.setEnabled(editable);
		btnCreate.setEnabled(editable);
		btnLoad.setEnabled(editable);
		btnReorganize.setEnabled(editable);
		btnGeometryChange.setEnabled(editable);
	}


	public Button getBuild() {
		return btnBuild;
	}

	public Button getCreate() {
		return btnCreate;
	}

	public Button getLoad() {
		return btnLoad;
	}

	public Button getReorganize() {
		return btnReorganize;
	}

	public Button getGeometryChange() {
		return btnGeometryChange;
	}

	/**
	 * Delegates to the editor on every call, so it reflects the script object the editor holds at
	 * that moment.
	 */
	public CometParameterizedScript getCometParameterizedScript() {
		return layoutRulesConditionEditor.getCometParameterizedScript();
	}

	public IsonFileInfo getIsonFileInfo() {
		return layoutRulesConditionEditor.getIsonFileInfo();
	}
}

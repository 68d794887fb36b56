/*
 * Abstract base for a titled group of five check buttons, one for each layout rule event: build,
 * create, load, reorganize and geometry change. The constructor builds the widgets, and subclasses
 * supply fillControls and onSaveChanges to map the buttons onto one event set of the rule.
 * Subclasses reach the buttons through the getters and the rule through getCometLayoutRule.
 * changeEditable enables or disables all five buttons together.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.overview;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

public abstract class EventsForExecution extends ChangeableComposite implements ICompositePage {

	/**
	 * Set once by createControl during construction, and read by subclasses through the getters.
	 */
	protected Button btnBuild;
	protected Button btnCreate;
	protected Button btnLoad;
	protected Button btnReorganize;
	protected Button btnGeometryChange;

	private LayoutRulesEditor layoutRulesEditor;

	public EventsForExecution(Composite parent, int style, String title, LayoutRulesEditor layoutRulesEditor) {
		super(parent, style);
		this.layoutRulesEditor = layoutRulesEditor;
		// The title comes from the caller, so the same widget group can be labelled for each event
		// set.
		createControl(title);
	}

	private void createControl(String title) {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		// title
		Label lblTitle = new Label(this, SWT.NONE);
		lblTitle.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		// The font comes from SWTResourceManager instead of being created here, so this composite
		// does not dispose it.
		lblTitle.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		lblTitle.setText(title);

		// separator
		Label separator = new Label(this, SWT.SEPARATOR | SWT.HORIZONTAL);
		// FILL with horizontal grab stretches the separator across the full width under the title.
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// build template
		btnBuild = new Button(this, SWT.CHECK);
		btnBuild.setText(Messages.BuildTemplatesInsertedAndBuild);
		// Each checkbox registers its own ChangeSelectionAdapter instance. The check buttons get
		// no layout data, so they take the grid's default placement, one per row.
		btnBuild.addSelectionListener(new ChangeSelectionAdapter());

		// create a new frame
		btnCreate = new Button(this, SWT.CHECK);
		btnCreate.setText(Messages.CreateFrameCreatedAndLoaded);
		btnCreate.addSelectionListener(new ChangeSelectionAdapter());

		// Load after update place
		btnLoad = new Button(this, SWT.CHECK);
		btnLoad.setText(Messages.LoadAfterUpdatingPlace);
		btnLoad.addSelectionListener(new ChangeSelectionAdapter());

		// Reorganize after reorganization and menu command apply reorganization rule
		btnReorganize = new Button(this, SWT.CHECK);
		btnReorganize.setText(Messages.ReorganizeAfterReorganizationAndMenuCommandApplyReorganizationRule);
		btnReorganize.addSelectionListener(new ChangeSelectionAdapter());

		btnGeometryChange = new Button(this, SWT.CHECK);
		btnGeometryChange.setText(Messages.GeometryChangeAfterGeometryChanges);
		btnGeometryChange.addSelectionListener(new ChangeSelectionAdapter());
	}

	@Override
	public void onPagesUpdate() {
	}

	@Override
	protected void changeEditable() {
		boolean editable = isEditable();

		// Only the buttons follow editability; the title and separator stay as they are.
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
	 * Delegates to the editor on each call, so subclasses always see the rule the editor currently
	 * holds.
	 */
	public CometLayoutRule getCometLayoutRule() {
		return layoutRulesEditor.getCometLayoutRule();
	}

	public IsonFileInfo getIsonFileInfo() {
		return layoutRulesEditor.getIsonFileInfo();
	}
}

/*
 * Builds the overview page of the layout-rules condition editor: a one-column grid holding a
 * GeneralInformation panel and a BottomPanel, each given the owning editor. fillControls refreshes
 * the general information and then clears the change mark, so loading values does not count as an
 * edit. Saving does no work on this page and always reports success, and changes to the editable
 * state or to other pages trigger nothing here.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages;

import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.overview.BottomPanel;
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.overview.GeneralInformation;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class OverviewComposite extends ChangeableComposite implements ICompositePage {

	private final LayoutRulesConditionEditor editor;

	private GeneralInformation generalInformation;

	private BottomPanel bottomPanel;

	public OverviewComposite(final Composite parent, final int style, final LayoutRulesConditionEditor editor) {
		super(parent, style);
		this.editor = editor;
		createControl();
		// Change marking follows the editable state at the time of construction.
		enableMarkChanged(isEditable());
	}

	/**
	 * Creates the Control.
	 */
	private void createControl() {
		setLayout(new GridLayout(1, true));

		generalInformation = new GeneralInformation(this, SWT.NONE, editor);
		// Grabs spare space in both directions, so the general information panel takes the room
		// the page has left.
		generalInformation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		final Composite compositeRight = new Composite(this, SWT.NONE);
		final GridLayout glCompositeRight = new GridLayout(1, false);
		glCompositeRight.marginWidth = 0;
		glCompositeRight.marginHeight = 0;
		compositeRight.setLayout(glCompositeRight);
		compositeRight.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		bottomPanel = new BottomPanel(this, SWT.NONE, editor);
		bottomPanel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
		
		enableMarkChanged(isEditable());
		// Clears any change mark raised while the controls were being built.
		clearChanged();
	}

	@Override
	public void fillControls() {
		generalInformation.fillControls();
		clearChanged();
	}

	@Override
	protected boolean onSaveChanges() {
		// Returning true reports the save as successful; nothing is written from this page.
		return true;
	}

	@Override
	protected void changeEditable() {
	}

	@Override
	public void onPagesUpdate() {
	}

}

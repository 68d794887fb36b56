/*
 * Wraps a single DefaultMetadataComposite as a page of the multi-page editor. The child reads the
 * configuration in its own constructor and writes edits straight into it, so fillControls,
 * onPagesUpdate, onSaveChanges and changeEditable have nothing to do here.
 */
package com.velvilia.gui.editors.planningconfigeditor.defaultmetadatapage;

import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.pluginconfigprovider.providers.PlanningConfigProvider;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MainDefaultMetadataComposite extends ChangeableComposite implements ICompositePage {

	public MainDefaultMetadataComposite(Composite parent, PlanningConfigProvider planningConfigProvider) {
		super(parent, SWT.NONE);
		createControls(planningConfigProvider);
	}

	private void createControls(PlanningConfigProvider planningConfigProvider) {
		setLayout(new GridLayout(7, false));
		DefaultMetadataComposite defaultMetadataComposite = new DefaultMetadataComposite(this, planningConfigProvider);
		// The child spans all seven grid columns and grabs the space in both directions, so it
		// fills the whole page.
		defaultMetadataComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 7, 1));

		enableMarkChanged(true);
	}

	@Override
	public void fillControls() {
	}

	@Override
	protected void checkSubclass() {
		// no checks here
	}

	@Override
	protected boolean onSaveChanges() {
		// nothing to do here, subcomposites update planningConfigProvider
		return true;
	}

	@Override
	protected void changeEditable() {
		// nothing to do here
	}

	@Override
	public void onPagesUpdate() {
	}

}

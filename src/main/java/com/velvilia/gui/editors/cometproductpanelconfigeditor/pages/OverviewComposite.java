/*
 * Lays out the overview page of the product panel config editor as two columns: a
 * GeneralInformation section on the left and a ContextInformation section on the right, both given
 * the editor and the shared config. The page holds no editable values of its own. fillControls and
 * onPagesUpdate are forwarded to both sections, onSaveChanges reports success without writing
 * anything, and changeEditable does nothing. Getters expose the two sections for direct access.
 */
package com.velvilia.gui.editors.cometproductpanelconfigeditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.CometProductPanelConfigEditor;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.pages.overview.GeneralInformation;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.widgets.contextcomposite.ContextInformation;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class OverviewComposite extends ChangeableComposite implements ICompositePage
{
	final private CometProductPanelConfigEditor editor;
	private final CometProductPanelConfig cometProductPanelConfig;
	private final IsonFileInfo isonFileInfo;

	private GeneralInformation generalInformation;
	private ContextInformation contextInformation;

	public OverviewComposite(Composite parent, int style, CometProductPanelConfigEditor editor, CometProductPanelConfig cometProductPanelConfig, IsonFileInfo isonFileInfo)
	{
		super(parent, SWT.NONE);

		this.editor = editor;
		this.cometProductPanelConfig = cometProductPanelConfig;
		this.isonFileInfo = isonFileInfo;
		createControl();
		enableMarkChanged(true);
	}

	private void createControl()
	{
		// Two columns that may differ in width: the left holds general information and the right
		// holds a wrapper composite for the context section.
		setLayout(new GridLayout(2, false));

		generalInformation = new GeneralInformation(this, SWT.NONE, editor, cometProductPanelConfig, isonFileInfo);
		generalInformation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Composite composite = new Composite(this, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Zero margins so the wrapper adds no extra inset around the context section.
		GridLayout glComposite = new GridLayout(1, false);
		glComposite.marginWidth = 0;
		glComposite.marginHeight = 0;
		composite.setLayout(glComposite);

		contextInformation = new ContextInformation(composite, SWT.NONE, editor, cometProductPanelConfig);
		contextInformation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
	}

	@Override
	public void fillControls()
	{
		generalInformation.fillControls();
		contextInformation.fillControls();

		enableMarkChanged(true);
	}

	@Override
	protected boolean onSaveChanges()
	{
		// Reports success without copying anything into the config, since this page holds no
		// values of its own to write.
		return true;
	}

	@Override
	protected void changeEditable()
	{
	}

	/**
	 * Returns the section created in createControl; the constructor always runs createControl, so
	 * this is set once construction finishes.
	 */
	public GeneralInformation getGeneralInformation()
	{
		return generalInformation;
	}

	public ContextInformation getContextInformation()
	{
		return contextInformation;
	}

	@Override
	public void onPagesUpdate()
	{
		// Forwards the update to both sections, general information first.
		generalInformation.onPagesUpdate();
		contextInformation.onPagesUpdate();
	}
}

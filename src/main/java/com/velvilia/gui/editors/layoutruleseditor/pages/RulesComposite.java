package com.velvilia.gui.editors.layoutruleseditor.pages;

import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.editors.layoutruleseditor.pages.rules.RuleIconComposite;
import com.velvilia.gui.editors.layoutruleseditor.pages.rules.RuleTargetsComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * The Class RulesComposite.
 */
public class RulesComposite extends ChangeableComposite implements
		ICompositePage {

	/** The layout rules editor. */
	private LayoutRulesEditor layoutRulesEditor;

	/** The rule targets composite. */
	private RuleTargetsComposite ruleTargetsComposite;
	
	/** The rule icon composite. */
	private RuleIconComposite ruleIconComposite;

	/**
	 * Instantiates a new rules composite.
	 *
	 * @param parent            the parent
	 * @param layoutRulesEditor the layout rules editor
	 * @param style             the style
	 */
	public RulesComposite(Composite parent, LayoutRulesEditor layoutRulesEditor, int style) {
		super(parent, style);
		this.layoutRulesEditor = layoutRulesEditor;

		// Runs after layoutRulesEditor is assigned, because both child composites are constructed
		// with it.
		createControl();
	}

	/**
	 * Creates the control.
	 */
	private void createControl() {
		configureMainLayout();
		createRuleTargetsComposite();
		createRuleIconComposite();
	}

	/**
	 * Configure main layout.
	 */
	private void configureMainLayout() {
		// Two columns, one per child composite. Creation order puts the targets composite first
		// and the icon composite second.
		setLayout(new GridLayout(2, false));
	}

	/**
	 * Creates the rule targets composite.
	 */
	private void createRuleTargetsComposite() {
		ruleTargetsComposite = new RuleTargetsComposite(this, layoutRulesEditor, SWT.NONE);
		ruleTargetsComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	}

	/**
	 * Creates the rule icon composite.
	 */
	private void createRuleIconComposite() {
		ruleIconComposite = new RuleIconComposite(this, layoutRulesEditor, SWT.NONE);
		ruleIconComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	}

	/**
	 * Fill controls.
	 */
	@Override
	public void fillControls() {
		// Both children fill themselves from the editor; change tracking is switched on only
		// afterwards.
		ruleTargetsComposite.fillControls();
		ruleIconComposite.fillControls();

		enableMarkChanged(true);
	}

	@Override
	public void onPagesUpdate() {
	}

	@Override
	protected boolean onSaveChanges() {
		// This page writes nothing to the rule itself on save and always reports success.
		return true;
	}

	@Override
	protected void changeEditable() {
	}
}

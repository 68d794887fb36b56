/*
 * Edits which targets a table layout rule applies to, using one checkbox per RuleTarget value in
 * enum order. On fill, a null target list checks every box; otherwise a box is checked exactly
 * when its target is in the list. On save, a new list of the checked targets replaces the rule's
 * list. A rule that had null therefore gets a full list after saving, and unchecking everything
 * stores an empty list rather than null. Rules that are not CometTableLayoutRule are left alone.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.rules;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.widgets.header.Header;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;
import com.velvilia.pubserver.comet.entity.table.CometTableLayoutRule;
import com.velvilia.pubserver.comet.entity.table.CometTableLayoutRule.RuleTarget;

import java.util.EnumMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class RuleTargetsComposite extends ChangeableComposite implements ICompositePage {

	// Members -------------------------------------------------------------------------------------

	private LayoutRulesEditor layoutRulesEditor;
	/**
	 * Filled for every RuleTarget value during construction, so later lookups by any target find a
	 * button.
	 */
	private EnumMap<RuleTarget, Button> ruleTargetCheckboxes = new EnumMap<CometTableLayoutRule.RuleTarget, Button>(RuleTarget.class);

	// Methods: Instantiation ----------------------------------------------------------------------

	public RuleTargetsComposite(Composite parent, LayoutRulesEditor layoutRulesEditor, int style) {
		super(parent, style);
		this.layoutRulesEditor = layoutRulesEditor;

		createControl();
	}

	// Methods: ICompositePage implementation ------------------------------------------------------

	@Override
	public void fillControls() {
		final CometLayoutRule cometLayoutRule = layoutRulesEditor.getCometLayoutRule();
		if (!(cometLayoutRule instanceof CometTableLayoutRule)) {
			return;
		}
		final CometTableLayoutRule cometTableLayoutRule = (CometTableLayoutRule) cometLayoutRule;

		final List<RuleTarget> ruleTargets = cometTableLayoutRule.getRuleTargets();
		// A null list is shown as every target selected.
		if (ruleTargets == null) {
			selectAllRuleTargetCheckboxes(true);
		} else {
			for (RuleTarget ruleTarget : RuleTarget.values()) {
				final Button ruleTargetCheckbox = ruleTargetCheckboxes.get(ruleTarget);
				// Only presence counts, so duplicates or order in the stored list make no
				// difference.
				final boolean enabled = ruleTargets.contains(ruleTarget);
				ruleTargetCheckbox.setSelection(enabled);
			}
		}

		enableMarkChanged(true);
	}

	@Override
	public void onPagesUpdate() {
	}

	@Override
	protected boolean onSaveChanges() {
		final CometLayoutRule cometLayoutRule = layoutRulesEditor.getCometLayoutRule();
		if (!(cometLayoutRule instanceof CometTableLayoutRule)) {
			return true;
		}
		final CometTableLayoutRule cometTableLayoutRule = (CometTableLayoutRule) cometLayoutRule;

		// A fresh list in enum order, whatever the order of the stored list. For example, a stored
		// list of [second, first] is saved back as [first, second].
		final List<RuleTarget> ruleTargets = new LinkedList<CometTableLayoutRule.RuleTarget>();
		for (RuleTarget ruleTarget : RuleTarget.values()) {
			final Button ruleTargetCheckbox = ruleTargetCheckboxes.get(ruleTarget);
			final boolean enabled = ruleTargetCheckbox.getSelection();
			if (enabled) {
				ruleTargets.add(ruleTarget);
			}
		}

		cometTableLayoutRule.setRuleTargets(ruleTargets);

		return true;
	}

	// Methods: ChangeableComposite implementation -------------------------------------------------

	@Override
	protected void changeEditable() {
		final boolean editable = isEditable();

		// Checkboxes are disabled rather than made read-only.
		for (Button ruleTargetCheckbox : ruleTargetCheckboxes.values()) {
			ruleTargetCheckbox.setEnabled(editable);
		}
	}

	// Methods -------------------------------------------------------------------------------------

	private void createControl() {
		configureMainLayout();
		createHeader();
		createRuleTargetsCheckboxes();
	}

	private void configureMainLayout() {
		setLayout(new GridLayout(1, false));
	}

	private void createHeader() {
		final Header header = new Header(this, SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		header.setTitle(Messages.RuleTargets);
	}

	private void createRuleTargetsCheckboxes() {
		// Checkboxes appear top to bottom in RuleTarget declaration order.
		for (RuleTarget ruleTarget : RuleTarget.values()) {
			createRuleTargetCheckbox(ruleTarget);
		}
	}

	private void createRuleTargetCheckbox(final RuleTarget ruleTarget) {
		final Button ruleTargetCheckbox = new Button(this, SWT.CHECK);
		ruleTargetCheckbox.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		ruleTargetCheckbox.setText(ruleTarget.getDescription());
		ruleTargetCheckbox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				markChanged();
			}
		});

		// Registered under its target so fill and save can find it by value.
		ruleTargetCheckboxes.put(ruleTarget, ruleTargetCheckbox);
	}

	/**
	 * Sets every checkbox to the same state, without marking the page changed.
	 */
	private void selectAllRuleTargetCheckboxes(boolean selected) {
		for (RuleTarget ruleTarget : RuleTarget.values()) {
			final Button ruleTargetCheckbox = ruleTargetCheckboxes.get(ruleTarget);
			ruleTargetCheckbox.setSelection(selected);
		}
	}
}

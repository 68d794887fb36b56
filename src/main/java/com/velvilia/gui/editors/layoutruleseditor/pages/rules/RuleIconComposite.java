/*
 * Lets the user pick the icon of a table layout rule from an image combo. The combo lists every
 * RuleIconData entry, each with its label and image. fillControls selects the entry whose RuleIcon
 * matches the rule's, and onSaveChanges stores the RuleIcon of the current selection back into the
 * rule. Any selection by the user marks the page changed. When the edited rule is not a
 * CometTableLayoutRule, both fill and save do nothing, and save still reports success.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.rules;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.widgets.header.Header;
import com.velvilia.gui.widgets.imagecombo.ImageCombo;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;
import com.velvilia.pubserver.comet.entity.table.CometTableLayoutRule;
import com.velvilia.pubserver.comet.entity.table.CometTableLayoutRule.RuleIcon;
import com.velvilia.utils.swt.Images;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class RuleIconComposite extends ChangeableComposite implements ICompositePage {

	// Members -------------------------------------------------------------------------------------

	private LayoutRulesEditor layoutRulesEditor;
	/**
	 * Its items are the RuleIconData values, in declaration order.
	 */
	private ImageCombo iconCombo;

	// Methods: Instantiation ----------------------------------------------------------------------

	public RuleIconComposite(Composite parent, LayoutRulesEditor layoutRulesEditor, int style) {
		super(parent, style);
		this.layoutRulesEditor = layoutRulesEditor;

		createControl();
	}

	// Methods: ICompositePage implementation ------------------------------------------------------

	@Override
	public void fillControls() {
		final CometLayoutRule cometLayoutRule = layoutRulesEditor.getCometLayoutRule();
		// Only table rules carry an icon. For other rules the combo keeps its state and change
		// tracking is not switched on.
		if (!(cometLayoutRule instanceof CometTableLayoutRule)) {
			return;
		}
		final CometTableLayoutRule cometTableLayoutRule = (CometTableLayoutRule) cometLayoutRule;

		loadRuleIcon(cometTableLayoutRule);

		// Enabled only after the stored icon has been selected, so loading is not meant to count
		// as a user change.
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

		saveRuleIcon(cometTableLayoutRule);

		return true;
	}

	// Methods: ChangeableComposite implementation -------------------------------------------------

	@Override
	protected void changeEditable() {
		final boolean editable = isEditable();

		iconCombo.setEditable(editable);
	}

	// Methods -------------------------------------------------------------------------------------

	private void createControl() {
		configureMainLayout();
		createHeader();
		createIconCombo();
	}

	private void configureMainLayout() {
		setLayout(new GridLayout(1, false));
	}

	private void createHeader() {
		final Header header = new Header(this, SWT.NONE);
		header.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		header.setTitle(Messages.RuleIcon);
	}

	private void createIconCombo() {
		iconCombo = new ImageCombo(this, SWT.NONE);
		iconCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		iconCombo.setImageSize(100);

		iconCombo.setContentProvider(new ArrayContentProvider());
		iconCombo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				final RuleIconData ruleIconData = (RuleIconData) element;
				return ruleIconData.label;
			}

			@Override
			public Image getImage(Object element) {
				final RuleIconData ruleIconData = (RuleIconData) element;
				final String iconPath = ruleIconData.iconPath;
				return Images.loadImage(iconPath);
			}
		});
		// The input order equals RuleIconData.values(), so combo index i is values()[i].
		// getRuleIconDataIndex relies on this.
		iconCombo.setInput(RuleIconData.values());

		final Combo combo = iconCombo.getCombo();
		// Listens on the underlying SWT Combo, so a user choice marks the page changed.
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				markChanged();
			}
		});
	}

	private void loadRuleIcon(CometTableLayoutRule cometTableLayoutRule) {
		final RuleIcon ruleIcon = cometTableLayoutRule.getRuleIcon();
		// The index is -1 when no entry matches, for example when the rule has no icon set.
		final int ruleIconDataIndex = getRuleIconDataIndex(ruleIcon);
		iconCombo.select(ruleIconDataIndex);
	}

	/**
	 * Linear search in declaration order. For example, RuleIcon.STROKE yields 2, after UNKNOWN at
	 * 0 and SCRIPT at 1.
	 */
	private static int getRuleIconDataIndex(RuleIcon ruleIcon) {
		int i = 0;
		for (RuleIconData ruleIconData : RuleIconData.values()) {
			if (ruleIconData.ruleIcon == ruleIcon) {
				return i;
			}

			i++;
		}
		return -1;
	}

	private void saveRuleIcon(CometTableLayoutRule cometTableLayoutRule) {
		final RuleIconData ruleIconData = (RuleIconData) iconCombo.getSelectedElement();
		// With nothing selected, the rule's icon is set to null.
		final RuleIcon ruleIcon = ruleIconData == null ? null : ruleIconData.ruleIcon;
		cometTableLayoutRule.setRuleIcon(ruleIcon);
	}
}

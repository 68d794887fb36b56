/*
 * Builds a column of SWT links at the bottom of the layout rule editor's overview page, and each
 * link switches the editor to another page through changePage. The rule type is read from the
 * editor at construction and decides which links appear: a table rule gets the CScript and Rules
 * links, and any other rule gets the Parameter and CScript links. The panel holds no editable
 * data, so its page callbacks are empty and saving always succeeds.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.overview;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.pubserver.comet.entity.table.CometTableLayoutRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class BottomPanel extends ChangeableComposite implements ICompositePage {

	/**
	 * Used both to choose the links from the rule type and, from each link's listener, to switch
	 * pages.
	 */
	private final LayoutRulesEditor editor;

	public BottomPanel(Composite parent, int style, LayoutRulesEditor editor) {
		super(parent, style);
		this.editor = editor;
		createControl();
	}

	/**
	 * Create the links to the other editor pages.
	 */
	private void createControl() {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		// The rule type is checked only once, during construction, so the links are not rebuilt if
		// the editor's rule later changes type.
		if (!(editor.getCometLayoutRule() instanceof CometTableLayoutRule)) {
			// Parameter
			Link linkParameter = new Link(this, SWT.NONE);
			linkParameter.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
			// The <a> tags mark the clickable part of the Link text, and a click on it fires
			// widgetSelected.
			linkParameter.setText("Defining the <a>Parameter</a> of the Layout Rule");
			linkParameter.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					editor.changePage(LayoutRulesEditor.PAGES.PARAMETER);
				}
			});
		}

		// CScript
		Link linkCScript = new Link(this, SWT.NONE);
		linkCScript.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		linkCScript.setText(Messages.DefiningCScript);

		linkCScript.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				editor.changePage(LayoutRulesEditor.PAGES.CSCRIPT);
			}
		});
		
		
		// Rules
		if (editor.getCometLayoutRule() instanceof CometTableLayoutRule) {
			Link linkRule = new Link(this, SWT.NONE);
			linkRule.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
			linkRule.setText(Messages.DefiningRules);
			linkRule.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent event) {
					editor.changePage(LayoutRulesEditor.PAGES.RULES);
				}
			});
		}
		
		

		// mark changed with *
		enableMarkChanged(isEditable());
		// not changed yet
		clearChanged();
	}

	@Override
	public void onPagesUpdate() {
	}

	@Override
	public void fillControls() {
	}

	@Override
	protected boolean onSaveChanges() {
		// There is nothing to write back, so saving never fails.
		return true;
	}

	@Override
	protected void changeEditable() {
	}

}

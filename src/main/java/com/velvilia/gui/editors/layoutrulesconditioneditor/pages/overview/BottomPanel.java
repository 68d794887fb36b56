/*
 * Shows two hyperlinks that, when clicked, ask the owning editor to switch to its parameter page
 * or its cScript page. The panel holds no script data: its fill, page-update and editable hooks do
 * nothing, and its save hook returns true without touching anything.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages.overview;

import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

public class BottomPanel extends ChangeableComposite implements ICompositePage {

	private final LayoutRulesConditionEditor layoutRulesConditionEditor;

	public BottomPanel(Composite parent, int style, final LayoutRulesConditionEditor layoutRulesConditionEditor) {
		super(parent, style);
		this.layoutRulesConditionEditor = layoutRulesConditionEditor;

		createControl();
	}

	private void createControl() {
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		setLayout(gridLayout);

		Link linkParameter = new Link(this, SWT.NONE);
		// The layout has one column, so each link takes a full row; the span of 8 is larger than
		// the column count and GridLayout caps it at 1.
		linkParameter.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		// Only the text between the anchor tags is clickable, and a click on it fires
		// widgetSelected below.
		linkParameter.setText("Defining the <a>Parameter</a> of the Layout Rule");
		linkParameter.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				layoutRulesConditionEditor.changePage(LayoutRulesConditionEditor.PAGES.PARAMETER);
			}
		});

		Link linkCScript = new Link(this, SWT.NONE);
		linkCScript.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 8, 1));
		linkCScript.setText("Defining the <a>cScript</a>");
		linkCScript.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				layoutRulesConditionEditor.changePage(LayoutRulesConditionEditor.PAGES.CSCRIPT);
			}
		});

		// Runs after both links and their listeners exist, so clearChanged is the last step of
		// construction.
		enableMarkChanged(isEditable());
		clearChanged();
	}

	@Override
	public void fillControls() {

	}

	@Override
	public void onPagesUpdate() {

	}

	@Override
	protected boolean onSaveChanges() {
		return true;
	}

	@Override
	protected void changeEditable() {

	}
}

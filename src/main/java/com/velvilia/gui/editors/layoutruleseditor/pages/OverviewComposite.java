/*
 * Builds the overview page of the layout rules editor and fills it from the editor's current
 * layout rule. The layout depends on the rule type: a table layout rule gets a one-column grid
 * with the general information section, an empty right-hand composite and the bottom panel, while
 * any other rule gets a two-column grid whose right column stacks the default and possible event
 * sections. fillControls must follow the same type test, because the event sections exist only for
 * non-table rules. Page updates and editability changes trigger no work, and saving always reports
 * success.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.editors.layoutruleseditor.pages.overview.BottomPanel;
import com.velvilia.gui.editors.layoutruleseditor.pages.overview.DefaultEventsForExecution;
import com.velvilia.gui.editors.layoutruleseditor.pages.overview.GeneralInformation;
import com.velvilia.gui.editors.layoutruleseditor.pages.overview.PossibleEventsForExecution;
import com.velvilia.pubserver.comet.entity.table.CometTableLayoutRule;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class OverviewComposite extends ChangeableComposite implements ICompositePage {

	/* the layout rules editor */
	private final LayoutRulesEditor editor;
	
	/** UI references. */
	private GeneralInformation generalInformation;
	/**
	 * These two fields stay null for table layout rules, since createControl creates them only in
	 * the non-table branch.
	 */
	private DefaultEventsForExecution defaultEventsForExecution;
	private PossibleEventsForExecution possibleEventsForExecution;
	private BottomPanel bottomPanel;
	
	/**
	 * @brief Constructor.
	 * @param parent
	 * @param style
	 * @param editor
	 */
	
	public OverviewComposite(final Composite parent, final int style, final LayoutRulesEditor editor) {
		super(parent, style);
		// The editor must be assigned before createControl runs, because createControl reads the
		// layout rule from it.
		this.editor = editor;
		createControl();
		enableMarkChanged(isEditable());
	}
	
	/**
	 * @brief Creates the basic layout of the overview composite.
	 */
	
	private void createControl() {
		// Table layout rules get a single-column grid and no event sections.
		if(this.editor.getCometLayoutRule() instanceof CometTableLayoutRule) {
			setLayout(new GridLayout(1, true));
			
			this.generalInformation = new GeneralInformation(this, SWT.NONE, this.editor);
			this.generalInformation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			
			final Composite compositeRight = new Composite(this, SWT.NONE);
			final GridLayout glCompositeRight = new GridLayout(1, false);
			glCompositeRight.marginWidth = 0;
			glCompositeRight.marginHeight = 0;
			compositeRight.setLayout(glCompositeRight);
			compositeRight.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			
			this.bottomPanel = new BottomPanel(this, SWT.NONE, this.editor);
			this.bottomPanel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
		} else {
			// Two equal-width columns: general information on the left and the event sections on
			// the right, with the bottom panel set to span both columns.
			setLayout(new GridLayout(2, true));
			
			this.generalInformation = new GeneralInformation(this, SWT.NONE, this.editor);
			this.generalInformation.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			
			final Composite compositeRight = new Composite(this, SWT.NONE);
			final GridLayout glCompositeRight = new GridLayout(1, false);
			glCompositeRight.marginWidth = 0;
	        		glCompositeRight.marginHeight = 0;
			compositeRight.setLayout(glCompositeRight);
			compositeRight.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			
			this.defaultEventsForExecution = new DefaultEventsForExecution(compositeRight, SWT.NONE, Messages.ChooseDefaultEventsForExecution, this.editor);
			this.defaultEventsForExecution.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			
			this.possibleEventsForExecution = new PossibleEventsForExecution(compositeRight, SWT.NONE, Messages.ChoosePossibleEventsForExecution, this.editor);
			this.possibleEventsForExecution.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1));
			
			this.bottomPanel = new BottomPanel(this, SWT.NONE, this.editor);
			this.bottomPanel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, true, false, 2, 1));
		}

		enableMarkChanged(isEditable());
		// Runs once every child widget exists, so the page starts without a change marker.
		clearChanged();	 
        }
	
	/**
	 * @brief Fills the controls with the corresponding information and remove the change marker.
	 */
	
	@Override
	public void fillControls() {
		this.generalInformation.fillControls();
		// Repeats the type test from createControl so that the null event-section fields of a
		// table rule are never dereferenced.
		if(!(this.editor.getCometLayoutRule() instanceof CometTableLayoutRule)) {
			this.defaultEventsForExecution.fillControls();
			this.possibleEventsForExecution.fillControls();
		}
		clearChanged();
	}
	
	@Override
	protected void changeEditable() {
	}

	@Override
	public void onPagesUpdate() {
	    return;	
	}

	@Override
	protected boolean onSaveChanges() {
	    // Returns true without writing anything from this page.
	    return true;
	}
}

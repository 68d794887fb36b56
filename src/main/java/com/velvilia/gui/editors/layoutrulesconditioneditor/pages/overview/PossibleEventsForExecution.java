/*
 * Second event-checkbox section with its own heading text; filling does nothing and saving returns
 * true, so the boxes' states are not loaded or written within this class.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages.overview;

import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;

import org.eclipse.swt.widgets.Composite;

public class PossibleEventsForExecution extends EventsForExecution {
	public PossibleEventsForExecution(final Composite parent, final int style, final String parameterText,
			final LayoutRulesConditionEditor layoutRulesConditionEditor) {
		super(parent, style, parameterText, layoutRulesConditionEditor);
	}

	@Override
	public void fillControls() {

	}

	@Override
	protected boolean onSaveChanges() {

		return true;
	}

}

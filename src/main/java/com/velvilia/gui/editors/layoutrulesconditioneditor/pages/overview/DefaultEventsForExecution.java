/*
 * Event-checkbox section whose fill hook leaves every box as created and whose save hook returns
 * true without reading them, so box states are neither loaded nor stored here.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor.pages.overview;

import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;

import org.eclipse.swt.widgets.Composite;

public class DefaultEventsForExecution extends EventsForExecution {
	public DefaultEventsForExecution(final Composite parent, final int style, final String parameterText,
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

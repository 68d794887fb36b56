/*
 * Binds the five event checkboxes of EventsForExecution to the layout rule's enabled events.
 * fillControls copies the stored flags into the boxes, and onSaveChanges copies the boxes back,
 * creating the event object on the first save if the rule has none.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.overview;

import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;

import org.eclipse.swt.widgets.Composite;

public class PossibleEventsForExecution extends EventsForExecution {

	public PossibleEventsForExecution(Composite parent, int style, String title, LayoutRulesEditor layoutRulesEditor) {
		super(parent, style, title, layoutRulesEditor);
	}

	@Override
	public void fillControls() {
		// If the rule has no enabled events, the boxes keep their current state, which is
		// unchecked for freshly built checkboxes.
		if (getCometLayoutRule().getEnabledEvents() != null) {
			getBuild().setSelection(getCometLayoutRule().getEnabledEvents().getBuild());
			getCreate().setSelection(getCometLayoutRule().getEnabledEvents().getCreate());
			getLoad().setSelection(getCometLayoutRule().getEnabledEvents().getLoad());
			getReorganize().setSelection(getCometLayoutRule().getEnabledEvents().getReorganize());
			getGeometryChange().setSelection(getCometLayoutRule().getEnabledEvents().getGeometrychange());
		}

		// mark changed with *
		enableMarkChanged(isEditable());
		// not changed yet
		clearChanged();
	}

	@Override
	protected boolean onSaveChanges() {
		if (getCometLayoutRule().getEnabledEvents() != null) {
			getCometLayoutRule().getEnabledEvents().setBuild(getBuild().getSelection());
			getCometLayoutRule().getEnabledEvents().setCreate(getCreate().getSelection());
			getCometLayoutRule().getEnabledEvents().setLoad(getLoad().getSelection());
			getCometLayoutRule().getEnabledEvents().setReorganize(getReorganize().getSelection());
			getCometLayoutRule().getEnabledEvents().setGeometrychange(getGeometryChange().getSelection());
		} else {
			// The rule has no enabled events yet, so a new Event is filled and attached, and after
			// this save the rule has them. For example, with Build and Create checked, those two
			// flags are true and the other three are false.
			CometLayoutRule.Event event = new CometLayoutRule.Event();
			event.setBuild(getBuild().getSelection());
			event.setCreate(getCreate().getSelection());
			event.setLoad(getLoad().getSelection());
			event.setReorganize(getReorganize().getSelection());
			event.setGeometrychange(getGeometryChange().getSelection());
			getCometLayoutRule().setEnabledEvents(event);
		}

		return true;
	}

}

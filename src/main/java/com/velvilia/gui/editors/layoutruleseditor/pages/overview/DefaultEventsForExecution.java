/*
 * Binds the five event checkboxes of EventsForExecution to the layout rule's default events.
 * fillControls copies the stored flags into the boxes, and onSaveChanges copies the boxes back,
 * creating the event object on the first save if the rule has none.
 */
package com.velvilia.gui.editors.layoutruleseditor.pages.overview;

import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;

import org.eclipse.swt.widgets.Composite;

public class DefaultEventsForExecution extends EventsForExecution {

	public DefaultEventsForExecution(Composite parent, int style, String title, LayoutRulesEditor layoutRulesEditor) {
		super(parent, style, title, layoutRulesEditor);
	}

	@Override
	public void fillControls() {
		// If the rule has no default events, the boxes keep their current state, which is
		// unchecked for freshly built checkboxes.
		if (getCometLayoutRule().getDefaultEvents() != null) {
			getBuild().setSelection(getCometLayoutRule().getDefaultEvents().getBuild());
			getCreate().setSelection(getCometLayoutRule().getDefaultEvents().getCreate());
			getLoad().setSelection(getCometLayoutRule().getDefaultEvents().getLoad());
			getReorganize().setSelection(getCometLayoutRule().getDefaultEvents().getReorganize());
			getGeometryChange().setSelection(getCometLayoutRule().getDefaultEvents().getGeometrychange());
		}
		
		// mark changed with *
		enableMarkChanged(isEditable());
		// not changed yet
		clearChanged();
	}

	@Override
	protected boolean onSaveChanges() {
		if (getCometLayoutRule().getDefaultEvents() != null) {
			getCometLayoutRule().getDefaultEvents().setBuild(getBuild().getSelection());
			getCometLayoutRule().getDefaultEvents().setCreate(getCreate().getSelection());
			getCometLayoutRule().getDefaultEvents().setLoad(getLoad().getSelection());
			getCometLayoutRule().getDefaultEvents().setReorganize(getReorganize().getSelection());
			getCometLayoutRule().getDefaultEvents().setGeometrychange(getGeometryChange().getSelection());
		} else {
			// The rule has no default events yet, so a new Event is filled and attached, and after
			// this save the rule has them. For example, with only Load checked, load is true and
			// the other four flags are false.
			CometLayoutRule.Event event = new CometLayoutRule.Event();
			event.setBuild(getBuild().getSelection());
			event.setCreate(getCreate().getSelection());
			event.setLoad(getLoad().getSelection());
			event.setReorganize(getReorganize().getSelection());
			event.setGeometrychange(getGeometryChange().getSelection());
			getCometLayoutRule().setDefaultEvents(event);
		}

		return true;
	}

}

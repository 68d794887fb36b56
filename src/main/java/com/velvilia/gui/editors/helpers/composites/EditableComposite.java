/*
 * Keeps an edit mode for a composite and pushes it down the widget tree. setEditable stores the
 * mode and calls the subclass's changeEditable only when the mode actually changes. It then hands
 * the mode to each nearest IEditableComposite descendant, walking through plain composites.
 */
package com.velvilia.gui.editors.helpers.composites;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EditableComposite extends Composite implements IEditableComposite {

	/**
	 * Starts true, so a new composite is editable until told otherwise.
	 */
	private boolean editable = true;

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public EditableComposite(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public boolean isEditable() {
		return this.editable;
	}

	@Override
	public void setEditable(boolean editable) {
		if (this.editable != editable) {
			this.editable = editable;
			changeEditable();
		}
		// Runs even when the mode is unchanged, so calling setEditable again re-applies it to
		// every descendant.
		setEditable(this);
	}

	private void setEditable(Composite composite) {
		if (composite.isDisposed()) {
			logger.error("EditableComposite.setEditable -> Composite {} is disposed! {}", composite);
			return;
		}
		for (Control con : composite.getChildren()) {
			if (con instanceof IEditableComposite) {
				((IEditableComposite) con).setEditable(this.editable);
			} else {
				if (con instanceof Composite) {
					setEditable((Composite) con);
				}
			}
		}
	}

	/**
	 * Updates this composite's own widgets after a real mode switch.
	 */
	protected abstract void changeEditable();

}

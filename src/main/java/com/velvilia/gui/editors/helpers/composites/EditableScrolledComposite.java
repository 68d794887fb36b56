/*
 * Adds an edit mode to a ScrolledComposite and pushes it down the widget tree. setEditable records
 * the mode and calls changeEditable only on an actual switch. It then passes the mode to the
 * nearest IEditableComposite descendants, recursing through plain composites between them.
 */
package com.velvilia.gui.editors.helpers.composites;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EditableScrolledComposite extends ScrolledComposite implements IEditableComposite {

	/**
	 * True at construction, so the composite starts editable.
	 */
	private boolean editable = true;

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public EditableScrolledComposite(Composite parent, int style) {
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
		// Always propagates, even without a switch, so a repeated call re-applies the current mode
		// to all descendants.
		setEditable(this);
	}

	/**
	 * Stops at each IEditableComposite child, whose own setEditable handles its subtree; a
	 * disposed composite is logged and skipped.
	 */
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

	protected abstract void changeEditable();

}

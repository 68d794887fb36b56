/*
 * Text field capped at 4000 characters by the inherited length checks, with spaces in typed or
 * pasted text turned into underscores before insertion.
 */
package com.velvilia.gui.widgets.text;

import org.eclipse.swt.widgets.Composite;

public class IdentifierText extends SafetyText {
	public IdentifierText(Composite parent, int style) {
		super(parent, style);
		setMaxDataLenght(4000);
		// replace spaces with underscores
		this.addVerifyListener(event -> event.text = event.text.replace(' ', '_'));
	}

	@Override
	protected void checkSubclass() {}
}

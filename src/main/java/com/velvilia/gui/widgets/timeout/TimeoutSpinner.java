/*
 * Base spinner for editing a timeout in whole seconds from 1 to 3600, where subclasses supply only
 * the default value that the constructor applies.
 */
package com.velvilia.gui.widgets.timeout;

import com.velvilia.projectproperties.Timeout;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Spinner;

/**
 * Super-class for modifying timeouts.
 */
public abstract class TimeoutSpinner extends Spinner {
	public static final int MIN_SECONDS = 1;
	public static final int MAX_SECONDS = 3600;

	public TimeoutSpinner(Composite parent) {
		super(parent, SWT.NONE);
		// Bounds are set before the default, because SWT clamps setSelection to the spinner's
		// current range; for example, a 300 second default applied first would be cut to 100.
		setBounds();
		// This calls an abstract method from the constructor, so overrides must not depend on
		// their own instance fields.
		setTimeoutToDefault();
	}

	private void setBounds() {
		setMaximum(MAX_SECONDS);
		setMinimum(MIN_SECONDS);
	}

	public abstract Timeout getDefaultTimeout();

	public void setTimeoutToDefault() {
		setTimeout(getDefaultTimeout());
	}

	public Timeout getTimeout() {
		return Timeout.fromSeconds(getSelection());
	}

	public void setTimeout(Timeout timeout) {
		setSelection(timeout.getSeconds());
	}

	@Override
	protected void checkSubclass() {
		// do nothing
	}
}

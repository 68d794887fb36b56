/*
 * Timeout spinner whose default is the connection timeout constant.
 */
package com.velvilia.gui.widgets.timeout;

import com.velvilia.constants.IsonConstants;
import com.velvilia.projectproperties.Timeout;

import org.eclipse.swt.widgets.Composite;

/**
 * Spinner for editing the connection timeout.
 */
public class ConnectionTimeoutSpinner extends TimeoutSpinner {
	public ConnectionTimeoutSpinner(Composite parent) {
		super(parent);
	}

	/**
	 * Returns a static constant, so it works even when the superclass constructor calls it before
	 * this object is fully built.
	 */
	@Override
	public Timeout getDefaultTimeout() {
		return IsonConstants.DEFAULT_CONNECTION_TIMEOUT;
	}
}

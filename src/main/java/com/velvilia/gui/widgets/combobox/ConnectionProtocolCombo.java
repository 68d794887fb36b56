/*
 * Read-only combo listing every connection protocol, with HTTPS preselected.
 */
package com.velvilia.gui.widgets.combobox;

import com.velvilia.constants.ConnectionProtocol;

import org.eclipse.swt.widgets.Composite;

public class ConnectionProtocolCombo extends EnumCombo<ConnectionProtocol> {
	public ConnectionProtocolCombo(Composite parent) {
		super(parent, ConnectionProtocol.values());
		setValue(ConnectionProtocol.HTTPS);
	}

	/**
	 * Reads the scheme field of the selected protocol; the constructor's HTTPS default is what
	 * makes a selection present here.
	 */
	public String getScheme() {
		return getValue().get().scheme;
	}
}

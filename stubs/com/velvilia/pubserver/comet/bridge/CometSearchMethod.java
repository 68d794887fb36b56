/*
 * Stand-in for the publishing server's SDK (not served by any registry): a search method the Comet
 * bridge offers for the product pool panel, as the server lists them.
 */
package com.velvilia.pubserver.comet.bridge;

import java.io.Serializable;

/**
 * The identifier is the name of a {@code CometProductPanelConfig.SearchMethod}; the label and the
 * additional info are shown to the user.
 */
public class CometSearchMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String identifier;
	private final String label;
	private final String additionalInfo;

	public CometSearchMethod(String identifier, String label, String additionalInfo) {
		this.identifier = identifier;
		this.label = label;
		this.additionalInfo = additionalInfo;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getLabel() {
		return label;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}
}

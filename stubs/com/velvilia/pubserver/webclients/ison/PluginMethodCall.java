/*
 * Stand-in for the publishing server and its client (not served by any registry): the server operations a client can
 * run with IsonSOAPClient.executePluginMethod.
 */
package com.velvilia.pubserver.webclients.ison;

public enum PluginMethodCall {
	/** Arguments: client, project. Returns the search methods (List of CometSearchMethod) the project can use. */
	GET_AVAILABLE_SEARCH_METHODS,
	/** Arguments: source project, new identifier, label, client, description. */
	DUPLICATE_COMET_CONFIGURATION,
	/** Argument: project. */
	DELETE_COMET_CONFIGURATION
}

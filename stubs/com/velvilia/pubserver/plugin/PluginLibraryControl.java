/*
 * Stand-in for the publishing server's SDK (not served by any registry): the control of the server's plug-in
 * libraries; here only the kinds of plug-ins.
 */
package com.velvilia.pubserver.plugin;

public class PluginLibraryControl {

	/**
	 * The kinds of server plug-ins, by which the plug-in libraries are grouped.
	 */
	public enum PluginType {
		CONNECTOR, DATA_PROCESSING, CHECK, UTILITY
	}
}

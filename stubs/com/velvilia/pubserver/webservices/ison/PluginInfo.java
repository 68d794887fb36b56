/*
 * Stand-in for the publishing server and its client (not served by any registry): a plug-in library installed on the server, or one plug-in of it.
 */
package com.velvilia.pubserver.webservices.ison;

import com.velvilia.pubserver.plugin.PluginLibraryControl.PluginType;

import java.util.ArrayList;
import java.util.List;

public class PluginInfo {

	private String name;
	private PluginType type;
	private String vendor;
	private final List<PluginInfo> plugins = new ArrayList<>();

	public PluginInfo(String name, PluginType type, String vendor) {
		this.name = name;
		this.type = type;
		this.vendor = vendor;
	}

	/** The library name, or for a plug-in its mapped name (the name of its config folder). */
	public String getName() {
		return name;
	}

	public PluginType getType() {
		return type;
	}

	public String getVendor() {
		return vendor;
	}

	public List<PluginInfo> getPlugins() {
		return plugins;
	}
}

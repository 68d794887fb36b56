package com.velvilia.utils.uncategorized;

import java.util.HashMap;
import java.util.Set;

/**
 * Gives the plugins needed by a plugin to perform its tasks.
 */
final public class Plugins4Plugin {
	/** 
	 * Maps a plugin type to the plugins it needs.
	 */
	public static HashMap<String, Set<String>> plugins4pluginType = new HashMap<String, Set<String>>();
	/**
	 * Maps a Bundle-ID to all plugins that are needed by this plugin.
	 */
	public static HashMap<String, Set<String>> plugins4pluginLib = new HashMap<String, Set<String>>();
	
	/**
	 * Gets the IDs of the plugins registered for the passed plugin type, or {@code null} if there are none.
	 */
	public static Set<String> getPlugins4pluginType(String pluginType) {
		// Returns null, not an empty set, for unknown types; the maps are static and shared by
		// every caller.
		if(plugins4pluginType.containsKey(pluginType))	return plugins4pluginType.get(pluginType);
		else																						return null;
	}
}

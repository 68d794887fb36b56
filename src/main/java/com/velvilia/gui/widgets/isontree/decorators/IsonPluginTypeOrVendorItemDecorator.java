/*
 * Treats an item as a virtual folder over plugin configuration folders. The item name selects a
 * set of plugin names, each name becomes a folder path, and the superclass counts the changed
 * files under those paths.
 */
package com.velvilia.gui.widgets.isontree.decorators;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.utils.uncategorized.Plugins4Plugin;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class IsonPluginTypeOrVendorItemDecorator extends IsonVirtualFolderItemDecorator<IsonFolderItem> {

	@Override
	protected List<IsonFolderInfo> getIsonFolderInfos() {
		IsonInfo isonInfo = isonItem.getIsonInfo();
		Set<String> plugins = getPluginNames();

		return plugins.stream()
				.map(p -> "/pubserver/pluginconfig/" + p)
				.map(isonInfo::makeIsonFolderInfo)
				.collect(Collectors.toList());
	}

	/**
	 * Empty names are removed from the stored set itself. Example: a name mapped to {a, ""} yields
	 * the folder /pubserver/pluginconfig/a. A missing map or a missing entry yields no folders.
	 */
	private Set<String> getPluginNames() {
		if (Plugins4Plugin.plugins4pluginType != null) {
			Set<String> pluginNames = Plugins4Plugin.plugins4pluginType.get(isonItem.getName());
			if (pluginNames != null) {
				pluginNames.removeIf(String::isEmpty);
				return pluginNames;
			}
		}
		return Collections.emptySet();
	}

}

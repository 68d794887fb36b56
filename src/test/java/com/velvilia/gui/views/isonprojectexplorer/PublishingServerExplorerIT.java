/*
 * Walks the publishing server explorer's item model without a UI tree. A RootNode built from a
 * folder info for a fresh project yields the two top groups, and each level below is reached
 * through getAndCashChildren. One config file is checked in first so the CsvFileConnector's
 * default client has a config to list. The test asserts the names at each level, the config item's
 * repository path and its first five menu labels. Finally, the by-type branch must list the same
 * plug-ins as the by-vendor library.
 */
package com.velvilia.gui.views.isonprojectexplorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.views.isonprojectexplorer.items.ConfigItem;
import com.velvilia.gui.views.isonprojectexplorer.items.RootNode;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.testing.IsonProjects;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The publishing server explorer of a project: the plug-in libraries by vendor and by type down to a plug-in's
 * methods with their parameters and its clients with their configs, as the server stand-in lists them.
 */
class PublishingServerExplorerIT {

	private static List<String> names(IsonItem[] items) {
		return Arrays.stream(items).map(IsonItem::getName).collect(Collectors.toList());
	}

	/**
	 * Returns the named child or fails with a message listing what the parent holds; for that
	 * message the children are fetched a second time.
	 */
	private static IsonItem child(IsonItem parent, String name) {
		return Arrays.stream(parent.getAndCashChildren()).filter(item -> item.getName().equals(name)).findFirst()
				.orElseThrow(() -> new AssertionError(name + " not below " + parent.getName() + ": " + names(parent.getAndCashChildren())));
	}

	@Test
	void librariesByVendorAndByTypeLeadToMethodsParametersClientsAndConfigs() throws Exception {
		String project = "cd-pse";
		assertTrue(IsonProjects.create(project).isOpen(), IsonProjects.lastMessage);
		IsonProjects.checkin(project, "/pubserver/pluginconfig/CsvFileConnector/default/columns.xml", "Search",
				"<pluginConfig><name>columns.xml</name><type>Search</type></pluginConfig>");
		IsonFolderInfo info = new IsonFolderInfo(project, "", "icons/ison.gif");
		info.setEclipseProjectName(project);
		IsonItem[] top = new RootNode(info).getAndCashChildren();
		assertEquals(List.of("Plugin Libraries", "Plugin Types"), names(top));

		assertEquals(List.of("Sample Connectors", "Server Core"), names(top[0].getAndCashChildren()));
		IsonItem library = child(child(top[0], "Sample Connectors"), "sample-connectors");
		assertEquals(List.of("PublishingHubDBConnector", "CsvFileConnector"), names(library.getAndCashChildren()));
		IsonItem plugin = child(library, "CsvFileConnector");
		// the methods first, then the clients
		assertEquals(List.of("readRows [DATA_QUERY]", "default"), names(plugin.getAndCashChildren()));
		assertEquals(List.of("entityId [String]"), names(child(plugin, "readRows [DATA_QUERY]").getAndCashChildren()));
		IsonItem config = child(child(plugin, "default"), "columns.xml");
		assertInstanceOf(ConfigItem.class, config);
		assertEquals("/pubserver/pluginconfig/CsvFileConnector/default/columns.xml", ((ConfigItem) config).getIsonFileInfo().getRepositoryPath());
		// Only the first five menu labels are compared, so entries after them do not affect the
		// test.
		assertEquals(List.of("Open", "Edit", "Check In", "Unlock", "Delete Config File"),
				Arrays.stream(config.getMenuItems()).limit(5).map(AbstractIsonPopupItem::getLabel).collect(Collectors.toList()));

		IsonItem byType = child(child(top[1], "CONNECTOR"), "sample-connectors");
		// Under Plugin Types, CONNECTOR's sample-connectors must list the same plug-ins in the
		// same order as the vendor branch.
		assertEquals(names(library.getAndCashChildren()), names(byType.getAndCashChildren()));
	}
}

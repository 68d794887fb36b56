/*
 * Checks that a repository-tree node shows a folder created on the server only after an explicit
 * refresh, first by an F5 press and then by the node's Refresh popup entry. The test opens the
 * repository view and expands the project and its globals node. It then creates folders through
 * the project's client behind the tree's back and polls the node's children. A plain viewer
 * refresh of the node beforehand must leave the cached children, so a folder that shows up later
 * comes from the handler.
 */
package com.velvilia.gui.views.handlers;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.velvilia.gui.views.repositoryexplorer.RepositoryView;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Refresh of a tree node, by F5 and by the node's popup entry "Refresh", goes through RefreshHandler and shows
 * what the server now holds, where the node otherwise keeps its cached children.
 */
class RefreshHandlerIT {

	private static final String GLOBALS = "/pubserver/pluginconfig/globals/";

	@Test
	void f5AndThePopupEntryReReadTheNodeFromTheServer() throws Exception {
		IsonProjects.create("setup-refresh");
		IsonTree tree = Ui.sync(() -> ((RepositoryView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(RepositoryView.ID)).getTree());
		Ui.waitUntil("the project in the explorer", () -> Ui.sync(() -> child(tree.getTree().getItems(), "setup-refresh") != null));
		TreeItem globals = Ui.sync(() -> {
			TreeItem root = child(tree.getTree().getItems(), "setup-refresh");
			// The project node is expanded first, so that the globals child exists as a tree item
			// to be found and expanded.
			tree.setExpandedState(root.getData(), true);
			TreeItem folder = child(root.getItems(), "globals");
			tree.setExpandedState(folder.getData(), true);
			return folder;
		});

		client().createFolder(GLOBALS + "setup-refresh-f5/");
		Ui.run(() -> tree.refresh(globals.getData()));
		assertFalse(Ui.sync(() -> child(globals.getItems(), "setup-refresh-f5") != null), "cached until refreshed");
		Ui.run(() -> {
			// key events go to the focus control of the active window
			tree.getTree().getShell().forceActive();
			tree.getTree().setFocus();
			tree.getTree().setSelection(globals);
			Event f5 = new Event();
			f5.type = SWT.KeyDown;
			f5.keyCode = SWT.F5;
			// A posted key down and key up make one full F5 press; the same Event object is reused
			// with only its type changed.
			Ui.display().post(f5);
			f5.type = SWT.KeyUp;
			Ui.display().post(f5);
		});
		Ui.waitUntil("the folder after F5", () -> Ui.sync(() -> child(globals.getItems(), "setup-refresh-f5") != null));

		client().createFolder(GLOBALS + "setup-refresh-menu/");
		MenuItem refresh = Ui.sync(() -> {
			tree.getTree().setSelection(globals);
			// MenuDetect is sent before getMenu is read so the popup holds the entries for the
			// selected node; get throws if there is no Refresh entry.
			Ui.notify(tree.getTree(), SWT.MenuDetect);
			return Arrays.stream(tree.getTree().getMenu().getItems()).filter(item -> item.getText().equals("Refresh"))
					.findFirst().get();
		});
		Ui.run(() -> Ui.notify(refresh, SWT.Selection));
		Ui.waitUntil("the folder after Refresh", () -> Ui.sync(() -> child(globals.getItems(), "setup-refresh-menu") != null));
	}

	/** The project's server client, fetched on the UI thread as the plug-in's trees fetch it. */
	private static IsonCachedSOAPClient client() {
		return Ui.sync(() -> CometServer4ApiUtils.getAPI("setup-refresh", false).getClient());
	}

	/**
	 * Returns the first item whose IsonItem data has the given name, or null; items carrying other
	 * data are skipped.
	 */
	private static TreeItem child(TreeItem[] items, String name) {
		return Arrays.stream(items).filter(item -> item.getData() instanceof IsonItem
				&& name.equals(((IsonItem) item.getData()).getName())).findFirst().orElse(null);
	}
}

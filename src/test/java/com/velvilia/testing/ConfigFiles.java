package com.velvilia.testing;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.gui.views.repositoryexplorer.RepositoryView;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.plugin.authentication.UserManagerUtils;
import com.velvilia.pubserver.usermanager.PubServerUser;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Config files of an ISON project as a user meets them: stored on the server stand-in (through the project's own
 * client), found in a tree (expanding the nodes on the way), reached through the tree's popup menu, and changed and
 * saved in their editor.
 */
public final class ConfigFiles {

	private ConfigFiles() {
	}

	/** A PluginConfig of the given name and type, with the text as its description. */
	public static String xml(String name, String type, String text) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>\n<pluginConfig>\n    <name>" + name
				+ "</name>\n    <type>" + type + "</type>\n    <description>" + text + "</description>\n</pluginConfig>\n";
	}

	/**
	 * The project's client, connected on the UI thread as the trees connect on first use (a connection made on
	 * another thread meanwhile would wait for the UI thread while holding the lock the trees wait for). The
	 * connecting job is awaited in an event loop that sleeps until an event comes, so the display is woken.
	 */
	public static IsonCachedSOAPClient client(String project) throws Exception {
		AtomicReference<Object> api = new AtomicReference<>();
		Ui.async(() -> {
			try {
				api.set(CometServer4ApiUtils.getAPI(project, false));
			} catch (Exception e) {
				api.set(e);
			}
		});
		Ui.waitUntil("the connection of " + project, () -> {
			Ui.display().wake();
			return api.get() != null;
		});
		if (api.get() instanceof Exception) {
			throw (Exception) api.get();
		}
		return ((CometServer4Api) api.get()).getClient();
	}

	/** Checks the content in as a new revision of the path (the file is created when it is new). */
	public static void store(String project, String path, String content, String description) throws Exception {
		File local = File.createTempFile("config", ".xml");
		Files.write(local.toPath(), content.getBytes(StandardCharsets.UTF_8));
		ConfigFileProperties file = new ConfigFileProperties();
		file.setPath(path);
		file.setLocalFilePath(local.getAbsolutePath());
		file.setDescription(description);
		client(project).checkinListOfFiles(List.of(file), true);
		local.delete();
	}

	/**
	 * Creates a user (as the user wizard does, through the project's client) and returns a session of that user of
	 * its own: another user working beside the project's admin.
	 */
	public static IsonSOAPClient otherUser(String project, String login) throws Exception {
		List<StringKeyValueData> values = new ArrayList<>();
		for (String[] value : new String[][] { { "loginName", login }, { "firstName", login }, { "lastName", "Other" },
				{ "password", UserManagerUtils.encrypt("pw") }, { "active", "true" } }) {
			StringKeyValueData data = new StringKeyValueData();
			data.setKey(value[0]);
			data.setValue(value[1]);
			values.add(data);
		}
		client(project).createConfiguration("com.velvilia.pubserver.usermanager",
				PubServerUser.class.getName(), values);
		return new IsonSOAPClient(IsonSOAPClient.createEndpointFromUrl("http://localhost:8080"), login, "pw");
	}

	/** Shows the Repository explorer and returns its tree. */
	public static IsonTree repositoryTree() {
		return Ui.sync(() -> ((RepositoryView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(RepositoryView.ID)).getTree());
	}

	/**
	 * The tree item reached through the nodes of these names (the first is a root), expanded on the way; it fails
	 * when there is none within the wait's time (a new node reaches the tree by an event or a background load).
	 */
	public static TreeItem treeItem(IsonTree tree, String... names) {
		return Ui.eventually("the tree node " + String.join(" > ", names), () -> treeItemNow(tree, names));
	}

	private static TreeItem treeItemNow(IsonTree tree, String... names) {
		return Ui.sync(() -> {
			TreeItem[] items = tree.getTree().getItems();
			TreeItem found = null;
			for (String name : names) {
				found = null;
				for (TreeItem item : items) {
					if (item.getData() instanceof IsonItem && name.equals(((IsonItem) item.getData()).getName())) {
						found = item;
					}
				}
				if (found == null) {
					throw new AssertionError("no tree node '" + name + "'");
				}
				tree.setExpandedState(found.getData(), true);
				items = found.getItems();
			}
			return found;
		});
	}

	/** Selects the items and returns the entry of the tree's popup menu with that label, as the menu shows it. */
	public static MenuItem menu(IsonTree tree, String label, TreeItem... selection) {
		return Ui.sync(() -> {
			tree.getTree().setSelection(selection);
			Ui.notify(tree.getTree(), SWT.MenuDetect);
			for (MenuItem item : tree.getTree().getMenu().getItems()) {
				if (label.equals(item.getText())) {
					return item;
				}
			}
			throw new AssertionError("no menu entry '" + label + "'");
		});
	}

	public static boolean enabled(IsonTree tree, String label, TreeItem... selection) {
		MenuItem item = menu(tree, label, selection);
		return Ui.sync(item::isEnabled);
	}

	/** Chooses the enabled menu entry; returns at once, since the entry may open a dialog. */
	public static void choose(IsonTree tree, String label, TreeItem... selection) {
		MenuItem item = menu(tree, label, selection);
		if (!Ui.sync(item::isEnabled)) {
			throw new AssertionError("menu entry '" + label + "' is disabled");
		}
		Ui.async(() -> Ui.notify(item, SWT.Selection));
	}

	public static IEditorPart activeEditor() {
		return Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
	}

	/** Replaces the text of the active editor and saves it, as Ctrl+S does. */
	public static void editAndSave(String text) {
		Ui.run(() -> {
			ITextEditor editor = (ITextEditor) activeEditor();
			IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
			document.set(text);
			editor.doSave(new NullProgressMonitor());
		});
	}

	public static void closeEditors() {
		Ui.run(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
	}
}

/*
 * Disconnects one of two fresh projects through the explorer popup and checks what remains. The
 * client API is fetched first so that the local database folder is there to check. The menu entry
 * is found after sending MenuDetect to the tree, and the confirmation is answered while the
 * selection runs asynchronously. The test polls until the project, its folder and its property
 * file are gone, then reads the keyring file named on the command line. Last, it waits for the
 * explorer to drop the item, and the kept project must still be open with its property file.
 */
package com.velvilia.gui.views.isonprojectexplorer.items;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.gui.views.isonprojectexplorer.IsonProjectExplorerView;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * "Disconnect from Publishing Server" on a project in the publishing server explorer: after the confirmation the
 * project's local database is closed, the project and its folder are deleted, its stored connection is removed
 * from the secure storage (also on disk), and the explorer no longer lists it; other projects stay.
 */
class RootNodeIT {

	@Test
	void disconnectRemovesTheProjectItsDatabaseAndItsStoredConnection() throws Exception {
		IProject kept = IsonProjects.create("setup-kept");
		IProject project = IsonProjects.create("setup-disconnect");
		File folder = project.getLocation().toFile();
		// The API is fetched before the assertion so that the local database folder exists to be
		// checked.
		IsonClientApi.getApi("setup-disconnect");
		assertTrue(new File(folder, ".isondatabase").isDirectory(), "the local database is there");

		Tree tree = Ui.sync(() -> ((IsonProjectExplorerView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().showView("com.velvilia.gui.views.isonprojectexplorer.IsonProjectExplorerView")).getTree()
				.getTree());
		Ui.waitUntil("the project in the explorer", () -> item(tree, "setup-disconnect") != null);
		MenuItem disconnect = Ui.sync(() -> {
			tree.setSelection(item(tree, "setup-disconnect"));
			Ui.notify(tree, SWT.MenuDetect);
			return Arrays.stream(tree.getMenu().getItems())
					.filter(entry -> entry.getText().equals("Disconnect from Publishing Server")).findFirst().get();
		});
		// The selection is sent asynchronously because the confirmation dialog blocks until it is
		// answered from the test thread.
		Ui.async(() -> Ui.notify(disconnect, SWT.Selection));
		Shell question = Ui.shell("the confirmation", shell -> shell.getData() instanceof MessageDialog);
		Ui.click(question, "Yes");

		// the stored connection is removed right after the project
		Ui.waitUntil("the project, its folder and its connection to be deleted",
				() -> !project.exists() && !folder.exists() && !connectionStored("setup-disconnect"));
		List<String> args = Arrays.asList(Platform.getCommandLineArgs());
		// The secure storage file is the one named by the argument after -eclipse.keyring; its raw
		// text is searched for each project's node path.
		String keyring = Files.readString(new File(args.get(args.indexOf("-eclipse.keyring") + 1)).toPath());
		assertFalse(keyring.contains("/com.velvilia.ison/setup-disconnect/"), keyring);
		assertTrue(keyring.contains("/com.velvilia.ison/setup-kept/"), keyring);
		Ui.waitUntil("the explorer without the project", () -> item(tree, "setup-disconnect") == null);
		assertFalse(folder.exists(), "nothing opens the deleted project's local database again");
		assertTrue(kept.isOpen() && ProjectPropertyFile.exists("setup-kept"));
	}

	/**
	 * Wraps the checked exception so the check can be called from inside the wait's lambda.
	 */
	private static boolean connectionStored(String project) {
		try {
			return ProjectPropertyFile.exists(project);
		} catch (ProjectPropertyFileException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Matches a top-level item whose text starts with the project name and a space, so
	 * setup-disconnect never matches an item named setup-disconnect2; null when there is none.
	 */
	private static TreeItem item(Tree tree, String project) {
		return Ui.sync(() -> Arrays.stream(tree.getItems()).filter(item -> item.getText().startsWith(project + " "))
				.findFirst().orElse(null));
	}
}

/*
 * Checks project creation against a running server inside the IDE. A project made with valid
 * credentials gets the ISON nature, stored connection properties with a session, and a row in the
 * publishing server explorer. Its connection is written to the secure storage on disk without the
 * plain password. A wrong password leaves neither a project nor a property file, only the failure
 * dialog's title and message.
 */
package com.velvilia.gui.wizards.projects;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.views.isonprojectexplorer.IsonProjectExplorerView;
import com.velvilia.projectproperties.ProjectProperties;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

class Comet4NewWizardIT {

	@Test
	void createsAnIsonProjectConnectedToTheServer() throws Exception {
		IProject project = IsonProjects.create("setup-wizard");
		// lastMessage stays null when creation showed no message; the title goes in as the failure
		// text, so a failing run shows which dialog appeared.
		assertNull(IsonProjects.lastMessage, IsonProjects.lastTitle);
		assertTrue(project.isOpen());
		assertTrue(project.hasNature("com.velvilia.natures.IsonNature"));

		ProjectProperties stored = ProjectPropertyFile.getExisting("setup-wizard").getProjectProperties();
		assertEquals("https://127.0.0.1:40081/", stored.url);
		assertEquals("admin", stored.password);
		assertNotNull(stored.sessionId);

		// the publishing server explorer lists the new project
		Tree tree = Ui.sync(() -> ((IsonProjectExplorerView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().showView("com.velvilia.gui.views.isonprojectexplorer.IsonProjectExplorerView")).getTree()
				.getTree());
		// The explorer learns of the project asynchronously, so the test polls. The label only has
		// to start with the project name, since startsWith is used.
		Ui.waitUntil("the project in the explorer", () -> Ui.sync(() -> Arrays.stream(tree.getItems())
				.map(TreeItem::getText).anyMatch(text -> text.startsWith("setup-wizard"))));
	}

	@Test
	void theStoredConnectionIsOnDiskForTheNextStart() throws Exception {
		IsonProjects.create("setup-restart");
		// a copy of the secure storage file, opened as the next start of the IDE opens it (same master password)
		List<String> args = Arrays.asList(Platform.getCommandLineArgs());
		// The keyring path is the argument after -eclipse.keyring on the IDE's command line, so
		// the IDE must have been started with that option.
		File keyring = new File(args.get(args.indexOf("-eclipse.keyring") + 1));
		File copy = File.createTempFile("storage", ".copy");
		// Opening a copy reads what the running IDE has already flushed to disk, not its
		// preferences held in memory.
		Files.copy(keyring.toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);

		ISecurePreferences nextStart = SecurePreferencesFactory.open(copy.toURI().toURL(), null);
		String connection = nextStart.node("com.velvilia.ison/setup-restart").get("connections.xml", null);
		assertTrue(connection.contains("<url>https://127.0.0.1:40081/</url>"), connection);
		assertTrue(connection.contains("<user>admin</user>"), connection);
		// The user name is stored in the clear, but the password must not appear as a plain
		// element.
		assertFalse(connection.contains("<password>admin</password>"), connection);
		copy.delete();
	}

	@Test
	void aWrongPasswordCreatesNoProject() throws Exception {
		// create returns the project handle even when the connection was refused, so exists() is
		// the check that nothing was made.
		assertFalse(IsonProjects.create("setup-refused", "admin", "wrong").exists());
		assertEquals("Connection Failed Project name setup-refused", IsonProjects.lastTitle);
		assertTrue(IsonProjects.lastMessage.contains("wrong password"), IsonProjects.lastMessage);
		assertFalse(ProjectPropertyFile.exists("setup-refused"));
	}
}

/*
 * UI tests that drive the Users view of an ISON project, covering user creation, refusal of a
 * login that already exists, and editing a user. Each test opens the "New User" wizard through
 * newUserWizard, which calls menu to run the project node's popup entry, just as a click would.
 * Each test then either finishes the wizard or reads its state. Results are checked in three
 * places: the workbench's active UserEditor, a SOAP login against the server, and the user XML
 * that the editor saves. All SWT access goes through the Ui helpers on the UI thread, while the
 * test thread waits.
 */
package com.velvilia.gui.views.user;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.editors.usereditor.UserEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.plugin.authentication.UserManagerUtils;
import com.velvilia.pubserver.usermanager.PubServerUser;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.others.FileUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The users as the administrator handles them in the Users view of an ISON project: a new user (wizard, opened
 * in the user editor) who can then log in to the server, and a user edited in the user editor. Runs inside the IDE
 * against the server stand-in.
 */
class UserViewIT {

	/**
	 * Shared by all tests; each test uses its own login, so the tests can run in any order against
	 * the same project.
	 */
	static final String PROJECT = "usr-it";

	@BeforeAll
	static void project() {
		// The project is created only when it does not exist yet, so a second run in the same
		// workspace reuses it and the users it already holds.
		if (!ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT).exists()) {
			IsonProjects.create(PROJECT);
		}
	}

	@Test
	void aNewUserOpensInTheUserEditorAndCanLogIn() throws Exception {
		Shell wizard = newUserWizard("usrJane", "Jane", "s3cret");
		Ui.click(checkBox(wizard, "Open in Editor"));
		Ui.clickAsync(wizard, "Finish");
		Ui.waitClosed(wizard);

		// The cast throws ClassCastException if Finish with "Open in Editor" left some other
		// editor active.
		UserEditor editor = Ui.sync(() -> (UserEditor) page().getActiveEditor());
		assertTrue(Ui.sync(editor::isEditable));
		// The editor's file is named after the login plus ".xml", so stripping the extension must
		// give back the login.
		assertEquals("usrJane", Ui.sync(() -> editor.getIsonPluginFileInfo().getFile().getName()).replace(".xml", ""));
		// Building the client logs in and throws InvalidSessionException if the login is refused,
		// as the second test relies on. Getting here therefore proves the new credentials work,
		// and logoutServer ends that session.
		new IsonSOAPClient(endpoint(), "usrJane", "s3cret").logoutServer();
		// The false argument closes without saving, so the editor leaves nothing behind for the
		// later tests.
		Ui.run(() -> page().closeEditor(editor, false));
	}

	@Test
	void theWizardRefusesAKnownLoginAndAnInactiveUserCannotLogIn() throws Exception {
		Shell wizard = newUserWizard("admin", "Idle", "s3cret");
		// "admin" already exists on the server, so the page must keep Finish disabled.
		assertFalse(Ui.sync(Ui.button(wizard, "Finish")::isEnabled));
		// A JFace Window stores itself as its shell's data, which is how the dialog and its
		// current page are reached from the Shell.
		assertEquals("User with this login already exists!", Ui.sync(() -> ((WizardDialog) wizard.getData()).getCurrentPage().getErrorMessage()));

		// Index 0 is the login field, so only the clash is removed and the other fields keep their
		// values.
		Ui.run(() -> texts(wizard).get(0).setText("usrIdle"));
		// Clicking toggles the box; the test expects this to save the user as inactive.
		Ui.click(checkBox(wizard, "Active"));
		Ui.clickAsync(wizard, "Finish");
		Ui.waitClosed(wizard);
		// The user was created, but the server must refuse its login.
		assertThrows(InvalidSessionException.class, () -> new IsonSOAPClient(endpoint(), "usrIdle", "s3cret"));
	}

	@Test
	void aUserOpensReadOnlyAndIsEditedInTheUserEditor() throws Exception {
		Shell wizard = newUserWizard("usrEdit", "Edit", "0ld");
		Ui.clickAsync(wizard, "Finish");
		Ui.waitClosed(wizard);

		// Opening the child named from the wizard's values (last name, first name, login in
		// brackets) must give a read-only editor.
		menu("Open", "Doe Edit [usrEdit]");
		UserEditor viewer = Ui.sync(() -> (UserEditor) page().getActiveEditor());
		assertFalse(Ui.sync(viewer::isEditable));
		Ui.run(() -> page().closeEditor(viewer, false));

		menu("Edit", "Doe Edit [usrEdit]");
		UserEditor editor = Ui.sync(() -> (UserEditor) page().getActiveEditor());
		// The editor's text fields are reached through its userComposite field. getDeclaredField
		// throws NoSuchFieldException if that field is renamed, and setAccessible allows reading
		// it whatever its access.
		Field composite = UserEditor.class.getDeclaredField("userComposite");
		composite.setAccessible(true);
		// first name, last name, e-mail, new password
		List<Text> fields = Ui.find((Composite) composite.get(editor), Text.class, t -> t.getEditable());
		Ui.run(() -> {
			fields.get(0).setText("Edith");
			fields.get(3).setText("n3w");
			// Saving runs on the UI thread together with the edits, so the widgets' new values are
			// what gets written.
			editor.doSave(new NullProgressMonitor());
		});

		// The test reads the saved file back and parses it, checking the stored user rather than
		// the widgets.
		PubServerUser saved = PluginConfig.fromXML(FileUtils.loadTextFromFile(editor.getIsonPluginFileInfo().getFile()),
				PubServerUser.class).getCustomConfig(PubServerUser.class);
		assertEquals("Edith", saved.getFirstName());
		// The file holds the hash of the new password, computed as UserManagerUtils.encrypt
		// computes it, not the plain text.
		assertEquals(UserManagerUtils.encrypt("n3w"), saved.getPasswordHash());
		Ui.run(() -> page().closeEditor(editor, false));
	}

	/** Runs "New User" on the project's node and fills the data page (last name Doe); Finish is not pressed. */
	static Shell newUserWizard(String login, String firstName, String password) {
		// With no child name, menu runs the entry on the project node and does not wait for an
		// editor, because this entry opens a wizard.
		menu("New User");
		Shell wizard = Ui.shell(WizardDialog.class);
		// The fields are filled only after Next, since texts finds just the visible fields, which
		// are those on the data page.
		Ui.click(wizard, "Next >");
		List<Text> texts = texts(wizard);
		Ui.run(() -> {
			texts.get(1).setText(firstName);
			texts.get(2).setText("Doe");
			texts.get(3).setText(login.toLowerCase() + "@example.com");
			texts.get(4).setText(password);
			// The login is set last; the known-login test reads the page's error message right
			// after this method returns.
			texts.get(0).setText(login);
		});
		return wizard;
	}

	/** The data page's editable fields: login, first name, last name, e-mail, password. */
	static List<Text> texts(Shell wizard) {
		// The visibility filter leaves out the text fields of wizard pages that are not showing.
		return Ui.find(wizard, Text.class, t -> t.isVisible() && t.getEditable());
	}

	static Button checkBox(Shell wizard, String label) {
		// get(0) throws IndexOutOfBoundsException if no check box carries that exact label.
		return Ui.find(wizard, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0 && label.equals(b.getText())).get(0);
	}

	/** Runs the popup menu entry of the project's node, or of its child of that name, as the menu does. */
	static void menu(String label, String... child) {
		// showView opens the view or brings it forward, and its tree is then read on the UI
		// thread.
		UserTree tree = Ui.sync(() -> ((UserView) page().showView(UserView.ID)).getTree());
		// the view shows a new project once the project's event has reached it
		Ui.waitUntil("the project's node", () -> Ui.sync(() -> root(tree) != null));
		TreeItem item = Ui.sync(() -> {
			TreeItem root = root(tree);
			if (child.length == 0) {
				return root;
			}
			// The child items are searched only after the node is expanded, so the items exist to
			// be found.
			tree.setExpandedState(root.getData(), true);
			// orElseThrow fails the test with NoSuchElementException when no child has the given
			// name.
			return Arrays.stream(root.getItems()).filter(i -> child[0].equals(((IsonItem) i.getData()).getName())).findFirst().orElseThrow();
		});
		AbstractIsonPopupItem entry = Ui.sync(() -> Arrays.stream(((IsonItem) item.getData()).getMenuItems())
				.filter(menuItem -> menuItem.getLabel().equals(label)).findFirst().orElseThrow());
		// The entry runs asynchronously because it may open a modal wizard, whose event loop would
		// block a synchronous call until the dialog closed.
		Ui.async(() -> entry.executeAction(tree, new TreeItem[] { item }));
		// Every other label opens a user editor, which is awaited here. For "New User",
		// newUserWizard waits for the wizard shell instead.
		if (!label.equals("New User")) {
			Ui.waitUntil("the user editor", () -> Ui.sync(() -> page().getActiveEditor() instanceof UserEditor));
		}
	}

	/**
	 * Returns null until the view has a node for the project; the instanceof check skips items
	 * whose data is not an IsonItem.
	 */
	static TreeItem root(UserTree tree) {
		return Arrays.stream(tree.getTree().getItems())
				.filter(i -> i.getData() instanceof IsonItem && PROJECT.equals(((IsonItem) i.getData()).getName())).findFirst().orElse(null);
	}

	static String endpoint() throws Exception {
		return IsonSOAPClient.createEndpointFromUrl("http://localhost:8080");
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}

/*
 * Checks the Locked Files view against locks held by two users on one project folder. Two config
 * files are stored, and a second user's client locks theirs.xml. After mine.xml is opened for
 * editing, the view lists it as locked by admin. Rows are read through rows, which selects the
 * project again and reloads until the expected count shows. The test toggles the my-locks button
 * and unlocks the other user's file through the view's private popup menu. It then checks that the
 * lock is gone on the server and in the view.
 */
package com.velvilia.gui.views.lockedfiles;

import static com.velvilia.testing.ConfigFiles.activeEditor;
import static com.velvilia.testing.ConfigFiles.choose;
import static com.velvilia.testing.ConfigFiles.treeItem;
import static com.velvilia.testing.ConfigFiles.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.SummaryDialog;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.testing.ConfigFiles;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The locks of the server as the Locked Files view lists them (all, or the user's own), and a lock of another user
 * released from there after the question.
 */
class LockedFilesViewIT {

	private static final String PROJECT = "locksB";
	private static final String FOLDER = "/pubserver/pluginconfig/locksB/";
	/** The folder as the view's path column shows it. */
	private static final String SHOWN_FOLDER = "/pubserver/pluginconfig/locksB";

	/**
	 * "name by user" of the rows of this test's folder, once the view's background load has shown them. A project
	 * event of an earlier step (the view's handleEvent) reads the project list anew and empties the table; the
	 * project is then chosen and shown again, as a user does.
	 */
	private static List<String> rows(LockedFilesView view, Table table, int count) {
		List<String> rows = new ArrayList<>();
		Ui.waitUntil(count + " rows", () -> {
			// If the combo is not on this project, as after an event emptied it, the project is
			// selected again and the show button is clicked to reload.
			if (Ui.sync(() -> view.comboProjectName.getSelectionIndex() != view.comboProjectName.indexOf(PROJECT))) {
				Ui.run(() -> view.comboProjectName.select(view.comboProjectName.indexOf(PROJECT)));
				Ui.click(Ui.sync(view.comboProjectName::getParent), Messages.LockedFilesView_btnShowLockedFiles_text);
			}
			rows.clear();
			rows.addAll(Ui.sync(() -> {
				List<String> found = new ArrayList<>();
				for (int i = 0; i < table.getItemCount(); i++) {
					// Column 5 is the path, column 0 the file name and column 1 the user; only
					// rows of this folder count, so locks elsewhere on the server are ignored.
					if (table.getItem(i).getText(5).equals(SHOWN_FOLDER)) {
						found.add(table.getItem(i).getText(0) + " by " + table.getItem(i).getText(1));
					}
				}
				// Natural order makes the result match the sorted expected lists, for example
				// mine.xml by admin before theirs.xml by locksB-other.
				found.sort(null);
				return found;
			}));
			// The list is refilled on each poll and returned as it stood when the count matched.
			return rows.size() == count;
		});
		return rows;
	}

	@AfterEach
	void closeEditors() {
		ConfigFiles.closeEditors();
	}

	@Test
	void listsAllLocksOrTheUsersOwnAndUnlocksAnotherUsersLockAfterAsking() throws Exception {
		assertTrue(IsonProjects.create(PROJECT).isOpen(), IsonProjects.lastMessage);
		ConfigFiles.store(PROJECT, FOLDER + "mine.xml", xml("mine.xml", "BusinessRulesConfig", "first"), "initial creation");
		ConfigFiles.store(PROJECT, FOLDER + "theirs.xml", xml("theirs.xml", "BusinessRulesConfig", "first"), "initial creation");
		IsonSOAPClient other = ConfigFiles.otherUser(PROJECT, "locksB-other");
		other.lock(FOLDER + "theirs.xml");
		choose(ConfigFiles.repositoryTree(), Messages.Edit, treeItem(ConfigFiles.repositoryTree(), PROJECT, "locksB", "mine.xml"));
		Ui.waitUntil("the editor", () -> Ui.sync(() -> activeEditor() instanceof XMLEditor));

		LockedFilesView view = Ui.sync(() -> (LockedFilesView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().showView(LockedFilesView.ID));
		Table table = Ui.find(Ui.sync(view.comboProjectName::getParent), Table.class, t -> true).get(0);
		Ui.waitUntil("the project in the view", () -> Ui.sync(() -> view.comboProjectName.indexOf(PROJECT)) >= 0);
		assertEquals(List.of("mine.xml by admin", "theirs.xml by locksB-other"), rows(view, table, 2));
		// The first click limits the list to the user's own locks; the second brings back all of
		// them.
		Ui.click(view.btnMyLocks);
		assertEquals(List.of("mine.xml by admin"), rows(view, table, 1));
		Ui.click(view.btnMyLocks);
		rows(view, table, 2);

		Ui.run(() -> {
			for (int i = 0; i < table.getItemCount(); i++) {
				if (table.getItem(i).getText(0).equals("theirs.xml") && table.getItem(i).getText(5).equals(SHOWN_FOLDER)) {
					table.setSelection(i);
				}
			}
		});
		// The view's popup menu sits in a private field read by reflection; the Show event lets it
		// fill its items before the first one is read.
		Field field = LockedFilesView.class.getDeclaredField("menu");
		field.setAccessible(true);
		Menu menu = (Menu) field.get(view);
		MenuItem unlock = Ui.sync(() -> {
			menu.notifyListeners(SWT.Show, null);
			return menu.getItem(0);
		});
		assertEquals(Messages.Unlock, Ui.sync(unlock::getText));
		// Selection is sent asynchronously because the question dialog blocks until the test
		// answers it.
		Ui.async(() -> Ui.notify(unlock, SWT.Selection));
		Shell question = Ui.shell(MessageDialog.class);
		assertTrue(Ui.text(question).contains("locked by another user"));
		Ui.click(question, "Yes");
		Shell summary = Ui.shell("the unlock summary", shell -> shell instanceof SummaryDialog);
		Ui.run(summary::close);
		// Asked as the other user, the server no longer reports the lock, and the view is down to
		// the admin's lock.
		assertFalse(other.isLocked(FOLDER + "theirs.xml"));
		assertEquals(List.of("mine.xml by admin"), rows(view, table, 1));
		other.logoutServer();
	}
}

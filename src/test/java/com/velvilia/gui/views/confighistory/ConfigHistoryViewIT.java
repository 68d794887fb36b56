/*
 * Integration test of the config history view against a plain project with one file stored twice,
 * so the view has revisions 1 and 2. Selecting the file in the Repository explorer fills the
 * view's table, newest first. A double-click there opens an old revision read-only. "Compare to
 * local" turns on only once the file has a saved local change, and "Compare to version..."
 * compares nothing when its chooser is closed. The entry helper reopens the table's context menu
 * on each call, so every lookup sees the entries for the current selection.
 */
package com.velvilia.gui.views.confighistory;

import static com.velvilia.testing.ConfigFiles.activeEditor;
import static com.velvilia.testing.ConfigFiles.choose;
import static com.velvilia.testing.ConfigFiles.editAndSave;
import static com.velvilia.testing.ConfigFiles.treeItem;
import static com.velvilia.testing.ConfigFiles.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.RevisionChoiceDialog;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.testing.ConfigFiles;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The history view follows the file selected in the Repository explorer: its revisions, an old revision opened
 * read-only by a double-click, and the comparison of the locally changed file with a revision.
 */
class ConfigHistoryViewIT {

	private static final String PROJECT = "historyB";
	private static final String PATH = "/pubserver/pluginconfig/historyB/notes.xml";

	/**
	 * Sends MenuDetect and searches the menu in the same UI-thread call; it returns the item with
	 * exactly this label or fails the test.
	 */
	private static MenuItem entry(Table table, String label) {
		return Ui.sync(() -> {
			Ui.notify(table, SWT.MenuDetect);
			for (MenuItem item : table.getMenu().getItems()) {
				if (label.equals(item.getText())) {
					return item;
				}
			}
			throw new AssertionError("no menu entry " + label);
		});
	}

	@AfterEach
	void closeEditors() {
		ConfigFiles.closeEditors();
	}

	@Test
	void historyOfTheSelectedFileOpensOldRevisionsAndComparesThemToTheLocalFile() throws Exception {
		// The message is shown only if the project did not open.
		assertTrue(IsonProjects.create(PROJECT).isOpen(), IsonProjects.lastMessage);
		// Two stores with different descriptions give revisions 1 and 2, whose descriptions the
		// table shows.
		ConfigFiles.store(PROJECT, PATH, xml("notes.xml", "BusinessRulesConfig", "first"), "initial creation");
		ConfigFiles.store(PROJECT, PATH, xml("notes.xml", "BusinessRulesConfig", "second"), "second thoughts");
		IsonTree tree = ConfigFiles.repositoryTree();
		// showView opens the view, or brings it up if it is already open, on the UI thread.
		ConfigHistoryView view = Ui.sync(() -> (ConfigHistoryView) PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().showView(ConfigHistoryView.ID));
		TreeItem notes = treeItem(tree, PROJECT, "historyB", "notes.xml");
		// setSelection sends no event, so Selection is sent by hand, with the item set in the
		// event for the view to follow.
		Ui.run(() -> {
			tree.getTree().setSelection(notes);
			Event event = new Event();
			event.item = notes;
			tree.getTree().notifyListeners(SWT.Selection, event);
		});

		// The table is recognised by four columns, with Revision first and Description fourth.
		Table table = Ui.find(Ui.sync(() -> view.getSite().getShell()), Table.class, t -> t.getColumnCount() == 4
				&& t.getColumn(0).getText().equals(Messages.Revision) && t.getColumn(3).getText().equals(Messages.Description)).get(0);
		// Newest first: row 0 is revision 2 and row 1 is revision 1.
		assertEquals(List.of("2 second thoughts", "1 initial creation"), Ui.sync(() -> List.of(
				table.getItem(0).getText(0) + " " + table.getItem(0).getText(3),
				table.getItem(1).getText(0) + " " + table.getItem(1).getText(3))));

		Ui.run(() -> {
			// Row 1 is revision 1; the double-click must open it under the title R1_notes.xml.
			table.setSelection(1);
			table.notifyListeners(SWT.MouseDoubleClick, new Event());
		});
		Ui.waitUntil("the old revision's editor", () -> Ui.sync(() -> activeEditor() != null
				&& activeEditor().getTitle().equals("R1_notes.xml")));
		assertFalse(Ui.sync(() -> ((XMLEditor) activeEditor()).isEditable()));
		ConfigFiles.closeEditors();

		assertFalse(Ui.sync(entry(table, "Compare to local")::isEnabled), "the file has no local change");
		// Opening the file for Edit and saving a change makes the local file differ from revision
		// 1.
		choose(tree, Messages.Edit, notes);
		Ui.waitUntil("the editor", () -> Ui.sync(() -> activeEditor() instanceof XMLEditor
				&& ((XMLEditor) activeEditor()).isEditable()));
		editAndSave(xml("notes.xml", "BusinessRulesConfig", "local"));
		// Selecting revision 1 again gives the compare entries a revision to work on.
		Ui.run(() -> table.setSelection(1));
		// enabled once the saved change has reached the file's info (the tree's decoration reads it back)
		Ui.waitUntil("Compare to local", () -> Ui.sync(entry(table, "Compare to local")::isEnabled));
		MenuItem compare = entry(table, "Compare to local");
		// Selection is sent asynchronously so the test thread is free to find and read the dialog
		// it opens.
		Ui.async(() -> Ui.notify(compare, SWT.Selection));
		Shell dialog = Ui.shell("the compare dialog",
				shell -> shell.getData() != null && shell.getData().getClass().getSimpleName().equals("CompareDialog"));
		// The left side shows the local text and the right side revision 1's text "first".
		Ui.waitUntil("both sides", () -> Ui.find(dialog, StyledText.class, t -> t.getText().contains("<description>")).size() == 2);
		List<StyledText> sides = Ui.find(dialog, StyledText.class, t -> t.getText().contains("<description>"));
		assertTrue(Ui.sync(() -> sides.get(0).getText()).contains("<description>local<"));
		assertTrue(Ui.sync(() -> sides.get(1).getText()).contains("<description>first<"));
		Ui.run(dialog::close);

		// the revision chooser of Compare to version, closed without OK, compares nothing
		MenuItem version = entry(table, "Compare to version...");
		// ended becomes true only once the entry's handler has returned.
		AtomicBoolean ended = new AtomicBoolean();
		Ui.async(() -> {
			Ui.notify(version, SWT.Selection);
			ended.set(true);
		});
		Ui.run(Ui.shell(RevisionChoiceDialog.class)::close);
		// Waits until the handler ends or a compare dialog appears; the assertion below then
		// requires that the handler ended.
		Ui.waitUntil("the end of the entry or a comparison", () -> ended.get() || Ui.sync(() -> Arrays.stream(
				Ui.display().getShells()).anyMatch(shell -> shell.getData() != null
						&& shell.getData().getClass().getSimpleName().equals("CompareDialog"))));
		assertTrue(ended.get(), "no comparison opens after the chooser was closed");
	}
}

/*
 * Runs both search dialogs of the Repository explorer against a project holding two stored
 * configs. The text search lists its one hit, which is opened read-only. The time search lists
 * both configs, newest first, and opens the older one for editing. hits waits until the results
 * table has the expected number of rows, then reads the names from the third column. openHit
 * selects a row, reports the selection as a user's click would, and presses a button. Each test
 * ends by closing all editors.
 */
package com.velvilia.gui.dialogs.searchxml;

import static com.velvilia.testing.ConfigFiles.activeEditor;
import static com.velvilia.testing.ConfigFiles.choose;
import static com.velvilia.testing.ConfigFiles.treeItem;
import static com.velvilia.testing.ConfigFiles.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.testing.ConfigFiles;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * "Search XML" and "Recent XMLs" on a Repository explorer folder: the hits are listed, and the chosen one opens in
 * the XML editor, read-only or for editing.
 */
class SearchXmlDialogIT {

	private static final String PROJECT = "searchB";
	private static final String FOLDER = "/pubserver/pluginconfig/searchB/";

	/** The names of the result rows, once the search has filled the table with that many. */
	private static List<String> hits(Shell dialog, int count) {
		Table table = Ui.find(dialog, Table.class, t -> true).get(0);
		Ui.waitUntil(count + " hits", () -> Ui.sync(table::getItemCount) == count);
		return Ui.sync(() -> {
			List<String> names = new ArrayList<>();
			for (int i = 0; i < count; i++) {
				names.add(table.getItem(i).getText(2));
			}
			return names;
		});
	}

	private static void openHit(Shell dialog, int row, String button) {
		Table table = Ui.find(dialog, Table.class, t -> true).get(0);
		Ui.run(() -> {
			// In SWT, setSelection sends no Selection event, so the dialog's listener is notified
			// by hand on the next line.
			table.setSelection(row);
			Ui.notify(table, org.eclipse.swt.SWT.Selection);
		});
		Ui.click(dialog, button);
		Ui.waitClosed(dialog);
	}

	@AfterEach
	void closeEditors() {
		// Runs after every test, so an editor left open by a failed assertion does not carry over.
		ConfigFiles.closeEditors();
	}

	@Test
	void searchAndRecentFilesOpenTheChosenHitInTheXmlEditor() throws Exception {
		assertTrue(IsonProjects.create(PROJECT).isOpen(), IsonProjects.lastMessage);
		ConfigFiles.store(PROJECT, FOLDER + "red.xml", xml("red.xml", "BusinessRulesConfig", "crimson"), "initial creation");
		Thread.sleep(1100); // the server dates its revisions to the second
		ConfigFiles.store(PROJECT, FOLDER + "blue.xml", xml("blue.xml", "BusinessRulesConfig", "azure"), "initial creation");
		IsonTree tree = ConfigFiles.repositoryTree();
		IsonCachedSOAPClient server = ConfigFiles.client(PROJECT);

		// Both searches start from the project's "searchB" folder item in the tree.
		choose(tree, Messages.SearchXML, treeItem(tree, PROJECT, "searchB"));
		Shell search = Ui.shell(SearchXmlByRegexDialog.class);
		Text text = Ui.find(search, Text.class, t -> true).get(0);
		Ui.click(search, Messages.Regex);
		// An unbalanced parenthesis is no valid regular expression, so Search must be disabled.
		Ui.run(() -> text.setText("az(ure"));
		assertFalse(Ui.sync(() -> Ui.button(search, Messages.Search).isEnabled()), "no valid regular expression");
		// Only blue.xml ("azure") matches; no config contains "nothing".
		Ui.run(() -> text.setText("az.re|nothing"));
		Ui.clickAsync(search, Messages.Search);
		assertEquals(List.of("blue.xml"), hits(search, 1));
		openHit(search, 0, Messages.Open);
		Ui.waitUntil("blue.xml's editor", () -> Ui.sync(() -> activeEditor() instanceof XMLEditor
				&& activeEditor().getTitle().equals("blue.xml")));
		// Open shows the file read-only and takes no lock on the server.
		assertFalse(Ui.sync(() -> ((XMLEditor) activeEditor()).isEditable()));
		assertFalse(server.isLocked(FOLDER + "blue.xml"));
		ConfigFiles.closeEditors();

		choose(tree, Messages.RecentXMLs, treeItem(tree, PROJECT, "searchB"));
		Shell recent = Ui.shell(SearchXmlByTimeDialog.class);
		Ui.clickAsync(recent, Messages.Search);
		// blue.xml was stored about a second after red.xml, so it is listed first.
		assertEquals(List.of("blue.xml", "red.xml"), hits(recent, 2), "the newest first");
		openHit(recent, 1, Messages.Edit);
		Ui.waitUntil("red.xml's editor", () -> Ui.sync(() -> activeEditor() instanceof XMLEditor
				&& activeEditor().getTitle().equals("red.xml")));
		// Edit opens the file for editing and locks it on the server.
		assertTrue(Ui.sync(() -> ((XMLEditor) activeEditor()).isEditable()));
		assertTrue(server.isLocked(FOLDER + "red.xml"));
	}
}

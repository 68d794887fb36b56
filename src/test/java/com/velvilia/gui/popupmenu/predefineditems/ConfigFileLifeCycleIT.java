/*
 * Creates one project with five config files once for the whole class, giving gamma a second
 * revision. The server client, the local client API and the repository tree are kept in static
 * fields that every test shares. Each test picks entries from the tree's popup menu with `choose`
 * and waits for the editor or dialog that follows. It then checks the lock on the server and the
 * change record in the local API. Each test works on its own files, so leftover state does not
 * overlap, and editors are closed after each test.
 */
package com.velvilia.gui.popupmenu.predefineditems;

import static com.velvilia.testing.ConfigFiles.activeEditor;
import static com.velvilia.testing.ConfigFiles.choose;
import static com.velvilia.testing.ConfigFiles.editAndSave;
import static com.velvilia.testing.ConfigFiles.enabled;
import static com.velvilia.testing.ConfigFiles.treeItem;
import static com.velvilia.testing.ConfigFiles.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.CommitMultipleConfigDialog;
import com.velvilia.gui.dialogs.RevisionChoiceDialog;
import com.velvilia.gui.dialogs.SaveMultipleConfigData;
import com.velvilia.gui.dialogs.SummaryDialog;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.testing.ConfigFiles;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Open, Edit, Check In, Unlock and Compare of config files, chosen from the Repository explorer's popup menu of a
 * new ISON project against the server stand-in.
 */
class ConfigFileLifeCycleIT {

	private static final String PROJECT = "lifecycleB";
	private static final String FOLDER = "/pubserver/pluginconfig/lifecycleB/";

	private static IsonCachedSOAPClient server;
	private static IsonClientApi local;
	private static IsonTree tree;

	@BeforeAll
	static void projectWithConfigs() throws Exception {
		assertTrue(IsonProjects.create(PROJECT).isOpen(), IsonProjects.lastMessage);
		for (String name : new String[] { "alpha.xml", "beta.xml", "gamma.xml", "delta.xml", "epsilon.xml" }) {
			ConfigFiles.store(PROJECT, FOLDER + name, xml(name, "BusinessRulesConfig", "first"), "initial creation");
		}
		// Gamma gets a second revision so that the latest ("second") differs from revision 1
		// ("first") in the compare test.
		ConfigFiles.store(PROJECT, FOLDER + "gamma.xml", xml("gamma.xml", "BusinessRulesConfig", "second"), "second");
		server = ConfigFiles.client(PROJECT);
		local = IsonClientApi.getApi(PROJECT);
		tree = ConfigFiles.repositoryTree();
	}

	@AfterEach
	void closeEditors() {
		ConfigFiles.closeEditors();
	}

	private static TreeItem file(String name) {
		// The tree path is project, then folder, then file name.
		return treeItem(tree, PROJECT, "lifecycleB", name);
	}

	private static boolean editable() {
		return Ui.sync(() -> ((XMLEditor) activeEditor()).isEditable());
	}

	/** Waits until the file's editor is the active one, read-only or for editing. */
	private static void waitForEditor(String name, boolean editable) {
		// The title and the edit mode are checked too, so the editor of another file, or a
		// read-only editor left by an earlier Open, does not end the wait.
		Ui.waitUntil(name + "'s editor", () -> Ui.sync(() -> activeEditor() instanceof XMLEditor
				&& activeEditor().getTitle().equals(name) && ((XMLEditor) activeEditor()).isEditable() == editable));
	}

	private static void checkIn(String description, int files) {
		Shell dialog = Ui.shell(CommitMultipleConfigDialog.class);
		Table table = Ui.find(dialog, Table.class, t -> true).get(0);
		// The row count is the number of files offered for check-in.
		assertEquals(files, Ui.sync(table::getItemCount));
		// OK stays disabled until a description has been typed.
		assertFalse(Ui.sync(() -> Ui.button(dialog, "OK").isEnabled()), "a description is needed");
		Text text = Ui.find(dialog, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).get(0);
		Ui.run(() -> text.setText(description));
		Ui.click(dialog, "OK");
		// the success message closes itself after some seconds
		Ui.waitClosed(Ui.shell(Messages.CommitConfigAction_DialogTitle));
	}

	/**
	 * The answer goes to the confirmation dialog; the summary's text is returned and the summary
	 * closed.
	 */
	private static String answerUnlock(String answer) {
		Ui.click(Ui.shell(MessageDialog.class), answer);
		Shell summary = Ui.shell("the unlock summary", shell -> shell instanceof SummaryDialog);
		String text = Ui.text(summary);
		Ui.run(summary::close);
		return text;
	}

	@Test
	void openIsReadOnlyEditLocksAndCheckInStoresANewRevision() throws Exception {
		String path = FOLDER + "alpha.xml";
		choose(tree, Messages.Open, file("alpha.xml"));
		waitForEditor("alpha.xml", false);
		// Open takes no lock and creates no local record.
		assertFalse(server.isLocked(path));
		assertNull(local.getConfigFileInfoByRepositoryPath(path));

		choose(tree, Messages.Edit, file("alpha.xml"));
		waitForEditor("alpha.xml", true);
		assertTrue(server.isLocked(path));
		// Edit locks the file, but it counts as changed only once it has been saved.
		assertFalse(local.isChanged(path));
		editAndSave(xml("alpha.xml", "BusinessRulesConfig", "changed"));
		assertTrue(local.isChanged(path));

		// typed on and not saved: Check In asks which editors to save first; Deselect All, then alpha ticked again
		Ui.run(() -> {
			ITextEditor editor = (ITextEditor) activeEditor();
			// The document text is replaced without saving, so the editor is dirty when Check In
			// is chosen.
			editor.getDocumentProvider().getDocument(editor.getEditorInput())
					.set(xml("alpha.xml", "BusinessRulesConfig", "changed again"));
		});
		choose(tree, Messages.CheckIn, file("alpha.xml"));
		Shell save = Ui.shell(SaveMultipleConfigData.class);
		Ui.click(save, Messages.SaveMultipleConfigData_btnDeselectall_text);
		Table files = Ui.find(save, Table.class, t -> true).get(0);
		Ui.run(() -> {
			Event tick = new Event();
			// A Selection event with detail CHECK is sent as a click on the box would send it,
			// because setChecked alone notifies no listener.
			tick.item = files.getItem(0);
			tick.detail = SWT.CHECK;
			files.getItem(0).setChecked(true);
			files.notifyListeners(SWT.Selection, tick);
		});
		// The click is asynchronous because the commit dialog opens next and `checkIn` drives it.
		Ui.clickAsync(save, "OK");
		checkIn("alpha: description changed", 1);
		List<ConfigFileProperties> history = server.getRevisonHistoryList(path);
		// The last entry of the history list is taken to be the newest revision.
		assertEquals("alpha: description changed", history.get(history.size() - 1).getDescription());
		assertTrue(server.getConfigFile(path).contains("changed again"), "the editor ticked again is saved before the check-in");
		assertFalse(local.isChanged(path), "the local record is cleared");
		assertTrue(editable(), "the open editor is loaded again, still for editing");
	}

	@Test
	void checkInOfTheProjectTakesEveryChangedFile() throws Exception {
		for (String name : new String[] { "delta.xml", "epsilon.xml" }) {
			choose(tree, Messages.Edit, file(name));
			waitForEditor(name, true);
			editAndSave(xml(name, "BusinessRulesConfig", "changed together"));
		}
		// Choosing the project node offers every changed file of the project, here the two just
		// saved.
		choose(tree, Messages.CheckIn, treeItem(tree, PROJECT));
		checkIn("together", 2);
		for (String name : new String[] { "delta.xml", "epsilon.xml" }) {
			// Revision "2" means the initial creation plus this one check-in.
			assertEquals("2", server.getProperties(FOLDER + name).getRevision());
			assertFalse(local.isChanged(FOLDER + name));
		}
	}

	@Test
	void unlockAsksBeforeDroppingTheLocalChanges() throws Exception {
		String path = FOLDER + "beta.xml";
		choose(tree, Messages.Edit, file("beta.xml"));
		waitForEditor("beta.xml", true);
		editAndSave(xml("beta.xml", "BusinessRulesConfig", "to be dropped"));
		// the saved text reaches the client's cache through an event
		Ui.waitUntil("the cached change", () -> Ui.sync(() -> server.getConfigFile(path)).contains("to be dropped"));
		ConfigFiles.closeEditors();
		assertTrue(server.isLocked(path), "a changed file keeps its lock when its editor closes");

		choose(tree, Messages.Unlock, file("beta.xml"));
		// "No" keeps the lock and the local change; the summary counts 0 unlocked. (?s) lets .*
		// span the summary's lines.
		assertTrue(answerUnlock("No").matches("(?s).*Unlocked:\\s+0.*"));
		assertTrue(server.isLocked(path));
		assertTrue(local.isChanged(path));

		choose(tree, Messages.Unlock, file("beta.xml"));
		answerUnlock("Yes");
		assertFalse(server.isLocked(path));
		assertNull(local.getConfigFileInfoByRepositoryPath(path));
		// With the local record gone, Check In is disabled for the file.
		assertFalse(enabled(tree, Messages.CheckIn, file("beta.xml")));

		// Open now shows the server's content again, read-only and without a lock
		choose(tree, Messages.Open, file("beta.xml"));
		waitForEditor("beta.xml", false);
		assertFalse(server.isLocked(path));
		assertFalse(Ui.sync(() -> ((XMLEditor) activeEditor()).getDocumentProvider()
				.getDocument(activeEditor().getEditorInput()).get()).contains("to be dropped"));
	}

	@Test
	void compareShowsTheLocalFileAgainstTheLatestOrAChosenRevision() throws Exception {
		// Compare with Latest is disabled until the file has a local change.
		assertFalse(enabled(tree, "Compare with Latest from Repository", file("gamma.xml")),
				"nothing to compare before a local change");
		choose(tree, Messages.Edit, file("gamma.xml"));
		waitForEditor("gamma.xml", true);
		editAndSave(xml("gamma.xml", "BusinessRulesConfig", "local"));

		choose(tree, "Compare with Latest from Repository", file("gamma.xml"));
		// The local text is compared with the latest revision, which holds "second".
		assertCompared("local", "second");

		choose(tree, "Compare with Revision...", file("gamma.xml"));
		Shell revisions = Ui.shell(RevisionChoiceDialog.class);
		Table table = Ui.find(revisions, Table.class, t -> true).get(0);
		Ui.run(() -> {
			// The row whose column 0 is "1" is selected, so the comparison is against the first
			// revision.
			for (int i = 0; i < table.getItemCount(); i++) {
				if (table.getItem(i).getText(0).equals("1")) {
					table.setSelection(i);
				}
			}
		});
		Ui.click(revisions, "OK");
		assertCompared("local", "first");
	}

	/** Waits for the compare dialog, checks its two sides and closes it. */
	private static void assertCompared(String left, String right) {
		// The compare dialog is found by the simple class name of its shell's data.
		Shell compare = Ui.shell("the compare dialog",
				shell -> shell.getData() != null && shell.getData().getClass().getSimpleName().equals("CompareDialog"));
		// The wait lasts until both sides show text with a description. The first is taken as the
		// left side and the second as the right.
		Ui.waitUntil("both sides", () -> Ui.find(compare, StyledText.class, t -> t.getText().contains("<description>")).size() == 2);
		List<StyledText> sides = Ui.find(compare, StyledText.class, t -> t.getText().contains("<description>"));
		assertNotNull(sides);
		assertTrue(Ui.sync(() -> sides.get(0).getText()).contains("<description>" + left + "<"));
		assertTrue(Ui.sync(() -> sides.get(1).getText()).contains("<description>" + right + "<"));
		Ui.run(compare::close);
	}
}

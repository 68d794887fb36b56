/*
 * Tests on the product pool panel of the project "itpanels": panel actions are made with the
 * wizard, edited in the panel editor and deleted after confirmation, and find statements are moved
 * between tables in the panel config editor by drag and drop. PRODUCT_POOL is the path of labels
 * to the pool node in the explorer tree, which the tests extend with an action's label.
 * newPanelAction and answer wrap the steps of the modal dialogs, and row gives a table row's index
 * by its text. Results are checked in the saved local files and on the server.
 */
package com.velvilia.gui.views.cometconfiguration;

import static com.velvilia.testing.CometProjects.CLIENT;
import static com.velvilia.testing.CometProjects.ECLIPSE_PROJECT;
import static com.velvilia.testing.CometProjects.activeEditor;
import static com.velvilia.testing.CometProjects.client;
import static com.velvilia.testing.CometProjects.folder;
import static com.velvilia.testing.CometProjects.item;
import static com.velvilia.testing.CometProjects.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.dialogs.SummaryDialog;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.CometProductPanelConfigEditor;
import com.velvilia.gui.editors.cometproductpanelconfigeditor.pages.FindStatementsComposite;
import com.velvilia.gui.editors.paneleditor.PanelEditor;
import com.velvilia.testing.CometProjects;
import com.velvilia.testing.Ui;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Panel actions are made, edited and deleted; the product pool panel's find statements are set. */
class PanelsIT {

	/**
	 * Closes any dialog left open, so the next test starts with a free workbench.
	 */
	@AfterEach
	void closeDialogs() {
		CometProjects.closeDialogs();
	}

	/**
	 * Path of tree labels from the client down to the product pool node.
	 */
	private static final String[] PRODUCT_POOL = { CLIENT, "itpanels", "Panels", "Product Pool" };

	/**
	 * Runs the wizard asynchronously, as it is modal; Finish must stay disabled until a label is
	 * typed into the first text field.
	 */
	private static void newPanelAction(String label) {
		CometProjects.runAsync(item(PRODUCT_POOL), "New Panel Action");
		Shell wizard = Ui.shell(WizardDialog.class);
		Button finish = Ui.button(wizard, "Finish");
		assertFalse(Ui.sync(finish::isEnabled), "no label yet");
		Text text = Ui.find(wizard, Text.class, t -> true).get(0);
		Ui.run(() -> text.setText(label));
		Ui.click(finish);
		Ui.waitClosed(wizard);
	}

	/**
	 * Waits for the next message dialog, presses the given button and waits for the dialog to
	 * close before the test goes on.
	 */
	private static void answer(String button) {
		Shell dialog = Ui.shell("a message", shell -> shell.getData() instanceof MessageDialog);
		Ui.click(dialog, button);
		Ui.waitClosed(dialog);
	}

	@Test
	void panelActionsAreMadeEditedAndDeleted() throws Exception {
		CometProjects.create("itpanels");
		newPanelAction("Show prices");
		newPanelAction("Old action");
		// Action files are named by their creation order: the first action is 1.xml and "Old
		// action", the second, is 2.xml, which is checked after the delete.
		String actions = folder("itpanels") + "panel/productpool/panelaction/";
		assertTrue(client().getConfigFile(actions + "1.xml").contains("<label>Show prices</label>"));
		assertTrue(CometProjects.children(PRODUCT_POOL).containsAll(List.of("Show prices", "Old action")));

		// The copy gets one more slot for the child label: the four-label pool path becomes five
		// entries ending in "Show prices".
		String[] showPrices = Arrays.copyOf(PRODUCT_POOL, PRODUCT_POOL.length + 1);
		showPrices[PRODUCT_POOL.length] = "Show prices";
		Ui.run(() -> run(item(showPrices), "Edit"));
		IEditorPart editor = activeEditor();
		assertTrue(editor instanceof PanelEditor);
		Text label = Ui.find(editor.getSite().getShell(), Text.class, text -> text.getText().equals("Show prices")).get(0);
		Ui.run(() -> {
			label.setText("Show all prices");
			editor.doSave(new NullProgressMonitor());
		});
		String saved = Files.readString(((PanelEditor) editor).getIsonFileInfo().getFile().toPath());
		assertTrue(saved.contains("<label>Show all prices</label>"), saved);
		// The action was saved with an empty tag field, so no tag element may appear.
		assertFalse(saved.contains("<tag>"), "an action without tags gets none: " + saved);
		Ui.run(() -> editor.getSite().getPage().closeEditor(editor, false));

		// The same five-entry path with the last label swapped for the action to delete.
		String[] oldAction = showPrices.clone();
		oldAction[PRODUCT_POOL.length] = "Old action";
		CometProjects.runAsync(item(oldAction), "Delete");
		// Yes confirms the deletion and OK acknowledges the message that follows.
		answer("Yes");
		answer("OK");
		assertFalse(client().exist(actions + "2.xml"));
	}

	@Test
	void findStatementsAreEnabledAndDisabledByDragAndDrop() throws Exception {
		CometProjects.create("itpanels");
		Ui.run(() -> run(item(PRODUCT_POOL), "Edit Panel Configuration"));
		IEditorPart editor = activeEditor();
		assertTrue(editor instanceof CometProductPanelConfigEditor);
		// The panel config opens with "Bucket tree" shown in a combo.
		assertFalse(Ui.find(editor.getSite().getShell(), Combo.class, combo -> combo.getText().equals("Bucket tree")).isEmpty(),
				"the panel opens with the bucket tree");
		FindStatementsComposite page = Ui.find(editor.getSite().getShell(), FindStatementsComposite.class, c -> true).get(0);
		List<Table> tables = Ui.find(page, Table.class, table -> true);
		// The tables are taken by position in the find statements page: disabled, not yet sorted,
		// enabled.
		Table disabled = tables.get(0), unknown = tables.get(1), enabled = tables.get(2);
		// Both rows are dragged out of the unsorted table, one to each side, which leaves it
		// empty.
		CometProjects.dragAndDrop(unknown, row(unknown, "Find by label"), enabled);
		CometProjects.dragAndDrop(unknown, row(unknown, "Find by identifier"), disabled);
		assertEquals(0, Ui.sync(unknown::getItemCount));
		Ui.run(() -> editor.doSave(new NullProgressMonitor()));

		String saved = Files.readString(((CometProductPanelConfigEditor) editor).getIsonFileInfo().getFile().toPath());
		// Whitespace is removed so the regular expression matches across lines: findByLabel must
		// lie in the active section and findByIdentifier in the inactive one after it.
		assertTrue(saved.replaceAll("\\s", "").matches(
				".*<activeFindStatements><pluginMethod>.*<methodName>findByLabel</methodName>.*</activeFindStatements>"
						+ "<inactiveFindStatements><pluginMethod>.*<methodName>findByIdentifier</methodName>.*"), saved);
		Ui.run(() -> editor.getSite().getPage().closeEditor(editor, false));
		// Unlock on the product pool node releases the panel config
		CometProjects.runAsync(item(PRODUCT_POOL), "Unlock");
		// Unlock asks for confirmation, then shows a summary that must be closed.
		answer("Yes");
		Ui.run(Ui.shell("the unlock summary", shell -> shell instanceof SummaryDialog)::close);
		// After unlocking, the panel config on the server is free again.
		assertFalse(client().isLocked(folder("itpanels") + "panel/productpool/config.xml"));
	}

	/**
	 * Returns the index of the first row whose text equals the given text, or -1 if no row has it.
	 */
	private static int row(Table table, String text) {
		return Ui.sync(() -> Arrays.asList(Arrays.stream(table.getItems()).map(TableItem::getText).toArray()).indexOf(text));
	}
}

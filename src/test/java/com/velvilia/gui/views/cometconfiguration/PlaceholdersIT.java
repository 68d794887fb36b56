/*
 * Tests on the placeholder nodes of the project "itplaceholders": the New Placeholder wizard, the
 * search dialog, the editor's data processing methods, the data provider chooser, duplicating,
 * deleting two placeholders at once, and the wizards for prefix/suffix and compare scripts. path
 * builds tree label paths below the placeholder node; newPlaceholder, answer and selectFirstRow
 * wrap recurring widget steps. oldOnes counts files on the server so that the test can wait for
 * the deletion job to finish. Assertions read the server, the saved local files and the explorer
 * tree.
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

import com.velvilia.gui.dialogs.ChooseDataProvider;
import com.velvilia.gui.dialogs.ChooseJavaMethod;
import com.velvilia.gui.dialogs.SearchPlaceholder;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.gui.editors.placeholdereditor.pages.DataProcessingLoadComposite;
import com.velvilia.gui.editors.placeholdereditor.pages.overview.DataProvider;
import com.velvilia.testing.CometProjects;
import com.velvilia.testing.IsonModels;
import com.velvilia.testing.Ui;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Placeholders are made, searched, edited, duplicated and deleted; prefix/suffix and compare scripts. */
class PlaceholdersIT {

	/**
	 * Closes any dialog left open, so the next test starts with a free workbench.
	 */
	@AfterEach
	void closeDialogs() {
		CometProjects.closeDialogs();
	}

	private static final String PROJECT = "itplaceholders";
	private static final String[] PLACEHOLDER = { CLIENT, PROJECT, "Templating", "Placeholder" };
	/**
	 * Server folder that holds the placeholder files; oldOnes lists it.
	 */
	private static final String PLACEHOLDERS = folder(PROJECT) + "placeholder/";

	/**
	 * Appends labels below the placeholder node: path("Text", "Old price") gives CLIENT, PROJECT,
	 * "Templating", "Placeholder", "Text", "Old price".
	 */
	private static String[] path(String... more) {
		String[] path = Arrays.copyOf(PLACEHOLDER, PLACEHOLDER.length + more.length);
		System.arraycopy(more, 0, path, PLACEHOLDER.length, more.length);
		return path;
	}

	/** A text placeholder of the category Miscellaneous, made with the New Placeholder wizard. */
	private static void newPlaceholder(String label, boolean openInEditor) {
		// The wizard is modal, so it is opened asynchronously and its shell is waited for.
		CometProjects.runAsync(item(path("Text")), "New Placeholder");
		Shell wizard = Ui.shell(WizardDialog.class);
		Button next = Ui.button(wizard, "Next >");
		assertFalse(Ui.sync(next::isEnabled), "no name yet");
		// The first text field takes the name and the second the description.
		List<Text> texts = Ui.find(wizard, Text.class, text -> true);
		// The category combo is the one that offers "Miscellaneous"; select raises no event, so
		// Selection is sent by hand.
		Combo category = Ui.find(wizard, Combo.class, combo -> Arrays.asList(combo.getItems()).contains("Miscellaneous")).get(0);
		Ui.run(() -> {
			texts.get(0).setText(label);
			texts.get(1).setText("About " + label);
			category.select(Arrays.asList(category.getItems()).indexOf("Miscellaneous"));
			Ui.notify(category, SWT.Selection);
		});
		// Choosing Miscellaneous enables Next without an entity.
		assertTrue(Ui.sync(next::isEnabled), "a miscellaneous placeholder needs no entity");
		Ui.click(next);
		// Each click flips the "Open in Editor" box; it is clicked only when no editor is wanted,
		// because the box starts ticked.
		if (!openInEditor) {
			Ui.click(wizard, "Open in Editor");
		}
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);
	}

	/** The number of placeholders on the server whose name has "Old". */
	private static long oldOnes() {
		// Counts server files whose name contains "Old"; a failing server call is rethrown as
		// AssertionError, so the method declares no checked exception.
		try {
			return client().getConfigList(PLACEHOLDERS).stream().filter(file -> file.getName().contains("Old")).count();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Waits for the next message dialog, presses the given button and waits for it to close.
	 */
	private static void answer(String button) {
		Shell dialog = Ui.shell("a message", shell -> shell.getData() instanceof MessageDialog);
		Ui.click(dialog, button);
		Ui.waitClosed(dialog);
	}

	/**
	 * setSelection raises no event, so Selection is sent by hand for the dialog to react to the
	 * first row.
	 */
	private static void selectFirstRow(Table table) {
		Ui.run(() -> {
			table.setSelection(0);
			Ui.notify(table, SWT.Selection);
		});
	}

	@Test
	void aNewPlaceholderIsFoundAndGetsADataProcessingMethod() throws Exception {
		CometProjects.create(PROJECT);
		newPlaceholder("Product name", true);
		IEditorPart editor = activeEditor();
		assertTrue(editor instanceof PlaceholderEditor, "the new placeholder opens in its editor");
		Ui.run(() -> editor.getSite().getPage().closeEditor(editor, false));

		CometProjects.runAsync(item(PLACEHOLDER), "Search");
		Shell search = Ui.shell(SearchPlaceholder.class);
		// The second text field of the search dialog filters by label; every row's second column
		// must then contain "name".
		Text label = Ui.find(search, Text.class, text -> true).get(1);
		Ui.run(() -> label.setText("name"));
		Table found = Ui.find(search, Table.class, table -> true).get(0);
		assertTrue(Ui.sync(() -> Arrays.stream(found.getItems()).allMatch(row -> row.getText(1).contains("name"))));
		// The first match is selected and opened with Edit, which closes the search dialog and
		// opens the placeholder editor.
		selectFirstRow(found);
		Ui.click(search, "Edit");
		Ui.waitClosed(search);
		IEditorPart placeholderEditor = activeEditor();
		assertTrue(placeholderEditor instanceof PlaceholderEditor);

		// The methods table's context menu offers "Add", which is sent asynchronously because it
		// opens the modal method chooser.
		DataProcessingLoadComposite load = Ui.find(placeholderEditor.getSite().getShell(), DataProcessingLoadComposite.class,
				composite -> true).get(0);
		Table methods = Ui.find(load, Table.class, table -> true).get(0);
		MenuItem add = Ui.sync(() -> Arrays.stream(methods.getMenu().getItems()).filter(menuItem -> menuItem.getText().equals("Add"))
				.findFirst().get());
		Ui.async(() -> Ui.notify(add, SWT.Selection));
		Shell chooser = Ui.shell(ChooseJavaMethod.class);
		// The first method in the chooser is taken and confirmed with OK, then the editor is
		// saved.
		selectFirstRow(Ui.find(chooser, Table.class, table -> true).get(0));
		Ui.click(chooser, "OK");
		Ui.waitClosed(chooser);
		Ui.run(() -> placeholderEditor.doSave(new NullProgressMonitor()));

		String saved = Files.readString(((PlaceholderEditor) placeholderEditor).getIsonFileInfo().getFile().toPath());
		// Whitespace is removed, so the chosen method must appear directly inside the data
		// processing load element.
		assertTrue(saved.replaceAll("\\s", "").contains("<dataProcessingLoad><pluginMethod>"), saved);
		assertFalse(saved.contains("<tag>"), "an empty tag field stores no tag: " + saved);
		// Saving leaves the placeholder's file on the server locked.
		assertTrue(client().isLocked(((PlaceholderEditor) placeholderEditor).getIsonFileInfo().getRepositoryPath()));

		// Choose Data Provider lists the providers whose mapping method gives the chosen return type
		IsonModels.checkInDataProvider(ECLIPSE_PROJECT, "labelledRecords", "Labelled records", "queryRecords");
		// The provider's "Choose" button opens a modal dialog, so it is clicked asynchronously.
		Ui.clickAsync(Ui.find(placeholderEditor.getSite().getShell(), DataProvider.class, composite -> true).get(0), "Choose");
		Shell providers = Ui.shell(ChooseDataProvider.class);
		// Picking "java.lang.String" as the return type and sending Selection filters the list of
		// data providers.
		Combo returnType = Ui.find(providers, Combo.class, combo -> combo.indexOf("java.lang.String") >= 0).get(0);
		Ui.run(() -> {
			returnType.select(returnType.indexOf("java.lang.String"));
			Ui.notify(returnType, SWT.Selection);
		});
		Table rows = Ui.find(providers, Table.class, table -> true).get(0);
		// The provider checked in just before must be listed for that return type.
		assertTrue(Ui.sync(() -> Arrays.stream(rows.getItems()).anyMatch(row -> row.getText(0).equals("Labelled records"))));
		Ui.click(providers, "Cancel");
		Ui.run(() -> placeholderEditor.getSite().getPage().closeEditor(placeholderEditor, false));
	}

	@Test
	void placeholdersAreDuplicatedAndDeletedTogether() throws Exception {
		CometProjects.create(PROJECT);
		// Both placeholders are made without opening an editor.
		newPlaceholder("Old price", false);
		newPlaceholder("Old stock", false);
		CometProjects.runAsync(item(path("Text", "Old price")), "Duplicate Placeholder");
		Shell wizard = Ui.shell(WizardDialog.class);
		Text label = Ui.find(wizard, Text.class, text -> true).get(0);
		// Clearing the label disables Finish; a new label enables it again.
		Ui.run(() -> label.setText(""));
		assertFalse(Ui.sync(() -> Ui.button(wizard, "Finish").isEnabled()), "a duplicate needs a label");
		Ui.run(() -> label.setText("New price"));
		// The box starts ticked, so one click keeps the duplicate from opening in an editor.
		Ui.click(wizard, "Open in Editor");
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);
		List<String> texts = CometProjects.children(path("Text"));
		assertTrue(texts.containsAll(List.of("Old price", "Old stock", "New price")), texts.toString());

		// The second item is passed as an extra selection, so a single Delete covers both
		// placeholders.
		TreeItem oldStock = item(path("Text", "Old stock"));
		CometProjects.runAsync(item(path("Text", "Old price")), "Delete", oldStock);
		answer("Yes");
		// the deletion runs as a job
		Ui.waitUntil("the server to delete both", () -> oldOnes() == 0);
		// The tree is read again after the server's files are gone.
		texts = CometProjects.children(path("Text"));
		assertFalse(texts.contains("Old price") || texts.contains("Old stock"), texts.toString());
		assertTrue(texts.contains("New price"));
	}

	@Test
	void prefixSuffixAndCompareScriptsAreMade() throws Exception {
		CometProjects.create(PROJECT);
		// Each row gives the tree node, the menu action, the label to type and the server
		// subfolder of that kind of script.
		String[][] kinds = { { "Placeholder Prefix Suffix Script", "New Prefix/Suffix Script", "Currency suffix", "prepostfix/" },
				{ "Placeholder Compare Script", "New Compare Script", "Same price", "compare/" } };
		for (String[] kind : kinds) {
			CometProjects.runAsync(item(path(kind[0])), kind[1]);
			Shell wizard = Ui.shell(WizardDialog.class);
			Text label = Ui.find(wizard, Text.class, text -> true).get(0);
			Ui.run(() -> label.setText(kind[2]));
			Ui.click(wizard, "Finish");
			Ui.waitClosed(wizard);
			assertTrue(CometProjects.children(path(kind[0])).contains(kind[2]));
			// The first script of each kind is stored as 1.xml in its subfolder, and the file must
			// hold the label typed.
			assertTrue(client().getConfigFile(folder(PROJECT) + "panel/placeholder/" + kind[3] + "1.xml").contains(kind[2]));
		}
	}
}

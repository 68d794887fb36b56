/*
 * Integration tests that drive the comet configuration tree of a freshly created project through
 * its wizards and menu entries, then check the server copies, the local files and the editors that
 * open. Each test calls CometProjects.create(PROJECT), seeds configurations either through
 * serverConfig or through the wizards, and reaches tree items through path, which puts the client
 * and project in front of the labels. Widget reads and writes go through Ui.sync or Ui.run so they
 * happen on the SWT UI thread. Entries that open a wizard start with runAsync, and the helpers
 * then look up the wizard shell with Ui.shell and fill its fields.
 */
package com.velvilia.gui.views.cometconfiguration;

import static com.velvilia.testing.CometProjects.CLIENT;
import static com.velvilia.testing.CometProjects.activeEditor;
import static com.velvilia.testing.CometProjects.client;
import static com.velvilia.testing.CometProjects.close;
import static com.velvilia.testing.CometProjects.folder;
import static com.velvilia.testing.CometProjects.item;
import static com.velvilia.testing.CometProjects.run;
import static com.velvilia.testing.CometProjects.serverConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.editors.cometscripteditor.CometScriptEditor;
import com.velvilia.gui.editors.isonscripteditor.IsonScriptEditor;
import com.velvilia.gui.editors.paneleditor.PanelEditor;
import com.velvilia.gui.editors.scriptexampleeditor.ScriptExampleEditor;
import com.velvilia.gui.editors.scriptlibraryeditor.ScriptLibraryEditor;
import com.velvilia.gui.views.cometconfiguration.items.ScriptItem;
import com.velvilia.gui.views.cometconfiguration.items.ScriptNode;
import com.velvilia.gui.views.cometconfiguration.structure.COMET_CONFIGURATION_STRUCTURE;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.testing.CometProjects;
import com.velvilia.testing.Ui;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The scripts of the comet explorer: script libraries, event scripts, cScript examples, and the
 * preview link scripts and comet scripts whose items open their editors.
 */
class ScriptsIT {

	/**
	 * JUnit calls this after every test, including one that stopped on a failed assertion.
	 */
	@AfterEach
	void closeDialogs() {
		CometProjects.closeDialogs();
	}

	/**
	 * Every test creates and works in this one project name, so the tree paths and server folders
	 * of all tests share it.
	 */
	private static final String PROJECT = "itscripts";

	/**
	 * Builds a tree path of client, project and then the given labels. For example, path("Script
	 * Library", "Stock helpers") gives {CLIENT, "itscripts", "Script Library", "Stock helpers"},
	 * and path() gives only the client and the project.
	 */
	private static String[] path(String... more) {
		String[] path = new String[more.length + 2];
		path[0] = CLIENT;
		path[1] = PROJECT;
		System.arraycopy(more, 0, path, 2, more.length);
		return path;
	}

	/**
	 * The wizards here report invalid input by disabling Finish, so tests read this state; the
	 * read goes through Ui.sync because SWT widgets may only be queried on the UI thread.
	 */
	private static boolean finishEnabled(Shell wizard) {
		Button finish = Ui.button(wizard, "Finish");
		return Ui.sync(finish::isEnabled);
	}

	/** The texts of the wizard's page, in their order (the wizard's message line is a read-only text). */
	private static List<Text> texts(Shell wizard) {
		// Callers index this list, so skipping read-only texts matters: in the library wizard,
		// index 2 is the description only because the read-only script text before it is left out.
		return Ui.find(wizard, Text.class, text -> (text.getStyle() & SWT.READ_ONLY) == 0);
	}

	private static void setText(Text text, String value) {
		// Text.setText sends SWT's Modify event, so listeners on the field see the change as if it
		// were typed.
		Ui.run(() -> text.setText(value));
	}

	private static void check(Shell wizard, String label) {
		// Matches the button text ignoring case and takes the first match; if nothing matches,
		// get(0) on the empty list throws.
		Button button = Ui.find(wizard, Button.class, b -> label.equalsIgnoreCase(b.getText())).get(0);
		Ui.run(() -> {
			button.setSelection(true);
			// In SWT, setSelection sends no event, so a Selection event is sent by hand for the
			// page's listeners to see the box checked.
			Ui.notify(button, SWT.Selection);
		});
	}

	/** The cScript of a script editor, replaced by the given one, and the editor saved. */
	private static void writeScript(IEditorPart editor, String script) {
		// All steps run in one UI-thread block, so the page switch, the document change and the
		// save happen in order before the caller reads the file.
		Ui.run(() -> {
			// the script page is a CDT editor or the cScript editor, as the preferences say
			IsonScriptEditor<?> scriptEditor = (IsonScriptEditor<?>) editor;
			// Switches to the script page first so that getSelectedPage returns it and it can be
			// cast to ITextEditor to reach its document.
			scriptEditor.changePage(scriptEditor.getScriptPage());
			ITextEditor text = (ITextEditor) scriptEditor.getSelectedPage();
			IDocument document = text.getDocumentProvider().getDocument(text.getEditorInput());
			// Replaces the whole document; the save that follows writes it through the editor.
			document.set(script);
			editor.doSave(new NullProgressMonitor());
		});
	}

	/**
	 * The New Script Library wizard, filled in the order of its fields: label, identifier, the script of a script
	 * library example (read-only text filled from the example chosen, if one is given) and description.
	 */
	private static Shell newScriptLibrary(String label, String identifier, String example, String description) {
		// Starts the wizard from the project's Script Library node.
		CometProjects.runAsync(item(path("Script Library")), "New Script Library");
		Shell wizard = Ui.shell(WizardDialog.class);
		List<Text> texts = texts(wizard);
		setText(texts.get(0), label);
		setText(texts.get(1), identifier);
		if (example != null) {
			// The first combo of the wizard is taken as the example list. For an unknown example,
			// indexOf gives -1, which Combo.select ignores, so nothing is chosen.
			Combo examples = Ui.find(wizard, Combo.class, combo -> true).get(0);
			Ui.run(() -> {
				examples.select(Arrays.asList(examples.getItems()).indexOf(example));
				// select sends no event, so Selection is sent by hand for the wizard to react to
				// the chosen example.
				Ui.notify(examples, SWT.Selection);
			});
		}
		// The description is set after the example choice, following the order of the fields.
		setText(texts.get(2), description);
		// The wizard stays open so the caller can check Finish, change fields and then finish it.
		return wizard;
	}

	/** Makes a cScript example in the folder of the Script examples with the New cScript Example wizard. */
	private static void newScriptExample(String[] folder, String identifier, String label, String script) {
		CometProjects.runAsync(item(folder), "New cScript Example");
		Shell wizard = Ui.shell(WizardDialog.class);
		List<Text> texts = texts(wizard);
		// The label goes in before the identifier so the test can see Finish stay disabled while
		// the identifier is still empty.
		setText(texts.get(1), label);
		assertFalse(finishEnabled(wizard), "an example needs an identifier");
		// In this wizard, unlike the library one, index 0 is the identifier and index 1 the label;
		// index 3 takes the script.
		setText(texts.get(0), identifier);
		setText(texts.get(2), "About " + label);
		setText(texts.get(3), script);
		check(wizard, "Open in editor");
		Ui.click(wizard, "Finish");
		// Waiting for the wizard to close means the example is made and its editor is open before
		// the caller goes on.
		Ui.waitClosed(wizard);
	}

	@Test
	void scriptLibrariesAreMadeUnderTheirIdentifierAndEdited() throws Exception {
		CometProjects.create(PROJECT);
		// Seeds an example in Script examples > Script Library so that the library wizard's combo
		// offers "Format price".
		newScriptExample(new String[] { "Script examples", "Script Library" }, "formatprice", "Format price",
				"int formatPrice() { return 0; }");
		// Closes the editor that "Open in editor" opened for the example.
		close(activeEditor());

		// An empty description leaves Finish disabled until index 2 is filled.
		Shell wizard = newScriptLibrary("Price helpers", "pricehelpers", "Format price", "");
		assertFalse(finishEnabled(wizard), "a library needs a description");
		setText(texts(wizard).get(2), "Formats prices");
		check(wizard, "Open in editor");
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);
		// The file is named after the identifier, not the label: pricehelpers gives
		// include/pricehelpers.xml.
		String library = folder(PROJECT) + "include/pricehelpers.xml";
		assertTrue(client().getConfigFile(library).contains("formatPrice"), "the library is stored under its identifier, with the example's script");
		IEditorPart editor = activeEditor();
		assertTrue(editor instanceof ScriptLibraryEditor && ((ScriptLibraryEditor) editor).isEditable());
		close(editor);

		// Reuses the identifier pricehelpers with no example, so Finish stays disabled until the
		// identifier is changed.
		wizard = newScriptLibrary("Stock helpers", "pricehelpers", null, "Counts stock");
		assertFalse(finishEnabled(wizard), "the identifier is taken");
		setText(texts(wizard).get(1), "stockhelpers");
		assertTrue(finishEnabled(wizard));
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);
		assertTrue(CometProjects.children(path("Script Library")).containsAll(List.of("Price helpers", "Stock helpers")));

		Ui.run(() -> run(item(path("Script Library", "Stock helpers")), "Edit"));
		IEditorPart stock = activeEditor();
		assertTrue(stock instanceof ScriptLibraryEditor && ((ScriptLibraryEditor) stock).isEditable());
		writeScript(stock, "int stock() { return 1; }");
		// Reads the editor's local file to see that the saved script reached disk.
		String saved = Files.readString(((ScriptLibraryEditor) stock).getIsonFileInfo().getFile().toPath());
		assertTrue(saved.contains("int stock()"), saved);
		close(stock);
	}

	@Test
	void eventScriptsOpenAndAreEditedInTheCometScriptEditor() throws Exception {
		CometProjects.create(PROJECT);
		// Two document event scripts and one login script are made on the server; they must show
		// up under different nodes.
		serverConfig(PROJECT, "CometDocumentEventScript", "On open");
		serverConfig(PROJECT, "CometDocumentEventScript", "On close");
		serverConfig(PROJECT, "CometLoginScript", "On login");
		assertTrue(CometProjects.children(path("Event Script", "Document")).containsAll(List.of("On open", "On close")));
		// assertEquals on the whole list shows that the Login node holds only the login script and
		// none of the document ones.
		assertEquals(List.of("On login"), CometProjects.children(path("Event Script", "Login")));

		// Open gives a read-only editor, while Edit on the other script gives an editable one.
		Ui.run(() -> run(item(path("Event Script", "Document", "On open")), "Open"));
		IEditorPart editor = activeEditor();
		assertTrue(editor instanceof CometScriptEditor && !((CometScriptEditor) editor).isEditable(), "opened read-only");
		close(editor);

		Ui.run(() -> run(item(path("Event Script", "Document", "On close")), "Edit"));
		IEditorPart edited = activeEditor();
		assertTrue(edited instanceof CometScriptEditor && ((CometScriptEditor) edited).isEditable());
		writeScript(edited, "showMessage(\"bye\");");
		String saved = Files.readString(((CometScriptEditor) edited).getIsonFileInfo().getFile().toPath());
		assertTrue(saved.contains("showMessage"), saved);
		close(edited);
	}

	@Test
	void scriptExamplesAreMade() throws Exception {
		CometProjects.create(PROJECT);
		// Script examples is a top-level node, so this path is not prefixed with client and
		// project, unlike those built by path.
		String[] productPool = { "Script examples", "Panels", "Product Pool" };
		newScriptExample(productPool, "showselection", "Show selection", "showMessage(\"selected\");");
		// The example is expected under the identifier showselection in a productpool folder of
		// the ScriptExample area.
		String example = "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom/ScriptExample/"
				+ "productpool/showselection.xml";
		assertTrue(client().getConfigFile(example).contains("<label>Show selection</label>"));
		IEditorPart editor = activeEditor();
		assertTrue(editor instanceof ScriptExampleEditor);
		close(editor);
		assertTrue(CometProjects.children(productPool).contains("Show selection"));
		// Opening the example again from the tree shows the saved item is listed and opens in the
		// same editor type.
		Ui.run(() -> run(item("Script examples", "Panels", "Product Pool", "Show selection"), "Open"));
		IEditorPart opened = activeEditor();
		assertTrue(opened instanceof ScriptExampleEditor);
		close(opened);
	}

	@Test
	void previewLinkScriptsAndCometScriptsOpenInTheirEditors() throws Exception {
		CometProjects.create(PROJECT);
		// the preview node lists the link scripts of <project>/preview/
		serverConfig(PROJECT, "CometPreviewLinkScript", "Open product");
		// serverConfig stores the link script under panel/preview/linkscript. Its content is
		// copied to a temporary file and checked in again as preview/1.xml, where the Preview node
		// looks.
		String made = folder(PROJECT) + "panel/preview/linkscript/1.xml";
		File copy = File.createTempFile("linkscript", ".xml");
		Files.writeString(copy.toPath(), client().getConfigFile(made));
		ConfigFileProperties file = new ConfigFileProperties();
		file.setPath(folder(PROJECT) + "preview/1.xml");
		file.setLocalFilePath(copy.getAbsolutePath());
		file.setType("CometPreviewLinkScript");
		file.setDescription("link script of the preview");
		client().checkinListOfFiles(new ArrayList<>(List.of(file)), true);
		// The Preview node lists its Link Scripts folder first and then the link script found in
		// preview/.
		assertEquals(List.of("Link Scripts", "Open product"), CometProjects.children(path("Panels", "Preview")));
		Ui.run(() -> run(item(path("Panels", "Preview", "Open product")), "Open"));
		IEditorPart panel = activeEditor();
		assertTrue(panel instanceof PanelEditor, "a link script opens in the panel editor");
		close(panel);

		// the comet scripts of <project>/script/script/ (their node is in no folder of the tree)
		serverConfig(PROJECT, "CometScript", "Helper script");
		// The project's IsonItem is read from the tree item's data on the UI thread.
		IsonItem project = Ui.sync(() -> (IsonItem) item(path()).getData());
		// The scripts node is built straight from the structure enum with the project as parent,
		// since the tree shows it in no folder.
		ScriptNode scripts = (ScriptNode) COMET_CONFIGURATION_STRUCTURE.SCRIPTS.create(project, null, null, null);
		IsonItem[] children = Ui.sync(scripts::getChildren);
		assertEquals(1, children.length);
		assertEquals("Helper script", children[0].getName());
		// Calls the item's double-click handler directly; the script must open in a read-only
		// editor.
		Ui.run(((ScriptItem) children[0])::onDoubleClick);
		IEditorPart script = activeEditor();
		assertTrue(script instanceof CometScriptEditor && !((CometScriptEditor) script).isEditable());
		close(script);
	}
}

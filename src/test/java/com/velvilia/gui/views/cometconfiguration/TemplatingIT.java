/*
 * Integration tests for the Templating part of the comet tree of a freshly created project: layout
 * rules and conditions, table insert methods and table templates, templates with their ID, build
 * support and text prefix scripts, and page templates with predefined metadata. Tree paths come
 * from path, which inserts "Templating" after client and project. Wizards are opened with runAsync
 * and filled on the UI thread through Ui.run. Results are checked in the editors, in the local
 * files they save and in the server copies. checkIn drives the commit dialog and then waits out
 * the message shown after it, so the test goes on only after the check-in is done.
 */
package com.velvilia.gui.views.cometconfiguration;

import static com.velvilia.testing.CometProjects.CLIENT;
import static com.velvilia.testing.CometProjects.ECLIPSE_PROJECT;
import static com.velvilia.testing.CometProjects.activeEditor;
import static com.velvilia.testing.CometProjects.client;
import static com.velvilia.testing.CometProjects.close;
import static com.velvilia.testing.CometProjects.folder;
import static com.velvilia.testing.CometProjects.item;
import static com.velvilia.testing.CometProjects.newConfig;
import static com.velvilia.testing.CometProjects.run;
import static com.velvilia.testing.CometProjects.serverConfig;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.CommitMultipleConfigDialog;
import com.velvilia.gui.dialogs.searchxml.SearchXmlByRegexDialog;
import com.velvilia.gui.editors.idscripteditor.IDScriptEditor;
import com.velvilia.gui.editors.layoutrulesconditioneditor.LayoutRulesConditionEditor;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.editors.pagetemplateeditor.PageTemplateEditor;
import com.velvilia.gui.editors.templateeditor.TemplateEditor;
import com.velvilia.gui.editors.templateeditor.TemplateEditorInput;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.pluginconfigprovider.providers.MetadataPredefinedValuesProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.pubserver.comet.entity.pagetemplate.MetadataPredefinedValues;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.testing.CometProjects;
import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.testing.Ui;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.pubserver.PubserverConfigUtils;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Layout rules and conditions, table insert methods and table templates, templates and their ID,
 * build support and text prefix scripts, page templates and their predefined metadata.
 */
class TemplatingIT {

	/**
	 * JUnit calls this after every test, including one that failed.
	 */
	@AfterEach
	void closeDialogs() {
		CometProjects.closeDialogs();
	}

	private static final String PROJECT = "ittemplating";

	/**
	 * For example, path("Tables", "Table Templates") gives {CLIENT, "ittemplating", "Templating",
	 * "Tables", "Table Templates"}.
	 */
	private static String[] path(String... more) {
		String[] path = new String[more.length + 3];
		path[0] = CLIENT;
		path[1] = PROJECT;
		path[2] = "Templating";
		System.arraycopy(more, 0, path, 3, more.length);
		return path;
	}

	private static IsonFileInfo fileInfo(String pageTemplate) {
		// Reads the file info kept as data of the page template's tree item, on the UI thread; the
		// cast fails if that item is not a file item.
		return Ui.sync(() -> ((IsonFileItem) item(path("Page Templates", pageTemplate)).getData()).getIsonFileInfo());
	}

	/**
	 * The entry label is passed in because nodes spell it differently ("Check In" on the insert
	 * method, "Check in" on the table template).
	 */
	private static void checkIn(TreeItem item, String entry) {
		CometProjects.runAsync(item, entry);
		Shell checkIn = Ui.shell(CommitMultipleConfigDialog.class);
		// The multi-line filter picks out the dialog's one multi-line text among its single-line
		// ones.
		Ui.run(() -> Ui.find(checkIn, Text.class, text -> (text.getStyle() & SWT.MULTI) != 0).get(0).setText("Renamed"));
		Ui.click(checkIn, "OK");
		Ui.waitClosed(checkIn);
		// the success message is a plain SWT dialog that closes itself after some seconds
		Shell done = Ui.shell("the check-in message", shell -> "Check In".equals(shell.getText()) && shell != checkIn);
		Ui.waitClosed(done);
	}

	@Test
	void layoutRulesAndConditionsOpenInTheirEditors() throws Exception {
		CometProjects.create(PROJECT);
		// newConfig takes the parent path, the wizard entry, the label and the type.
		newConfig(path("Layout Rules"), "New Layout Rule", "Keep lines", "Text");
		IEditorPart editor = activeEditor();
		assertTrue(editor instanceof LayoutRulesEditor, "the rule opens in its editor");
		// A new Text rule comes with four parameters.
		assertEquals(4, ((LayoutRulesEditor) editor).getCometLayoutRule().getParameters().size());
		Ui.run(() -> {
			((LayoutRulesEditor) editor).getCometLayoutRule().getParameters().get(0).setName("lines");
			// Names the first parameter through the model and saves, so the written XML shows how
			// parameters without values are stored.
			editor.doSave(new NullProgressMonitor());
		});
		String rule = Files.readString(((LayoutRulesEditor) editor).getIsonFileInfo().getFile().toPath());
		assertFalse(rule.contains("<value></value>"), "a parameter without values keeps none: " + rule);
		close(editor);
		assertTrue(CometProjects.children(path("Layout Rules", "Text", "Rules")).contains("Keep lines"));

		// a second rule of that label and type is refused, also once its sequence is changed
		CometProjects.runAsync(item(path("Layout Rules")), "New Layout Rule");
		Shell wizard = Ui.shell(WizardDialog.class);
		// The type combo is found as the one offering "Text"; the label is the first text of the
		// wizard.
		Combo types = Ui.find(wizard, Combo.class, combo -> Arrays.asList(combo.getItems()).contains("Text")).get(0);
		Text label = Ui.find(wizard, Text.class, t -> true).get(0);
		Spinner sequence = Ui.find(wizard, Spinner.class, spinner -> true).get(0);
		Ui.run(() -> {
			types.select(Arrays.asList(types.getItems()).indexOf("Text"));
			Ui.notify(types, SWT.Selection);
			// select sends no event, so both Selection and Modify are sent for the page to take
			// the type.
			Ui.notify(types, SWT.Modify);
			label.setText("Keep lines");
		});
		assertFalse(Ui.sync(() -> Ui.button(wizard, "Finish").isEnabled()), "the label is taken");
		Ui.run(() -> {
			// Raising the sequence by 10 gives a rule with the same label and type but a different
			// sequence; Finish must still stay disabled.
			sequence.setSelection(sequence.getSelection() + 10);
			Ui.notify(sequence, SWT.Modify);
		});
		assertFalse(Ui.sync(() -> Ui.button(wizard, "Finish").isEnabled()), "the label is still taken");
		// Cancelling leaves only the first rule.
		Ui.click(wizard, "Cancel");
		Ui.waitClosed(wizard);

		newConfig(path("Layout Rules"), "New Condition for Layout Rule", "Has image", "Frame");
		IEditorPart conditionEditor = activeEditor();
		assertTrue(conditionEditor instanceof LayoutRulesConditionEditor, "the condition opens in its editor");
		// Saves the new condition unchanged to see what a save writes.
		Ui.run(() -> conditionEditor.doSave(new NullProgressMonitor()));
		String condition = Files.readString(((LayoutRulesConditionEditor) conditionEditor).getIsonFileInfo().getFile().toPath());
		assertFalse(condition.contains("<value></value>"), "a parameter without values keeps none: " + condition);
		close(conditionEditor);
		assertTrue(CometProjects.children(path("Layout Rules", "Frame", "Condition")).contains("Has image"));
	}

	@Test
	void tableTemplatesAreMadeEditedAndCheckedIn() throws Exception {
		CometProjects.create(PROJECT);
		CometProjects.runAsync(item(path("Tables", "Table Insert Methode")), "New Table Insert Method");
		Shell wizard = Ui.shell(WizardDialog.class);
		// All texts, read-only or not: index 0 takes the label and index 1 the description.
		List<Text> texts = Ui.find(wizard, Text.class, text -> true);
		Ui.run(() -> {
			texts.get(0).setText("Append rows");
			texts.get(1).setText("Rows go last");
		});
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);
		// The first method of a fresh project is expected at tableinsertmethod/1.xml.
		String insertMethod = folder(PROJECT) + "table/tableinsertmethod/1.xml";
		assertTrue(client().getConfigFile(insertMethod).contains("Rows go last"), "the description is stored; a model without entities is fine");
		IEditorPart insertMethodEditor = activeEditor();
		Ui.run(() -> insertMethodEditor.doSave(new NullProgressMonitor()));
		close(insertMethodEditor);
		CometProjects.children(path("Tables", "Table Insert Methode")); // the tree lists the new method on a refresh
		// After the check-in the method must still be listed as a table insert method.
		checkIn(item(path("Tables", "Table Insert Methode", "Append rows")), "Check In");
		assertTrue(CometProjects.children(path("Tables", "Table Insert Methode")).contains("Append rows"), "still a table insert method");

		// Each template is named through a plain input dialog and is made when OK is clicked.
		for (String label : new String[] { "Price table", "Stock table" }) {
			CometProjects.runAsync(item(path("Tables", "Table Templates")), "New Table Template");
			Shell name = Ui.shell(InputDialog.class);
			Ui.run(() -> Ui.find(name, Text.class, text -> true).get(0).setText(label));
			Ui.click(name, "OK");
			Ui.waitClosed(name);
		}
		assertTrue(CometProjects.children(path("Tables", "Table Templates")).containsAll(List.of("Price table", "Stock table")));
		// Price table is made first and is expected as template/1.xml.
		String priceTable = folder(PROJECT) + "table/template/1.xml";

		Ui.run(() -> run(item(path("Tables", "Table Templates", "Price table")), "Edit"));
		IEditorPart editor = activeEditor();
		assertTrue(editor instanceof XMLEditor, "a table template is edited as XML");
		// Opening for Edit locks the file on the server.
		assertTrue(client().isLocked(priceTable));
		Ui.run(() -> {
			IDocument document = ((XMLEditor) editor).getDocumentProvider().getDocument(editor.getEditorInput());
			// Flips active from true to false. If the element is missing, replace changes nothing
			// and the later assertion fails.
			document.set(document.get().replace("<active>true</active>", "<active>false</active>"));
			editor.doSave(new NullProgressMonitor());
		});
		close(editor);

		checkIn(item(path("Tables", "Table Templates", "Price table")), "Check in");
		assertTrue(client().getConfigFile(priceTable).contains("<active>false</active>"));
		// After the check-in, the server copy has the change and the lock is gone.
		assertFalse(client().isLocked(priceTable));
	}

	@Test
	void templatesOpenAndGetTheirScripts() throws Exception {
		CometProjects.create(PROJECT);
		serverConfig(PROJECT, "CometTemplate", "Product page");
		serverConfig(PROJECT, "CometTemplate", "Cover");
		assertTrue(CometProjects.children(path("Templates")).containsAll(List.of("Product page", "Cover")));
		// Open gives a read-only template editor.
		Ui.run(() -> run(item(path("Templates", "Cover")), "Open"));
		IEditorPart editor = activeEditor();
		assertTrue(editor instanceof TemplateEditor && !((TemplateEditor) editor).isEditable());
		close(editor);

		// a template that reached the server without a description is found, renamed and saved
		List<StringKeyValueData> values = new ArrayList<>();
		for (String[] pair : new String[][] { { "cometConfiguration::client", CLIENT }, { "cometConfiguration::project", PROJECT },
				{ "label", "Back cover" } }) {
			StringKeyValueData value = new StringKeyValueData();
			value.setKey(pair[0]);
			value.setValue(pair[1]);
			values.add(value);
		}
		// Creates the template straight on the server from the plugin id, the type and the
		// key/value pairs for client, project and label.
		client().createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration", "CometTemplate", values);
		CometProjects.runAsync(item(path("Templates")), Messages.SearchXML);
		Shell search = Ui.shell(SearchXmlByRegexDialog.class);
		Ui.run(() -> Ui.find(search, Text.class, text -> true).get(0).setText("Back cover"));
		// The search is clicked asynchronously, and the test polls until the result table has at
		// least one row.
		Ui.clickAsync(search, Messages.Search);
		Table hits = Ui.find(search, Table.class, table -> true).get(0);
		Ui.waitUntil("the template to be found", () -> Ui.sync(hits::getItemCount) > 0);
		Ui.run(() -> {
			// Selects the first hit and sends Selection by hand so that Edit acts on it.
			hits.setSelection(0);
			Ui.notify(hits, SWT.Selection);
		});
		Ui.click(search, Messages.Edit);
		Ui.waitClosed(search);
		IEditorPart backCover = activeEditor();
		// The name field is found by its current text among the texts of the editor's shell.
		Text name = Ui.find(backCover.getSite().getShell(), Text.class, text -> text.getText().equals("Back cover")).get(0);
		Ui.run(() -> {
			name.setText("Back cover page");
			backCover.doSave(new NullProgressMonitor());
		});
		// The saved local file must contain no ERROR text.
		String template = Files.readString(((TemplateEditorInput) backCover.getEditorInput()).getIsonFileInfo().getFile().toPath());
		assertFalse(template.contains("ERROR"), template);
		close(backCover);

		newConfig(path("Templates", "ID Scripts"), "New Template ID Script", "Pick template", null);
		IEditorPart idScriptEditor = activeEditor();
		assertTrue(idScriptEditor instanceof IDScriptEditor);
		close(idScriptEditor);
		// the ID scripts and the one the wizard offers next each have a sequence of their own
		CometProjects.runAsync(item(path("Templates", "ID Scripts")), "New Template ID Script");
		Shell next = Ui.shell(WizardDialog.class);
		Spinner sequence = Ui.find(next, Spinner.class, spinner -> true).get(0);
		// The sequence the wizard offers is collected first. Then each existing ID script's
		// sequence is cut from between its tags, so "<sequence>3</sequence>" gives "3".
		List<String> sequences = new ArrayList<>(List.of(Ui.sync(sequence::getText)));
		for (ConfigFileProperties script : client().getConfigList(folder(PROJECT) + "template/idscript/")) {
			String xml = client().getConfigFile(script.getPath());
			sequences.add(xml.substring(xml.indexOf("<sequence>") + "<sequence>".length(), xml.indexOf("</sequence>")));
		}
		// A set as large as the list means no two sequences are equal.
		assertEquals(sequences.size(), new HashSet<>(sequences).size(), "the offered one first: " + sequences);
		Ui.click(next, "Cancel");
		Ui.waitClosed(next);
		newConfig(path("Templates", "Build Support"), "New Build Support Script", "Fit images", null);
		// The node label includes a trailing space and must be matched exactly.
		newConfig(path("Templates", "Text Prefix "), "New Text Prefix", "Bullet", null);
		assertTrue(CometProjects.children(path("Templates", "ID Scripts")).contains("Pick template"));
		assertTrue(CometProjects.children(path("Templates", "Build Support")).contains("Fit images"));
		assertTrue(CometProjects.children(path("Templates", "Text Prefix ")).contains("Bullet"));
	}

	@Test
	void predefinedMetadataIsAppliedToSeveralPageTemplates() throws Exception {
		CometProjects.create(PROJECT);
		serverConfig(PROJECT, "CometPageTemplate", "Catalog page");
		serverConfig(PROJECT, "CometPageTemplate", "Index page");
		List<String> pageTemplates = CometProjects.children(path("Page Templates"));
		assertTrue(pageTemplates.containsAll(List.of("Catalog page", "Index page")), pageTemplates.toString());
		// Edit must open the page template in its own editor.
		Ui.run(() -> run(item(path("Page Templates", "Catalog page")), "Edit"));
		IEditorPart editor = activeEditor();
		assertTrue(editor instanceof PageTemplateEditor);
		close(editor);

		// The predefined values file is addressed through the Catalog page's file info, at a
		// project path shared by page templates.
		IsonFileInfo catalogPage = fileInfo("Catalog page");
		IsonFileInfo predefined = catalogPage
				.makeIsonFileInfo(folder(PROJECT) + "pagetemplate/metadata/predefined_values/page_templates.xml");
		MetadataPredefinedValuesProvider provider = new MetadataPredefinedValuesProvider(predefined, true);
		MetadataPredefinedValues summer = new MetadataPredefinedValues();
		summer.setName("Summer");
		ContentMetaData season = new ContentMetaData();
		season.setKey("season");
		season.setValue("summer");
		summer.setMetadata(new ArrayList<>(List.of(season)));
		// Adds a "Summer" set with season=summer to the provider's list, marks it dirty and saves
		// it locally before the check-in.
		provider.geCometPageTemplatePredefinedMetadata().getMetadataPredefinedValues().add(summer);
		provider.markDirty();
		provider.save();
		client().checkinListOfFiles(PubserverConfigUtils.convertIIsonFileInfoList2ConfigFileProperties(List.of(predefined)), false);
		// as the check-in of the IDE does: the server copy is now the current one
		IsonClientApi.getApi(ECLIPSE_PROJECT).deleteConfigInfoByRepositoryPath(predefined.getRepositoryPath());
		// The local file is removed along with its info.
		predefined.getFile().delete();

		TreeItem indexPage = item(path("Page Templates", "Index page"));
		// Index page is passed along with Catalog page, and the loop below expects both to get the
		// metadata.
		CometProjects.runAsync(item(path("Page Templates", "Catalog page")), "Apply Predefined Metadata", indexPage);
		Shell wizard = Ui.shell(WizardDialog.class);
		Table values = Ui.find(wizard, Table.class, table -> true).get(0);
		Ui.run(() -> {
			// Row 0 is taken as the Summer set; Selection is sent by hand so the wizard takes the
			// choice before Next.
			values.setSelection(0);
			Ui.notify(values, SWT.Selection);
		});
		Ui.click(wizard, "Next >");
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);

		for (String name : new String[] { "Catalog page", "Index page" }) {
			// Each page template's metadata file is found through its file info and must carry the
			// summer value.
			Optional<IsonFileInfo> metadata = IsonUtils.findMetadata4CometPageTemplate(fileInfo(name));
			assertTrue(metadata.isPresent(), name + " has its metadata");
			assertTrue(Files.readString(metadata.get().getFile().toPath()).contains("<value>summer</value>"), name);
		}
	}
}

/*
 * Drives the Data Provider view's tree popup menu, wizards and dialogs by finding SWT widgets by
 * type, text or style, then checks the XML the actions leave on the server through the project's
 * SOAP client. Every test works in the one project "dpv-it", which project() creates only when the
 * workspace lacks it, and gives its data providers identifiers no other test uses. menu() resolves
 * a node and fires its entry without waiting, and the caller then waits for the shell the entry
 * opens before filling it. The delete test also subscribes to the project-changed event to check
 * when, relative to the tree's update, the views hear of it.
 */
package com.velvilia.gui.views.dataprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.events.EventsUtil;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.ChooseJavaMethod;
import com.velvilia.gui.dialogs.SearchDataProvider;
import com.velvilia.gui.editors.dataprovidereditor.DataProviderEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.testing.ConfigFiles;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.EventHandler;

/**
 * The data providers as a user handles them in the Data Provider view of an ISON project: new (wizard, then its
 * editor, where getter and setter methods are chosen among the server's plug-in methods), duplicate, delete (refused
 * while a placeholder of a comet project uses it) and search. Runs inside the IDE against the server stand-in.
 */
class DataProviderViewIT {

	/**
	 * Shared by all tests; since the project is created at most once per workspace, identifiers
	 * must differ between tests or the wizard rejects them as already in use.
	 */
	static final String PROJECT = "dpv-it";
	/**
	 * Server folder of the data provider configurations, each stored under its identifier, e.g.
	 * dpvPrice gives FOLDER + "dpvPrice.xml".
	 */
	static final String FOLDER = "/pubserver/pluginconfig/DataProviderManager/default/default/";

	@BeforeAll
	static void project() {
		// An existing project is reused as it is, with whatever data providers it already holds.
		if (!ResourcesPlugin.getWorkspace().getRoot().getProject(PROJECT).exists()) {
			IsonProjects.create(PROJECT);
		}
	}

	@Test
	void aNewDataProviderOpensInItsEditorWhereItsGetterAndSetterMethodsAreChosen() throws Exception {
		// openInEditor is true, so the wizard's check box stays untouched and the new provider's
		// editor becomes the active one, which the next lines rely on.
		newDataProvider("Dpv Price", "dpvPrice", "Price", true);
		assertTrue(client().exist(FOLDER + "dpvPrice.xml"));
		DataProviderEditor editor = Ui.sync(() -> (DataProviderEditor) page().getActiveEditor());
		assertTrue(Ui.sync(editor::isEditable));

		// getter: query method, getter: data mapping, setter: data mapping reversed, setter: setter method
		Field composite = DataProviderEditor.class.getDeclaredField("editorComposite");
		// editorComposite is read by reflection with access checks turned off, so the buttons
		// inside it can be searched.
		composite.setAccessible(true);
		// The Choose... buttons come in widget order, index 0 being the getter's query method and
		// index 3 the setter method; a change in the editor's layout shifts these indexes.
		List<Button> choose = Ui.find((Composite) composite.get(editor), Button.class, b -> "Choose...".equals(b.getText()));
		choose(choose.get(0), "queryRecords");
		choose(choose.get(3), "storeValue");
		Ui.run(() -> editor.doSave(new NullProgressMonitor()));

		// The saved XML is read back from the editor's local plug-in file, not from the server.
		String xml = FileUtils.loadTextFromFile(editor.getIsonPluginFileInfo().getFile());
		DataProvider saved = dataProvider(xml);
		// The stored key is the chosen method name prefixed with "PublishingHubDBConnector.".
		assertEquals("PublishingHubDBConnector.queryRecords", saved.getDataProviderGetter().getQueryMethod().getKey());
		assertEquals("PublishingHubDBConnector.storeValue", saved.getDataProviderSetter().getQueryMethod().getKey());
		// the wizard stored no description and no tag, and the save keeps it so
		assertEquals("", PluginConfig.fromXML(xml).getDescription());
		assertEquals(0, saved.getTags().size(), "the number of tags");
		// Closing without saving leaves the file as doSave wrote it.
		Ui.run(() -> page().closeEditor(editor, false));
	}

	@Test
	void theNewDataProviderWizardRefusesAnIdentifierInUseWhateverItsCase() {
		// The second attempt uses DPVTEXT against the existing dpvText, so the identifier check
		// has to ignore case.
		newDataProvider("Dpv Text", "dpvText", "Text", false);
		Shell wizard = openNewDataProviderWizard();
		fill(wizard, "Dpv Text again", "DPVTEXT", "Text");
		assertFalse(Ui.sync(Ui.button(wizard, "Finish")::isEnabled));
		// JFace stores the WizardDialog as its shell's data, which gives the current page and its
		// error message naming the rejected identifier.
		assertTrue(Ui.sync(() -> ((WizardDialog) wizard.getData()).getCurrentPage().getErrorMessage()).contains("DPVTEXT"));
		Ui.run(wizard::close);
	}

	@Test
	void duplicateChecksInACopyUnderTheNewLabelAndIdentifier() throws Exception {
		newDataProvider("Dpv Media", "dpvMedia", "MediaAsset", false);
		// The path runs from the project through client "default" and the Messages.AZ node down to
		// the label of the provider to copy.
		menu("Duplicate Data Provider", PROJECT, "default", Messages.AZ, "Dpv Media");
		Shell wizard = Ui.shell(WizardDialog.class);
		List<Text> texts = Ui.find(wizard, Text.class, t -> t.isVisible() && t.getEditable());
		// dpvmedia differs from the existing dpvMedia only in case, so Finish must stay disabled.
		Ui.run(() -> texts.get(1).setText("dpvmedia"));
		assertFalse(Ui.sync(Ui.button(wizard, "Finish")::isEnabled), "the identifier is in use");
		Ui.run(() -> {
			texts.get(0).setText("Dpv Media Copy");
			texts.get(1).setText("dpvMediaCopy");
		});
		// Clicking the first check box, as newDataProvider does when openInEditor is false, keeps
		// the copy from opening in an editor.
		Ui.click(Ui.find(wizard, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0).get(0));
		// Finish is pressed without waiting and waitClosed then waits for the shell, so the test
		// thread is not held while the wizard works.
		Ui.clickAsync(wizard, "Finish");
		Ui.waitClosed(wizard);

		// Read from the server, so label and entity class are checked as they were copied into the
		// new file.
		DataProvider copy = dataProvider(client().getConfigFile(FOLDER + "dpvMediaCopy.xml"));
		assertEquals("Dpv Media Copy", copy.getLabel());
		assertEquals("MediaAsset", copy.getEntityClass());
	}

	@Test
	void deleteIsRefusedWhileAPlaceholderUsesTheDataProviderAndDoneOtherwise() throws Exception {
		newDataProvider("Dpv Used", "dpvUsed", "Text", false);
		newDataProvider("Dpv Unused", "dpvUnused", "Text", false);
		// The placeholder goes to the server through the SOAP client, not the UI, before the
		// delete is tried.
		placeholderUsing("dpvUsed");

		menu(Messages.Delete, PROJECT, "default", Messages.AZ, "Dpv Used");
		Shell refusal = message("cannot be removed");
		// The refusal names the placeholder by label with its comet project in parentheses; a
		// failure prints the whole message.
		assertTrue(Ui.text(refusal).contains("] Dpv placeholder (dpvcatalog)"), Ui.text(refusal));
		Ui.run(refusal::close);
		assertTrue(client().exist(FOLDER + "dpvUsed.xml"));

		// menu returns the node at once, before the confirmation is answered, so the handler below
		// can read its name and parent.
		IsonItem deleted = menu(Messages.Delete, PROJECT, "default", Messages.AZ, "Dpv Unused");
		// the views hear of the delete (and decorate their trees again) once the deleted file has left its folder node
		List<Boolean> listedAtTheEvent = new CopyOnWriteArrayList<>();
		// Each event records whether the parent's cached children still list the deleted node's
		// name.
		EventHandler handler = event -> listedAtTheEvent.add(Arrays.stream(deleted.getParentItem().getCashedChildren())
				.anyMatch(child -> deleted.getName().equals(child.getName())));
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/CHANGED", handler);
		try {
			// Answered without waiting because the delete then runs and opens the report dialog
			// this test waits for next.
			Ui.clickAsync(message("Do you want delete"), "Yes");
			Shell report = message("Delete was execute");
			Thread.sleep(1000); // read as a user does, while what the delete set going reaches the views
			Ui.run(report::close);
			// At least one event has to arrive before the assertion reads the list.
			Ui.waitUntil("TOPIC_ISONPROJECT/CHANGED", () -> !listedAtTheEvent.isEmpty());
		} finally {
			// Unsubscribing in finally keeps the handler from recording events of later tests even
			// when a wait fails.
			PlatformUI.getWorkbench().getService(IEventBroker.class).unsubscribe(handler);
		}
		// Exactly one event, and at that moment the deleted file had already left its folder node;
		// a second event or a true fails the test.
		assertEquals(List.of(false), listedAtTheEvent);
		assertFalse(client().exist(FOLDER + "dpvUnused.xml"));
		assertNoDecorationReportsTheDeletedFile();
	}

	@Test
	void searchFiltersByIdentifierAndOpensTheChosenDataProvider() {
		newDataProvider("Dpv Key A", "dpvKeyA", "KeyValue", false);
		newDataProvider("Dpv Key B", "dpvKeyB", "KeyValue", false);
		menu(Messages.Search, PROJECT, "default");
		Shell search = Ui.shell(SearchDataProvider.class);
		Table table = Ui.find(search, Table.class, t -> true).get(0);
		// "KEYB" matches dpvKeyB but not dpvKeyA, so the filter matches part of the identifier and
		// ignores case.
		Ui.run(() -> Ui.find(search, Text.class, t -> true).get(0).setText("KEYB"));
		assertEquals(List.of("dpvKeyB"), Ui.sync(() -> Arrays.stream(table.getItems()).map(i -> i.getText(0)).toList()));

		Ui.run(() -> {
			// setSelection sends no Selection event in SWT, so the event is fired by hand for the
			// dialog to see the choice.
			table.setSelection(0);
			Ui.notify(table, SWT.Selection);
		});
		Ui.click(search, Messages.Open);
		Ui.waitClosed(search);
		DataProviderEditor editor = Ui.sync(() -> (DataProviderEditor) page().getActiveEditor());
		assertEquals("Dpv Key B", Ui.sync(() -> editor.getEditorInput().getName()));
		// Opened from the search, the editor is read-only, unlike the one the wizard opens in the
		// first test.
		assertFalse(Ui.sync(editor::isEditable));
		Ui.run(() -> page().closeEditor(editor, false));
	}

	/** Runs "New Data Provider" on the client node and finishes the wizard with these values. */
	static void newDataProvider(String label, String identifier, String entityClass, boolean openInEditor) {
		Shell wizard = openNewDataProviderWizard();
		fill(wizard, label, identifier, entityClass);
		// The check box is clicked only to turn off opening in the editor, so it starts checked.
		if (!openInEditor) {
			Ui.click(Ui.find(wizard, Button.class, b -> (b.getStyle() & SWT.CHECK) != 0).get(0));
		}
		Ui.clickAsync(wizard, "Finish");
		Ui.waitClosed(wizard);
	}

	static Shell openNewDataProviderWizard() {
		menu("New Data Provider", PROJECT, "default");
		return Ui.shell(WizardDialog.class);
	}

	/** The wizard's label and identifier, and the entity class chosen in its combo. */
	static void fill(Shell wizard, String label, String identifier, String entityClass) {
		// Visible editable texts in widget order: the label first, the identifier second.
		List<Text> texts = Ui.find(wizard, Text.class, t -> t.isVisible() && t.getEditable());
		Combo combo = Ui.find(wizard, Combo.class, c -> true).get(0);
		Ui.run(() -> {
			texts.get(0).setText(label);
			texts.get(1).setText(identifier);
			// select sends no event, so Selection is fired by hand; for an unknown class indexOf
			// gives -1, which select ignores.
			combo.select(combo.indexOf(entityClass));
			Ui.notify(combo, SWT.Selection);
		});
	}

	/** Presses the Choose button and picks the plug-in method of that name in ChooseJavaMethod. */
	static void choose(Button button, String methodName) {
		// Fired without waiting because the button opens ChooseJavaMethod modally; Ui.shell then
		// waits for that dialog.
		Ui.async(() -> Ui.notify(button, SWT.Selection));
		Shell dialog = Ui.shell(ChooseJavaMethod.class);
		Table table = Ui.find(dialog, Table.class, t -> true).get(0);
		Ui.run(() -> {
			// Column 1 holds the method name; with several matches the last one stays selected,
			// with none the earlier selection stays.
			for (TableItem row : table.getItems()) {
				if (row.getText(1).equals(methodName)) {
					table.setSelection(row);
				}
			}
			Ui.notify(table, SWT.Selection);
		});
		Ui.click(dialog, "OK");
		Ui.waitClosed(dialog);
	}

	/** A placeholder of the comet project "dpvcatalog" that uses the data provider, created as the wizard creates one. */
	static void placeholderUsing(String identifier) throws Exception {
		IsonCachedSOAPClient client = client();
		// createConfiguration returns the server path of the new placeholder, which the check-in
		// below overwrites with the data provider set.
		String path = client.createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration",
				CometPlaceholder.class.getName(), List.of(value("label", "Dpv placeholder"),
						value("cometConfiguration::client", "default"), value("cometConfiguration::project", "dpvcatalog")));
		PluginConfig config = PluginConfig.fromXML(client.getConfigFile(path), CometPlaceholder.class);
		CometPlaceholder.DataProvider dataProvider = new CometPlaceholder.DataProvider();
		dataProvider.setIdentifier(identifier);
		config.getCustomConfig(CometPlaceholder.class).setDataProvider(dataProvider);
		// The edited XML is written to a temporary file, since the check-in takes a local file
		// path.
		File local = File.createTempFile("placeholder", ".xml");
		FileUtils.saveTextToFile(local, config.toXML(CometPlaceholder.class));
		ConfigFileProperties file = new ConfigFileProperties();
		file.setPath(path);
		file.setLocalFilePath(local.getAbsolutePath());
		client.checkinListOfFiles(List.of(file), true);
	}

	static StringKeyValueData value(String key, String value) {
		StringKeyValueData data = new StringKeyValueData();
		data.setKey(key);
		data.setValue(value);
		return data;
	}

	/**
	 * Runs the tree's popup menu entry of the node reached through the names, as the menu does; returns that node at
	 * once.
	 */
	static IsonItem menu(String label, String... names) {
		// showView opens the view or brings it forward, so the test does not depend on the view
		// being open already.
		IsonTree tree = Ui.sync(() -> ((DataProviderView) page().showView(DataProviderView.ID)).getTree());
		// the view shows a new project once the project's event has reached it
		Ui.waitUntil("the project's node", () -> Ui.sync(() -> Arrays.stream(tree.getTree().getItems())
				.anyMatch(i -> i.getData() instanceof IsonItem && PROJECT.equals(((IsonItem) i.getData()).getName()))));
		TreeItem item = ConfigFiles.treeItem(tree, names);
		IsonItem node = Ui.sync(() -> (IsonItem) item.getData());
		// orElseThrow fails the test when the node has no entry with that label.
		AbstractIsonPopupItem entry = Ui.sync(() -> Arrays.stream(node.getMenuItems())
				.filter(menuItem -> menuItem.getLabel().equals(label)).findFirst().orElseThrow());
		// Entries may open modal dialogs, so executeAction runs without waiting and the caller
		// handles the dialog.
		Ui.async(() -> entry.executeAction(tree, new TreeItem[] { item }));
		return node;
	}

	/**
	 * Once the delete has ended and the tree's decorations are done, none of them has read the deleted file from the
	 * server and reported that it is gone.
	 */
	static void assertNoDecorationReportsTheDeletedFile() {
		// An empty Ui.run first lets UI work queued before it run.
		Ui.run(() -> { });
		// Job.find(null) lists all jobs; the wait ends once none whose name starts with
		// "Decoration" is left.
		Ui.waitUntil("the decorations", () -> Arrays.stream(Job.getJobManager().find(null))
				.noneMatch(job -> job.getName().startsWith("Decoration")));
		assertFalse(Ui.sync(() -> Arrays.stream(Ui.display().getShells())
				.anyMatch(s -> s.getData() instanceof MessageDialog && Ui.text(s).contains("does not exist"))));
	}

	static Shell message(String text) {
		// The first argument only describes the awaited shell; matching is on a MessageDialog
		// whose text contains the given words.
		return Ui.shell("a message '" + text + "'", s -> s.getData() instanceof MessageDialog && Ui.text(s).contains(text));
	}

	static DataProvider dataProvider(String xml) throws Exception {
		return PluginConfig.fromXML(xml, DataProvider.class).getCustomConfig(DataProvider.class);
	}

	static IsonCachedSOAPClient client() throws Exception {
		return CometServer4ApiUtils.getAPI(PROJECT, false).getClient();
	}

	static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}
}

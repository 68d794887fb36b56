/*
 * Exercises the repository explorer's tree nodes, popup items, wizards and editors against a
 * running server, with a separate project for each test. Small helpers build folder infos and
 * catalog nodes by hand, look up children by name, read popup labels and assemble pluginConfig
 * XML. Most tests put content on the server with IsonProjects.checkin, then inspect what the tree,
 * the editors or the export produce. Dialogs that an action opens are found with Ui.shell and then
 * closed or clicked. Private parts of the export and import dialogs are reached by reflection.
 */
package com.velvilia.gui.views.repositoryexplorer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.dialogs.ChooseJavaMethod;
import com.velvilia.gui.editors.csseditor.CssEditor;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.editors.imageeditor.ImageEditor;
import com.velvilia.gui.editors.planningconfigeditor.PlanningConfigEditor;
import com.velvilia.gui.editors.xmleditor.RepositoryStandardEditor;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.predefineditems.DeleteFileItem;
import com.velvilia.gui.views.repositoryexplorer.isonpopupitem.ExportImages;
import com.velvilia.gui.views.repositoryexplorer.isonpopupitem.ImportImages;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.export.Data.ConfigFilePropertiesExport;
import com.velvilia.gui.wizards.export.ExportDialog;
import com.velvilia.gui.wizards.imports.ImportDialog;
import com.velvilia.gui.wizards.imports.data.ImportDialogDataProvider;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.testing.ConfigFiles;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The repository explorer of a project against the server stand-in: its folders and files by kind, the trash,
 * images in and out, the standard, CSS and planning editors, and export read back by the import.
 */
class RepositoryExplorerIT {

	/**
	 * Every repository path in the tests is built on this root; the trailing slash lets names be
	 * appended directly.
	 */
	private static final String ROOT = "/pubserver/pluginconfig/";

	/** A PNG of one pixel. */
	private static final byte[] PNG = Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");

	/**
	 * Each test gets its own directory, which holds the image files and the export.
	 */
	@TempDir
	Path temp;

	/**
	 * The project's API is looked up on the UI thread through Ui.sync on each call, and its cached
	 * client is returned.
	 */
	private static IsonCachedSOAPClient client(String project) throws Exception {
		return Ui.sync(() -> CometServer4ApiUtils.getAPI(project, true)).getClient();
	}

	/**
	 * Builds a folder info tagged with the Eclipse project, so tree nodes can be created without
	 * the explorer view.
	 */
	private static IsonFolderInfo folder(String project, String name, String path) {
		IsonFolderInfo info = new IsonFolderInfo(name, path, "icons/folder_pending.gif");
		info.setEclipseProjectName(project);
		return info;
	}

	/**
	 * The folder is created on the server first, then wrapped in a CatalogNode with no parent
	 * whose name and path are both the given path.
	 */
	private static CatalogNode catalog(String project, String path) throws Exception {
		client(project).createFolder(path);
		return new CatalogNode(null, folder(project, path, path));
	}

	/**
	 * Children come from getAndCashChildren. A missing name fails the test with an AssertionError
	 * that names both child and parent.
	 */
	private static IsonItem child(IsonItem parent, String name) {
		return Arrays.stream(parent.getAndCashChildren()).filter(item -> item.getName().equals(name)).findFirst()
				.orElseThrow(() -> new AssertionError(name + " not below " + parent.getName()));
	}

	/**
	 * Returns the labels of the item's popup menu in menu order, to check which actions a node
	 * offers.
	 */
	private static List<String> labels(IsonItem item) {
		return Arrays.stream(item.getMenuItems()).map(AbstractIsonPopupItem::getLabel).collect(Collectors.toList());
	}

	/**
	 * A null text or binary leaves out its element, and binary is Base64 encoded. For example,
	 * text title=Portal with binary null gives a configData holding only textContent.
	 */
	private static String configData(String name, String type, String text, byte[] binary) {
		return "<pluginConfig><name>" + name + "</name><type>" + type + "</type><customConfig><configData>"
				+ (text == null ? "" : "<textContent>" + text + "</textContent>")
				+ (binary == null ? "" : "<binaryContent>" + Base64.getEncoder().encodeToString(binary) + "</binaryContent>")
				+ "</configData></customConfig></pluginConfig>";
	}

	/** Closes the report the deletion shows (it opens after the call returns). */
	private static void closeReport() {
		// Ui.shell waits for the MessageDialog shell to appear; only then can it be closed.
		Shell report = Ui.shell(MessageDialog.class);
		Ui.run(report::close);
	}

	@Test
	void foldersComeBeforeFilesOfEachKindAndADeletedFileOpensFromTheTrash() throws Exception {
		String project = "cd-rep";
		assertTrue(IsonProjects.create(project).isOpen(), IsonProjects.lastMessage);
		String base = ROOT + "cdrep/";
		// One folder and three files of different types; the assertion below expects the folder
		// first, then the files.
		client(project).createFolder(base + "archive");
		IsonProjects.checkin(project, base + "portal.properties", "Properties", configData("portal.properties", "Properties", "title=Portal", null));
		IsonProjects.checkin(project, base + "products.xml", "DataProvider", "<pluginConfig><name>products.xml</name><type>DataProvider</type></pluginConfig>");
		IsonProjects.checkin(project, base + "queries.xml", "Search", "<pluginConfig><name>queries.xml</name><type>Search</type></pluginConfig>");

		// The node is built directly on the folder, and its children are loaded from the server.
		IsonItem[] children = new CatalogNode(null, folder(project, "cdrep", base)).getAndCashChildren();
		assertEquals(List.of("archive", "portal.properties", "products.xml", "queries.xml"),
				Arrays.stream(children).map(IsonItem::getName).collect(Collectors.toList()));
		// Each type maps to its own node class: the folder to CatalogNode, Properties to
		// RepositoryFileItem, DataProvider to DataProviderFileItem, and Search to plain
		// ConfigFileItem.
		assertInstanceOf(CatalogNode.class, children[0]);
		assertInstanceOf(RepositoryFileItem.class, children[1]);
		assertInstanceOf(DataProviderFileItem.class, children[2]);
		assertInstanceOf(ConfigFileItem.class, children[3]);

		IsonFileInfo queries = ((ConfigFileItem) children[3]).getIsonFileInfo();
		// The deletion shows its report after the call returns, so the report must be closed
		// before the test goes on.
		DeleteFileItem.deleteFiles(List.of(queries));
		closeReport();
		assertFalse(client(project).exist(base + "queries.xml"));
		// The root node's info has the project as its name and an empty path.
		IsonFolderInfo rootInfo = folder(project, project, "");
		// The deleted file is found by its file name under the .trash node of the root.
		IsonItem trashed = child(child(new RootNode(rootInfo), ".trash"), "queries.xml");
		assertInstanceOf(TrashElementNode.class, trashed);
		assertTrue(labels(trashed).contains("Open"), labels(trashed).toString());
		// The double click runs on the UI thread, and the editor it opens is then read as the
		// active editor.
		Ui.run(((TrashElementNode) trashed)::onDoubleClick);
		IEditorPart editor = Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		assertInstanceOf(XMLEditor.class, editor);
		// The editor input points into the trash path under ROOT, not into the original cdrep
		// folder.
		assertEquals(ROOT + ".trash/queries.xml", ((IIsonEditorInput) editor.getEditorInput()).getIsonFileInfo().getRepositoryPath());
		assertFalse(Ui.sync(((XMLEditor) editor)::isEditable), "a trashed file is only viewed");
		// The editor is closed with save false, so nothing is written back.
		Ui.run(() -> editor.getSite().getPage().closeEditor(editor, false));
	}

	@Test
	void newFolderOfTheProjectRefusesAFolderThatExists() throws Exception {
		String project = "cd-newfolder";
		assertTrue(IsonProjects.create(project).isOpen(), IsonProjects.lastMessage);
		// The folder exists before the wizard opens, so Finish has to be refused.
		client(project).createFolder(ROOT + "cdnewfolder");
		IsonTree tree = ConfigFiles.repositoryTree();
		// Runs the New Folder menu action on the project's node in the repository tree.
		ConfigFiles.choose(tree, "New Folder", ConfigFiles.treeItem(tree, project));
		Shell wizard = Ui.shell(WizardDialog.class);
		Ui.run(() -> Ui.find(wizard, Text.class, t -> true).get(0).setText("cdnewfolder"));
		// The click is asynchronous because Finish opens a modal error shell.
		Ui.clickAsync(wizard, "Finish");
		// The refusal is a shell titled Directory exist; closing it returns control to the wizard.
		Shell error = Ui.shell("Directory exist");
		Ui.run(error::close);
		assertFalse(Ui.sync(wizard::isDisposed), "the wizard stays open for another name");
		// Cancel closes the wizard that the refusal left open.
		Ui.click(wizard, "Cancel");
	}

	@Test
	void importedImagesKeepTheirNamesShowTheirSizeAndExportToTheSameBytes() throws Exception {
		String project = "cd-images";
		assertTrue(IsonProjects.create(project).isOpen(), IsonProjects.lastMessage);
		Path in = Files.createDirectories(temp.resolve("in"));
		Files.write(in.resolve("logo.png"), PNG);
		// A non-image file sits in the same folder to check that the import takes images only.
		Files.write(in.resolve("notes.txt"), "no image".getBytes(StandardCharsets.UTF_8));
		CatalogNode catalog = catalog(project, ROOT + "cdimages/");

		// Imports the images of the local folder into the catalog node.
		new ImportImages().executeImport(catalog, in.toString());

		IsonItem[] children = catalog.getAndCashChildren();
		assertEquals(1, children.length, "only the image is imported");
		// The one child is the imported image, keeping its file name, with image actions in its
		// menu.
		ConfigFileItem logo = (ConfigFileItem) children[0];
		assertEquals("logo.png", logo.getName());
		assertTrue(labels(logo).containsAll(List.of("Edit Image", "Export Image")), labels(logo).toString());
		Ui.run(() -> ImageEditor.open(logo.getIsonFileInfo()));
		IEditorPart editor = Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		assertInstanceOf(ImageEditor.class, editor);
		// The editor shows the image's size as width and height in the form 1px * 1px.
		assertTrue(Ui.text(Ui.sync(() -> ((ImageEditor) editor).getSite().getShell())).contains("1px * 1px"));
		Ui.run(() -> editor.getSite().getPage().closeEditor(editor, false));

		Path out = Files.createDirectories(temp.resolve("out"));
		// The export writes the file under its own name; its bytes must equal the PNG bytes that
		// were imported.
		new ExportImages().export(List.of(logo), out.toString());
		assertArrayEquals(PNG, Files.readAllBytes(out.resolve("logo.png")));
	}

	@Test
	void cssEditedInItsEditorIsWrittenBackIntoTheConfig() throws Exception {
		String project = "cd-css";
		assertTrue(IsonProjects.create(project).isOpen(), IsonProjects.lastMessage);
		String path = ROOT + "cdcss/site.css";
		// Stored as type image, with the CSS only as binary content and no text content.
		IsonProjects.checkin(project, path, "image", configData("site.css", "image", null, "body { color: red; }".getBytes(StandardCharsets.UTF_8)));
		IsonFileInfo info = IsonFileInfo.getSharedInstance("site.css", path, project);

		// open returns true once the editor has opened.
		assertTrue(Ui.sync(() -> CssEditor.open(info, true)));
		ITextEditor editor = (ITextEditor) Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		Ui.run(() -> {
			// Replaces the whole document and saves, both on the UI thread.
			editor.getDocumentProvider().getDocument(editor.getEditorInput()).set("h1 { font-weight: bold; }");
			editor.doSave(new NullProgressMonitor());
		});

		// The saved local file is read back; the new CSS sits in binaryContent as UTF-8 bytes.
		PluginConfig config = PluginConfig.fromXML(FileUtils.loadTextFromFile(info.getFile()), ConfigData.class);
		assertEquals("h1 { font-weight: bold; }",
				new String(((ConfigData) config.getCustomConfig(ConfigData.class)).getBinaryContent(), StandardCharsets.UTF_8));
		// The save is local only; the info is marked changed until it is checked in.
		assertTrue(info.isChanged(), "the config is to be checked in");
		Ui.run(() -> editor.getSite().getPage().closeEditor(editor, false));
	}

	@Test
	void aConfigEditedInTheStandardEditorKeepsItsDescription() throws Exception {
		String project = "cd-standard";
		assertTrue(IsonProjects.create(project).isOpen(), IsonProjects.lastMessage);
		String path = ROOT + "cdstandard/portal.properties";
		// A description element is inserted right after type by string replacement, so the save
		// must keep it.
		IsonProjects.checkin(project, path, "Properties", configData("portal.properties", "Properties", "title=Portal", null)
				.replace("</type>", "</type><description>Titles of the portal</description>"));
		IsonFileInfo info = IsonFileInfo.getSharedInstance("portal.properties", path, project);

		assertTrue(Ui.sync(() -> RepositoryStandardEditor.openEditor(info, true)));
		// The helper types the text into the open editor and saves it.
		ConfigFiles.editAndSave("title=Shop");

		PluginConfig config = PluginConfig.fromXML(FileUtils.loadTextFromFile(info.getFile()), ConfigData.class);
		assertEquals("title=Shop", ((ConfigData) config.getCustomConfig(ConfigData.class)).getTextContent());
		// The description survives the save of the text content.
		assertEquals("Titles of the portal", config.getDescription());
		ConfigFiles.closeEditors();
	}

	@Test
	void aNewConfigFileKeepsNoCustomConfigOfATypeChosenBefore() throws Exception {
		String project = "cd-newfile";
		assertTrue(IsonProjects.create(project).isOpen(), IsonProjects.lastMessage);
		client(project).createFolder(ROOT + "cdnewfile/");
		IsonTree tree = ConfigFiles.repositoryTree();
		// Runs New Config File on the cdnewfile folder node under the project.
		ConfigFiles.choose(tree, "New Config File", ConfigFiles.treeItem(tree, project, "cdnewfile"));
		Shell wizard = Ui.shell(WizardDialog.class);
		Text name = Ui.find(wizard, Text.class, text -> true).get(0);
		Combo type = Ui.find(wizard, Combo.class, combo -> true).get(0);
		Ui.run(() -> name.setText("texts"));
		// the user first picks Translations, then the type the file is to have
		Ui.run(() -> type.setText("Translations"));
		Ui.run(() -> type.setText("BusinessRulesConfig"));
		Ui.click(wizard, "Finish");
		// Waits until the wizard shell is gone before reading the file from the server.
		Ui.waitClosed(wizard);

		// The name texts is saved as texts.xml in the chosen folder.
		String xml = client(project).getConfigFile(ROOT + "cdnewfile/texts.xml");
		assertEquals("BusinessRulesConfig", PluginConfig.fromXML(xml).getType());
		// No translations element may remain in the saved XML.
		assertFalse(xml.contains("<translations"), xml);
		ConfigFiles.closeEditors();
	}

	@SuppressWarnings("unchecked")
	@Test
	void exportedConfigsAreImportedWithTheRevisionsAndUsersOfTheExport() throws Exception {
		String project = "cd-export";
		assertTrue(IsonProjects.create(project).isOpen(), IsonProjects.lastMessage);
		String path = ROOT + "cdexport/texts.xml";
		IsonProjects.checkin(project, path, "Translations", "<pluginConfig><name>texts.xml</name><type>Translations</type></pluginConfig>");
		// The second check-in of the same path carries description 2. This is the content
		// exported, and revision 2 is what the import row reports.
		IsonProjects.checkin(project, path, "Translations", "<pluginConfig><name>texts.xml</name><type>Translations</type><description>2</description></pluginConfig>");
		ConfigFilePropertiesExport exported = new ConfigFilePropertiesExport(project, "", client(project).getProperties(path));
		// a revision description with a character outside the basic plane still gives a metadata file that parses
		exported.getCfp().setDescription("second \uD83D\uDE00 revision");
		// The dialog is built without a parent shell and never opened. Its private export method
		// is run directly with the target directory, a HashMap from project to its configs, and a
		// monitor.
		ExportDialog export = new ExportDialog(null, List.of(exported), "cdexport");
		Method run = ExportDialog.class.getDeclaredMethod("export", File.class, HashMap.class, org.eclipse.core.runtime.IProgressMonitor.class);
		run.setAccessible(true);
		run.invoke(export, temp.toFile(), new HashMap<>(Map.of(project, List.of(exported))), new NullProgressMonitor());

		// The export writes one folder whose name ends with the export name and the project; only
		// this suffix is matched.
		File folder = Files.list(temp).filter(p -> p.getFileName().toString().endsWith("_cdexport_cd-export_isonExport")).findFirst()
				.orElseThrow().toFile();
		File file = new File(folder, "cdexport/texts.xml");
		// The exported file holds the content of the latest revision.
		assertEquals("2", PluginConfig.fromXML(FileUtils.loadTextFromFile(file)).getDescription());
		// The import dialog is built on the UI thread from the file path with its parsed config,
		// the text of metadata.xml, the project and the export folder.
		ImportDialog dialog = Ui.sync(() -> new ImportDialog(null, Map.of(file.getAbsolutePath(), PluginConfig.fromXML(FileUtils.loadTextFromFile(file))),
				FileUtils.loadTextFromFile(new File(folder, "metadata.xml")), project, folder.getAbsolutePath()));
		// The rows are private. The first row must carry the original path, revision 2 and user
		// admin, taken from the metadata.
		Field rows = ImportDialog.class.getDeclaredField("dataProvider");
		rows.setAccessible(true);
		ImportDialogDataProvider row = ((List<ImportDialogDataProvider>) rows.get(dialog)).get(0);
		assertEquals(path, row.getRepositoryPath());
		assertEquals("2", row.getRevision());
		assertEquals("admin", row.getUser());
	}

	@Test
	void planningConfigsAreSavedIntoTheirCustomFiles() throws Exception {
		String project = "cd-planning";
		assertTrue(IsonProjects.create(project).isOpen(), IsonProjects.lastMessage);
		// The configs live under default/custom; saving writes a custom_ file beside each of them.
		String base = ROOT + "cdplanning/default/custom/";
		IsonProjects.checkin(project, base + "planning_briefing/PlanningConfig.xml", "PlanningConfig",
				"<pluginConfig><name>PlanningConfig.xml</name><type>PlanningConfig</type><customConfig><planningConfiguration/></customConfig></pluginConfig>");
		IsonProjects.checkin(project, base + "components/PlannedRecordsTree.xml", "BucketTreeConfig",
				"<pluginConfig><name>PlannedRecordsTree.xml</name><type>BucketTreeConfig</type><customConfig><bucketsTreeConfig/></customConfig></pluginConfig>");
		IsonProjects.checkin(project, base + "planning_briefing/BriefingConfig.xml", "BriefingConfig",
				"<pluginConfig><name>BriefingConfig.xml</name><type>BriefingConfig</type><customConfig><briefingConfiguration>"
						+ "<templateBackgroundColor><backgroundColor>#FFEECC</backgroundColor></templateBackgroundColor>"
						+ "<realGridElementSelectionColor><selectionColor>#3366FF</selectionColor></realGridElementSelectionColor>"
						+ "<zoomValue><zoom>100</zoom></zoomValue><mediaAssetContextCountry><country>DE</country></mediaAssetContextCountry>"
						+ "<mediaAssetContextDocumentParameterName><parameterName>doc</parameterName></mediaAssetContextDocumentParameterName>"
						+ "<templateLabelVisibleForSubPlanning><isVisible>true</isVisible></templateLabelVisibleForSubPlanning>"
						+ "<realGridElementMinimumHeight><minHeight>20</minHeight></realGridElementMinimumHeight>"
						+ "<realGridElementMinimumWidth><minWidth>30</minWidth></realGridElementMinimumWidth>"
						+ "<sizeOfRealGridElementVisible><visible>true</visible></sizeOfRealGridElementVisible>"
						+ "<readOnlyContentMetaDataEntities><entity><entityId>Gone</entityId><model>gonemodel</model></entity>"
						+ "</readOnlyContentMetaDataEntities></briefingConfiguration></customConfig></pluginConfig>");
		IsonFileInfo planning = IsonFileInfo.getSharedInstance("PlanningConfig.xml", base + "planning_briefing/PlanningConfig.xml", project);

		// the read-only entity of the briefing can't be read from the server: the error is shown (closed here), the
		// editor opens
		Ui.async(() -> Ui.sync(() -> PlanningConfigEditor.open(planning, true)));
		// Ui.eventually retries. Each round closes visible MessageDialogs and looks for an
		// editable PlanningConfigEditor; if none is found, the AssertionError leads to another
		// round.
		IEditorPart editor = Ui.eventually("the planning editor", () -> Ui.sync(() -> {
			Arrays.stream(Ui.display().getShells()).filter(shell -> shell.isVisible() && shell.getData() instanceof MessageDialog)
					.forEach(Shell::close);
			return Arrays.stream(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences())
					.map(reference -> reference.getEditor(false))
					.filter(part -> part instanceof PlanningConfigEditor && ((PlanningConfigEditor) part).isEditable())
					.findFirst().orElseThrow(AssertionError::new);
		}));
		// the zoom of the briefing, changed and saved
		Spinner zoom = Ui.find(Ui.sync(() -> editor.getSite().getShell()), Spinner.class, spinner -> spinner.getSelection() == 100).get(0);
		// The spinner found is the one showing the briefing's zoom of 100; it is set to 150 and
		// then saved.
		Ui.run(() -> zoom.setSelection(150));
		Ui.run(() -> editor.doSave(new NullProgressMonitor()));

		// The briefing's custom_ file has the new zoom and keeps the country that was not touched.
		String briefing = FileUtils.loadTextFromFile(planning.makeIsonFileInfo(base + "planning_briefing/custom_BriefingConfig.xml").getFile());
		assertTrue(briefing.contains("<zoom>150</zoom>") && briefing.contains("<country>DE</country>"), briefing);
		assertTrue(briefing.contains("<entityId>Gone</entityId>") && briefing.contains("<model>gonemodel</model>"),
				"the entity that was not read is kept: " + briefing);
		// The other two configs get custom_ files as well.
		assertTrue(planning.makeIsonFileInfo(base + "planning_briefing/custom_PlanningConfig.xml").getFile().isFile());
		assertTrue(planning.makeIsonFileInfo(base + "components/custom_PlannedRecordsTree.xml").getFile().isFile());

		// Add column: the get method is chosen among the server's methods that return a text
		Table columns = Ui.find(Ui.sync(() -> editor.getSite().getShell()), Table.class, table -> table.getMenu() != null
				&& Arrays.stream(table.getMenu().getItems()).anyMatch(item -> item.getText().equals("Add column"))).get(0);
		// The event is sent asynchronously because the item opens the wizard modally; item 0 of
		// the table's menu is taken as Add column.
		Ui.async(() -> Ui.notify(columns.getMenu().getItem(0), SWT.Selection));
		Shell wizard = Ui.shell(WizardDialog.class);
		List<Text> texts = Ui.find(wizard, Text.class, text -> true);
		Ui.run(() -> texts.subList(0, 2).forEach(text -> text.setText("price"))); // column id, translation
		// Next leads to the page whose Choose Method button opens the chooser modally, hence the
		// asynchronous click.
		Ui.click(wizard, "Next >");
		Ui.clickAsync(wizard, "Choose Method");
		Shell chooser = Ui.shell(ChooseJavaMethod.class);
		Table methods = Ui.find(chooser, Table.class, table -> true).get(0);
		// The chooser's second column holds method names, and valueOfRecord must be among them.
		assertTrue(Ui.sync(() -> Arrays.stream(methods.getItems()).anyMatch(row -> row.getText(1).equals("valueOfRecord"))));
		Ui.click(chooser, "Cancel");
		Ui.click(wizard, "Cancel");
		// Both dialogs are cancelled, then the editor is closed without saving.
		Ui.run(() -> editor.getSite().getPage().closeEditor(editor, false));
	}
}

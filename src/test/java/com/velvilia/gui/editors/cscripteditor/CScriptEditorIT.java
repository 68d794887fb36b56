/*
 * Runs inside the workbench against a Comet project on the server and checks the cScript editing
 * aids as a user sees them. Configurations are created through `createConfiguration`. They are
 * opened as a script library editor or a panel editor, switched to the script page and adapted to
 * `CScriptEditor`. SWT is driven with synthetic events on the UI thread through
 * `Ui.run`/`Ui.sync`, and asynchronous results are polled with `Ui.waitUntil`. The "use cScript
 * editor" preference is read once before all tests, forced on before each test and restored after
 * all tests. Editors are closed after each test.
 */
package com.velvilia.gui.editors.cscripteditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.pluginids.MarkerTypeId;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.paneleditor.PanelEditor;
import com.velvilia.gui.editors.scriptlibraryeditor.ScriptLibraryEditor;
import com.velvilia.gui.preferences.CScriptSyntaxColoringSettings;
import com.velvilia.gui.preferences.CScriptSyntaxColoringToken;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.preferences.IsonPreferences;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationPanelScript;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.cdt.internal.ui.editor.CEditor;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The cScript editing aids in the script pages of the editors, on a script library and a panel script of a Comet
 * project made as the wizards make them (the server's createConfiguration) and opened as the Comet explorer opens
 * them ("Edit" on a library, "New Panel" with "Open in Editor").
 */
class CScriptEditorIT {

	/**
	 * Names shared by every test: the Eclipse project, and the client and Comet project written
	 * into each created configuration.
	 */
	private static final String PROJECT = "cscript-aids";
	private static final String CLIENT = "default";
	private static final String COMET_PROJECT = "cscriptaids";
	private static final String COMET_CONFIGURATION = "com.velvilia.pubserver.comet.config.CometConfiguration";

	/**
	 * "Adds" and "Squares" start with capitals, so `indexOf("add")` and `indexOf("square")` land
	 * on the function names, not on the documentation.
	 */
	private static final String LIBRARY = "/** Adds two numbers. */\nint add(int a, int b)\n{\nreturn a + b;\n}\n\n"
			+ "/** Squares a number. */\nint square(int x)\n{\nreturn x * x;\n}\n";

	/**
	 * The preference as it was before this class ran; `restorePreference` writes it back.
	 */
	private static boolean usedCScriptEditor;

	@BeforeAll
	static void project() {
		// The project helper's last message is the failure text if the project is not open.
		assertTrue(IsonProjects.create(PROJECT).isOpen(), IsonProjects.lastMessage);
		usedCScriptEditor = IsonPreferences.getInstance().getUseCScriptEditor();
	}

	@BeforeEach
	void useCScriptEditor() {
		// Needed because `withoutTheCScriptEditorTheScriptPageIsTheCdtEditor` turns the preference
		// off.
		useCScriptEditor(true);
	}

	@AfterEach
	void closeEditors() {
		// `false` closes without asking to save, so a dirty editor from one test cannot block the
		// next one.
		Ui.run(() -> page().closeAllEditors(false));
	}

	@AfterAll
	static void restorePreference() {
		useCScriptEditor(usedCScriptEditor);
	}

	@Test
	void aLibraryScriptIsColouredOutlinedCompletedAndItsBracketsMatched() throws Exception {
		CScriptEditor script = scriptPage(editLibrary(create(CometScriptLibrary.class, "colours", LIBRARY)));
		StyledText text = widget(script);
		int add = LIBRARY.indexOf("add");

		// the colour of the preference page (changing it: PreferencePagesIT)
		CScriptSyntaxColoringSettings defined = IsonPreferences.getInstance()
				.getColoringSettings(CScriptSyntaxColoringToken.DEFINITION_FUNCTIONS);
		// The expected font style is built from the settings' flags, for example bold only gives
		// `SWT.BOLD`; a plain token gives 0, and `waitForStyle` compares it exactly.
		waitForStyle(text, add, defined.getColor(), (defined.isBold() ? SWT.BOLD : 0) | (defined.isItalic() ? SWT.ITALIC : 0));

		// the Outline view lists the functions; picking one selects its name
		CScriptContentOutlinePage outline = Ui.sync(() -> {
			page().showView("org.eclipse.ui.views.ContentOutline");
			// The Outline view asks the active editor for its page; the cast checks that the
			// cScript editor supplies its own outline page.
			return (CScriptContentOutlinePage) Adapters.adapt(page().getActiveEditor(), IContentOutlinePage.class);
		});
		Ui.waitUntil("the outline", () -> outlineLabels(outline).equals(List.of("add(int, int) : int", "square(int) : int")));
		// Item 1 is `square(int) : int`; its data is set as the selection, as a click in the view
		// would do.
		Ui.run(() -> outline.setSelection(new StructuredSelection(((Tree) outline.getControl()).getItem(1).getData())));
		// `getSelectedRange` gives (offset, length), so the selection must cover exactly the name
		// `square`.
		assertEquals(new Point(LIBRARY.indexOf("square"), "square".length()), Ui.sync(() -> viewer(script).getSelectedRange()));

		// content assist offers the declarations that start with what is typed
		String typed = LIBRARY + "\nint total = squ;\n";
		// Setting the text triggers a new analysis; the third outline entry, `total`, shows that
		// it has finished before content assist is asked.
		Ui.run(() -> document(script).set(typed));
		Ui.waitUntil("the new variable in the outline", () -> outlineLabels(outline).size() == 3);
		Ui.run(() -> {
			// The caret goes right after "squ" (index of "squ;" plus 3), so the typed prefix is
			// "squ".
			viewer(script).setSelectedRange(typed.indexOf("squ;") + 3, 0);
			viewer(script).getTextOperationTarget().doOperation(ISourceViewer.CONTENTASSIST_PROPOSALS);
		});
		// The proposal popup is found as any shell that contains a table, and the first table in
		// it is read.
		Table proposals = Ui.find(Ui.shell("the proposals", shell -> !Ui.find(shell, Table.class, t -> true).isEmpty()),
				Table.class, t -> true).get(0);
		assertEquals(List.of("square(int)"), Ui.sync(() -> Arrays.stream(proposals.getItems()).map(TableItem::getText).toList()));

		// the bracket that matches the one at the caret is boxed
		Ui.run(() -> {
			page().activate(page().getActiveEditor());
			// The caret sits right after "add(". The expected bracket is the text's first ')',
			// which closes `add`'s parameter list because no ')' comes before it.
			viewer(script).setSelectedRange(add + "add(".length(), 0);
		});
		Ui.waitUntil("the matching bracket", () -> Ui.sync(
				() -> annotations(script, AnnotationType.MATCHING_BRACKET).equals(List.of(typed.indexOf(')')))));
	}

	@Test
	void theHoverShowsTheDocumentationCommentAndOpensTheDocumentationPage() throws Exception {
		// `main` calls `add` with literals, giving a documented name, an undocumented literal and
		// `main` to hover over.
		String code = LIBRARY + "\nint main()\n{\nreturn add(1, 2);\n}\n";
		CScriptEditor script = scriptPage(editLibrary(create(CometScriptLibrary.class, "hovers", code)));
		StyledText text = widget(script);

		assertEquals("Adds two numbers.", hover(text, code.indexOf("add(1")));
		// The literal 2 has no hover, so `hover` times out and returns null.
		assertNull(hover(text, code.indexOf("2)")));

		// main is documented in the cScript documentation, which the hover's toolbar opens
		assertEquals(Messages.couldNotLoadHoverTextOfDocumentation, hover(text, code.indexOf("main")));
		// The "show information" command is run while the hover is up; the shell with a non-empty
		// toolbar is then looked for below.
		Ui.sync(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("org.eclipse.ui.edit.text.showInformation", null));
		// A child shell of the editor's window that has a toolbar with at least one item.
		Shell enriched = Ui.shell("the hover with its toolbar", shell -> shell.getParent() == text.getShell()
				&& !Ui.find(shell, ToolBar.class, toolBar -> toolBar.getItemCount() > 0).isEmpty());
		ToolItem documentation = Ui.sync(() -> Ui.find(enriched, ToolBar.class, toolBar -> true).get(0).getItem(0));
		assertTrue(Ui.sync(documentation::getEnabled));
		// The selection event on the first tool item opens the documentation page.
		Ui.run(() -> Ui.notify(documentation, SWT.Selection));
		// the page of the bundle's cScript documentation, unzipped at the start, in the internal browser
		Ui.waitUntil("the documentation page", () -> Ui.sync(() -> Ui
				.find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Browser.class, browser -> true)
				.stream().anyMatch(browser -> browser.getUrl().endsWith("/documentation/cscript/main.html")
						&& browser.getText().contains("is the function a cScript starts with"))));
	}

	@Test
	void theProblemsOfAScriptAreMarkedInTheEditorAndTheProblemsView() throws Exception {
		// The script has exactly two problems, an include no library serves and a second `twice`,
		// so two markers are awaited.
		String code = "#include \"nolib.h\"\n\nint twice(int v)\n{\nreturn v * 2;\n}\n\nint twice(int v)\n{\nreturn v + v;\n}\n";
		CScriptEditor script = scriptPage(newPanel(code));
		IResource resource = script.getEditorInput().getResource();

		Ui.waitUntil("the markers", () -> messages(resource).size() == 2);
		// `messages` sorts, so "Include..." comes before "There is..."; the duplicate names the
		// first definition's line, 3.
		assertEquals(List.of("Include not found: \"nolib.h\"",
				"There is already a function with name 'twice' in this scope (line 3)"), messages(resource));
		// Checks every marker of the cScript problem type, subtypes included, on this resource
		// only.
		for (IMarker marker : resource.findMarkers(MarkerTypeId.CSCRIPT_PROBLEM.id, true, IResource.DEPTH_ZERO)) {
			assertTrue(marker.isSubtypeOf(IMarker.PROBLEM));
			assertEquals(IMarker.SEVERITY_ERROR, marker.getAttribute(IMarker.SEVERITY, -1));
		}
		// Sorted offsets: 0 for the include at the start of the script and the last `twice` for
		// the duplicate definition.
		assertEquals(List.of(0, code.lastIndexOf("twice")), Ui.sync(() -> annotations(script, AnnotationType.ERROR)));

		Ui.sync(() -> page().showView("org.eclipse.ui.views.ProblemView"));
		// Checks that each message starts a row of the Problems view whose resource column is the
		// script's file name.
		Ui.waitUntil("the problems in the Problems view", () -> problemsViewLists(resource.getName(),
				"Include not found: \"nolib.h\"", "There is already a function with name 'twice'"));

		// a corrected script replaces the markers of the last analysis
		Ui.run(() -> document(script).set(code.replace("#include \"nolib.h\"", "").replaceFirst("twice", "half")));
		Ui.waitUntil("no markers", () -> messages(resource).isEmpty());
	}

	@Test
	void ctrlClickOnAFunctionOfAScriptLibraryOpensItInTheLibraryEditor() throws Exception {
		String library = create(CometScriptLibrary.class, "jump", LIBRARY);
		// The include names the library by the file name `header` derives from its repository
		// path.
		String code = "#include \"" + header(library) + "\"\n\nint main()\n{\nreturn square(add(1, 2));\n}\n";
		CScriptEditor script = scriptPage(newPanel(code));
		StyledText text = widget(script);

		// One past the start of "add(1" puts the click inside the name `add`.
		ctrlClick(text, code.indexOf("add(1") + 1);
		Ui.waitUntil("the script library editor", () -> Ui.sync(() -> page().getActiveEditor() instanceof ScriptLibraryEditor));
		ScriptLibraryEditor libraryEditor = Ui.sync(() -> (ScriptLibraryEditor) page().getActiveEditor());
		// The library editor must be opened on the created library, with the selection on the name
		// of `add`.
		assertEquals(library, libraryEditor.getIsonFileInfo().getRepositoryPath());
		assertEquals(new Point(LIBRARY.indexOf("add"), "add".length()),
				Ui.sync(() -> viewer(libraryEditor.getCScriptEditor()).getSelectedRange()));
	}

	@Test
	void aSavedChangeOfALibraryReachesTheScriptsThatIncludeIt() throws Exception {
		String library = create(CometScriptLibrary.class, "grows", LIBRARY);
		// `cube` is not in the library yet, so the panel first shows one marker for it.
		String code = "#include \"" + header(library) + "\"\n\nint main()\n{\nreturn cube(2);\n}\n";
		CScriptEditor script = scriptPage(newPanel(code));
		IResource resource = script.getEditorInput().getResource();
		Ui.waitUntil("the unknown function", () -> messages(resource).equals(List.of("Maybe unexisting element")));

		ScriptLibraryEditor libraryEditor = editLibrary(library);
		CScriptEditor libraryScript = scriptPage(libraryEditor);
		Ui.run(() -> {
			// The library text gets `cube` and is saved; the panel script itself is never edited,
			// so clearing its marker depends on the saved library.
			document(libraryScript).set(LIBRARY + "\nint cube(int x)\n{\nreturn x * x * x;\n}\n");
			libraryEditor.doSave(new NullProgressMonitor());
		});
		Ui.waitUntil("the function found", () -> messages(resource).isEmpty());
	}

	@Test
	void withoutTheCScriptEditorTheScriptPageIsTheCdtEditor() throws Exception {
		// Only this test turns the preference off; the next `@BeforeEach` and `@AfterAll` set it
		// again.
		useCScriptEditor(false);
		ScriptLibraryEditor editor = editLibrary(create(CometScriptLibrary.class, "cdt", LIBRARY));
		Ui.run(() -> editor.changePage(editor.getScriptPage()));
		// With the preference off, the script page adapts to CDT's `CEditor` instead of
		// `CScriptEditor`.
		CEditor cdt = Ui.sync(() -> Adapters.adapt(editor, CEditor.class));
		assertNotNull(cdt);
		IDocument document = Ui.sync(() -> cdt.getDocumentProvider().getDocument(cdt.getEditorInput()));
		assertEquals(LIBRARY, Ui.sync(document::get));

		Ui.sync(() -> {
			// The comment is inserted at offset 0 and saved through the multi-page editor, not
			// through the CDT editor.
			document.replace(0, 0, "/** Numbers. */\n");
			editor.doSave(new NullProgressMonitor());
			return null;
		});
		// The saved statement is read back from the editor's local file, so the check covers what
		// `doSave` wrote, not the document.
		CometScriptLibrary saved = (CometScriptLibrary) PluginConfig.fromXML(
				FileUtils.loadTextFromFile(editor.getIsonFileInfo().getFile()), CometScriptLibrary.class)
				.getCustomConfig(CometScriptLibrary.class);
		assertEquals("/** Numbers. */\n" + LIBRARY, saved.getStatement());
	}

	// --- the data, made and opened as the Comet explorer does it

	/** Creates a config of the Comet project as the wizards do; returns its repository path. */
	private static String create(Class<?> type, String label, String statement) throws Exception {
		// The key/value pairs `createConfiguration` receives; the label doubles as description,
		// and `type` is the class's simple name.
		List<StringKeyValueData> values = new ArrayList<>();
		values.add(value("label", label));
		values.add(value("statement", statement));
		values.add(value("description", label));
		values.add(value("cometConfiguration::client", CLIENT));
		values.add(value("cometConfiguration::project", COMET_PROJECT));
		values.add(value("type", type.getSimpleName()));
		return client().createConfiguration(COMET_CONFIGURATION, type.getName(), values);
	}

	private static StringKeyValueData value(String key, String value) {
		StringKeyValueData data = new StringKeyValueData();
		data.setKey(key);
		data.setValue(value);
		return data;
	}

	private static IsonCachedSOAPClient client() throws Exception {
		return CometServer4ApiUtils.getAPI(PROJECT, true).getClient();
	}

	/** The include file name of a script library: ".../include/7.xml" is included as "7.h". */
	private static String header(String libraryPath) {
		// The name after the last '/' with ".xml" replaced by ".h"; with no '/' in the path,
		// `lastIndexOf` gives -1 and the whole path is used.
		return libraryPath.substring(libraryPath.lastIndexOf('/') + 1).replace(".xml", ".h");
	}

	/** "Edit" on a library of the Comet explorer. */
	private static ScriptLibraryEditor editLibrary(String path) throws Exception {
		IsonFileInfo info = new IsonFileInfo(path, path, PROJECT);
		info.setClientName(CLIENT);
		info.setCometProjectName(COMET_PROJECT);
		// The configuration's XML is fetched from the server and parsed into the library the
		// editor opens.
		CometScriptLibrary library = (CometScriptLibrary) PluginConfig
				.fromXML(client().getConfigFile(path), CometScriptLibrary.class).getCustomConfig(CometScriptLibrary.class);
		ScriptLibraryEditor editor = Ui.sync(() -> ScriptLibraryEditor.open(library, info, true));
		assertNotNull(editor);
		return editor;
	}

	/** "New Panel" (a publication panel action) with "Open in Editor" on the Panels folder of the Comet explorer. */
	private static PanelEditor newPanel(String statement) throws Exception {
		String path = create(CometPublicationPanelScript.class, "panel", statement);
		// Carries the project, client and Comet project from which `makeIsonFileInfo` builds the
		// file info of the new panel.
		IsonFolderInfo panels = new IsonFolderInfo();
		panels.setEclipseProjectName(PROJECT);
		panels.setClientName(CLIENT);
		panels.setCometProjectName(COMET_PROJECT);
		// The type is found from the panel's XML and opens the editor; the opened editor is then
		// taken as the active one.
		PluginConfigType type = PluginConfigType.findByXml(client().getConfigFile(path));
		assertTrue(Ui.sync(() -> type.openInEditor(panels.makeIsonFileInfo(path), true)));
		return Ui.sync(() -> (PanelEditor) page().getActiveEditor());
	}

	/** The cScript editor of the editor's script page, which is shown. */
	private static CScriptEditor scriptPage(IEditorPart editor) {
		return Ui.sync(() -> {
			// Library editors name their script page with `getScriptPage`, panel editors with
			// `PAGES.SCRIPT`; any other editor is cast to `PanelEditor` and fails.
			if (editor instanceof ScriptLibraryEditor) {
				((ScriptLibraryEditor) editor).changePage(((ScriptLibraryEditor) editor).getScriptPage());
			} else {
				((PanelEditor) editor).changePage(PanelEditor.PAGES.SCRIPT);
			}
			return Adapters.adapt(editor, CScriptEditor.class);
		});
	}

	// --- reading and driving the editor

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static ISourceViewer viewer(CScriptEditor script) {
		// The editor's text operation target is its source viewer, so the adapter is cast to
		// `ISourceViewer`.
		return (ISourceViewer) script.getAdapter(ITextOperationTarget.class);
	}

	private static StyledText widget(CScriptEditor script) {
		return Ui.sync(() -> (StyledText) script.getAdapter(Control.class));
	}

	private static IDocument document(CScriptEditor script) {
		// Not wrapped in `Ui.sync`, so callers that change the document call it inside `Ui.run`.
		return script.getDocumentProvider().getDocument(script.getEditorInput());
	}

	private static void waitForStyle(StyledText text, int offset, RGB colour, int fontStyle) {
		Ui.waitUntil("the colour " + colour, () -> Ui.sync(() -> {
			// There may be no style range at the offset; the colour must equal the expected one
			// and the font style must match exactly.
			StyleRange style = text.getStyleRangeAtOffset(offset);
			return style != null && style.foreground != null && style.foreground.getRGB().equals(colour)
					&& style.fontStyle == fontStyle;
		}));
	}

	private static void useCScriptEditor(boolean use) {
		IsonPreferences preferences = IsonPreferences.getInstance();
		preferences.setUseCScriptEditor(use);
		// Saved so that the editors read the new value when they next open a script page.
		preferences.save();
	}

	private static List<String> outlineLabels(CScriptContentOutlinePage outline) {
		return Ui.sync(() -> Arrays.stream(((Tree) outline.getControl()).getItems()).map(TreeItem::getText).toList());
	}

	/** The offsets of the editor's annotations of the type. */
	private static List<Integer> annotations(CScriptEditor script, AnnotationType type) {
		// Each annotation whose type string equals the given type adds the offset of its position
		// in the model.
		IAnnotationModel model = script.getDocumentProvider().getAnnotationModel(script.getEditorInput());
		List<Integer> offsets = new ArrayList<>();
		for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
			Annotation annotation = it.next();
			if (annotation.getType().equals(type.type)) {
				offsets.add(model.getPosition(annotation).getOffset());
			}
		}
		// A null comparator sorts by natural order, so offsets are compared in ascending order
		// whatever the iteration order was.
		offsets.sort(null);
		return offsets;
	}

	private static List<String> messages(IResource resource) {
		try {
			// Markers of the cScript problem type and its subtypes on this resource only; a marker
			// with no message gives "", and sorting makes the order independent of the model.
			return Arrays.stream(resource.findMarkers(MarkerTypeId.CSCRIPT_PROBLEM.id, true, IResource.DEPTH_ZERO))
					.map(marker -> marker.getAttribute(IMarker.MESSAGE, "")).sorted().collect(Collectors.toList());
		} catch (Exception e) {
			// `findMarkers` throws a checked exception; rethrowing it as an error lets this be
			// called inside `waitUntil` lambdas.
			throw new AssertionError(e);
		}
	}

	/** Whether the Problems view shows the messages on the resource (grouped by severity, as it starts). */
	private static boolean problemsViewLists(String resourceName, String... messageStarts) {
		return Ui.sync(() -> {
			Shell window = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			List<String> rows = new ArrayList<>();
			// The Problems view's tree is found as a tree with more than one column: column 0
			// holds the description, column 1 the resource.
			for (Tree tree : Ui.find(window, Tree.class, tree -> tree.getColumnCount() > 1)) {
				for (TreeItem group : tree.getItems()) {
					// The Expand event is sent by hand because `setExpanded` sends none, and the
					// rows of a group may be created only on expansion.
					Event expand = new Event();
					expand.item = group;
					tree.notifyListeners(SWT.Expand, expand);
					group.setExpanded(true);
					for (TreeItem row : group.getItems()) {
						if (resourceName.equals(row.getText(1))) {
							rows.add(row.getText(0));
						}
					}
				}
			}
			// Each expected start must begin some row; other rows on the resource are allowed.
			return Arrays.stream(messageStarts).allMatch(start -> rows.stream().anyMatch(row -> row.startsWith(start)));
		});
	}

	/** Rests the mouse on the character at the offset; returns the hover's text, null when none shows. */
	private static String hover(StyledText text, int offset) {
		// hovers show in the active window only
		Ui.run(() -> text.getShell().forceActive());
		// Forcing activation may be asynchronous, so the test waits until the editor's shell is
		// the active one.
		Ui.waitUntil("the active window", () -> Ui.sync(() -> text.getDisplay().getActiveShell() == text.getShell()));
		Ui.run(() -> {
			text.setFocus();
			Point location = pointAt(text, offset);
			// a click there closes the hover shown before
			mouse(text, SWT.MouseDown, location, 0, 1);
			mouse(text, SWT.MouseUp, location, SWT.BUTTON1, 1);
			mouse(text, SWT.MouseMove, location, 0, 0);
			mouse(text, SWT.MouseHover, location, 0, 0);
		});
		// Polls for up to 3000 ms, every 100 ms, for a visible child shell of the editor's window;
		// its first `StyledText`, trimmed, is the hover text.
		long end = System.currentTimeMillis() + 3000;
		while (System.currentTimeMillis() < end) {
			String shown = Ui.sync(() -> {
				for (Shell shell : text.getDisplay().getShells()) {
					if (shell.getParent() == text.getShell() && shell.isVisible()) {
						List<StyledText> texts = Ui.find(shell, StyledText.class, t -> true);
						if (!texts.isEmpty()) {
							return texts.get(0).getText().trim();
						}
					}
				}
				return null;
			});
			if (shown != null) {
				return shown;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		return null;
	}

	/** Ctrl+click on the character at the offset. */
	private static void ctrlClick(StyledText text, int offset) {
		Ui.run(() -> {
			text.setFocus();
			Point location = pointAt(text, offset);
			// `SWT.MOD1` is Ctrl, or Command on macOS; the pointer moves with it held before the
			// click, as a real Ctrl+click does.
			mouse(text, SWT.MouseMove, location, SWT.MOD1, 0);
			mouse(text, SWT.MouseDown, location, SWT.MOD1, 1);
			mouse(text, SWT.MouseUp, location, SWT.MOD1 | SWT.BUTTON1, 1);
		});
	}

	/** A point on the character at the offset, where the mouse pointer is moved too (the editor reads it). */
	private static Point pointAt(StyledText text, int offset) {
		Point location = text.getLocationAtOffset(offset);
		// Two pixels right of the character's left edge and half a line down, so the point falls
		// inside the character.
		Point point = new Point(location.x + 2, location.y + text.getLineHeight(offset) / 2);
		// The real pointer is moved there as well, in display coordinates.
		text.getDisplay().setCursorLocation(text.toDisplay(point));
		return point;
	}

	private static void mouse(StyledText text, int type, Point location, int stateMask, int button) {
		Event event = new Event();
		event.widget = text;
		event.x = location.x;
		event.y = location.y;
		event.stateMask = stateMask;
		event.button = button;
		// The click count follows the button: 1 for down and up, 0 for move and hover.
		event.count = button;
		text.notifyListeners(type, event);
	}
}

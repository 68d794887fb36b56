/*
 * Drives the entity model editor through the entity explorer's popup menu and checks the SWT
 * widgets it builds. `open` closes all editors and picks a menu entry on the model's item. It then
 * waits for an EntityModelEditor to be active and returns the first EntityModelEditorComposite in
 * the window. The tests switch tabs with `tab` and find widgets by class or predicate. One test
 * checks that a closed editor can be collected, then reads the bucket tree and a record's tabs.
 * The other edits and saves a test case, then checks the model file in the workspace and the
 * result file on the server.
 */
package com.velvilia.gui.editors.entitymodeleditor;

import static com.velvilia.gui.views.entityexplorer.EntityExplorerDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.editors.entitymodeleditor.tabs.buckettreetest.BucketTreeTestComposite;
import com.velvilia.gui.editors.entitymodeleditor.tabs.testcases.PropertyComposite;
import com.velvilia.gui.editors.entitymodeleditor.tabs.testcases.TestCaseWithContentFile;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EntityModelEditorIT {

	@AfterEach
	void cleanUpAfter() {
		cleanUp();
	}

	/** Opens the model with the entry ("Open" or "Edit") and returns the editor's composite. */
	private static Composite open(String project, String model, String entry) {
		// Closing first matters: the wait below only tests that the active editor is an
		// EntityModelEditor, so one left open earlier would end the wait at once.
		closeEditors();
		menu(item(project, "default", "[" + model + "]"), entry);
		Ui.waitUntil("the editor", () -> Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor() instanceof EntityModelEditor));
		// The whole shell is searched and the first match taken, which is the new editor's
		// composite because every other editor was closed above.
		return Ui.find(Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()),
				EntityModelEditorComposite.class, c -> true).get(0);
	}

	/** Opens the model's editor and closes it again: the reference is to the closed editor alone. */
	private static WeakReference<IEditorPart> openAndClose(String project, String model) {
		open(project, model, "Open");
		// Only a weak reference is kept, so this test does not itself keep the editor reachable
		// once it is closed.
		WeakReference<IEditorPart> editor = new WeakReference<>(
				Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()));
		closeEditors();
		return editor;
	}

	private static void tab(Composite composite, String name) {
		// Every folder below the composite is scanned, and each item whose text starts with the
		// name is selected, so a label followed by a count still matches. The Selection event is
		// sent by hand because setSelection alone notifies no listener.
		for (TabFolder folder : Ui.find(composite, TabFolder.class, f -> true)) {
			Ui.run(() -> {
				for (TabItem tab : folder.getItems()) {
					if (tab.getText().startsWith(name)) {
						folder.setSelection(tab);
						Ui.notify(folder, SWT.Selection);
					}
				}
			});
		}
	}

	private static List<String> texts(TreeItem[] items) {
		return Arrays.stream(items).map(TreeItem::getText).toList();
	}

	@Test
	void theBucketTreeShowsTheRecordsOfTheModel() {
		assertTrue(IsonProjects.create("model-buckets").isOpen(), IsonProjects.lastMessage);
		newModelFromHub("model-buckets", "Tree");
		// a closed editor is let go: nothing of it stays registered with the page
		WeakReference<IEditorPart> closed = openAndClose("model-buckets", "Tree");
		// Each poll asks for a collection; the reference clears only when nothing else still holds
		// the closed editor.
		Ui.waitUntil("the closed editor collected", () -> {
			System.gc();
			return closed.get() == null;
		});
		Composite editor = open("model-buckets", "Tree", "Open");
		tab(editor, "Bucket Tree test");
		Composite test = Ui.find(editor, BucketTreeTestComposite.class, c -> true).get(0);
		Tree tree = Ui.find(test, Tree.class, t -> true).get(0);
		assertEquals(Arrays.asList("Category 1", "Category 2", "Category 3", "Product 1", "Product 2", "Product 3"),
				Ui.sync(() -> texts(tree.getItems())));

		// the records of the sub-bucket entity Variant below a product
		List<String> variants = Ui.sync(() -> {
			// Index 3 is "Product 1" in the root list asserted above. The Expand event goes first
			// so that listeners which fill children on expansion run, since setExpanded sends no
			// event.
			TreeItem product = tree.getItem(3);
			Event expand = new Event();
			expand.item = product;
			tree.notifyListeners(SWT.Expand, expand);
			product.setExpanded(true);
			return texts(product.getItems());
		});
		assertEquals(Arrays.asList("Variant 1", "Variant 2"), variants);

		// the content of a record: its texts, prices, key/values, media assets
		Ui.run(() -> {
			// Selecting Product 1 fills the record tabs, whose labels carry the counts asserted
			// below.
			tree.setSelection(tree.getItem(3));
			Ui.notify(tree, SWT.Selection);
		});
		List<String> tabs = Ui.sync(() -> Arrays.stream(Ui.find(test, TabFolder.class, f -> true).get(0).getItems())
				.map(TabItem::getText).toList());
		assertEquals(Arrays.asList("Texts (2)", "Key values (1)", "Media asset (1)", "Prices (1)", "Cords (0)"), tabs);
		// Only the visible table is taken, which is the Texts tab's table. Its column 1 values are
		// sorted so the row order does not matter.
		Table textTable = Ui.find(test, Table.class, t -> t.isVisible()).get(0);
		List<String> values = Ui.sync(() -> Arrays.stream(textTable.getItems()).map(i -> i.getText(1)).sorted().toList());
		assertEquals(Arrays.asList("ProductDescription of Product 1", "ProductName of Product 1"), values);
		closeEditors();
	}

	@Test
	void aTestCaseIsSavedWithItsResultFile() throws Exception {
		assertTrue(IsonProjects.create("model-tests").isOpen(), IsonProjects.lastMessage);
		newModel("model-tests", "Tested");
		Composite editor = open("model-tests", "Tested", "Edit");
		tab(editor, "Test cases");
		// The test case table is the one with eight columns.
		Table table = Ui.find(editor, Table.class, t -> t.getColumnCount() == 8).get(0);
		Ui.run(() -> {
			// The first entry of the table's popup menu is fired, then row 0 is selected and
			// announced so the property fields show that test case.
			Ui.notify(table.getMenu().getItems()[0], SWT.Selection);
			table.select(0);
			Ui.notify(table, SWT.Selection);
		});
		// The identifier field is found by its default text. The new identifier ByTitle becomes
		// part of the result file name checked after saving.
		Ui.run(() -> Ui.find(editor, Text.class, t -> "Identifier_0".equals(t.getText())).get(0).setText("ByTitle"));
		// a manual test case: "Auto" unticked
		Ui.click(Ui.find(Ui.find(editor, PropertyComposite.class, c -> true).get(0), Button.class,
				b -> (b.getStyle() & SWT.CHECK) != 0).get(0));
		// what the upload button does with the chosen file
		Ui.run(() -> {
			TableItem row = table.getItem(0);
			// The row keeps its test case under the key "data"; the result file's fields and bytes
			// are set directly rather than through a file chooser.
			TestCaseWithContentFile testCase = (TestCaseWithContentFile) row.getData("data");
			testCase.getResultFile().setName("expected.csv");
			testCase.getResultFile().setByteCount(9);
			testCase.getResultFile().setMimeFormat("text/csv");
			testCase.setContentFile("id;title\n".getBytes(StandardCharsets.UTF_8));
		});
		IEditorPart part = Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		// Save is only meaningful if the edits above made the editor dirty.
		assertTrue(Ui.sync(part::isDirty));
		Ui.run(() -> part.doSave(null));

		// The server path is built from the model name and the identifier: Tested and ByTitle give
		// testcaseresultfile_Tested_ByTitle.xml.
		String resultFile = serverFile("/pubserver/pluginconfig/EntityManager/default/testcaseresultfile_Tested_ByTitle.xml");
		assertTrue(resultFile != null && resultFile.contains("<binaryContent>"), resultFile);
		// The saved model is read straight from the project folder on disk under the workspace
		// root.
		String local = new String(Files.readAllBytes(Paths.get(ResourcesPlugin.getWorkspace().getRoot().getLocation().toString(),
				"model-tests", ".EntityManager/default/custom/Tested/model/Tested.xml")), StandardCharsets.UTF_8);
		assertTrue(local.contains("<identifier>ByTitle</identifier>"), local);
		assertTrue(local.contains("testcaseresultfile_Tested_ByTitle.xml"), local);
		// the model was made with "Query Root Bucket" ticked, and the editor keeps it
		assertTrue(local.contains("<queryRootBuckets>true</queryRootBuckets>"), local);

		// opened again, the table shows the test case as not automatic
		Composite reopened = open("model-tests", "Tested", "Edit");
		tab(reopened, "Test cases");
		Table testCases = Ui.find(reopened, Table.class, t -> t.getColumnCount() == 8).get(0);
		// The row's check button is kept under "checkButton"; it stays unticked because the Auto
		// box was cleared before saving.
		assertFalse(Ui.sync(() -> ((Button) testCases.getItem(0).getData("checkButton")).getSelection()));
		closeEditors();
	}
}

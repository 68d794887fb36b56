/*
 * Drives the entity explorer end to end, one project per test: each test builds entity models and
 * entities through the explorer's menus and wizards. It then asserts on the XML files the server
 * holds under FOLDER, on dialog contents or on the explorer tree. The statically imported driver
 * helpers do the clicking and the reading back. Waits poll until the server or the UI has caught
 * up, because wizards and menu actions finish asynchronously.
 */
package com.velvilia.gui.views.entityexplorer.items;

import static com.velvilia.gui.views.entityexplorer.EntityExplorerDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.constants.ConnectionProtocol;
import com.velvilia.gui.dialogs.CommitMultipleConfigDialog;
import com.velvilia.gui.dialogs.DeleteEntityDialog;
import com.velvilia.gui.dialogs.ReportDialog;
import com.velvilia.gui.dialogs.SummaryDialog;
import com.velvilia.gui.editors.entitymodeleditor.EntityModelEditor;
import com.velvilia.gui.widgets.combobox.ConnectionProtocolCombo;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A whole entity model in the entity explorer: modify, duplicate, delete, report. */
class EntityModelsIT {

	/**
	 * Runs the driver's cleanUp after each test, also after a failed one, since JUnit runs
	 * AfterEach methods either way.
	 */
	@AfterEach
	void cleanUpAfter() {
		cleanUp();
	}

	/**
	 * Server folder of the default client's custom entity models: each model has a subfolder named
	 * after it, with its entities as Name.xml and the model file at model/Name.xml, for example
	 * Catalog/Product.xml and Catalog/model/Catalog.xml.
	 */
	private static final String FOLDER = "/pubserver/pluginconfig/EntityManager/default/custom/";

	/**
	 * Modify Entity Model with the hub connector must create the proposed Product entity and keep
	 * the Obsolete bucket whose deletion is unticked. It must also start from the checked-in
	 * revision of the model, not from a save that Unlock discarded.
	 */
	@Test
	void modifyingAModelCreatesTheEntitiesTheConnectorProposes() {
		assertTrue(IsonProjects.create("model-modify").isOpen(), IsonProjects.lastMessage);
		newModel("model-modify", "Catalog");
		newEntity("model-modify", "Catalog", "New bucket entity...", "Obsolete", null);
		// the model is edited in its editor and checked in first: Modify starts from that revision
		editDescription("The model Catalog", "Edited in its editor");
		menu(item("model-modify", "default", "[Catalog]"), "Check In");
		Shell checkIn = Ui.shell(CommitMultipleConfigDialog.class);
		// The commit message is the check-in dialog's multi-line text; the SWT.MULTI style test
		// tells it apart from the single-line fields.
		Ui.run(() -> Ui.find(checkIn, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).get(0).setText("r2"));
		Ui.click(checkIn, "OK");
		// After OK, a second shell titled Check In is found, excluding the dialog itself which has
		// the same title, and the test waits for it to close.
		Ui.waitClosed(Ui.shell("the check-in message", shell -> "Check In".equals(shell.getText()) && shell != checkIn));
		// then an edit is saved and thrown away by Unlock: Modify does not start from it (the save's cache event is
		// handled first, as it is by the time a user unlocks)
		editDescription("Edited in its editor", "DISCARD ME");
		// Reads the model file through the project's client on the UI thread and polls until the
		// saved text is in it.
		Ui.waitUntil("the saved file in the cache", () -> Ui.sync(() -> CometServer4ApiUtils.getAPI("model-modify", true)
				.getClient().getConfigFile(FOLDER + "Catalog/model/Catalog.xml")).contains("DISCARD ME"));
		menu(item("model-modify", "default", "[Catalog]"), "Unlock");
		// Answers the Unlock question; the summary shown afterwards is only closed, not checked.
		Ui.click(Ui.shell(MessageDialog.class), "Yes");
		Ui.run(Ui.shell("the unlock summary", shell -> shell instanceof SummaryDialog)::close);

		menu(item("model-modify", "default", "[Catalog]"), "Modify Entity Model");
		Shell wizard = wizard();
		choose(wizard, 0, "PublishingHubDBConnector:default");
		// The change list is picked out as the table with six columns: column 2 holds the entity
		// name and column 5 the proposed action.
		Table changes = Ui.find(wizard, Table.class, t -> t.getColumnCount() == 6).get(0);
		// keep the model's own bucket: untick its deletion
		Ui.run(() -> {
			for (TableItem change : changes.getItems()) {
				if (change.getText(5).equals("Delete")) {
					assertEquals("Obsolete", change.getText(2));
					change.setChecked(false);
					// setChecked does not notify listeners in SWT, so a Selection event with
					// detail CHECK is sent by hand for the wizard to see the untick.
					org.eclipse.swt.widgets.Event event = new org.eclipse.swt.widgets.Event();
					event.item = change;
					event.detail = SWT.CHECK;
					changes.notifyListeners(SWT.Selection, event);
				}
			}
		});
		Ui.click(wizard, "Next >");
		type(wizard, "From the hub");
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);

		// Product comes from the connector as a root entity bound to
		// PublishingHubDBConnector:default. Obsolete still exists because its deletion was
		// unticked, and the model file lists both paths.
		String product = serverFile(FOLDER + "Catalog/Product.xml");
		assertTrue(product.contains("<root>true</root>"), product);
		assertTrue(product.contains("<destinationEntity>ProductName</destinationEntity>"), product);
		assertTrue(product.contains("<conConnector>PublishingHubDBConnector:default</conConnector>"), product);
		assertTrue(serverFile(FOLDER + "Catalog/Obsolete.xml") != null);
		String model = serverFile(FOLDER + "Catalog/model/Catalog.xml");
		assertTrue(model.contains(FOLDER + "Catalog/Product.xml") && model.contains(FOLDER + "Catalog/Obsolete.xml"), model);
		// The description from the checked-in revision survives, and the text saved before Unlock
		// does not.
		assertTrue(model.contains("<description>Edited in its editor</description>"), model);
		assertFalse(model.contains("DISCARD ME"), model);
	}

	@Test
	void anEntityWhoseTypeChangesKeepsTheChildItShares() {
		assertTrue(IsonProjects.create("model-retype").isOpen(), IsonProjects.lastMessage);
		newModel("model-retype", "Shop");
		newEntity("model-retype", "Shop", "New bucket entity...", "Holder", null);
		newEntity("model-retype", "Shop", "New bucket entity...", "Variant", null);
		// Product is a cord to Variant here; the connector proposes it as the root bucket that holds Variant
		addNew(item("model-retype", "default", "[Shop]", "Hierarchically", "[Holder]"), "Add new cord", "Product", null,
				"Variant");

		menu(item("model-retype", "default", "[Shop]"), "Modify Entity Model");
		Shell wizard = wizard();
		choose(wizard, 0, "PublishingHubDBConnector:default");
		Ui.click(wizard, "Next >");
		type(wizard, "From the hub");
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);

		// After the modify run, Product is written as a bucket entity whose destination is still
		// Variant, the child it shared as a cord.
		String product = serverFile(FOLDER + "Shop/Product.xml");
		assertTrue(product.contains("<entityBucket>"), product);
		assertTrue(product.contains("<destinationEntity>Variant</destinationEntity>"), product);
	}

	/**
	 * Always works on the Catalog model of model-modify. It opens the model in its editor,
	 * replaces the text field whose content equals from with to, saves, and closes the editors. If
	 * no field holds from, get(0) on the empty result throws.
	 */
	private static void editDescription(String from, String to) {
		menu(item("model-modify", "default", "[Catalog]"), "Edit");
		// The text lookup below runs only once the active editor is an EntityModelEditor, so it
		// searches that editor's fields.
		Ui.waitUntil("the editor", () -> Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor() instanceof EntityModelEditor));
		Ui.run(() -> {
			Ui.find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Text.class,
					t -> from.equals(t.getText())).get(0).setText(to);
			// The editor is saved with a null progress monitor inside the same UI-thread run as
			// the edit.
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().doSave(null);
		});
		closeEditors();
	}

	/**
	 * Duplicating Original as Copy with the archive connector must rewrite the connector in both
	 * the model file and its Pages entity. A second duplicate named Taken, an existing model, must
	 * be refused with an error naming it, and nothing must be written.
	 */
	@Test
	void aDuplicateUsesTheNewIdentifierAndConnectorAndAKnownIdentifierIsRefused() {
		assertTrue(IsonProjects.create("model-duplicate").isOpen(), IsonProjects.lastMessage);
		newModel("model-duplicate", "Original");
		newModel("model-duplicate", "Taken");
		newEntity("model-duplicate", "Original", "New bucket entity...", "Pages", null);

		menu(item("model-duplicate", "default", "[Original]"), "Duplicate Entity Model");
		Shell wizard = wizard();
		type(wizard, "Copy");
		choose(wizard, 0, "PublishingHubDBConnector : archive");
		Ui.click(wizard, "Finish");
		// the server writes the model file last
		Ui.waitUntil("the duplicate", () -> String.valueOf(serverFile(FOLDER + "Copy/model/Copy.xml"))
				.contains("<connectorIdentifier>"));
		// The combo label PublishingHubDBConnector : archive has spaces around the colon; the
		// stored identifier does not. String.valueOf in the wait turns a still-missing file, null,
		// into text so contains can be polled.
		assertTrue(serverFile(FOLDER + "Copy/model/Copy.xml").contains("<connectorIdentifier>PublishingHubDBConnector:archive"));
		assertTrue(serverFile(FOLDER + "Copy/Pages.xml").contains("<conConnector>PublishingHubDBConnector:archive"));
		// The result is unused; the call only looks up the [Copy] model below the default client
		// in the tree.
		item("model-duplicate", "default", "[Copy]");

		menu(item("model-duplicate", "default", "[Original]"), "Duplicate Entity Model");
		Shell again = wizard();
		type(again, "Taken");
		Ui.click(again, "Finish");
		// The refusal is a MessageDialog, recognised through the shell's data, and its text must
		// name the taken identifier.
		Shell error = Ui.shell("the error", shell -> shell.getData() instanceof MessageDialog);
		assertTrue(Ui.text(error).contains("Taken"), Ui.text(error));
		Ui.run(error::close);
		// No Pages entity was copied into a Taken folder.
		assertNull(serverFile(FOLDER + "Taken/Pages.xml"));
	}

	/**
	 * Delete Entity Model on Gone must list both of its entities' server paths, remove the model
	 * file and the entities, and drop the model from the tree, while Stays remains.
	 */
	@Test
	void deletingAModelListsAndDeletesItsEntities() {
		assertTrue(IsonProjects.create("model-delete").isOpen(), IsonProjects.lastMessage);
		newModel("model-delete", "Gone");
		newModel("model-delete", "Stays");
		newEntity("model-delete", "Gone", "New bucket entity...", "Boxes", null);
		newEntity("model-delete", "Gone", "New content entity...", "Label", "Text");

		menu(item("model-delete", "default", "[Gone]"), "Delete Entity Model");
		Shell dialog = Ui.shell(DeleteEntityDialog.class);
		// Column 1 of the dialog's only table holds each entity's server path. Sorting makes the
		// comparison independent of the listed order.
		List<String> listed = Ui.sync(() -> Arrays.stream(Ui.find(dialog, Table.class, t -> true).get(0).getItems())
				.map(i -> i.getText(1)).sorted().toList());
		assertEquals(Arrays.asList(FOLDER + "Gone/Boxes.xml", FOLDER + "Gone/Label.xml"), listed);
		Ui.click(dialog, "Delete");
		// The model file is polled until it is gone; the Boxes entity is then expected gone as
		// well.
		Ui.waitUntil("the model to be deleted", () -> serverFile(FOLDER + "Gone/model/Gone.xml") == null);
		assertNull(serverFile(FOLDER + "Gone/Boxes.xml"));
		// Walks the project, client and model levels of the tree; the wait ends once no model
		// item's text contains [Gone].
		Ui.waitUntil("the explorer to drop the model", () -> Ui.sync(() -> {
			Tree tree = tree();
			for (TreeItem project : tree.getItems()) {
				for (TreeItem client : project.getItems()) {
					for (TreeItem model : client.getItems()) {
						if (text(model).contains("[Gone]")) {
							return false;
						}
					}
				}
			}
			return true;
		}));
		assertFalse(serverFile(FOLDER + "Stays/model/Stays.xml") == null);
	}

	@Test
	void theReportOfAModelListsItsEntities() {
		// the stand-in serves the report over plain HTTP: the project connects by http://
		Shell wizardShell = IsonProjects.openWizard();
		// The new-project wizard is filled by field position: text 0 is the project name, 3 the
		// user and 4 the password, and the other fields keep their defaults.
		List<Text> texts = Ui.find(wizardShell, Text.class, t -> true);
		ConnectionProtocolCombo protocol = Ui.find(wizardShell, ConnectionProtocolCombo.class, c -> true).get(0);
		Ui.run(() -> {
			texts.get(0).setText("model-report");
			texts.get(3).setText(IsonProjects.USER);
			texts.get(4).setText(IsonProjects.PASSWORD);
			protocol.setValue(ConnectionProtocol.HTTP);
			// A Selection event follows setValue so the wizard's listeners react to the protocol
			// change.
			Ui.notify(protocol, SWT.Selection);
		});
		// Finish is clicked asynchronously because it opens a question about HTTP that must be
		// answered from the test thread before the wizard closes.
		Ui.clickAsync(wizardShell, "Finish");
		Ui.click(Ui.shell("the HTTP question", shell -> shell.getData() instanceof MessageDialog), "Yes");
		Ui.waitClosed(wizardShell);
		newModel("model-report", "Reported");
		newEntity("model-report", "Reported", "New bucket entity...", "Chapters", null);

		menu(item("model-report", "default", "[Reported]"), "Report");
		Shell dialog = Ui.shell(ReportDialog.class);
		// The try/finally closes the report dialog even when the wait or the assertion fails.
		try {
			Browser browser = Ui.find(dialog, Browser.class, b -> true).get(0);
			// The browser's text is polled until the Chapters entity shows; then the heading with
			// the model name is checked.
			Ui.waitUntil("the report", () -> Ui.sync(browser::getText).contains("Chapters"));
			assertTrue(Ui.sync(browser::getText).contains("Entity model Reported"));
		} finally {
			Ui.run(dialog::close);
		}
	}
}

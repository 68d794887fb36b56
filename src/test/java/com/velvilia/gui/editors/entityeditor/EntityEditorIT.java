/*
 * Checks that edits on three tabs of the entity editor reach the saved entity file. The explorer
 * driver creates a project, a model "Notes" and an entity "Fee" with a field "Price", then opens
 * "Fee" with "Edit". The test adds a help text through a wizard, gives a dummy-data row a label
 * and fills in the connector's caching fields. It then saves the editor and checks the entity XML
 * in the workspace. `cleanUp` runs after the test.
 */
package com.velvilia.gui.editors.entityeditor;

import static com.velvilia.gui.views.entityexplorer.EntityExplorerDriver.*;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.editors.entityeditor.tabs.ConnectorEntityComposite;
import com.velvilia.gui.editors.entityeditor.tabs.DocumentationEntityComposite;
import com.velvilia.gui.editors.entityeditor.tabs.DummyDataEntityComposite;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class EntityEditorIT {

	@AfterEach
	void cleanUpAfter() {
		cleanUp();
	}

	private static void tab(Composite composite, String name) {
		// Uses the first tab folder under the composite; a name that matches no tab selects
		// nothing.
		TabFolder folder = Ui.find(composite, TabFolder.class, f -> true).get(0);
		Ui.run(() -> {
			for (TabItem tab : folder.getItems()) {
				if (tab.getText().equals(name)) {
					folder.setSelection(tab);
					// `setSelection` sends no event, so a Selection event is sent by hand to
					// switch the folder's page.
					Ui.notify(folder, SWT.Selection);
				}
			}
		});
	}

	@Test
	void aHelpTextAndDummyDataAreSavedWithTheEntity() throws Exception {
		assertTrue(IsonProjects.create("entity-edit").isOpen(), IsonProjects.lastMessage);
		newModel("entity-edit", "Notes");
		newEntity("entity-edit", "Notes", "New content entity...", "Fee", "Price");
		// Editors opened while creating the entity are closed, so the active editor awaited next
		// is the one "Edit" opens.
		closeEditors();
		menu(item("entity-edit", "default", "[Notes]", "Alphabetically", "[Fee]"), "Edit");
		Ui.waitUntil("the editor", () -> Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor() instanceof EntityEditor));
		Composite editor = Ui.find(Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()),
				EntityComposite.class, c -> true).get(0);

		// Documentation: New Help Text
		Composite documentation = Ui.find(editor, DocumentationEntityComposite.class, c -> true).get(0);
		Table helpTexts = Ui.find(documentation, Table.class, t -> true).get(0);
		// Asynchronous, because the menu item opens the wizard and a synchronous call would return
		// only after the wizard is closed.
		Ui.async(() -> Ui.notify(helpTexts.getMenu().getItems()[0], SWT.Selection));
		Shell wizard = wizard();
		choose(wizard, 0, "en");
		type(wizard, "The fee of a note");
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);

		// Dummy data: the name of the price, its row chosen before the rows are sorted by their data field
		tab(editor, "Dummy data");
		Composite dummyData = Ui.find(editor, DummyDataEntityComposite.class, c -> true).get(0);
		Table fields = Ui.find(dummyData, Table.class, t -> true).get(0);
		Ui.run(() -> {
			fields.select(0);
			// The Selection event makes the composite take up row 0, the first field, before the
			// column header is clicked.
			Ui.notify(fields, SWT.Selection);
		});
		Ui.run(() -> Ui.notify(fields.getColumn(0), SWT.Selection));
		// The multi-line text of the dummy-data tab receives the label.
		Ui.run(() -> Ui.find(dummyData, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).get(0).setText("Delivery"));
		Ui.click(dummyData, "Apply");

		// Connector: the lifetime and the cron job date of the caching
		tab(editor, "Connector");
		Composite connector = Ui.find(editor, ConnectorEntityComposite.class, c -> true).get(0);
		Ui.run(() -> {
			List<Text> texts = Ui.find(connector, Text.class, t -> true); // identifier, description, lifetime, cron job date
			texts.get(2).setText("30");
			texts.get(3).setText("0 0 * * *");
		});

		IEditorPart part = Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor());
		// The edits must have made the editor dirty, or saving would write nothing new.
		assertTrue(Ui.sync(part::isDirty));
		Ui.run(() -> part.doSave(null));
		// The entity file in the workspace: project, ".EntityManager", client "default", model
		// "Notes", entity "Fee".
		String local = new String(Files.readAllBytes(Paths.get(ResourcesPlugin.getWorkspace().getRoot().getLocation().toString(),
				"entity-edit", ".EntityManager/default/custom/Notes/Fee.xml")), StandardCharsets.UTF_8);
		// Each check passes the whole file as its failure message.
		assertTrue(local.contains("<text>The fee of a note</text>") && local.contains("<language>en</language>"), local);
		assertTrue(local.contains("<dummyLabel>Delivery</dummyLabel>"), local);
		assertTrue(local.contains("<conLifetime>30</conLifetime>") && local.contains("<conCronjobdate>0 0 * * *</conCronjobdate>"), local);
		closeEditors();
	}
}

/*
 * Builds, in a project of its own per test, an entity model and its entities through the entity
 * explorer's menus and wizards, then checks the XML files serverFile reads from the server's
 * repository directory. Distinct project names keep one test's models out of another's tree, and
 * cleanUp after each test closes dialogs a failure left open and all editors. Deletes finish after
 * the dialog's button is pressed, so the delete tests poll the server files until the change
 * shows.
 */
package com.velvilia.gui.views.entityexplorer.items;

import static com.velvilia.gui.views.entityexplorer.EntityExplorerDriver.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.dialogs.DeleteEntityDialog;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The entities of a model in the entity explorer: new, attach, create-and-attach, delete. */
class EntitiesIT {

	@AfterEach
	void cleanUpAfter() {
		cleanUp();
	}

	/**
	 * Entities of model M lie at FOLDER + "M/<identifier>.xml" and the model itself at
	 * "M/model/M.xml".
	 */
	private static final String FOLDER = "/pubserver/pluginconfig/EntityManager/default/custom/";

	@Test
	void newEntitiesOfEachKindBelongToTheModel() {
		// When creation fails, the project's last message is shown.
		assertTrue(IsonProjects.create("entities-new").isOpen(), IsonProjects.lastMessage);
		newModel("entities-new", "Library");
		newEntity("entities-new", "Library", "New bucket entity...", "Books", null);
		newEntity("entities-new", "Library", "New content entity...", "Blurb", "Text");
		newEntity("entities-new", "Library", "New content meta data entity...", "Genre", null);

		// Each kind writes its own root element: bucket, text (class Text) and content meta data.
		assertTrue(serverFile(FOLDER + "Library/Books.xml").contains("<entityBucket>"));
		assertTrue(serverFile(FOLDER + "Library/Blurb.xml").contains("<entityText>"));
		assertTrue(serverFile(FOLDER + "Library/Genre.xml").contains("<entityContentMetaData>"));
		String model = serverFile(FOLDER + "Library/model/Library.xml");
		for (String entity : new String[] { "Books", "Blurb", "Genre" }) {
			// The model lists each entity by its full repository path.
			assertTrue(model.contains(FOLDER + "Library/" + entity + ".xml"), entity);
		}
		List<String> alphabetically = children(item("entities-new", "default", "[Library]", "Alphabetically"));
		assertEquals(3, alphabetically.size(), alphabetically.toString());
	}

	@Test
	void newAndExistingEntitiesAreAttachedToABucket() throws Exception {
		assertTrue(IsonProjects.create("entities-attach").isOpen(), IsonProjects.lastMessage);
		newModel("entities-attach", "Shelf");
		newEntity("entities-attach", "Shelf", "New bucket entity...", "Books", null);
		newEntity("entities-attach", "Shelf", "New bucket entity...", "Authors", null);
		newEntity("entities-attach", "Shelf", "New content entity...", "Motto", "Text");

		// Title is created with class Text and attached to Books reached through the
		// Hierarchically node.
		addNew(item("entities-attach", "default", "[Shelf]", "Hierarchically", "[Books]"), "Add new content", "Title",
				"Text", null);
		// A cord has no class; its destination bucket Authors is picked in the fourth visible
		// combo.
		addNew(item("entities-attach", "default", "[Shelf]", "Hierarchically", "[Books]"), "Add new cord", "WrittenBy",
				null, "Authors");
		String books = serverFile(FOLDER + "Shelf/Books.xml");
		assertTrue(books.contains("<destinationEntity>Title</destinationEntity>"), books);
		assertTrue(books.contains("<destinationEntity>WrittenBy</destinationEntity>"), books);
		assertTrue(serverFile(FOLDER + "Shelf/WrittenBy.xml").contains("<destinationBucket>Authors</destinationBucket>"));
		// The description typed on the wizard's last page becomes the description of the first
		// revision listed for the new entity.
		assertEquals("The entity Title", CometServer4ApiUtils.getAPI("entities-attach", false).getClient()
				.getRevisonHistoryList(FOLDER + "Shelf/Title.xml", true).get(0).getDescription());

		// an existing content entity is attached in the local copy of the bucket, which the user checks in later
		menu(item("entities-attach", "default", "[Shelf]", "Hierarchically", "[Books]"), "Add content entity");
		Shell wizard = wizard();
		Table entities = Ui.find(wizard, Table.class, t -> true).get(0);
		// Title, already attached, is not offered again.
		assertEquals(Arrays.asList("Motto"), Ui.sync(() -> Arrays.stream(entities.getItems()).map(i -> i.getText(0)).toList()));
		Ui.run(() -> {
			// select sends no Selection event, so it is fired by hand for the wizard to enable
			// Next.
			entities.select(0);
			Ui.notify(entities, org.eclipse.swt.SWT.Selection);
		});
		Ui.click(wizard, "Next >");
		// Cardinality 1:0/n for the attachment.
		choose(wizard, 0, "1:0/n");
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);
		// The local bucket copy lies in the project folder under .EntityManager; the server's
		// Books.xml keeps no Motto until a check-in.
		String local = new String(Files.readAllBytes(Paths.get(ResourcesPlugin.getWorkspace().getRoot().getLocation().toString(),
				"entities-attach", ".EntityManager/default/custom/Shelf/Books.xml")));
		assertTrue(local.contains("<destinationEntity>Motto</destinationEntity>"), local);
		assertFalse(serverFile(FOLDER + "Shelf/Books.xml").contains("Motto"));
	}

	@Test
	void deletingAnEntityUpdatesTheBucketsThatUseIt() {
		assertTrue(IsonProjects.create("entities-delete").isOpen(), IsonProjects.lastMessage);
		newModel("entities-delete", "Box");
		newEntity("entities-delete", "Box", "New bucket entity...", "Items", null);
		addNew(item("entities-delete", "default", "[Box]", "Hierarchically", "[Items]"), "Add new content", "Weight",
				"Price", null);

		menu(item("entities-delete", "default", "[Box]", "Alphabetically", "[Weight]"), "Delete Entity");
		Shell dialog = Ui.shell(DeleteEntityDialog.class);
		List<String> dependants = Ui.sync(() -> {
			Table table = Ui.find(dialog, Table.class, t -> true).get(0);
			// Column 1 holds the repository path of each file that uses the entity.
			return Arrays.stream(table.getItems()).map((TableItem i) -> i.getText(1)).toList();
		});
		assertEquals(Arrays.asList(FOLDER + "Box/Items.xml"), dependants);
		Ui.click(dialog, "Delete");
		// The deleted entity's file goes first, then the bucket loses its reference, and only then
		// is the dialog expected to close.
		Ui.waitUntil("the entity to be deleted", () -> serverFile(FOLDER + "Box/Weight.xml") == null);
		Ui.waitUntil("the bucket to be updated", () -> !serverFile(FOLDER + "Box/Items.xml").contains("Weight"));
		Ui.waitClosed(dialog);
		assertNull(serverFile(FOLDER + "Box/Weight.xml"));
		assertNotNull(serverFile(FOLDER + "Box/Items.xml"));
	}

	@Test
	void deletingAContentMetaDataEntityUpdatesTheEntitiesThatUseIt() {
		assertTrue(IsonProjects.create("entities-meta").isOpen(), IsonProjects.lastMessage);
		newModel("entities-meta", "Tray");
		newEntity("entities-meta", "Tray", "New content entity...", "Caption", "Text");
		// The meta data entity is attached to the content entity Caption, whose file then names
		// Theme as a destination.
		addNew(item("entities-meta", "default", "[Tray]", "Alphabetically", "[Caption]"), "Add new content meta data",
				"Theme", null, null);
		assertTrue(serverFile(FOLDER + "Tray/Caption.xml").contains("<destinationEntity>Theme</destinationEntity>"));

		menu(item("entities-meta", "default", "[Tray]", "Alphabetically", "[Theme]"), "Delete Entity");
		Shell dialog = Ui.shell(DeleteEntityDialog.class);
		Ui.click(dialog, "Delete");
		Ui.waitUntil("the entity to be deleted", () -> serverFile(FOLDER + "Tray/Theme.xml") == null);
		Ui.waitClosed(dialog);
		// On failure the message shows Caption.xml as it now is.
		assertFalse(serverFile(FOLDER + "Tray/Caption.xml").contains("Theme"), serverFile(FOLDER + "Tray/Caption.xml"));
	}
}

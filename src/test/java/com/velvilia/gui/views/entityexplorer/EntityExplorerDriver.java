package com.velvilia.gui.views.entityexplorer;

import com.velvilia.testing.Ui;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;

/**
 * Uses the entity explorer as a user does: expands its tree, opens the context menu of a node and picks an
 * entry, and fills the wizards the entries open.
 */
public final class EntityExplorerDriver {

	private EntityExplorerDriver() {
	}

	public static Tree tree() {
		return Ui.sync(() -> ((EntityExplorerView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.showView(EntityExplorerView.ID)).getTree().getTree());
	}

	/** Expands the tree along the labels (each a part of the node's text) and returns the last node. */
	public static TreeItem item(String... path) {
		Tree tree = tree();
		TreeItem found = null;
		for (String label : path) {
			TreeItem parent = found;
			Ui.run(() -> tree.getParent().layout());
			found = null;
			long end = System.currentTimeMillis() + 30_000;
			while (found == null) {
				TreeItem[] children = Ui.sync(() -> {
					if (parent != null && !parent.getExpanded()) {
						expand(parent);
					}
					return parent == null ? tree.getItems() : parent.getItems();
				});
				for (TreeItem child : children) {
					if (Ui.sync(() -> text(child).contains(label))) {
						found = child;
					}
				}
				if (found == null && System.currentTimeMillis() > end) {
					throw new AssertionError("no node '" + label + "' among "
							+ Ui.sync(() -> Arrays.stream(children).map(EntityExplorerDriver::text).collect(Collectors.toList())));
				}
				if (found == null) {
					Ui.run(() -> {
						if (parent != null) {
							parent.setExpanded(false);
						}
					});
					sleep();
				}
			}
		}
		return found;
	}

	/** @return the labels of the node's children (the node is expanded first) */
	public static List<String> children(TreeItem item) {
		return Ui.sync(() -> {
			expand(item);
			return Arrays.stream(item.getItems()).map(EntityExplorerDriver::text).collect(Collectors.toList());
		});
	}

	/** The node's text without the zero-width spaces the decorations put between the letters of identifiers. */
	public static String text(TreeItem item) {
		return item.getText().replace("\u200B", "");
	}

	/** Expands the node as a click on its arrow does (the tree gets the Expand event of the item). */
	private static void expand(TreeItem item) {
		Event event = new Event();
		event.item = item;
		item.getParent().notifyListeners(SWT.Expand, event);
		item.setExpanded(true);
	}

	/** @return whether the context menu of the node offers the entry enabled */
	public static boolean enabled(TreeItem item, String entry) {
		return Ui.sync(() -> menuItem(item, entry).isEnabled());
	}

	/** Picks the entry of the node's context menu; it may open a blocking dialog, so this returns at once. */
	public static void menu(TreeItem item, String entry) {
		MenuItem menuItem = Ui.sync(() -> menuItem(item, entry));
		if (!Ui.sync(menuItem::isEnabled)) {
			throw new AssertionError("'" + entry + "' is disabled");
		}
		Ui.async(() -> Ui.notify(menuItem, SWT.Selection));
	}

	private static MenuItem menuItem(TreeItem item, String entry) {
		Tree tree = item.getParent();
		tree.setSelection(item);
		Ui.notify(tree, SWT.MenuDetect);
		for (MenuItem menuItem : tree.getMenu().getItems()) {
			if (menuItem.getText().equals(entry)) {
				return menuItem;
			}
		}
		throw new AssertionError("no entry '" + entry + "' in "
				+ Arrays.stream(tree.getMenu().getItems()).map(MenuItem::getText).collect(Collectors.toList()));
	}

	public static Shell wizard() {
		return Ui.shell(WizardDialog.class);
	}

	/** Types the values into the texts of the page, in their order (null leaves a text as it is). */
	public static void type(Shell shell, String... values) {
		Ui.waitUntil("the page's texts", () -> Ui.find(shell, Text.class, text -> text.isVisible() && text.getEditable())
				.size() >= values.length);
		List<Text> texts = Ui.find(shell, Text.class, text -> text.isVisible() && text.getEditable());
		Ui.run(() -> {
			for (int i = 0; i < values.length; i++) {
				if (values[i] != null) {
					texts.get(i).setText(values[i]);
				}
			}
		});
	}

	/** Selects the item of the visible combo (in their order) that contains the text, as a user does. */
	public static void choose(Shell shell, int combo, String item) {
		Combo found = Ui.find(shell, Combo.class, Combo::isVisible).get(combo);
		Ui.run(() -> {
			for (int i = 0; i < found.getItemCount(); i++) {
				if (found.getItem(i).contains(item)) {
					found.select(i);
					Ui.notify(found, SWT.Selection);
					Ui.notify(found, SWT.Modify);
					return;
				}
			}
			throw new AssertionError("no item '" + item + "' in " + Arrays.asList(found.getItems()));
		});
	}

	/** @return the error message of the wizard's current page, or null */
	public static String error(Shell shell) {
		return Ui.sync(() -> ((WizardDialog) shell.getData()).getCurrentPage().getErrorMessage());
	}

	/** Creates an entity model of the client "default" with the New Entity Model wizard, label = identifier. */
	public static void newModel(String project, String identifier) {
		menu(item(project, "default"), "New entity model...");
		Shell wizard = wizard();
		type(wizard, identifier, identifier);
		choose(wizard, 0, "CsvFileConnector : default");
		Ui.click(wizard, "Next >");
		type(wizard, "The model " + identifier);
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);
	}

	/** Creates an entity model of the client "default" from the proposal of PublishingHubDBConnector:default. */
	public static void newModelFromHub(String project, String identifier) {
		menu(item(project, "default"), "New entity model out of PublishigHubDB...");
		Shell wizard = wizard();
		type(wizard, identifier, identifier);
		Ui.click(wizard, "Next >");
		choose(wizard, 0, "PublishingHubDBConnector:default");
		Ui.click(wizard, "Next >");
		type(wizard, "The model " + identifier);
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);
	}

	/** Closes the dialogs a failed test left open, and all editors. */
	public static void cleanUp() {
		Ui.run(() -> {
			for (Shell shell : Ui.display().getShells()) {
				if (shell != PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() && !shell.isDisposed()
						&& shell.isVisible()) {
					shell.close();
				}
			}
		});
		closeEditors();
	}

	/** Closes all editors without saving (so that the next test finds only its own). */
	public static void closeEditors() {
		Ui.run(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false));
	}

	/**
	 * Creates an entity with an entry of a category node ("New bucket entity...", "New content entity...",
	 * "New content meta data entity..."): name = identifier, the first connector instance of CsvFileConnector,
	 * the class (for contents) and a description; null when the page has no class to choose.
	 */
	public static void newEntity(String project, String model, String entry, String identifier, String entityClass) {
		menu(item(project, "default", "[" + model + "]", "Alphabetically"), entry);
		Shell wizard = wizard();
		type(wizard, identifier, identifier);
		if (entityClass != null) {
			choose(wizard, 0, entityClass);
		}
		choose(wizard, 2, "CsvFileConnector : default");
		while (Ui.sync(() -> Ui.button(wizard, "Next >").isEnabled())) {
			Ui.click(wizard, "Next >");
		}
		type(wizard, "The entity " + identifier);
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);
	}

	/**
	 * Creates an entity and attaches it to the bucket with an "Add new ..." entry of the bucket's node: the same
	 * first page as newEntity, a description and the cardinality 1:1 (a cord has none, its destination is the
	 * bucket named by cordDestination).
	 */
	public static void addNew(TreeItem bucket, String entry, String identifier, String entityClass, String cordDestination) {
		menu(bucket, entry);
		Shell wizard = wizard();
		type(wizard, identifier, identifier);
		if (entityClass != null) {
			choose(wizard, 0, entityClass);
		}
		if (cordDestination != null) {
			choose(wizard, 3, cordDestination);
		}
		choose(wizard, Ui.find(wizard, Combo.class, Combo::isVisible).size() - 1, "CsvFileConnector : default");
		while (Ui.sync(() -> Ui.button(wizard, "Next >").isEnabled())) {
			Ui.click(wizard, "Next >");
			if (!Ui.find(wizard, Text.class, text -> text.isVisible() && text.getEditable() && (text.getStyle() & SWT.MULTI) != 0).isEmpty()) {
				type(wizard, "The entity " + identifier);
			}
		}
		if (cordDestination == null) {
			choose(wizard, 0, "1:1");
		}
		Ui.click(wizard, "Finish");
		Ui.waitClosed(wizard);
	}

	/** @return the content of the file in the server stand-in's repository, or null when there is none */
	public static String serverFile(String repositoryPath) {
		try {
			java.nio.file.Path file = java.nio.file.Paths.get(System.getProperty("ison.server.dir"), "repository",
					repositoryPath.substring(1));
			return java.nio.file.Files.isRegularFile(file) ? new String(java.nio.file.Files.readAllBytes(file),
					java.nio.charset.StandardCharsets.UTF_8) : null;
		} catch (java.io.IOException e) {
			throw new AssertionError(e);
		}
	}

	public static void sleep() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}
}

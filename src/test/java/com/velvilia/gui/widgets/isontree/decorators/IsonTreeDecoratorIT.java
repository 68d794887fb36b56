/*
 * Integration test for the workbench decorator, reached through the workbench's decorator manager.
 * The test creates four config files on the server, then gives each a different lock or change
 * state through a second user's session, the Edit action and a direct lock refresh. Decoration is
 * a recording IDecoration: decorate feeds it an item's data and returns it. The test compares the
 * recorded overlays and suffix with icon descriptors loaded from the plug-in bundle. The states
 * are set up in a fixed order within one test, because the editors opened early are closed before
 * the other user's lock is checked.
 */
package com.velvilia.gui.widgets.isontree.decorators;

import static com.velvilia.testing.ConfigFiles.activeEditor;
import static com.velvilia.testing.ConfigFiles.choose;
import static com.velvilia.testing.ConfigFiles.editAndSave;
import static com.velvilia.testing.ConfigFiles.enabled;
import static com.velvilia.testing.ConfigFiles.treeItem;
import static com.velvilia.testing.ConfigFiles.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.constants.pluginids.IsonIdentifiers;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.pubserver.document.DocumentLock;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.testing.ConfigFiles;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The status overlays and suffixes the workbench's decorator (IsonTreeDecorator, registered in plugin.xml) puts on
 * the Repository explorer's file nodes: locked by me, changed, locked by another user, locked without an owner.
 */
class IsonTreeDecoratorIT {

	private static final String PROJECT = "overlaysB";
	private static final String FOLDER = "/pubserver/pluginconfig/overlaysB/";

	/** What the decorator added to one label. */
	private static final class Decoration implements IDecoration {
		/**
		 * Kept in call order; the assertions compare whole lists, so an extra or a duplicate
		 * overlay fails them.
		 */
		final List<ImageDescriptor> overlays = new ArrayList<>();
		/**
		 * Several addSuffix calls are joined in order into one string.
		 */
		final StringBuilder suffix = new StringBuilder();

		@Override
		public void addPrefix(String prefix) {
		}

		@Override
		public void addSuffix(String suffix) {
			this.suffix.append(suffix);
		}

		@Override
		public void addOverlay(ImageDescriptor overlay) {
			overlays.add(overlay);
		}

		/**
		 * The quadrant is dropped, so the tests check which overlays are added but not where they
		 * sit.
		 */
		@Override
		public void addOverlay(ImageDescriptor overlay, int quadrant) {
			overlays.add(overlay);
		}

		@Override
		public void setForegroundColor(Color color) {
		}

		@Override
		public void setBackgroundColor(Color color) {
		}

		@Override
		public void setFont(Font font) {
		}

		/**
		 * No decoration context is offered; the recorder only captures overlays and suffixes.
		 */
		@Override
		public IDecorationContext getDecorationContext() {
			return null;
		}
	}

	private static Decoration decorate(TreeItem item) {
		// getLightweightLabelDecorator gives null when the decorator is not enabled, and the
		// assertion below reports that case.
		ILightweightLabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager()
				.getLightweightLabelDecorator(IsonIdentifiers.CONFIG_DECORATOR_ID);
		assertNotNull(decorator, "the decorator is registered and enabled");
		Decoration decoration = new Decoration();
		// The item's data is read on the UI thread, while decorate itself runs on the test thread
		// against the recorder.
		decorator.decorate(Ui.sync(item::getData), decoration);
		return decoration;
	}

	private static ImageDescriptor icon(String path) {
		// The assertions compare these descriptors with the decorator's by equals, so both must be
		// built from the same bundle path.
		return ImageDescriptor.createFromURL(FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(path), null));
	}

	@AfterEach
	void closeEditors() {
		// The editors are closed so that nothing a test opened stays open into the next test.
		ConfigFiles.closeEditors();
	}

	@Test
	void overlaysShowWhoLocksAFileAndWhetherItWasChanged() throws Exception {
		assertTrue(IsonProjects.create(PROJECT).isOpen(), IsonProjects.lastMessage);
		for (String name : new String[] { "mine.xml", "changed.xml", "theirs.xml", "ownerless.xml" }) {
			// All four files start with the same type and content and differ only by name.
			ConfigFiles.store(PROJECT, FOLDER + name, xml(name, "BusinessRulesConfig", "first"), "initial creation");
		}
		IsonSOAPClient other = ConfigFiles.otherUser(PROJECT, "overlaysB-other");
		// The other user's session holds this lock, and it is released only at the end of the
		// test.
		other.lock(FOLDER + "theirs.xml");
		IsonTree tree = ConfigFiles.repositoryTree();

		assertEquals(List.of(), decorate(treeItem(tree, PROJECT, "overlaysB", "mine.xml")).overlays, "a clean file");
		choose(tree, Messages.Edit, treeItem(tree, PROJECT, "overlaysB", "mine.xml"));
		Ui.waitUntil("the editor", () -> Ui.sync(() -> activeEditor() instanceof XMLEditor));
		// The file's own Edit gives the same overlay as another user's lock (see theirs.xml
		// below); only the suffix tells the two apart.
		assertEquals(List.of(icon("icons/old_edited_ov.gif")), decorate(treeItem(tree, PROJECT, "overlaysB", "mine.xml")).overlays);

		choose(tree, Messages.Edit, treeItem(tree, PROJECT, "overlaysB", "changed.xml"));
		Ui.waitUntil("the editor", () -> Ui.sync(() -> activeEditor().getTitle().equals("changed.xml")));
		editAndSave(xml("changed.xml", "BusinessRulesConfig", "changed"));
		assertEquals(List.of(icon("icons/dirty_ov.gif")), decorate(treeItem(tree, PROJECT, "overlaysB", "changed.xml")).overlays);
		TreeItem folder = treeItem(tree, PROJECT, "overlaysB");
		Decoration folderDecoration = decorate(folder);
		// The folder takes the changed overlay from a file below it.
		assertEquals(List.of(icon("icons/dirty_ov.gif")), folderDecoration.overlays);
		// Only changed.xml was saved with new content; mine.xml is locked but unchanged, so the
		// count is 1.
		assertEquals(" (1)", folderDecoration.suffix.toString(), "one changed file below the folder");
		// Closing the editors here ends this user's part before another user's lock is checked.
		ConfigFiles.closeEditors();

		// another user's lock shows with its date and address; this user can't edit the file
		TreeItem theirs = treeItem(tree, PROJECT, "overlaysB", "theirs.xml");
		Decoration theirsDecoration = decorate(theirs);
		assertEquals(List.of(icon("icons/old_edited_ov.gif")), theirsDecoration.overlays);
		String lockedOn = other.getLock(FOLDER + "theirs.xml").getLockedOn();
		// The suffix starts with the revision, then the lock date exactly as the server reports
		// it, then an opening bracket.
		assertTrue(theirsDecoration.suffix.toString().startsWith(" r1 " + lockedOn + " ["), theirsDecoration.suffix.toString());
		// The tree updates its label asynchronously, so the test waits until the visible text
		// equals the name plus the recorded suffix.
		Ui.waitUntil("the label", () -> Ui.sync(theirs::getText).equals("theirs.xml" + theirsDecoration.suffix));
		assertFalse(enabled(tree, Messages.Edit, theirs));

		// a lock the server reports without an owner is an error: protected overlay, no Edit
		TreeItem ownerless = treeItem(tree, PROJECT, "overlaysB", "ownerless.xml");
		// A lock with every field empty is built locally and handed straight to the file's info on
		// the UI thread, so the server is not involved.
		DocumentLock lock = new DocumentLock();
		lock.setLockedBy("");
		lock.setLockedOn("");
		lock.setRemoteAddress("");
		Ui.run(() -> ((IsonFileItem) ownerless.getData()).getIsonFileInfo().refreshLockInfo(lock));
		assertEquals(List.of(icon("icons/protected_ov.gif")), decorate(ownerless).overlays);
		assertFalse(enabled(tree, Messages.Edit, ownerless));

		// Releases the other user's lock and ends its session.
		other.unLock(FOLDER + "theirs.xml");
		other.logoutServer();
	}
}

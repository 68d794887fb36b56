/*
 * Finds the plug-in's shutdown listener in the workbench's listener list by reflection and calls
 * its preShutdown as the workbench would on exit. `exit` makes that call asynchronously on the UI
 * thread and returns a holder the test polls, because the call waits on the dialogs it opens while
 * the test answers them. The setup edits and saves a config so there is a change to offer. The
 * first run answers Cancel and expects the workbench to stay open. The second answers Yes, checks
 * in through the commit dialog and confirms the server holds the edited text.
 */
package com.velvilia.gui.listeners;

import static com.velvilia.testing.ConfigFiles.activeEditor;
import static com.velvilia.testing.ConfigFiles.choose;
import static com.velvilia.testing.ConfigFiles.editAndSave;
import static com.velvilia.testing.ConfigFiles.treeItem;
import static com.velvilia.testing.ConfigFiles.xml;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.CommitMultipleConfigDialog;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.testing.ConfigFiles;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * On exit the workbench asks the listener the plug-in registered at start-up whether it may close: with changed
 * configs the user is offered to check them in, or to stay.
 */
class IsonWorkbenchShutdownListenerIT {

	private static final String PROJECT = "exitB";
	private static final String PATH = "/pubserver/pluginconfig/exitB/open.xml";

	/** Asks the registered listener as the workbench does on exit; returns at once, since it opens dialogs. */
	private static AtomicReference<Boolean> exit(IWorkbenchListener listener) {
		AtomicReference<Boolean> mayClose = new AtomicReference<>();
		// The second argument says the shutdown is not forced. The holder stays null until
		// preShutdown returns.
		Ui.async(() -> mayClose.set(listener.preShutdown(PlatformUI.getWorkbench(), false)));
		return mayClose;
	}

	@AfterEach
	void closeEditors() {
		ConfigFiles.closeEditors();
	}

	@Test
	void exitOffersToCheckInTheChangedConfigsOrToStay() throws Exception {
		assertTrue(IsonProjects.create(PROJECT).isOpen(), IsonProjects.lastMessage);
		ConfigFiles.store(PROJECT, PATH, xml("open.xml", "BusinessRulesConfig", "first"), "initial creation");
		IsonTree tree = ConfigFiles.repositoryTree();
		choose(tree, Messages.Edit, treeItem(tree, PROJECT, "exitB", "open.xml"));
		Ui.waitUntil("the editor", () -> Ui.sync(() -> activeEditor() instanceof XMLEditor));
		editAndSave(xml("open.xml", "BusinessRulesConfig", "not checked in"));

		// registered once a selection changed (IsonStartup -> IsonSelectionListener)
		Field field = PlatformUI.getWorkbench().getClass().getDeclaredField("workbenchListeners");
		field.setAccessible(true);
		IWorkbenchListener listener = null;
		// If several instances are registered, the last one in the list is used.
		for (Object registered : ((ListenerList<?>) field.get(PlatformUI.getWorkbench())).getListeners()) {
			if (registered instanceof IsonWorkbenchShutdownListener) {
				listener = (IWorkbenchListener) registered;
			}
		}
		assertTrue(listener != null, "the shutdown listener is registered");

		AtomicReference<Boolean> stay = exit(listener);
		Shell question = Ui.shell(MessageDialog.class);
		assertEquals(Messages.IsonWorkbenchShutdownListener_DialogMessage, Ui.text(question).strip());
		Ui.click(question, "Cancel");
		// The answer arrives only after the dialog closes and preShutdown returns, so the holder
		// is polled.
		Ui.waitUntil("the answer", () -> stay.get() != null);
		assertFalse(stay.get(), "Cancel keeps the workbench open");

		AtomicReference<Boolean> close = exit(listener);
		Ui.click(Ui.shell(MessageDialog.class), "Yes");
		Shell dialog = Ui.shell(CommitMultipleConfigDialog.class);
		// the configs other tests left changed in their projects stay as they are
		Table rows = Ui.find(dialog, Table.class, t -> true).get(0);
		// Only rows whose column 3 names this project are ticked; every other row is unticked.
		Ui.run(() -> {
			for (TableItem row : rows.getItems()) {
				row.setChecked(row.getText(3).equals(PROJECT));
			}
		});
		// The description is the only multi-line text field in the dialog.
		Text text = Ui.find(dialog, Text.class, t -> (t.getStyle() & SWT.MULTI) != 0).get(0);
		Ui.run(() -> text.setText("checked in on exit"));
		Ui.click(dialog, "OK");
		// The success message closes itself; waiting for it keeps the later assertions from
		// running before the check-in is done.
		Ui.waitClosed(Ui.shell(Messages.CommitConfigAction_DialogTitle));
		Ui.waitUntil("the answer", () -> close.get() != null);
		assertTrue(close.get(), "after the check-in the workbench may close");
		assertTrue(ConfigFiles.client(PROJECT).getConfigFile(PATH).contains("not checked in"));
	}
}

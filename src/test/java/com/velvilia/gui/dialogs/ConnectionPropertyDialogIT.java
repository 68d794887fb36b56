/*
 * Drives the project's Connection Properties dialog end to end on the running workbench. It
 * creates a project, opens the dialog and finds its shell, then checkAndStore works through the
 * fields and buttons. Widgets are read and changed only through Ui.sync and Ui.run. Every message
 * box a button opens is read and closed by pressAndReadMessage before the next step. The test
 * subscribes to TOPIC_ISONPROJECT/CHANGED and compares the project's API object fetched before and
 * after OK, which ties the dialog to the rest of the plug-in.
 */
package com.velvilia.gui.dialogs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.widgets.timeout.RequestTimeoutSpinner;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;
import org.osgi.service.event.EventHandler;

/**
 * The Connection Properties dialog of a project (the explorer's "Connection Properties"): shows the stored
 * connection, checks a connection, refuses to store one that does not connect, and on OK stores the new one,
 * drops the project's open connection and posts TOPIC_ISONPROJECT/CHANGED.
 */
class ConnectionPropertyDialogIT {

	private static final String PROJECT = "setup-dialog";

	@Test
	void checksAndStoresTheConnection() throws Exception {
		IsonProjects.create(PROJECT);
		// Kept for the end, where a different object after OK shows that the dialog dropped the
		// old connection.
		CometServer4Api before = api();
		// Opened through Ui.async so the test thread does not wait on open(); the shell is then
		// looked up by the dialog's class.
		Ui.async(() -> new ConnectionPropertyDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PROJECT)
				.open());
		Shell dialog = Ui.shell(ConnectionPropertyDialog.class);
		try {
			checkAndStore(dialog, before);
		} finally {
			// Runs even when an assertion fails, so a dialog left open does not stay behind for
			// later tests.
			Ui.run(() -> {
				if (!dialog.isDisposed()) {
					dialog.close();
				}
			});
		}
	}

	private static void checkAndStore(Shell dialog, CometServer4Api before) throws Exception {
		// texts in their order: address, user, password, client version, server version
		List<Text> texts = Ui.find(dialog, Text.class, t -> true);
		assertEquals("127.0.0.1", Ui.sync(texts.get(0)::getText), "the address as stored");
		assertEquals("admin", Ui.sync(texts.get(1)::getText));
		assertEquals("admin", Ui.sync(texts.get(2)::getText));
		Button check = Ui.button(dialog, "Check Connection");
		// Walks from the button up to the dialog and fails if any control ends below its parent's
		// client area. For example, a control at y 180 with height 30 in an area of height 200
		// ends at 210 and counts as cut off.
		assertTrue(Ui.sync(() -> {
			for (Control control = check; control != dialog; control = control.getParent()) {
				Rectangle bounds = control.getBounds();
				Rectangle area = control.getParent().getClientArea();
				if (bounds.y + bounds.height > area.y + area.height) {
					return false;
				}
			}
			return true;
		}), "Check Connection can be seen");

		// With a wrong password, the check reports failure and the server version (the fifth text)
		// stays empty.
		Ui.run(() -> texts.get(2).setText("wrong"));
		assertEquals("The connection failed.", pressAndReadMessage(dialog, "Check Connection"));
		assertEquals("", Ui.sync(texts.get(4)::getText));
		// OK with a failing connection shows the server's error and keeps the dialog open.
		assertTrue(pressAndReadMessage(dialog, "OK").contains("wrong password"));
		assertFalse(Ui.sync(dialog::isDisposed), "a connection that fails is not stored");

		// With the password restored the check succeeds; the server version is filled in later,
		// hence the wait for "9".
		Ui.run(() -> texts.get(2).setText("admin"));
		assertEquals("The connection works.", pressAndReadMessage(dialog, "Check Connection"));
		Ui.waitUntil("the server version", () -> "9".equals(Ui.sync(texts.get(4)::getText)));

		// A thread-safe list, since the event handler can run on a thread other than the test's.
		List<String> changed = new CopyOnWriteArrayList<>();
		EventHandler handler = event -> changed.add(((IsonEventInfo) event.getProperty(IEventBroker.DATA)).isonEclipseProject);
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/CHANGED", handler);
		try {
			// Sets a request timeout of 30 seconds, which is read back from the stored properties
			// after OK.
			Ui.run(() -> Ui.find(dialog, RequestTimeoutSpinner.class, s -> true).get(0).setSelection(30));
			Ui.click(dialog, "OK");
			Ui.waitClosed(dialog);
			Ui.waitUntil("TOPIC_ISONPROJECT/CHANGED", () -> changed.contains(PROJECT));
		} finally {
			// Unsubscribed in finally, so a failed wait leaves no handler on the broker.
			PlatformUI.getWorkbench().getService(IEventBroker.class).unsubscribe(handler);
		}
		assertEquals(30, ProjectPropertyFile.getExisting(PROJECT).getRequestTimeout().getSeconds());
		assertEquals("admin", ProjectPropertyFile.getExisting(PROJECT).getPassword());
		assertEquals("https://127.0.0.1:40081/", ProjectPropertyFile.getExisting(PROJECT).getUrl());
		CometServer4Api after = api();
		// assertNotSame shows that OK replaced the connection; assertSame shows that later fetches
		// reuse the new one.
		assertNotSame(before, after, "OK reconnects");
		assertSame(after, api());
	}

	/** The project's open connection, fetched on the UI thread as the plug-in's trees fetch it. */
	private static CometServer4Api api() {
		return Ui.sync(() -> CometServer4ApiUtils.getAPI(PROJECT, false));
	}

	/** Presses the button, returns the text of the message dialog it opens and closes that dialog. */
	private static String pressAndReadMessage(Shell dialog, String button) {
		// Pressed asynchronously, because the message box keeps the press from returning until it
		// is closed.
		Ui.clickAsync(dialog, button);
		// Any shell whose data is a MessageDialog counts, whichever button opened it.
		Shell message = Ui.shell("a message", shell -> shell.getData() instanceof MessageDialog);
		String text = Ui.text(message).trim();
		Ui.run(message::close);
		return text;
	}
}

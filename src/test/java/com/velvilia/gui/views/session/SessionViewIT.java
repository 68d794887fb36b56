package com.velvilia.gui.views.session;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.pubserver.webservices.ison.PubServerSimpleSession4Soap;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The Sessions view of an ISON project against the server stand-in: every login is a row, the row shows the
 * session's attributes, another session can be killed (one's own not), and tracing is switched per session.
 */
public class SessionViewIT {

	@Test
	void listsKillsAndTracesTheSessionsOfTheServer() throws Exception {
		IsonProjects.create("sessions-project");
		String own = CometServer4ApiUtils.getAPI("sessions-project", false).getClient().getSessionID();
		IsonSOAPClient other = new IsonSOAPClient(IsonSOAPClient.createEndpointFromUrl("http://localhost:8080"), "admin", "admin");
		Composite view = open("sessions-project");
		Table sessions = Ui.find(view, Table.class, t -> true).get(0);
		Table attributes = Ui.find(view, Table.class, t -> true).get(1);

		select(sessions, other.getSessionID());
		assertTrue(Ui.sync(() -> Arrays.stream(attributes.getItems()).anyMatch(
				item -> item.getText(0).equals("session::login") && item.getText(1).equals("admin"))));
		assertTrue(Ui.sync(() -> Ui.button(view, "Show Trace").isEnabled()), "tracing is on for a new session");

		// the trace check box of the row switches tracing off on the server, and the trace buttons with it
		TableItem row = select(sessions, other.getSessionID());
		Ui.run(() -> {
			row.setChecked(false);
			Event event = new Event();
			event.item = row;
			event.detail = SWT.CHECK;
			sessions.notifyListeners(SWT.Selection, event);
		});
		assertFalse(trace(other, other.getSessionID()));
		assertFalse(Ui.sync(() -> Ui.button(view, "Show Trace").isEnabled()));

		select(sessions, own);
		assertTrue(kill(view).contains("cannot kill your own"));
		select(sessions, other.getSessionID());
		assertTrue(kill(view).contains("has been killed"));
		assertThrows(IsonClientNotConnectedException.class, () -> other.getSubFolders("/pubserver/pluginconfig/"));
		assertTrue(Ui.sync(() -> Arrays.stream(sessions.getItems()).noneMatch(i -> i.getText(1).equals(other.getSessionID()))));
	}

	/** Opens the view and picks the project in its combo, as a user does; returns the view's controls. */
	public static Composite open(String project) {
		Combo combo = Ui.sync(() -> {
			SessionView view = (SessionView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView(SessionView.ID);
			Field field = SessionView.class.getDeclaredField("comboEclipseProject");
			field.setAccessible(true);
			return (Combo) field.get(view);
		});
		// a view opened before lists the new project once the event of the new project has come
		Ui.waitUntil("the project in the list", () -> Ui.sync(() -> combo.indexOf(project) >= 0));
		return Ui.sync(() -> {
			combo.select(combo.indexOf(project));
			Ui.notify(combo, SWT.Selection);
			return combo.getParent().getParent();
		});
	}

	/** Selects the row of the session the way a click does and returns it. */
	public static TableItem select(Table sessions, String sessionId) {
		return Ui.sync(() -> {
			for (TableItem item : sessions.getItems()) {
				if (item.getText(1).equals(sessionId)) {
					sessions.setSelection(item);
					Ui.notify(sessions, SWT.Selection);
					return item;
				}
			}
			throw new AssertionError("no row of session " + sessionId);
		});
	}

	private static String kill(Composite view) {
		Ui.clickAsync(view, "Kill Session");
		Shell dialog = Ui.shell(MessageDialog.class);
		try {
			return Ui.text(dialog);
		} finally {
			Ui.run(dialog::close);
		}
	}

	private static boolean trace(IsonSOAPClient client, String sessionId) throws Exception {
		List<PubServerSimpleSession4Soap> list = client.getSessionList();
		PubServerSimpleSession4Soap session = list.stream().filter(s -> s.getId().equals(sessionId)).findFirst().get();
		return Boolean.parseBoolean(session.getSessionAttributes().stream().filter(a -> a.getKey().equals("trace::active"))
				.findFirst().get().getValue());
	}
}

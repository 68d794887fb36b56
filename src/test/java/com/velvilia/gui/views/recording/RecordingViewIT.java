/*
 * Covers session recording end to end, in two ways. One test records calls made directly through a
 * SOAP client into a log file, then reads the file back through the view's private static reader,
 * called by reflection. The other drives the Recording view's widgets: it starts a recording,
 * makes calls through the project's client, stops the recording and replays the session with Play.
 * Both tests check that the order of calls survives, with one call succeeding and one failing. The
 * temporary folder field serves only the first test; the second hides that name with a local
 * repository path.
 */
package com.velvilia.gui.views.recording;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.api.recordingsession.xml.Record;
import com.velvilia.gui.dialogs.RecordingSessionDialog;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.pubserver.webclients.ison.recordingsession.xml.RecordedSession;
import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sessions the client records (start/stop recording) are read by the view's own reader and can be played
 * again with the endpoint and user stored in them. Runs inside the IDE (host/run-its.sh; the view's class
 * needs the bundle), against its server stand-in as the admin user a new server folder gets.
 */
class RecordingViewIT {

	/**
	 * JUnit gives each test a fresh directory, and the first test points the client's log into it.
	 */
	@TempDir
	Path folder;

	@Test
	void recordedCallsAreReadBackAndTheSessionCanBeReplayed() throws Exception {
		IsonSOAPClient client = new IsonSOAPClient(IsonSOAPClient.createEndpointFromUrl("http://localhost:8080"), "admin", "admin");
		// The assertions below expect exactly the two calls that follow this line, in order.
		client.enableLogging(folder.resolve("RecordingSession").toString());
		client.getSubFolders("/pubserver/pluginconfig/");
		// The missing file raises IsonFileNotExist, but the call is still recorded, as a failed
		// one, and becomes the second record.
		assertThrows(IsonFileNotExist.class, () -> client.getConfigFile("/pubserver/pluginconfig/missing.xml"));
		// The returned path is used both for the file name check and for reading the session back.
		String file = client.saveLog(true);
		client.logoutServer();

		// The reader is private and static, so it is fetched by reflection and invoked with a null
		// target.
		Method reader = RecordingView.class.getDeclaredMethod("getRecordedSessionFromFile", String.class);
		reader.setAccessible(true);
		RecordedSession session = (RecordedSession) reader.invoke(null, file);

		// The check is > 0, not >= 0, so the name must have text before the suffix; a file named
		// exactly isonsession.xml would fail.
		assertTrue(Path.of(file).getFileName().toString().indexOf("isonsession.xml") > 0, "the view lists only *isonsession.xml");
		// Records keep the order of the calls, so joining the two method names with a space gives
		// exactly this string.
		assertEquals("getSubFolders getConfigFile",
				session.getRecords().stream().map(Record::getMethodeName).collect(Collectors.joining(" ")));
		assertEquals("OK", session.getRecords().get(0).getResult());
		// Only the FAILED prefix is checked; whatever follows it may vary.
		assertTrue(session.getRecords().get(1).getResult().startsWith("FAILED"));
		// The time is kept as text made of digits only, e.g. 12; a sign, a decimal point or an
		// empty value fail the match.
		assertTrue(session.getRecords().get(0).getExecutionTime().matches("\\d+"), "the view parses it as a number");
		// This logs in again with only the endpoint, user and password stored in the session; the
		// test passes if that login and logout throw nothing.
		new IsonSOAPClient(session.getEndpoint(), session.getUser(), session.getPassword()).logoutServer();
	}

	@Test
	void aSessionRecordedInTheViewIsPlayedAgain() throws Exception {
		// This is the repository path that the recorded createFolder makes; this local variable
		// hides the field of the same name.
		String folder = "/pubserver/pluginconfig/recording-it/";
		IsonProjects.create("recording-project");
		// The view has to be shown on the UI thread, and its private project combo is read by
		// reflection so the test can drive it directly.
		Combo combo = Ui.sync(() -> {
			RecordingView part = (RecordingView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.velvilia.gui.views.recording.RecordingView");
			Field field = RecordingView.class.getDeclaredField("comboProject");
			field.setAccessible(true);
			return (Combo) field.get(part);
		});
		// a view opened before lists the new project once the event of the new project has come
		Ui.waitUntil("the project in the list", () -> Ui.sync(() -> combo.indexOf("recording-project") >= 0));
		// Selecting from code sends no SWT event, so Selection is fired by hand for the view to
		// react. The combo's grandparent is the composite that holds the buttons and tables.
		Composite view = Ui.sync(() -> {
			combo.select(combo.indexOf("recording-project"));
			Ui.notify(combo, SWT.Selection);
			return combo.getParent().getParent();
		});
		// The click is asynchronous because it opens a modal dialog, which would block a
		// synchronous click.
		Ui.clickAsync(view, "\u25b6 Start Recording");
		Shell dialog = Ui.shell(RecordingSessionDialog.class);
		try {
			// The first two text fields take the session name and its description; the name is the
			// text the sessions table shows later.
			List<Text> texts = Ui.find(dialog, Text.class, t -> true);
			Ui.run(() -> {
				texts.get(0).setText("new folder");
				texts.get(1).setText("makes the folder recording-it");
			});
			Ui.click(dialog, "OK");
		} finally {
			// The dialog is closed if OK left it open, e.g. after a failed step, so no stray shell
			// is left behind.
			Ui.run(() -> {
				if (!dialog.isDisposed()) {
					dialog.close();
				}
			});
		}
		// Waiting for the Stop button to be enabled makes the following calls fall inside the
		// recording.
		Ui.waitUntil("the recording to start", () -> Ui.sync(() -> Ui.button(view, "\u25a0 Stop Recording").isEnabled()));
		IsonSOAPClient client = CometServer4ApiUtils.getAPI("recording-project", false).getClient();
		// The first recorded call fails, so the later replay has to run past a failure.
		assertThrows(IsonFileNotExist.class, () -> client.getConfigFile(folder + "missing.xml"));
		client.createFolder(folder);
		Ui.click(view, "\u25a0 Stop Recording");

		// The first table lists sessions; the second lists the calls of the selected session.
		Table sessions = Ui.find(view, Table.class, t -> true).get(0);
		Table calls = Ui.find(view, Table.class, t -> true).get(1);
		Ui.run(() -> {
			// This selects the row carrying the name typed in the dialog and fires Selection so
			// the calls table fills. With no matching row, the calls table keeps its old content
			// and the next assertion fails.
			for (int i = 0; i < sessions.getItemCount(); i++) {
				if (sessions.getItem(i).getText(0).equals("new folder")) {
					sessions.setSelection(i);
					Ui.notify(sessions, SWT.Selection);
				}
			}
		});
		List<String> names = Ui.sync(() -> java.util.Arrays.stream(calls.getItems()).map(i -> i.getText(0)).collect(Collectors.toList()));
		assertEquals(List.of("getConfigFile", "createFolder"), names);
		// The folder is removed here, so finding it again after Play shows that the replay created
		// it.
		client.deleteFolder(folder);
		assertFalse(client.exist(folder));

		Ui.click(view, "\u25b6 Play");
		// Play is disabled while the replay runs, so its being enabled again marks the end.
		Ui.waitUntil("the replay to end", () -> Ui.sync(() -> Ui.button(view, "\u25b6 Play").isEnabled()));
		assertTrue(client.exist(folder), "the replay made the recorded call again, after the one that failed");
		// The third column holds the execution time, as digits only.
		assertTrue(Ui.sync(() -> calls.getItem(0).getText(2).matches("\\d+")), "its time is shown");
		client.deleteFolder(folder);
	}
}

package com.velvilia.gui.views.recording;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.api.recordingsession.xml.Record;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.pubserver.webclients.ison.recordingsession.xml.RecordedSession;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sessions the client records (start/stop recording) are read by the view's own reader and can be played
 * again with the endpoint and user stored in them. Runs inside the IDE (host/run-its.sh; the view's class
 * needs the bundle), against its server stand-in as the admin user a new server folder gets.
 */
class RecordingViewIT {

	@TempDir
	Path folder;

	@Test
	void recordedCallsAreReadBackAndTheSessionCanBeReplayed() throws Exception {
		IsonSOAPClient client = new IsonSOAPClient(IsonSOAPClient.createEndpointFromUrl("http://localhost:8080"), "admin", "admin");
		client.enableLogging(folder.resolve("RecordingSession").toString());
		client.getSubFolders("/pubserver/pluginconfig/");
		assertThrows(IsonFileNotExist.class, () -> client.getConfigFile("/pubserver/pluginconfig/missing.xml"));
		String file = client.saveLog(true);
		client.logoutServer();

		Method reader = RecordingView.class.getDeclaredMethod("getRecordedSessionFromFile", String.class);
		reader.setAccessible(true);
		RecordedSession session = (RecordedSession) reader.invoke(null, file);

		assertTrue(Path.of(file).getFileName().toString().indexOf("isonsession.xml") > 0, "the view lists only *isonsession.xml");
		assertEquals("getSubFolders getConfigFile",
				session.getRecords().stream().map(Record::getMethodeName).collect(Collectors.joining(" ")));
		assertEquals("OK", session.getRecords().get(0).getResult());
		assertTrue(session.getRecords().get(1).getResult().startsWith("FAILED"));
		assertTrue(session.getRecords().get(0).getExecutionTime().matches("\\d+"), "the view parses it as a number");
		new IsonSOAPClient(session.getEndpoint(), session.getUser(), session.getPassword()).logoutServer();
	}
}

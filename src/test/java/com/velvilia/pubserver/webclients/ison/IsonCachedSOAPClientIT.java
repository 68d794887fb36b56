/*
 * Exercises IsonCachedSOAPClient against the server at localhost:8080 through CometServer4Api. One
 * test makes a user with createConfiguration and checks out that user's file as admin. It shows
 * that a second session, logged in as the new user, sees the lock and is refused, then checks in
 * an edited copy and reads history, content and lock state from that session. Another test moves
 * admin's lock from a logged-out session to a new one, then kills that session from a third. A
 * wrong password must show as an InvalidSessionException in the API's init exception.
 */
package com.velvilia.pubserver.webclients.ison;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.projectproperties.ProjectProperties;
import com.velvilia.projectproperties.Timeout;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.plugin.authentication.UserManagerUtils;
import com.velvilia.pubserver.usermanager.PubServerUser;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/**
 * Connects through the project's CometServer4Api to the server stand-in the IDE was started with (system
 * property ison.server.dir), as the admin user a new server folder gets. Runs inside the IDE (host/run-its.sh),
 * since IsonCachedSOAPClient needs the workbench's event broker and the workspace's local database.
 */
class IsonCachedSOAPClientIT {

	private static final String USER_FOLDER = "/pubserver/pluginconfig/com.velvilia.pubserver.usermanager/custom/users/";

	/**
	 * Each call builds new properties and a new API under its project name, which gives the lock
	 * tests separate sessions for the same or different users.
	 */
	private static CometServer4Api connect(String project, String user, String password) {
		ProjectProperties properties = new ProjectProperties();
		properties.url = "http://localhost:8080";
		properties.userName = user;
		properties.password = password;
		properties.connectionTimeout = Timeout.fromSeconds(10);
		properties.requestTimeout = Timeout.fromSeconds(50);
		return new CometServer4Api(project, properties, false);
	}

	@Test
	void checkedOutFileIsCheckedInAsNewRevisionAndUnlocked() throws Exception {
		CometServer4Api api = connect("it-checkin", "admin", "admin");
		// A refused login is kept in getInitException rather than thrown, so it is checked before
		// the client is used.
		assertNull(api.getInitException());
		IsonCachedSOAPClient client = api.getClient();
		// a user as the user wizard creates it, who then works in a second project
		String login = "it" + UUID.randomUUID().toString().substring(0, 8);
		List<StringKeyValueData> values = new ArrayList<>();
		for (String[] value : new String[][] { { "loginName", login }, { "firstName", "Ann" }, { "lastName", "Smith" },
				{ "password", UserManagerUtils.encrypt("pw") }, { "active", "true" } }) {
			StringKeyValueData data = new StringKeyValueData();
			data.setKey(value[0]);
			data.setValue(value[1]);
			values.add(data);
		}
		String path = client.createConfiguration("com.velvilia.pubserver.usermanager", PubServerUser.class.getName(), values);
		// The server files the new user under the users folder by login name, and that path is the
		// key for every later call.
		assertEquals(USER_FOLDER + login + ".xml", path);
		IsonCachedSOAPClient other = connect("it-other", login, "pw").getClient();

		String xml = client.checkout(path);
		// checkout takes the lock for admin's session; the other session sees admin as holder, and
		// its own checkout is refused.
		assertEquals("admin", other.getLock(path).getLockedBy());
		assertThrows(IsonFileAlreadyLocked.class, () -> other.checkout(path));

		File local = File.createTempFile("user", ".xml");
		// The edit changes Ann to Anna in the checked-out XML and writes it as UTF-8 to a temp
		// file, which check-in reads through its local path.
		Files.write(local.toPath(), xml.replace("Ann", "Anna").getBytes(StandardCharsets.UTF_8));
		ConfigFileProperties checkin = new ConfigFileProperties();
		checkin.setPath(path);
		checkin.setLocalFilePath(local.getAbsolutePath());
		checkin.setDescription("first name corrected");
		client.checkinListOfFiles(List.of(checkin), true);

		List<ConfigFileProperties> history = api.getConfigHistory(path);
		// Two revisions: the one createConfiguration made and the check-in. Index 1 is the newer
		// with the description, and index 0 still holds the first name Ann.
		assertEquals(2, history.size());
		assertEquals("first name corrected", history.get(1).getDescription());
		assertEquals("admin", history.get(1).getUpdatedBy());
		// The other session must report the latest revision, not a stale one.
		assertEquals(history.get(1).getRevision(), other.getProperties(path).getRevision());
		assertTrue(other.getConfigFile(path).contains("Anna"));
		assertTrue(other.getRevision(path, history.get(0).getRevision()).contains("<firstName>Ann<"));
		assertFalse(other.isLocked(path), "the check-in releases the lock");

		// A plain lock, with no checkout, is also visible to the other session, and unLock clears
		// it.
		other.lock(path);
		assertTrue(client.isLocked(path));
		other.unLock(path);
		assertFalse(client.isLocked(path));
	}

	@Test
	void locksMoveToTheNextSessionAndAKilledSessionIsRefused() throws Exception {
		String path = USER_FOLDER + "admin.xml";
		IsonCachedSOAPClient first = connect("it-first", "admin", "admin").getClient();
		first.lock(path);
		// Logging out leaves the lock held by the ended session, so the second session is refused
		// until switchLocksToNewSession takes over the locks of the first session's id.
		first.logoutServer();
		IsonCachedSOAPClient second = connect("it-second", "admin", "admin").getClient();
		assertThrows(IsonFileAlreadyLocked.class, () -> second.checkout(path));

		second.switchLocksToNewSession(first.getSessionID());
		assertTrue(second.checkout(path).contains("<loginName>admin<"));

		IsonCachedSOAPClient third = connect("it-third", "admin", "admin").getClient();
		// Once the third session kills the second, the second's next call fails with
		// IsonClientNotConnectedException, and the third can release the lock the second had taken
		// over.
		third.killSession(second.getSessionID());
		assertThrows(IsonClientNotConnectedException.class, () -> second.getConfigList(USER_FOLDER));
		third.unLock(path);
		assertFalse(third.isLocked(path));
	}

	@Test
	void wrongPasswordIsRefused() {
		// The refusal is not thrown when connecting; it is kept as the API's init exception.
		assertInstanceOf(InvalidSessionException.class, connect("it-refused", "admin", "wrong").getInitException());
	}
}

/*
 * Stand-in for the publishing server and its client (not served by any registry): the server's
 * state, kept in a folder on this machine instead of on a remote server.
 */
package com.velvilia.pubserver.webclients.ison;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Stream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The folder named by the system property {@value #DIR_PROPERTY} (default
 * {@code ${user.home}/.ison-server}) holds everything the server knows:
 *
 * <pre>
 * server.properties                  version=9, the server version the client checks
 * counters.properties                the last id handed out per folder (createConfiguration)
 * repository/pubserver/pluginconfig/ the current content of every file under its repository path;
 *                                    deleted files are moved to repository/pubserver/pluginconfig/.trash/
 * history/&lt;repository path&gt;/        revisions.xml (number, user, date, description, type, active flag of each
 *                                    check-in, oldest first) and &lt;number&gt;.xml (the content of that revision)
 * locks.xml                          the locks: repository path, session, user, date
 * sessions/&lt;session id&gt;.xml         the open sessions (user, login time, last access, trace on/off)
 * traces/&lt;session id&gt;.log           the traced calls of each session, one per line
 * </pre>
 *
 * All changes go through the one instance of a folder and are serialized on it, so that several clients in
 * one JVM share the folder safely.
 */
final class ServerFolder {

	/** The system property that names the server folder; the start script and the tests set it. */
	static final String DIR_PROPERTY = "ison.server.dir";

	/** The version this server reports; a client of another version is refused. */
	static final int SERVER_VERSION = 9;

	static final String ROOT = "/pubserver/pluginconfig/";
	static final String TRASH = ROOT + ".trash/";

	static final SimpleDateFormat dateFormat() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	private static final JAXBContext context;

	static {
		try {
			context = JAXBContext.newInstance(RevisionList.class, LockList.class, Session.class);
		} catch (JAXBException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One instance per folder: the clients of a folder synchronize on it. */
	private static final Map<Path, ServerFolder> folders = new HashMap<>();

	private final Path dir;

	private ServerFolder(Path dir) {
		this.dir = dir;
	}

	/**
	 * @return the server folder named by {@value #DIR_PROPERTY}; a folder without a repository gets one
	 *         (see {@link ConfigurationFactory#seed})
	 */
	static synchronized ServerFolder open() throws IOException {
		String name = System.getProperty(DIR_PROPERTY, System.getProperty("user.home") + File.separator + ".ison-server");
		ServerFolder folder = folders.computeIfAbsent(Paths.get(name).toAbsolutePath(), ServerFolder::new);
		if (!Files.isDirectory(folder.dir.resolve("repository"))) {
			Files.createDirectories(folder.dir);
			Properties properties = new Properties();
			properties.setProperty("version", Integer.toString(SERVER_VERSION));
			try (OutputStream out = Files.newOutputStream(folder.dir.resolve("server.properties"))) {
				properties.store(out, "ISON server stand-in");
			}
			ConfigurationFactory.seed(folder);
		}
		return folder;
	}

	int getServerVersion() throws IOException {
		Properties properties = new Properties();
		Path file = dir.resolve("server.properties");
		if (Files.exists(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				properties.load(in);
			}
		}
		return Integer.parseInt(properties.getProperty("version", Integer.toString(SERVER_VERSION)).trim());
	}

	// ------------------------------------------------------------------ repository

	/**
	 * Maps a repository path to the folder, e.g. "/pubserver/pluginconfig/a//b.xml" to
	 * repository/pubserver/pluginconfig/a/b.xml. Empty segments are skipped; "." and ".." are refused.
	 */
	private Path resolve(String base, String repositoryPath) throws IOException {
		Path result = dir.resolve(base);
		if (repositoryPath != null) {
			for (String segment : repositoryPath.split("/")) {
				if (segment.equals(".") || segment.equals("..")) {
					throw new IOException("Invalid repository path: " + repositoryPath);
				}
				if (!segment.isEmpty()) {
					result = result.resolve(segment);
				}
			}
		}
		return result;
	}

	/** "/a//b/" gives "/a/b" */
	static String normalize(String repositoryPath) {
		String result = ("/" + repositoryPath).replaceAll("/+", "/");
		return result.length() > 1 && result.endsWith("/") ? result.substring(0, result.length() - 1) : result;
	}

	boolean isFile(String repositoryPath) throws IOException {
		return Files.isRegularFile(resolve("repository", repositoryPath));
	}

	boolean isFolder(String repositoryPath) throws IOException {
		return Files.isDirectory(resolve("repository", repositoryPath));
	}

	String read(String repositoryPath) throws IOException {
		Path file = resolve("repository", repositoryPath);
		if (!Files.isRegularFile(file)) {
			throw new NoSuchFileException(repositoryPath);
		}
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/** @return the names of the files (folders == false) or folders (true) directly in the folder, sorted */
	List<String> list(String folder, boolean folders) throws IOException {
		List<String> result = new ArrayList<>();
		Path path = resolve("repository", folder);
		if (Files.isDirectory(path)) {
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(path)) {
				for (Path child : stream) {
					if (Files.isDirectory(child) == folders) {
						result.add(child.getFileName().toString());
					}
				}
			}
		}
		result.sort(null);
		return result;
	}

	/** @return the repository paths of all files below the folder */
	List<String> listTree(String folder) throws IOException {
		List<String> result = new ArrayList<>();
		Path base = resolve("repository", "");
		Path path = resolve("repository", folder);
		if (Files.isDirectory(path)) {
			try (Stream<Path> stream = Files.walk(path)) {
				stream.filter(Files::isRegularFile).sorted()
						.forEach(file -> result.add("/" + base.relativize(file).toString().replace(File.separatorChar, '/')));
			}
		}
		return result;
	}

	synchronized boolean createFolder(String folder) throws IOException {
		Path path = resolve("repository", folder);
		if (Files.isRegularFile(path)) {
			return false;
		}
		Files.createDirectories(path);
		return true;
	}

	/**
	 * Stores the content as the newest revision of the file; the first check-in creates it.
	 *
	 * @return the new revision
	 */
	synchronized Revision checkin(String repositoryPath, String content, String user, String description, String type)
			throws IOException {
		return checkin(repositoryPath, content, user, description, type, null);
	}

	/** @param active the file's active flag as the check-in gives it, null when it gives none */
	synchronized Revision checkin(String repositoryPath, String content, String user, String description, String type,
			Boolean active) throws IOException {
		Path file = resolve("repository", repositoryPath);
		if (Files.isDirectory(file)) {
			throw new IOException(repositoryPath + " is a folder");
		}
		Path history = resolve("history", repositoryPath);
		RevisionList revisions = readRevisions(repositoryPath);
		Revision revision = new Revision();
		revision.number = Integer.toString(revisions.revisions.size() + 1);
		revision.user = user;
		revision.date = dateFormat().format(new Date());
		revision.description = description;
		revision.type = type;
		revision.active = active;
		revisions.revisions.add(revision);

		Files.createDirectories(history);
		Files.write(history.resolve(revision.number + ".xml"), content.getBytes(StandardCharsets.UTF_8));
		write(revisions, history.resolve("revisions.xml"));
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
		return revision;
	}

	/** Replaces the content of the file and of its newest revision (for data the server keeps itself). */
	synchronized void replaceNewest(String repositoryPath, String content) throws IOException {
		byte[] bytes = content.getBytes(StandardCharsets.UTF_8);
		Files.write(resolve("repository", repositoryPath), bytes);
		RevisionList revisions = readRevisions(repositoryPath);
		if (!revisions.revisions.isEmpty()) {
			String newest = revisions.revisions.get(revisions.revisions.size() - 1).number;
			Files.write(resolve("history", repositoryPath).resolve(newest + ".xml"), bytes);
		}
	}

	/** @return the revisions of the file, oldest first (empty for a file that was never checked in) */
	RevisionList readRevisions(String repositoryPath) throws IOException {
		Path file = resolve("history", repositoryPath).resolve("revisions.xml");
		return Files.isRegularFile(file) ? read(file, RevisionList.class) : new RevisionList();
	}

	String readRevision(String repositoryPath, String revision) throws IOException {
		if (revision == null || !revision.matches("\\d+")) {
			throw new NoSuchFileException(repositoryPath + " revision " + revision);
		}
		Path file = resolve("history", repositoryPath).resolve(revision + ".xml");
		if (!Files.isRegularFile(file)) {
			throw new NoSuchFileException(repositoryPath + " revision " + revision);
		}
		return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
	}

	/**
	 * Moves the file and its history into the trash folder; a name already in the trash gets a number,
	 * e.g. "a.xml" becomes "a_2.xml". A file in the trash is deleted for good.
	 *
	 * @return the repository path in the trash, or null when the file was deleted for good
	 */
	synchronized String moveToTrash(String repositoryPath) throws IOException {
		if (normalize(repositoryPath).startsWith(TRASH)) {
			Files.delete(resolve("repository", repositoryPath));
			deleteTree(resolve("history", repositoryPath));
			return null;
		}
		String name = repositoryPath.substring(repositoryPath.lastIndexOf('/') + 1);
		String trashPath = TRASH + name;
		for (int i = 2; isFile(trashPath); i++) {
			int dot = name.lastIndexOf('.');
			trashPath = TRASH + (dot > 0 ? name.substring(0, dot) + "_" + i + name.substring(dot) : name + "_" + i);
		}
		move(resolve("repository", repositoryPath), resolve("repository", trashPath));
		Path history = resolve("history", repositoryPath);
		if (Files.isDirectory(history)) {
			move(history, resolve("history", trashPath));
		}
		return trashPath;
	}

	/** Removes a folder that holds no more files. */
	synchronized void deleteEmptyFolder(String folder) throws IOException {
		deleteTree(resolve("repository", folder));
	}

	private static void deleteTree(Path path) throws IOException {
		if (Files.isDirectory(path)) {
			try (Stream<Path> stream = Files.walk(path)) {
				for (Path child : (Iterable<Path>) stream.sorted(Comparator.reverseOrder())::iterator) {
					Files.delete(child);
				}
			}
		}
	}

	private static void move(Path from, Path to) throws IOException {
		Files.createDirectories(to.getParent());
		Files.move(from, to);
	}

	/**
	 * @return a number higher than every number handed out before for this key and than minimum
	 */
	synchronized int nextId(String key, int minimum) throws IOException {
		Path file = dir.resolve("counters.properties");
		Properties counters = new Properties();
		if (Files.exists(file)) {
			try (InputStream in = Files.newInputStream(file)) {
				counters.load(in);
			}
		}
		int next = Math.max(Integer.parseInt(counters.getProperty(key, "0")), minimum) + 1;
		counters.setProperty(key, Integer.toString(next));
		try (OutputStream out = Files.newOutputStream(file)) {
			counters.store(out, "last ids handed out by createConfiguration");
		}
		return next;
	}

	// ------------------------------------------------------------------ locks

	synchronized LockList readLocks() throws IOException {
		Path file = dir.resolve("locks.xml");
		return Files.isRegularFile(file) ? read(file, LockList.class) : new LockList();
	}

	synchronized void writeLocks(LockList locks) throws IOException {
		write(locks, dir.resolve("locks.xml"));
	}

	// ------------------------------------------------------------------ sessions

	synchronized Session createSession(String user, String client) throws IOException {
		Session session = new Session();
		session.id = UUID.randomUUID().toString();
		session.user = user;
		session.client = client;
		session.start = System.currentTimeMillis();
		session.lastAccess = session.start;
		session.trace = true;
		writeSession(session);
		return session;
	}

	/** @return the session, or null when it has ended */
	synchronized Session readSession(String id) throws IOException {
		Path file = sessionFile(id);
		return file != null && Files.isRegularFile(file) ? read(file, Session.class) : null;
	}

	synchronized void writeSession(Session session) throws IOException {
		Files.createDirectories(dir.resolve("sessions"));
		write(session, sessionFile(session.id));
	}

	synchronized boolean deleteSession(String id) throws IOException {
		Path file = sessionFile(id);
		return file != null && Files.deleteIfExists(file);
	}

	synchronized List<Session> readSessions() throws IOException {
		List<Session> result = new ArrayList<>();
		Path sessions = dir.resolve("sessions");
		if (Files.isDirectory(sessions)) {
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(sessions, "*.xml")) {
				for (Path file : stream) {
					result.add(read(file, Session.class));
				}
			}
		}
		return result;
	}

	/** A session id is a UUID; anything else names no session file. */
	private Path sessionFile(String id) {
		return id != null && id.matches("[0-9a-fA-F-]+") ? dir.resolve("sessions").resolve(id + ".xml") : null;
	}

	// ------------------------------------------------------------------ traces

	/**
	 * Appends one traced call; the fields are separated by tabs, tabs and line breaks inside a field are
	 * escaped.
	 */
	synchronized void appendTrace(String sessionId, long time, String user, String type, String source, String message,
			String hint) throws IOException {
		Path traces = dir.resolve("traces");
		Files.createDirectories(traces);
		try (BufferedWriter writer = Files.newBufferedWriter(traces.resolve(sessionId + ".log"), StandardCharsets.UTF_8,
				StandardOpenOption.CREATE, StandardOpenOption.APPEND)) {
			writer.write(String.join("\t", Long.toString(time), escape(user), escape(type), escape(source), escape(message),
					escape(hint)));
			writer.newLine();
		}
	}

	/** @return the traced calls of the session, oldest first, as [time, user, type, source, message, hint] */
	synchronized List<String[]> readTraces(String sessionId) throws IOException {
		List<String[]> result = new ArrayList<>();
		Path file = sessionFile(sessionId) == null ? null : dir.resolve("traces").resolve(sessionId + ".log");
		if (file != null && Files.isRegularFile(file)) {
			for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
				String[] fields = line.split("\t", -1);
				for (int i = 0; i < fields.length; i++) {
					fields[i] = unescape(fields[i]);
				}
				result.add(fields);
			}
		}
		return result;
	}

	/** @return the ids of all sessions that have traces */
	synchronized List<String> traceSessionIds() throws IOException {
		List<String> result = new ArrayList<>();
		Path traces = dir.resolve("traces");
		if (Files.isDirectory(traces)) {
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(traces, "*.log")) {
				for (Path file : stream) {
					String name = file.getFileName().toString();
					result.add(name.substring(0, name.length() - ".log".length()));
				}
			}
		}
		return result;
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unescape(String text) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				char next = text.charAt(++i);
				result.append(next == 't' ? '\t' : next == 'n' ? '\n' : next == 'r' ? '\r' : next);
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	// ------------------------------------------------------------------ JAXB files

	private static <T> T read(Path file, Class<T> type) throws IOException {
		try {
			return type.cast(context.createUnmarshaller().unmarshal(file.toFile()));
		} catch (JAXBException e) {
			throw new IOException("Cannot read " + file, e);
		}
	}

	private static void write(Object object, Path file) throws IOException {
		try {
			Path temp = file.resolveSibling(file.getFileName() + ".tmp");
			context.createMarshaller().marshal(object, temp.toFile());
			Files.move(temp, file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		} catch (JAXBException e) {
			throw new IOException("Cannot write " + file, e);
		}
	}

	/** One check-in of a file. */
	@XmlAccessorType(XmlAccessType.FIELD)
	static class Revision {
		@XmlAttribute
		String number;
		@XmlAttribute
		String user;
		@XmlAttribute
		String date;
		@XmlAttribute
		String type;
		@XmlAttribute
		Boolean active;
		@XmlElement
		String description;
	}

	@XmlRootElement(name = "revisions")
	@XmlAccessorType(XmlAccessType.FIELD)
	static class RevisionList {
		@XmlElement(name = "revision")
		List<Revision> revisions = new ArrayList<>();
	}

	/** A lock held by a session on a repository file. */
	@XmlAccessorType(XmlAccessType.FIELD)
	static class Lock {
		@XmlAttribute
		String path;
		@XmlAttribute
		String sessionId;
		@XmlAttribute
		String user;
		@XmlAttribute
		String lockedOn;
		@XmlAttribute
		String token;
		@XmlAttribute
		String remoteAddress;
	}

	@XmlRootElement(name = "locks")
	@XmlAccessorType(XmlAccessType.FIELD)
	static class LockList {
		@XmlElement(name = "lock")
		List<Lock> locks = new ArrayList<>();

		Lock find(String path) {
			return locks.stream().filter(lock -> lock.path.equals(path)).findFirst().orElse(null);
		}
	}

	/** A logged-in user. */
	@XmlRootElement(name = "session")
	@XmlAccessorType(XmlAccessType.FIELD)
	static class Session {
		@XmlAttribute
		String id;
		@XmlAttribute
		String user;
		@XmlAttribute
		String client;
		@XmlAttribute
		long start;
		@XmlAttribute
		long lastAccess;
		@XmlAttribute
		boolean trace;
	}
}

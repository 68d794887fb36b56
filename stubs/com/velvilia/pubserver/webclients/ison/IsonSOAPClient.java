/*
 * Stand-in for the publishing server and its client (not served by any registry): the client of the
 * server. Its calls use no network; it keeps the server's state in a folder on this machine (see
 * ServerFolder), checks logins against the users in that repository and traces every call. The server's
 * entity model report page is served by ReportServer.
 */
package com.velvilia.pubserver.webclients.ison;

import com.velvilia.api.recordingsession.xml.MethodeParameter;
import com.velvilia.api.recordingsession.xml.Record;
import com.velvilia.pubserver.comet.bridge.CometSearchMethod;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.PluginConfigDependencyRestriction;
import com.velvilia.pubserver.config.exception.ConfigManagerCheckoutException;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.DocumentLock;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.ConnectorOfEntityModel;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.exception.PubServerException;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.plugin.authentication.UserManagerUtils;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.plugin.exception.ConnectorException;
import com.velvilia.pubserver.plugin.exception.DataProviderException;
import com.velvilia.pubserver.plugin.exception.DeploymentManagerException;
import com.velvilia.pubserver.plugin.exception.EntityManagerException;
import com.velvilia.pubserver.usermanager.PubServerUser;
import com.velvilia.pubserver.util.IsonSDKUtils;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonDeletionFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonFileNotLocked;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.recordingsession.xml.RecordedSession;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;
import com.velvilia.pubserver.webservices.ison.CheckResult;
import com.velvilia.pubserver.webservices.ison.ConnectorKeyValueData;
import com.velvilia.pubserver.webservices.ison.Cord4Soap;
import com.velvilia.pubserver.webservices.ison.DocumentLockInfo;
import com.velvilia.pubserver.webservices.ison.ErrorCodeInfo;
import com.velvilia.pubserver.webservices.ison.GetAllDependenciesResponse;
import com.velvilia.pubserver.webservices.ison.KeyValue4Soap;
import com.velvilia.pubserver.webservices.ison.MediaAsset4Soap;
import com.velvilia.pubserver.webservices.ison.PluginInfo;
import com.velvilia.pubserver.webservices.ison.Price4Soap;
import com.velvilia.pubserver.webservices.ison.ProposedEntities;
import com.velvilia.pubserver.webservices.ison.PubServerSimpleSession4Soap;
import com.velvilia.pubserver.webservices.ison.SentStatus;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.pubserver.webservices.ison.Text4Soap;
import com.velvilia.pubserver.webservices.ison.TracerMessage;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.nio.file.NoSuchFileException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Deque;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The client of the publishing server, working against the server stand-in on this machine.
 * <p>
 * The endpoint must point at this machine (for example http://localhost:8080/); no socket is opened. A login
 * is checked against the users stored in the repository under {@value #USER_FOLDER}; an empty server folder
 * gets the first administrator (see {@link ConfigurationFactory#seed}). Every call made through a client is traced in its
 * session (see the trace and session views) and, while recording is on, recorded for the recording view.
 */
public class IsonSOAPClient extends IsonBaseSOAPClient {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** The version of this client; the server refuses a client of another version. */
	public static final int CLIENT_VERSION = 9;

	static final String USER_FOLDER = ServerFolder.ROOT + "com.velvilia.pubserver.usermanager/custom/users/";
	static final String ENTITY_MANAGER = ServerFolder.ROOT + "EntityManager/";

	/** A file in the folder of an entity model: group 1 is the folder, group 2 the model's identifier. */
	private static final Pattern MODEL_FILE = Pattern.compile("(" + Pattern.quote(ENTITY_MANAGER) + "[^/]+/custom/([^/]+)/)(model/)?[^/]+");
	static final String COMET_CONFIGURATION_PLUGIN = "com.velvilia.pubserver.comet.config.CometConfiguration";
	static final String COMET_CONFIGURATION = ServerFolder.ROOT + COMET_CONFIGURATION_PLUGIN + "/";
	static final String DATA_PROVIDER_MANAGER = ServerFolder.ROOT + "DataProviderManager/";

	/** The folders whose sub-folders are the clients. */
	private static final String[] CLIENT_FOLDERS = { ENTITY_MANAGER, COMET_CONFIGURATION, DATA_PROVIDER_MANAGER };

	private static final String TRACE_DATE_PATTERN = "yyyyMMddHH:mm:ss";

	final ServerFolder server;
	private final String endpoint;
	private final String user;
	private final String password;
	private final String sessionId;

	/** The server's session service, which can end any session. */
	protected final Port port = new Port();

	/** The folder to which saveLog writes the recorded calls; null while not recording. */
	private String logDirectory;
	private RecordedSession recordedSession;
	private boolean loggingEnabled = true;

	/**
	 * Logs in.
	 *
	 * @throws MalformedURLException when the endpoint is no URL
	 * @throws IsonClientNotConnectedException when the endpoint is not this machine or the server folder
	 *             cannot be used
	 * @throws InvalidSessionException when the user or password is wrong, or the user is inactive or expired
	 * @throws IsonClientWrongVersionException when the server has another version than this client
	 */
	public IsonSOAPClient(String endpoint, String user, String password) throws MalformedURLException,
			IsonClientNotConnectedException, InvalidSessionException, IsonClientWrongVersionException {
		this(endpoint, user, password, 0, 0);
	}

	/**
	 * Logs in; the time-outs are ignored, since no request leaves this machine.
	 */
	public IsonSOAPClient(String endpoint, String user, String password, int requestTimeoutMs, int connectionTimeoutMs)
			throws MalformedURLException, IsonClientNotConnectedException, InvalidSessionException,
			IsonClientWrongVersionException {
		this.endpoint = createEndpointFromUrl(endpoint);
		this.user = user;
		this.password = password;
		try {
			server = ServerFolder.open();
			int serverVersion = server.getServerVersion();
			if (serverVersion != CLIENT_VERSION) {
				throw new IsonClientWrongVersionException(
						"The server has version " + serverVersion + ", this client version " + CLIENT_VERSION, serverVersion);
			}
			PubServerUser account = findUser(user);
			if (account == null || !UserManagerUtils.encrypt(password).equals(account.getPasswordHash())) {
				throw new InvalidSessionException("Unknown user or wrong password: " + user);
			}
			if (!account.isActive()) {
				throw new InvalidSessionException("The user " + user + " is not active");
			}
			if (account.getExpiryDate() != null && account.getExpiryDate().before(new Date())) {
				throw new InvalidSessionException("The account of " + user + " expired on " + account.getExpiryDate());
			}
			sessionId = server.createSession(user, "ISON " + CLIENT_VERSION).id;
			ReportServer.serve(this.endpoint, this);
		} catch (IOException e) {
			throw new IsonClientNotConnectedException("The server folder cannot be used: " + e.getMessage(), e);
		}
		record("login", user).ok(sessionId);
	}

	/**
	 * Checks that the URL points at this machine, without connecting to it.
	 *
	 * @return the endpoint for the constructor: the URL itself, ending with "/"
	 */
	public static String createEndpointFromUrl(String url) throws MalformedURLException, IsonClientNotConnectedException {
		if (url == null) {
			throw new MalformedURLException("No URL given");
		}
		String result = url.trim().endsWith("/") ? url.trim() : url.trim() + "/";
		String host = new URL(result).getHost();
		if (host.isEmpty()) {
			throw new MalformedURLException("The URL names no host: " + url);
		}
		try {
			InetAddress address = InetAddress.getByName(host);
			if (!address.isLoopbackAddress() && !address.isAnyLocalAddress()
					&& NetworkInterface.getByInetAddress(address) == null) {
				throw new IsonClientNotConnectedException(
						"The server at " + host + " cannot be reached: this client works with the server on this machine only");
			}
		} catch (UnknownHostException | SocketException e) {
			throw new IsonClientNotConnectedException("Unknown host " + host, e);
		}
		return result;
	}

	/**
	 * @return /pubserver/pluginconfig/&lt;plugin&gt;/&lt;client&gt;/&lt;folder&gt;/&lt;fileName&gt;, without the
	 *         double "/" an empty part leaves
	 */
	public static String calculateRepositoryPath(String client, String pluginName, String folder, String fileName) {
		String path = ServerFolder.ROOT + pluginName + "/" + client + "/" + (folder == null ? "" : folder) + "/"
				+ (fileName == null ? "" : fileName);
		return path.replaceAll("/+", "/");
	}

	private static String folderPath(String client, String pluginName, String folder) {
		return calculateRepositoryPath(client, pluginName, folder, "");
	}

	public String getSessionID() {
		return sessionId;
	}

	/**
	 * Ends this client's session. Its locks stay; the next login takes them over with switchLocksToNewSession.
	 */
	public void logoutServer() {
		port.logoutServer(sessionId);
	}

	/** The server's session service. */
	public class Port {

		/** Ends the session with that id (any session, not only this client's). */
		public void logoutServer(String id) {
			Call call = record("logoutServer", id);
			try {
				call.ok(server.deleteSession(id));
			} catch (IOException e) {
				call.failed(e);
				logger.error("Cannot end session {}", id, e);
			}
		}
	}

	/** Moves the locks held by the old session to this client's session. */
	public void switchLocksToNewSession(String oldSessionId) {
		Call call = record("switchLocksToNewSession", oldSessionId);
		try {
			synchronized (server) {
				ServerFolder.LockList locks = server.readLocks();
				int moved = 0;
				for (ServerFolder.Lock lock : locks.locks) {
					if (lock.sessionId.equals(oldSessionId)) {
						lock.sessionId = sessionId;
						lock.user = user;
						moved++;
					}
				}
				server.writeLocks(locks);
				call.ok(moved + " locks");
			}
		} catch (IOException e) {
			call.failed(e);
			logger.error("Cannot switch the locks of session {}", oldSessionId, e);
		}
	}

	// ================================================================== calls, traces, recording

	/**
	 * One call through this client: it is traced in the session and, while recording is on, recorded.
	 */
	private final class Call {
		private final String method;
		private final Object[] arguments;
		private final long start = System.currentTimeMillis();
		private final boolean trace;

		Call(String method, Object[] arguments, boolean trace) {
			this.method = method;
			this.arguments = arguments;
			this.trace = trace;
		}

		<T> T ok(T result) {
			finish(result, null);
			return result;
		}

		void failed(Exception e) {
			finish(null, e);
		}

		private void finish(Object result, Exception e) {
			long time = System.currentTimeMillis() - start;
			StringBuilder message = new StringBuilder(method).append('(');
			for (int i = 0; i < arguments.length; i++) {
				message.append(i > 0 ? ", " : "").append(describe(arguments[i]));
			}
			message.append(')');
			String hint = e == null ? describe(result) + " (" + time + " ms)" : e.getClass().getSimpleName() + ": " + e.getMessage();
			if (trace) {
				try {
					server.appendTrace(sessionId, System.currentTimeMillis(), user,
							e == null ? "INFO" : e instanceof IsonFileNotExist || e instanceof IsonFileNotLocked ? "WARNING" : "ERROR",
							"IsonSOAPClient." + method, message.toString(), hint);
				} catch (IOException ioe) {
					logger.error("Cannot trace {}", message, ioe);
				}
			}
			synchronized (IsonSOAPClient.this) {
				if (recordedSession != null && loggingEnabled) {
					Record record = new Record();
					record.setMethodeName(method);
					record.setExecutionTime(Long.toString(time));
					record.setResult(e == null ? "OK" : "FAILED: " + e.getMessage());
					List<MethodeParameter> parameters = new ArrayList<>();
					for (int i = 0; i < arguments.length; i++) {
						parameters.add(toParameter("arg" + (i + 1), arguments[i]));
					}
					record.setParametes(parameters);
					recordedSession.getRecords().add(record);
				}
			}
		}
	}

	/**
	 * Starts a call of a method that requires an open session.
	 *
	 * @throws IsonClientNotConnectedException when the session has ended (logged out or killed)
	 */
	private Call enter(String method, Object... arguments) throws IsonClientNotConnectedException {
		ServerFolder.Session session = touchSession();
		if (session == null) {
			IsonClientNotConnectedException e = new IsonClientNotConnectedException(
					"The session " + sessionId + " of " + user + " has ended; please connect again");
			new Call(method, arguments, false).failed(e);
			throw e;
		}
		return new Call(method, arguments, session.trace);
	}

	/** Starts a call of a method that does not require an open session. */
	private Call record(String method, Object... arguments) {
		ServerFolder.Session session = touchSession();
		return new Call(method, arguments, session != null && session.trace);
	}

	/** @return the session, with its last access time set to now; null when it has ended */
	private ServerFolder.Session touchSession() {
		if (sessionId == null) {
			return null;
		}
		try {
			synchronized (server) {
				ServerFolder.Session session = server.readSession(sessionId);
				if (session != null) {
					session.lastAccess = System.currentTimeMillis();
					server.writeSession(session);
				}
				return session;
			}
		} catch (IOException e) {
			logger.error("Cannot read session {}", sessionId, e);
			return null;
		}
	}

	private static String describe(Object value) {
		if (value instanceof ConfigFileProperties) {
			return ((ConfigFileProperties) value).getPath();
		}
		if (value instanceof Client) {
			return ((Client) value).getLabel();
		}
		if (value instanceof DocumentLockInfo) {
			return ((DocumentLockInfo) value).getRepositoryPath();
		}
		if (value instanceof Bucket4Soap) {
			return ((Bucket4Soap) value).getIdentifier();
		}
		if (value instanceof Object[]) {
			return describe(Arrays.asList((Object[]) value));
		}
		if (value instanceof Collection) {
			StringBuilder result = new StringBuilder("[");
			int i = 0;
			for (Object element : (Collection<?>) value) {
				if (i++ == 5) {
					result.append(", ... ").append(((Collection<?>) value).size()).append(" in all");
					break;
				}
				result.append(i > 1 ? ", " : "").append(describe(element));
			}
			return result.append(']').toString();
		}
		if (value instanceof StringKeyValueData) {
			return ((StringKeyValueData) value).getKey() + "=" + ((StringKeyValueData) value).getValue();
		}
		if (value instanceof String) {
			String text = (String) value;
			return text.length() > 200 ? text.substring(0, 200) + "... (" + text.length() + " characters)" : text;
		}
		return String.valueOf(value);
	}

	private static MethodeParameter toParameter(String name, Object value) {
		MethodeParameter parameter = new MethodeParameter();
		parameter.setName(name);
		parameter.setType(value == null ? null : value.getClass().getName());
		Collection<?> elements = value instanceof Object[] ? Arrays.asList((Object[]) value)
				: value instanceof Collection ? (Collection<?>) value : null;
		if (elements != null) {
			MethodeParameter.ObjectWithList list = new MethodeParameter.ObjectWithList();
			for (Object element : elements) {
				list.getItems().add(describe(element));
			}
			parameter.setList(list);
		} else {
			parameter.setValue(value == null ? null : describe(value));
		}
		return parameter;
	}

	/**
	 * Starts recording the calls made through this client; saveLog writes them into the folder.
	 */
	public synchronized void enableLogging(String logDirectory) {
		this.logDirectory = logDirectory;
		recordedSession = new RecordedSession();
		recordedSession.setEndpoint(endpoint);
		recordedSession.setUser(user);
		recordedSession.setPassword(password);
	}

	/**
	 * Writes the calls recorded since enableLogging to &lt;logDirectory&gt;/&lt;time&gt;-isonsession.xml.
	 *
	 * @param stopLogging whether recording ends with this
	 * @return the path of the written file, or null when nothing is being recorded or writing fails
	 */
	public synchronized String saveLog(boolean stopLogging) {
		if (recordedSession == null || logDirectory == null) {
			return null;
		}
		File folder = new File(logDirectory);
		folder.mkdirs();
		File file = new File(folder, new SimpleDateFormat("yyyyMMdd-HHmmss-SSS").format(new Date()) + "-isonsession.xml");
		try {
			JAXBContext context = JAXBContext.newInstance(ArrayList.class, RecordedSession.class, Record.class,
					MethodeParameter.ObjectWithList.class, MethodeParameter.class);
			Marshaller marshaller = context.createMarshaller();
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			marshaller.marshal(recordedSession, file);
		} catch (JAXBException e) {
			logger.error("Cannot write the recorded session to {}", file, e);
			return null;
		}
		if (stopLogging) {
			recordedSession = null;
			logDirectory = null;
		}
		return file.getAbsolutePath();
	}

	/** Switches the recording of this client's calls on or off (off while a recorded session is played). */
	public synchronized void setLoggingEnabled(boolean enabled) {
		loggingEnabled = enabled;
	}

	// ================================================================== sessions and traces

	public List<PubServerSimpleSession4Soap> getSessionList() throws IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("getSessionList");
		try {
			List<PubServerSimpleSession4Soap> result = new ArrayList<>();
			for (ServerFolder.Session session : server.readSessions()) {
				PubServerSimpleSession4Soap soap = new PubServerSimpleSession4Soap();
				soap.setId(session.id);
				soap.setStartTimestamp(toCalendar(session.start));
				soap.setLastAccessTime(toCalendar(session.lastAccess));
				soap.getSessionAttributes().add(keyValue("session::login", session.user));
				soap.getSessionAttributes().add(keyValue("session::client", session.client));
				soap.getSessionAttributes().add(keyValue("trace::active", Boolean.toString(session.trace)));
				result.add(soap);
			}
			return call.ok(result);
		} catch (IOException e) {
			call.failed(e);
			throw fault("getSessionList", e);
		}
	}

	/**
	 * @return the new trace state of the session
	 */
	public boolean setTrace(String id, boolean on) throws IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("setTrace", id, on);
		try {
			synchronized (server) {
				ServerFolder.Session session = server.readSession(id);
				if (session == null) {
					throw new IOException("No open session " + id);
				}
				session.trace = on;
				server.writeSession(session);
				return call.ok(on);
			}
		} catch (IOException e) {
			call.failed(e);
			throw fault("setTrace", e);
		}
	}

	/**
	 * @param from the earliest time (yyyyMMddHH:mm:ss), or null
	 * @param to the latest time (yyyyMMddHH:mm:ss), or null
	 */
	public List<TracerMessage> getTraceList(String id, String from, String to)
			throws IsonClientNotConnectedException, WebServiceFaultException {
		return getDetailTraceList(id, from, to, null, true, true, true, null, Integer.MAX_VALUE);
	}

	/**
	 * @param id the session, or "*" for all sessions
	 * @param dateFrom the earliest time (yyyyMMddHH:mm:ss), or null/empty
	 * @param dateTo the latest time (yyyyMMddHH:mm:ss), or null/empty
	 * @param traceUser only the calls of this user (ignoring case), unless null/empty
	 * @param source only calls whose source contains this text (ignoring case), unless null/empty
	 * @param error whether errors are wanted; when none of error, warning and info is, every type is
	 * @param max the most messages returned: the newest ones, oldest first
	 */
	public List<TracerMessage> getDetailTraceList(String id, String dateFrom, String dateTo, String traceUser,
			boolean error, boolean warning, boolean info, String source, int max)
			throws IsonClientNotConnectedException, WebServiceFaultException {
		// The query itself is not traced, or every look at the traces would add to them.
		touchSessionOrFail();
		try {
			long from = parseTraceDate(dateFrom, Long.MIN_VALUE);
			// the latest time, given to the second, takes in the whole of that second
			long to = parseTraceDate(dateTo, Long.MAX_VALUE - 999) + 999;
			List<String> ids = "*".equals(id) ? server.traceSessionIds() : Arrays.asList(id);
			List<TracerMessage> result = new ArrayList<>();
			for (String traceSessionId : ids) {
				int number = 0;
				for (String[] fields : server.readTraces(traceSessionId)) {
					number++;
					long time = Long.parseLong(fields[0]);
					String type = fields[2];
					boolean typeWanted = !(error || warning || info)
							|| (type.equals("ERROR") ? error : type.equals("WARNING") ? warning : info);
					if (time < from || time > to || !typeWanted
							|| (traceUser != null && !traceUser.isEmpty() && !traceUser.equalsIgnoreCase(fields[1]))
							|| (source != null && !source.isEmpty()
									&& !fields[3].toLowerCase().contains(source.toLowerCase()))) {
						continue;
					}
					TracerMessage message = new TracerMessage();
					message.setId(Integer.toString(number));
					message.setSessionId(traceSessionId);
					message.setTimestamp(toCalendar(time));
					message.setUser(fields[1]);
					message.setType(type);
					message.setSource(fields[3]);
					message.setMessage(fields[4]);
					message.setHint(fields[5]);
					result.add(message);
				}
			}
			result.sort((a, b) -> a.getTimestamp().compare(b.getTimestamp()));
			return max >= 0 && result.size() > max ? new ArrayList<>(result.subList(result.size() - max, result.size())) : result;
		} catch (IOException | ParseException | RuntimeException e) {
			throw fault("getDetailTraceList", e);
		}
	}

	private void touchSessionOrFail() throws IsonClientNotConnectedException {
		if (touchSession() == null) {
			throw new IsonClientNotConnectedException("The session " + sessionId + " of " + user + " has ended");
		}
	}

	private static long parseTraceDate(String text, long none) throws ParseException {
		return text == null || text.trim().isEmpty() ? none : new SimpleDateFormat(TRACE_DATE_PATTERN).parse(text.trim()).getTime();
	}

	private static XMLGregorianCalendar toCalendar(long time) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(time);
		try {
			return DatatypeFactory.newInstance().newXMLGregorianCalendar(calendar);
		} catch (DatatypeConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static StringKeyValueData keyValue(String key, String value) {
		StringKeyValueData data = new StringKeyValueData();
		data.setKey(key);
		data.setValue(value);
		return data;
	}

	private static WebServiceFaultException fault(String method, Exception e) {
		logger.error("{} failed", method, e);
		return new WebServiceFaultException(method, e.getClass().getSimpleName() + ": " + e.getMessage());
	}

	private static DocumentManagerException documentFault(IOException e) {
		return new DocumentManagerException(e instanceof NoSuchFileException ? "No such file: " + e.getMessage() : e.getMessage(), e);
	}

	// ================================================================== repository: read

	/**
	 * @return the current content of the file
	 */
	public String getConfigFile(String absolutePath)
			throws IsonFileNotExist, IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException {
		Call call = enter("getConfigFile", absolutePath);
		try {
			return call.ok(readFile(absolutePath));
		} catch (IsonFileNotExist | DocumentManagerException e) {
			call.failed(e);
			throw e;
		}
	}

	public String getConfigFile(String client, String pluginName, String folder, String fileName)
			throws DocumentManagerException, IsonClientNotConnectedException, WebServiceFaultException, IsonFileNotExist {
		return getConfigFile(calculateRepositoryPath(client, pluginName, folder, fileName));
	}

	private String readFile(String path) throws IsonFileNotExist, DocumentManagerException {
		try {
			if (!server.isFile(path)) {
				throw new IsonFileNotExist("The file " + path + " does not exist");
			}
			return server.read(path);
		} catch (NoSuchFileException e) {
			throw new IsonFileNotExist("The file " + path + " does not exist", e);
		} catch (IOException e) {
			throw documentFault(e);
		}
	}

	/** @return the files directly in the folder (sub-folders come from getSubFolders) */
	public List<ConfigFileProperties> getConfigList(String absoluteFolder)
			throws DocumentManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("getConfigList", absoluteFolder);
		try {
			List<ConfigFileProperties> result = new ArrayList<>();
			String folder = ServerFolder.normalize(absoluteFolder);
			for (String name : server.list(folder, false)) {
				result.add(properties(folder + "/" + name));
			}
			return call.ok(result);
		} catch (IOException e) {
			call.failed(e);
			throw documentFault(e);
		}
	}

	public List<ConfigFileProperties> getConfigList(String client, String pluginName, String folder)
			throws DocumentManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		return getConfigList(folderPath(client, pluginName, folder));
	}

	/** @return the names of the folders directly in the folder */
	public List<String> getSubFolders(String absoluteFolder) throws IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("getSubFolders", absoluteFolder);
		try {
			return call.ok(server.list(absoluteFolder, true));
		} catch (IOException e) {
			call.failed(e);
			throw fault("getSubFolders", e);
		}
	}

	/** @return whether a file or folder has that path */
	public boolean exist(String absolutePath)
			throws DocumentManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("exist", absolutePath);
		try {
			return call.ok(server.isFile(absolutePath) || server.isFolder(absolutePath));
		} catch (IOException e) {
			call.failed(e);
			throw documentFault(e);
		}
	}

	public boolean exist(String client, String pluginName, String folder, String fileName)
			throws DocumentManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		return exist(calculateRepositoryPath(client, pluginName, folder, fileName));
	}

	public ConfigFileProperties getProperties(String absolutePath)
			throws DocumentManagerException, IsonClientNotConnectedException, IsonFileNotExist, WebServiceFaultException {
		Call call = enter("getProperties", absolutePath);
		try {
			if (!server.isFile(absolutePath)) {
				throw new IsonFileNotExist("The file " + absolutePath + " does not exist");
			}
			return call.ok(properties(ServerFolder.normalize(absolutePath)));
		} catch (IsonFileNotExist e) {
			call.failed(e);
			throw e;
		} catch (IOException e) {
			call.failed(e);
			throw documentFault(e);
		}
	}

	public ConfigFileProperties getProperties(String client, String pluginName, String folder, String fileName)
			throws DocumentManagerException, IsonClientNotConnectedException, WebServiceFaultException, IsonFileNotExist {
		return getProperties(calculateRepositoryPath(client, pluginName, folder, fileName));
	}

	/** The metadata of a file: who created and last changed it, its newest revision, its lock. */
	private ConfigFileProperties properties(String path) throws IOException {
		ConfigFileProperties properties = new ConfigFileProperties();
		String name = path.substring(path.lastIndexOf('/') + 1);
		properties.setPath(path);
		properties.setName(name);
		properties.setFilename(name);
		properties.setPluginName(IsonSDKUtils.getPluginNameFromRepositoryPath(path));
		properties.setClient(IsonSDKUtils.getClientFromRepositoryPath(path));
		properties.setActive(Boolean.TRUE);
		List<ServerFolder.Revision> revisions = server.readRevisions(path).revisions;
		if (!revisions.isEmpty()) {
			ServerFolder.Revision first = revisions.get(0);
			ServerFolder.Revision last = revisions.get(revisions.size() - 1);
			properties.setCreatedBy(first.user);
			properties.setCreatedOn(first.date);
			properties.setUpdatedBy(last.user);
			properties.setUpdatedOn(last.date);
			properties.setRevision(last.number);
			properties.setDescription(last.description);
			properties.setType(last.type);
			properties.setActive(!Boolean.FALSE.equals(last.active));
		}
		ServerFolder.Lock lock = server.readLocks().find(path);
		if (lock != null) {
			properties.setLock(toDocumentLock(lock));
		}
		return properties;
	}

	private static DocumentLock toDocumentLock(ServerFolder.Lock lock) {
		DocumentLock documentLock = new DocumentLock();
		documentLock.setLockToken(lock.token);
		documentLock.setLockedBy(lock.user);
		documentLock.setLockedOn(lock.lockedOn);
		documentLock.setRemoteAddress(lock.remoteAddress);
		return documentLock;
	}

	/**
	 * @return every revision of the file, oldest first: revision, user (createdBy and updatedBy), date and
	 *         description of each check-in; empty for a file that does not exist
	 */
	public List<ConfigFileProperties> getRevisonHistoryList(String absolutePath)
			throws IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException {
		Call call = enter("getRevisonHistoryList", absolutePath);
		try {
			String path = ServerFolder.normalize(absolutePath);
			String name = path.substring(path.lastIndexOf('/') + 1);
			List<ConfigFileProperties> result = new ArrayList<>();
			for (ServerFolder.Revision revision : server.readRevisions(path).revisions) {
				ConfigFileProperties properties = new ConfigFileProperties();
				properties.setPath(path);
				properties.setName(name);
				properties.setFilename(name);
				properties.setPluginName(IsonSDKUtils.getPluginNameFromRepositoryPath(path));
				properties.setClient(IsonSDKUtils.getClientFromRepositoryPath(path));
				properties.setRevision(revision.number);
				properties.setCreatedBy(revision.user);
				properties.setCreatedOn(revision.date);
				properties.setUpdatedBy(revision.user);
				properties.setUpdatedOn(revision.date);
				properties.setDescription(revision.description);
				properties.setType(revision.type);
				result.add(properties);
			}
			return call.ok(result);
		} catch (IOException e) {
			call.failed(e);
			throw documentFault(e);
		}
	}

	/** @return the content of the file as it was at that revision */
	public String getRevision(String absolutePath, String revision)
			throws DocumentManagerException, IsonClientNotConnectedException, IsonFileNotExist, WebServiceFaultException {
		Call call = enter("getRevision", absolutePath, revision);
		try {
			return call.ok(server.readRevision(absolutePath, revision));
		} catch (NoSuchFileException e) {
			IsonFileNotExist notExist = new IsonFileNotExist("No revision " + revision + " of " + absolutePath, e);
			call.failed(notExist);
			throw notExist;
		} catch (IOException e) {
			call.failed(e);
			throw documentFault(e);
		}
	}

	/**
	 * @return the dependencies the files name in their PluginConfig; with recursive, also the dependencies of
	 *         their children, and so on
	 */
	public List<GetAllDependenciesResponse.Return> getAllDependencies(List<String> paths, boolean recursive)
			throws IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("getAllDependencies", paths, recursive);
		Map<String, GetAllDependenciesResponse.Return> result = new LinkedHashMap<>();
		Set<String> done = new LinkedHashSet<>();
		Deque<String> todo = new ArrayDeque<>(paths == null ? new ArrayList<>() : paths);
		try {
			while (!todo.isEmpty()) {
				String path = ServerFolder.normalize(todo.poll());
				if (!done.add(path) || !server.isFile(path)) {
					continue;
				}
				for (PluginConfig.Dependencies.PluginDependency dependency : PluginConfig.fromXML(server.read(path))
						.getDependencyList()) {
					if (dependency.getName() == null || result.containsKey(dependency.getName())) {
						continue;
					}
					GetAllDependenciesResponse.Restriction restriction = dependency.getRestriction() == null
							? GetAllDependenciesResponse.Restriction.CHILD
							: GetAllDependenciesResponse.Restriction.valueOf(dependency.getRestriction().name());
					result.put(dependency.getName(), new GetAllDependenciesResponse.Return(dependency.getName(), restriction));
					if (recursive && restriction == GetAllDependenciesResponse.Restriction.CHILD) {
						todo.add(dependency.getName());
					}
				}
			}
			return call.ok(new ArrayList<>(result.values()));
		} catch (IOException | JAXBException e) {
			call.failed(e);
			throw fault("getAllDependencies", e);
		}
	}

	// ================================================================== repository: locks

	/**
	 * Locks the file for this session and returns its content.
	 *
	 * @throws IsonFileAlreadyLocked when another session holds the lock
	 */
	public String checkout(String absolutePath) throws IsonFileNotExist, IsonFileAlreadyLocked,
			ConfigManagerCheckoutException, IsonClientNotConnectedException, WebServiceFaultException,
			DocumentManagerException {
		Call call = enter("checkout", absolutePath);
		try {
			takeLock(absolutePath);
			return call.ok(readFile(absolutePath));
		} catch (IsonFileNotExist | IsonFileAlreadyLocked | DocumentManagerException e) {
			call.failed(e);
			throw e;
		} catch (IOException e) {
			call.failed(e);
			throw new ConfigManagerCheckoutException("Cannot check out " + absolutePath + ": " + e.getMessage(), e);
		}
	}

	/** Locks the file for this session. */
	public void lock(String absolutePath) throws IsonFileAlreadyLocked, IsonFileNotExist,
			IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException {
		Call call = enter("lock", absolutePath);
		try {
			takeLock(absolutePath);
			call.ok(null);
		} catch (IsonFileNotExist | IsonFileAlreadyLocked e) {
			call.failed(e);
			throw e;
		} catch (IOException e) {
			call.failed(e);
			throw documentFault(e);
		}
	}

	private void takeLock(String absolutePath) throws IOException, IsonFileNotExist, IsonFileAlreadyLocked {
		String path = ServerFolder.normalize(absolutePath);
		synchronized (server) {
			if (!server.isFile(path)) {
				throw new IsonFileNotExist("The file " + path + " does not exist");
			}
			ServerFolder.LockList locks = server.readLocks();
			ServerFolder.Lock lock = locks.find(path);
			if (lock != null && !lock.sessionId.equals(sessionId)) {
				throw new IsonFileAlreadyLocked(path + " is locked by " + lock.user + " since " + lock.lockedOn);
			}
			if (lock == null) {
				lock = new ServerFolder.Lock();
				lock.path = path;
				lock.sessionId = sessionId;
				lock.user = user;
				lock.lockedOn = ServerFolder.dateFormat().format(new Date());
				lock.token = UUID.randomUUID().toString();
				lock.remoteAddress = localAddress();
				locks.locks.add(lock);
				server.writeLocks(locks);
			}
		}
	}

	private static String localAddress() {
		// the server runs on this machine: no name lookup, which may wait for an unreachable name server
		return InetAddress.getLoopbackAddress().getHostName();
	}

	/**
	 * Releases the lock. A lock of another session can be released by the same user, by the administrator
	 * ({@value ConfigurationFactory#ADMIN_LOGIN}), or when that session has ended.
	 */
	public void unLock(String absolutePath)
			throws IsonFileNotExist, IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException {
		Call call = enter("unLock", absolutePath);
		String path = ServerFolder.normalize(absolutePath);
		try {
			synchronized (server) {
				if (!server.isFile(path)) {
					throw new IsonFileNotExist("The file " + path + " does not exist");
				}
				ServerFolder.LockList locks = server.readLocks();
				ServerFolder.Lock lock = locks.find(path);
				if (lock != null) {
					if (!lock.sessionId.equals(sessionId) && !lock.user.equals(user) && !ConfigurationFactory.ADMIN_LOGIN.equals(user)
							&& server.readSession(lock.sessionId) != null) {
						throw new DocumentManagerException(path + " is locked by " + lock.user + " in another session");
					}
					locks.locks.remove(lock);
					server.writeLocks(locks);
				}
			}
			call.ok(null);
		} catch (IsonFileNotExist | DocumentManagerException e) {
			call.failed(e);
			throw e;
		} catch (IOException e) {
			call.failed(e);
			throw documentFault(e);
		}
	}

	/** @return whether any session holds a lock on the file */
	public boolean isLocked(String absolutePath)
			throws IsonFileNotExist, IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException {
		Call call = enter("isLocked", absolutePath);
		try {
			if (!server.isFile(absolutePath)) {
				throw new IsonFileNotExist("The file " + absolutePath + " does not exist");
			}
			return call.ok(server.readLocks().find(ServerFolder.normalize(absolutePath)) != null);
		} catch (IsonFileNotExist e) {
			call.failed(e);
			throw e;
		} catch (IOException e) {
			call.failed(e);
			throw documentFault(e);
		}
	}

	/**
	 * @throws IsonFileNotLocked when no session holds a lock on the file
	 */
	public DocumentLock getLock(String absolutePath) throws DocumentManagerException, IsonClientNotConnectedException,
			IsonFileNotExist, IsonFileNotLocked, WebServiceFaultException {
		Call call = enter("getLock", absolutePath);
		try {
			if (!server.isFile(absolutePath)) {
				throw new IsonFileNotExist("The file " + absolutePath + " does not exist");
			}
			ServerFolder.Lock lock = server.readLocks().find(ServerFolder.normalize(absolutePath));
			if (lock == null) {
				throw new IsonFileNotLocked("The file " + absolutePath + " is not locked");
			}
			return call.ok(toDocumentLock(lock));
		} catch (IsonFileNotExist | IsonFileNotLocked e) {
			call.failed(e);
			throw e;
		} catch (IOException e) {
			call.failed(e);
			throw documentFault(e);
		}
	}

	/**
	 * @param folder the folder whose locks are wanted, "/" for all
	 */
	public List<DocumentLockInfo> getAllLocks(String folder)
			throws DocumentManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("getAllLocks", folder);
		try {
			String prefix = ServerFolder.normalize(folder == null ? "/" : folder);
			prefix = prefix.endsWith("/") ? prefix : prefix + "/";
			List<DocumentLockInfo> result = new ArrayList<>();
			for (ServerFolder.Lock lock : server.readLocks().locks) {
				if (lock.path.startsWith(prefix) || lock.path.equals(ServerFolder.normalize(folder))) {
					DocumentLockInfo info = new DocumentLockInfo();
					info.setRepositoryPath(lock.path);
					info.setLockedBy(lock.user);
					info.setLockedOn(lock.lockedOn);
					info.setRemoteAddress(lock.remoteAddress);
					List<ServerFolder.Revision> revisions = server.readRevisions(lock.path).revisions;
					info.setRevision(revisions.isEmpty() ? null : revisions.get(revisions.size() - 1).number);
					result.add(info);
				}
			}
			return call.ok(result);
		} catch (IOException e) {
			call.failed(e);
			throw documentFault(e);
		}
	}

	// ================================================================== repository: write

	/**
	 * Stores each local file (UTF-8) at its repository path as a new revision with the entry's description and
	 * active flag, and releases this session's lock on it. A new path creates the file.
	 *
	 * @param validateXML whether each file must parse as a PluginConfig
	 * @throws IsonInvalidConfigFileProperties when an entry has no repository path or local file
	 * @throws IsonFileAlreadyLocked when another session holds the lock on a file
	 * @throws IsonCheckinFailed when a local file cannot be read, is not valid, or cannot be stored
	 */
	public void checkinListOfFiles(List<ConfigFileProperties> files, Boolean validateXML)
			throws IsonInvalidConfigFileProperties, IsonFileAlreadyLocked, IsonCheckinFailed, IsonFileNotExist,
			IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException {
		Call call = enter("checkinListOfFiles", files, validateXML);
		try {
			synchronized (server) {
				Map<ConfigFileProperties, String> contents = new LinkedHashMap<>();
				ServerFolder.LockList locks = server.readLocks();
				for (ConfigFileProperties file : files == null ? new ArrayList<ConfigFileProperties>() : files) {
					if (file == null || file.getPath() == null || !file.getPath().startsWith("/") || file.getPath().endsWith("/")) {
						throw new IsonInvalidConfigFileProperties("No repository path: " + (file == null ? null : file.getPath()));
					}
					if (file.getLocalFilePath() == null) {
						throw new IsonInvalidConfigFileProperties("No local file for " + file.getPath());
					}
					byte[] bytes = IsonSOAPServiceClientConvertUtils.getBytesFromFile(file.getLocalFilePath());
					if (bytes == null) {
						throw new IsonCheckinFailed("Cannot read " + file.getLocalFilePath() + " for " + file.getPath());
					}
					ServerFolder.Lock lock = locks.find(ServerFolder.normalize(file.getPath()));
					if (lock != null && !lock.sessionId.equals(sessionId)) {
						throw new IsonFileAlreadyLocked(file.getPath() + " is locked by " + lock.user + " since " + lock.lockedOn);
					}
					String content = new String(bytes, StandardCharsets.UTF_8);
					if (Boolean.TRUE.equals(validateXML)) {
						try {
							PluginConfig.fromXML(content);
						} catch (JAXBException e) {
							throw new IsonCheckinFailed(file.getPath() + " is not a valid config: "
									+ (e.getLinkedException() != null ? e.getLinkedException().getMessage() : e.getMessage()), e);
						}
					}
					contents.put(file, content);
				}
				for (Map.Entry<ConfigFileProperties, String> entry : contents.entrySet()) {
					String path = ServerFolder.normalize(entry.getKey().getPath());
					server.checkin(path, entry.getValue(), user,
							entry.getKey().getDescription() == null ? "" : entry.getKey().getDescription(),
							typeOf(path, entry.getKey().getType(), entry.getValue()), entry.getKey().getActive());
					locks.locks.removeIf(lock -> lock.path.equals(path));
					linkPageTemplateMetadata(path, entry.getValue());
				}
				server.writeLocks(locks);
				for (ConfigFileProperties file : contents.keySet()) {
					linkModelEntities(file.getPath());
				}
			}
			call.ok(null);
		} catch (IsonInvalidConfigFileProperties | IsonFileAlreadyLocked | IsonCheckinFailed e) {
			call.failed(e);
			throw e;
		} catch (IOException e) {
			call.failed(e);
			throw new IsonCheckinFailed("Check-in failed: " + e.getMessage(), e);
		}
	}

	/**
	 * The server keeps the file of an entity model listing the model's entities: every entity file in the
	 * model's folder (EntityManager/&lt;client&gt;/custom/&lt;model&gt;/) is a CHILD dependency of the model file,
	 * and a dependency on a file that is gone is dropped. Called after a file of such a folder was checked in
	 * or deleted; the model file is updated in place, without a new revision.
	 */
	private void linkModelEntities(String path) throws IOException {
		Matcher matcher = MODEL_FILE.matcher(ServerFolder.normalize(path));
		if (!matcher.matches()) {
			return;
		}
		String folder = matcher.group(1);
		String modelPath = folder + "model/" + matcher.group(2) + ".xml";
		if (!server.isFile(modelPath)) {
			return;
		}
		try {
			PluginConfig model = PluginConfig.fromXML(server.read(modelPath), getCustomConfigClasses());
			List<PluginConfig.Dependencies.PluginDependency> dependencies = new ArrayList<>();
			Set<String> linked = new TreeSet<>();
			for (PluginConfig.Dependencies.PluginDependency dependency : model.getDependencyList()) {
				boolean child = dependency.getRestriction() != PluginConfigDependencyRestriction.PARENT;
				if (!child || dependency.getName() != null && server.isFile(dependency.getName())
						&& linked.add(ServerFolder.normalize(dependency.getName()))) {
					dependencies.add(dependency);
				}
			}
			for (String file : server.list(folder, false)) {
				if (linked.add(folder + file)) {
					dependencies.add(new PluginConfig.Dependencies.PluginDependency(folder + file,
							PluginConfigDependencyRestriction.CHILD));
				}
			}
			if (!dependencies.equals(model.getDependencyList())) {
				model.setDependencies(new PluginConfig.Dependencies());
				model.getDependencies().getPluginDependency().addAll(dependencies);
				server.replaceNewest(modelPath, model.toXML(getCustomConfigClasses()));
			}
		} catch (JAXBException e) {
			logger.warn("{} holds no entity model", modelPath, e);
		}
	}

	private static final Pattern PAGE_TEMPLATE_METADATA = Pattern.compile("(.*/)pagetemplate/metadata/[^/]+\\.xml");
	private static final Pattern PAGE_TEMPLATE_ID = Pattern.compile("<pageTemplateId>(\\d+)</pageTemplateId>");

	/**
	 * The metadata of a page template (pagetemplate/metadata/&lt;id&gt;.xml naming its pageTemplateId) becomes a
	 * child of that page template (pagetemplate/&lt;pageTemplateId&gt;.xml) of the same comet project, as the
	 * server records it when the metadata is first checked in.
	 */
	private void linkPageTemplateMetadata(String path, String content) throws IOException {
		Matcher folder = PAGE_TEMPLATE_METADATA.matcher(path);
		Matcher id = PAGE_TEMPLATE_ID.matcher(content);
		String pageTemplate = folder.matches() && id.find() ? folder.group(1) + "pagetemplate/" + id.group(1) + ".xml" : null;
		if (pageTemplate == null || !server.isFile(pageTemplate)) {
			return;
		}
		try {
			PluginConfig pluginConfig = PluginConfig.fromXML(server.read(pageTemplate));
			if (pluginConfig.getDependencyList().stream().noneMatch(dependency -> path.equals(dependency.getName()))) {
				if (pluginConfig.getDependencies() == null) {
					pluginConfig.setDependencies(new PluginConfig.Dependencies());
				}
				pluginConfig.getDependencies().getPluginDependency()
						.add(new PluginConfig.Dependencies.PluginDependency(path, PluginConfigDependencyRestriction.CHILD));
				server.checkin(pageTemplate, pluginConfig.toXML(), user, "Metadata " + path, pluginConfig.getType());
			}
		} catch (JAXBException e) {
			throw new IOException("Cannot link " + path + " to " + pageTemplate, e);
		}
	}

	/** @return the given type, else the PluginConfig's type, else the type of the previous revision */
	private String typeOf(String path, String given, String content) throws IOException {
		if (given != null && !given.isEmpty()) {
			return given;
		}
		try {
			String type = PluginConfig.fromXML(content).getType();
			if (type != null) {
				return type;
			}
		} catch (JAXBException e) {
			// not a PluginConfig
		}
		List<ServerFolder.Revision> revisions = server.readRevisions(path).revisions;
		return revisions.isEmpty() ? null : revisions.get(revisions.size() - 1).type;
	}

	/**
	 * Moves the file into the trash folder ({@value ServerFolder#TRASH}); a file already in the trash is
	 * deleted for good.
	 *
	 * @return the name of the deleted file
	 */
	public String delete(String absolutePath) throws IsonFileAlreadyLocked, IsonFileNotExist,
			IsonClientNotConnectedException, WebServiceFaultException, IsonDeletionFailed {
		Call call = enter("delete", absolutePath);
		try {
			return call.ok(deleteFile(absolutePath));
		} catch (IsonFileAlreadyLocked | IsonFileNotExist | IsonDeletionFailed e) {
			call.failed(e);
			throw e;
		}
	}

	private String deleteFile(String absolutePath) throws IsonFileNotExist, IsonFileAlreadyLocked, IsonDeletionFailed {
		String path = ServerFolder.normalize(absolutePath);
		try {
			synchronized (server) {
				if (!server.isFile(path)) {
					throw new IsonFileNotExist("The file " + path + " does not exist");
				}
				ServerFolder.LockList locks = server.readLocks();
				ServerFolder.Lock lock = locks.find(path);
				if (lock != null && !lock.sessionId.equals(sessionId)) {
					throw new IsonFileAlreadyLocked(path + " is locked by " + lock.user + " since " + lock.lockedOn);
				}
				server.moveToTrash(path);
				if (lock != null) {
					locks.locks.remove(lock);
					server.writeLocks(locks);
				}
				linkModelEntities(path);
				return path.substring(path.lastIndexOf('/') + 1);
			}
		} catch (IOException e) {
			throw new IsonDeletionFailed("Cannot delete " + path + ": " + e.getMessage(), e);
		}
	}

	public void deleteListOfFiles(List<String> paths) throws IsonDeletionFailed, IsonClientNotConnectedException {
		Call call = enter("deleteListOfFiles", paths);
		try {
			for (String path : paths) {
				deleteFile(path);
			}
			call.ok(null);
		} catch (IsonFileNotExist | IsonFileAlreadyLocked | IsonDeletionFailed e) {
			call.failed(e);
			throw e instanceof IsonDeletionFailed ? (IsonDeletionFailed) e : new IsonDeletionFailed(e.getMessage(), e);
		}
	}

	/** @return false when the path is a file */
	public boolean createFolder(String absolutePath) throws IsonClientNotConnectedException {
		Call call = enter("createFolder", absolutePath);
		try {
			return call.ok(server.createFolder(absolutePath));
		} catch (IOException e) {
			call.failed(e);
			return false;
		}
	}

	/**
	 * Moves every file of the folder and its sub-folders into the trash and removes the folder.
	 *
	 * @return false when there is no such folder
	 * @throws IsonDeletionFailed when another session holds a lock on a file in it, or moving fails
	 */
	public boolean deleteFolder(String absolutePath) throws IsonDeletionFailed, IsonClientNotConnectedException {
		Call call = enter("deleteFolder", absolutePath);
		try {
			return call.ok(deleteTree(absolutePath));
		} catch (IsonDeletionFailed e) {
			call.failed(e);
			throw e;
		}
	}

	private boolean deleteTree(String folder) throws IsonDeletionFailed {
		try {
			synchronized (server) {
				if (!server.isFolder(folder)) {
					return false;
				}
				List<String> files = server.listTree(folder);
				for (ServerFolder.Lock lock : server.readLocks().locks) {
					if (files.contains(lock.path) && !lock.sessionId.equals(sessionId)) {
						throw new IsonDeletionFailed(lock.path + " is locked by " + lock.user);
					}
				}
				for (String file : files) {
					deleteFile(file);
				}
				server.deleteEmptyFolder(folder);
				return true;
			}
		} catch (IOException | IsonFileNotExist | IsonFileAlreadyLocked e) {
			throw new IsonDeletionFailed("Cannot delete " + folder + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Creates a new config: a bean of the type, with the initial values set as its properties and the next
	 * free id, stored as the first revision under the plug-in's folder (for the comet configuration under
	 * &lt;client&gt;/custom/&lt;project&gt;/, for users under custom/users/&lt;login&gt;.xml).
	 *
	 * @param typeName the simple or full class name of the custom config
	 * @param initialValues bean properties (label, description, ...) and the cometConfiguration::client and
	 *            cometConfiguration::project of the new config
	 * @return the repository path of the new config
	 */
	public String createConfiguration(String pluginMappedName, String typeName, List<StringKeyValueData> initialValues)
			throws IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("createConfiguration", pluginMappedName, typeName, initialValues);
		try {
			return call.ok(ConfigurationFactory.create(this, server, pluginMappedName, typeName, initialValues));
		} catch (IOException | JAXBException | ReflectiveOperationException | IllegalArgumentException e) {
			call.failed(e);
			throw fault("createConfiguration", e);
		}
	}

	String getUser() {
		return user;
	}

	/** Packaging is done by the server's deployment; there is none on this machine. */
	public void executePackaging(String pluginPath, String folderName) throws DeploymentManagerException {
		record("executePackaging", pluginPath, folderName).ok(null);
	}

	/** The plug-ins of this server read their configs on every call; there is nothing to reload. */
	public void reloadConfig(String pluginName) throws IsonClientNotConnectedException {
		enter("reloadConfig", pluginName).ok(null);
	}

	// ================================================================== clients and entity models

	/** @return the clients: the folders of the entity manager, the comet configuration and the data providers */
	public List<Client> getClientList() throws IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("getClientList");
		try {
			Set<String> names = new TreeSet<>();
			for (String folder : CLIENT_FOLDERS) {
				for (String name : server.list(folder, true)) {
					// the comet configuration's own custom/ holds what all clients share (the script examples)
					if (!(folder.equals(COMET_CONFIGURATION) && name.equals("custom"))) {
						names.add(name);
					}
				}
			}
			List<Client> result = new ArrayList<>();
			for (String name : names) {
				Client client = new Client();
				client.setIdentifier(name);
				client.setLabel(name);
				result.add(client);
			}
			return call.ok(result);
		} catch (IOException e) {
			call.failed(e);
			throw fault("getClientList", e);
		}
	}

	/** @return the model files of the client (EntityManager/&lt;client&gt;/custom/&lt;model&gt;/model/*.xml) */
	public List<ConfigFileProperties> getEntityModels(String clientLabel)
			throws DocumentManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("getEntityModels", clientLabel);
		try {
			List<ConfigFileProperties> result = new ArrayList<>();
			String custom = ENTITY_MANAGER + clientLabel + "/custom/";
			for (String model : server.list(custom, true)) {
				for (String file : server.list(custom + model + "/model", false)) {
					result.add(properties(custom + model + "/model/" + file));
				}
			}
			return call.ok(result);
		} catch (IOException e) {
			call.failed(e);
			throw documentFault(e);
		}
	}

	/**
	 * @return the model with its entities, read from EntityManager/&lt;client&gt;/custom/&lt;M&gt;/model/&lt;M&gt;.xml
	 */
	public EntityModel getEntityModel(String client, String modelFileName)
			throws IsonFileNotExist, IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException {
		String model = IsonSDKUtils.extractModelIdentifierFromFileName(modelFileName);
		Call call = enter("getEntityModel", client, modelFileName);
		try {
			return call.ok(loadModel(client, ENTITY_MANAGER + client + "/custom/" + model + "/model/" + model + ".xml"));
		} catch (IsonFileNotExist | DocumentManagerException e) {
			call.failed(e);
			throw e;
		}
	}

	public EntityModel getEntityModel(Client client, ConfigFileProperties modelFile)
			throws IsonFileNotExist, DocumentManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("getEntityModel", client.getLabel(), modelFile);
		try {
			return call.ok(loadModel(client.getLabel(), modelFile.getPath()));
		} catch (IsonFileNotExist | DocumentManagerException e) {
			call.failed(e);
			throw e;
		}
	}

	/** Reads the model and adds every entity it names (CHILD dependencies) that exists. */
	EntityModel loadModel(String clientLabel, String path) throws IsonFileNotExist, DocumentManagerException {
		try {
			PluginConfig pluginConfig = PluginConfig.fromXML(readFile(path), getCustomConfigClasses());
			EntityModel model = pluginConfig.getCustomConfig(EntityModel.class);
			if (model == null) {
				throw new DocumentManagerException(path + " holds no entity model");
			}
			Client client = new Client();
			client.setIdentifier(clientLabel);
			client.setLabel(clientLabel);
			model.setClient(client);
			for (PluginConfig.Dependencies.PluginDependency dependency : pluginConfig.getDependencyList()) {
				if (dependency.getRestriction() == PluginConfigDependencyRestriction.PARENT || dependency.getName() == null
						|| !server.isFile(dependency.getName())) {
					continue;
				}
				Entity entity = PluginConfig.fromXML(server.read(dependency.getName()), getCustomConfigClasses())
						.getCustomConfig(Entity.class);
				if (entity != null) {
					entity.setEntityModel(model);
					model.addEntity(entity);
				}
			}
			return model;
		} catch (JAXBException | IOException e) {
			throw new DocumentManagerException("Cannot read the entity model " + path + ": " + e.getMessage(), e);
		}
	}

	/** @return the entity read from EntityManager/&lt;client&gt;/custom/&lt;model&gt;/&lt;entity&gt;.xml */
	public Entity getEntity(String client, String entityId, String modelId)
			throws IsonFileNotExist, IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException {
		Call call = enter("getEntity", client, entityId, modelId);
		String path = ENTITY_MANAGER + client + "/custom/" + modelId + "/" + entityId + ".xml";
		try {
			return call.ok(PluginConfig.fromXML(readFile(path), getCustomConfigClasses()).getCustomConfig(Entity.class));
		} catch (IsonFileNotExist | DocumentManagerException e) {
			call.failed(e);
			throw e;
		} catch (JAXBException e) {
			call.failed(e);
			throw new DocumentManagerException("Cannot read the entity " + path + ": " + e.getMessage(), e);
		}
	}

	/** @return the folder of the model (EntityManager/&lt;client&gt;/custom/&lt;model&gt;/) in the first client that has it */
	String findModelFolder(String modelId) throws IOException {
		for (String client : server.list(ENTITY_MANAGER, true)) {
			String folder = ENTITY_MANAGER + client + "/custom/" + modelId + "/";
			if (server.isFile(folder + "model/" + modelId + ".xml")) {
				return folder;
			}
		}
		return null;
	}

	/** @return the model with the id, from the first client that has it */
	EntityModel findModel(String modelId) throws EntityManagerException {
		try {
			String folder = modelId == null ? null : findModelFolder(modelId);
			if (folder == null) {
				throw new EntityManagerException("No entity model " + modelId);
			}
			return loadModel(IsonSDKUtils.getClientFromRepositoryPath(folder + "x"), folder + "model/" + modelId + ".xml");
		} catch (IOException | IsonFileNotExist | DocumentManagerException e) {
			throw new EntityManagerException("Cannot read the entity model " + modelId + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Copies the model folder under the new id: the model gets the new identifier, and the connector named
	 * by "oldConnectorSpec" is replaced by "newConnectorSpec" in the model and its entities.
	 */
	public void duplicateModel(String modelId, String newModelId, List<StringKeyValueData> values)
			throws EntityManagerException {
		Call call = record("duplicateModel", modelId, newModelId, values);
		try {
			String folder = findModelFolder(modelId);
			if (folder == null) {
				throw new EntityManagerException("No entity model " + modelId);
			}
			String target = folder.substring(0, folder.length() - modelId.length() - 1) + newModelId + "/";
			if (newModelId == null || newModelId.isEmpty() || server.isFolder(target)) {
				throw new EntityManagerException("The entity model " + newModelId + " exists already or has no id");
			}
			Map<String, String> spec = toMap(values);
			String oldConnector = spec.get("oldConnectorSpec");
			String newConnector = spec.get("newConnectorSpec");
			for (String path : server.listTree(folder)) {
				PluginConfig pluginConfig = PluginConfig.fromXML(server.read(path), getCustomConfigClasses());
				String newPath = target + path.substring(folder.length());
				Object custom = pluginConfig.getCustomConfig(Object.class);
				if (custom instanceof EntityModel) {
					EntityModel model = (EntityModel) custom;
					model.setIdentifier(newModelId);
					for (ConnectorOfEntityModel connector : model.getConnectorOfEntityModels()) {
						connector.setEntityModelIdentifier(newModelId);
						if (oldConnector != null && newConnector != null && oldConnector.equals(connector.getConnectorIdentifier())) {
							connector.setConnectorIdentifier(newConnector);
						}
					}
					pluginConfig.setName(newModelId + ".xml");
					newPath = target + "model/" + newModelId + ".xml";
				}
				if (custom instanceof Entity && oldConnector != null && newConnector != null) {
					Entity entity = (Entity) custom;
					if (entity.getConConnector() != null && entity.getConConnector().startsWith(oldConnector)) {
						entity.setConConnector(newConnector + entity.getConConnector().substring(oldConnector.length()));
					}
				}
				for (PluginConfig.Dependencies.PluginDependency dependency : pluginConfig.getDependencyList()) {
					if (dependency.getName() != null && dependency.getName().startsWith(folder)) {
						String rest = dependency.getName().substring(folder.length());
						dependency.setName(rest.equals("model/" + modelId + ".xml") ? target + "model/" + newModelId + ".xml" : target + rest);
					}
				}
				server.checkin(newPath, pluginConfig.toXML(getCustomConfigClasses()), user, "Duplicated from " + path,
						pluginConfig.getType());
			}
			call.ok(target);
		} catch (EntityManagerException e) {
			call.failed(e);
			throw e;
		} catch (IOException | JAXBException e) {
			call.failed(e);
			throw new EntityManagerException("Cannot duplicate the entity model " + modelId + ": " + e.getMessage(), e);
		}
	}

	static Map<String, String> toMap(List<StringKeyValueData> values) {
		Map<String, String> result = new LinkedHashMap<>();
		if (values != null) {
			for (StringKeyValueData value : values) {
				if (value != null && value.getKey() != null && value.getValue() != null) {
					result.putIfAbsent(value.getKey(), value.getValue());
				}
			}
		}
		return result;
	}

	// ================================================================== entity test data

	/** @return the root buckets of the model as test data */
	public List<Bucket4Soap> getRootBuckets(String modelId, String country, String language, String assortment)
			throws EntityManagerException, IsonClientNotConnectedException {
		Call call = enter("getRootBuckets", modelId, country, language, assortment);
		try {
			return call.ok(new EntityTestData(findModel(modelId)).rootBuckets(country, language, assortment));
		} catch (EntityManagerException e) {
			call.failed(e);
			throw e;
		}
	}

	public List<Bucket4Soap> getSubBuckets(String modelId, Bucket4Soap parent)
			throws EntityManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("getSubBuckets", modelId, parent);
		try {
			return call.ok(new EntityTestData(findModel(modelId)).subBuckets(parent));
		} catch (EntityManagerException e) {
			call.failed(e);
			throw e;
		}
	}

	public Bucket4Soap fillBucketValues(String modelId, Bucket4Soap bucket)
			throws EntityManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("fillBucketValues", modelId, bucket);
		try {
			return call.ok(new EntityTestData(findModel(modelId)).fill(bucket));
		} catch (EntityManagerException e) {
			call.failed(e);
			throw e;
		}
	}

	public Cord4Soap fillCordValues(String modelId, Cord4Soap cord)
			throws EntityManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("fillCordValues", modelId, cord.getIdentifier());
		try {
			return call.ok(new EntityTestData(findModel(modelId)).fill(cord));
		} catch (EntityManagerException e) {
			call.failed(e);
			throw e;
		}
	}

	public KeyValue4Soap fillKeyValueValues(String modelId, KeyValue4Soap keyValue)
			throws EntityManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("fillKeyValueValues", modelId, keyValue.getIdentifier());
		try {
			return call.ok(new EntityTestData(findModel(modelId)).fill(keyValue));
		} catch (EntityManagerException e) {
			call.failed(e);
			throw e;
		}
	}

	public MediaAsset4Soap fillMediaAssetsValues(String modelId, MediaAsset4Soap mediaAsset)
			throws EntityManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("fillMediaAssetsValues", modelId, mediaAsset.getIdentifier());
		try {
			return call.ok(new EntityTestData(findModel(modelId)).fill(mediaAsset));
		} catch (EntityManagerException e) {
			call.failed(e);
			throw e;
		}
	}

	public Price4Soap fillPriceValues(String modelId, Price4Soap price)
			throws EntityManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("fillPriceValues", modelId, price.getIdentifier());
		try {
			return call.ok(new EntityTestData(findModel(modelId)).fill(price));
		} catch (EntityManagerException e) {
			call.failed(e);
			throw e;
		}
	}

	public Text4Soap fillTextValues(String modelId, Text4Soap text)
			throws EntityManagerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("fillTextValues", modelId, text.getIdentifier());
		try {
			return call.ok(new EntityTestData(findModel(modelId)).fill(text));
		} catch (EntityManagerException e) {
			call.failed(e);
			throw e;
		}
	}

	// ================================================================== plug-ins

	public List<PluginInfo> getPluginLibs(boolean withPlugins) throws WebServiceFaultException, IsonClientNotConnectedException {
		return enter("getPluginLibs", withPlugins).ok(PluginCatalog.getPluginLibs(withPlugins));
	}

	public List<String> getPluginLibsVendors() throws IsonClientNotConnectedException, WebServiceFaultException {
		return enter("getPluginLibsVendors").ok(PluginCatalog.getVendors());
	}

	public List<ConnectorKeyValueData> getConnectorPlugins() throws IsonClientNotConnectedException, WebServiceFaultException {
		return enter("getConnectorPlugins").ok(PluginCatalog.getConnectors());
	}

	/** @param methodTypeName the name of a PluginMethod.MethodType constant */
	public List<PluginMethod> getPluginMethodsByType(String methodTypeName)
			throws IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("getPluginMethodsByType", methodTypeName);
		try {
			return call.ok(PluginCatalog.getMethods(null, PluginMethod.MethodType.valueOf(methodTypeName)));
		} catch (IllegalArgumentException | NullPointerException e) {
			call.failed(e);
			throw fault("getPluginMethodsByType", e);
		}
	}

	public List<PluginMethod> getPluginMethodsOfPlugin(String pluginMappedName)
			throws IsonClientNotConnectedException, WebServiceFaultException {
		return enter("getPluginMethodsOfPlugin", pluginMappedName).ok(PluginCatalog.getMethods(pluginMappedName, null));
	}

	/** All three plug-in operations are available on this server. */
	public boolean isPluginMethodAvailable(PluginMethodCall pluginMethodCall) {
		return record("isPluginMethodAvailable", pluginMethodCall).ok(pluginMethodCall != null);
	}

	/**
	 * Runs a plug-in operation of the comet configuration: duplicate or delete a comet project, or list the
	 * search methods a project can use.
	 */
	public Object executePluginMethod(PluginMethodCall pluginMethodCall, Object[] arguments)
			throws PubServerException, WebServiceFaultException {
		Call call = enter("executePluginMethod", pluginMethodCall, arguments);
		try {
			switch (pluginMethodCall) {
			case DELETE_COMET_CONFIGURATION:
				return call.ok(deleteTree(findProjectFolder(null, argument(arguments, 0))));
			case DUPLICATE_COMET_CONFIGURATION:
				return call.ok(duplicateProject(argument(arguments, 0), argument(arguments, 1), argument(arguments, 2),
						argument(arguments, 3), argument(arguments, 4)));
			case GET_AVAILABLE_SEARCH_METHODS:
				// the bucket tree is always offered, the find statements when the project's product pool panel
				// has active ones
				String configPath = findProjectFolder(argument(arguments, 0), argument(arguments, 1))
						+ "panel/productpool/config.xml";
				List<CometSearchMethod> result = new ArrayList<>();
				result.add(new CometSearchMethod(CometProductPanelConfig.SearchMethod.BUCKET_TREE.name(), "Bucket tree", ""));
				int active = server.isFile(configPath) ? PluginConfig.fromXML(server.read(configPath), CometProductPanelConfig.class)
						.getCustomConfig(CometProductPanelConfig.class).getActiveFindStatements().size() : 0;
				if (active > 0) {
					result.add(new CometSearchMethod(CometProductPanelConfig.SearchMethod.FIND_STATEMENT.name(), "Find statement",
							"(" + active + " active)"));
				}
				return call.ok(result);
			default:
				throw new PubServerException("Unknown plug-in method " + pluginMethodCall);
			}
		} catch (PubServerException e) {
			call.failed(e);
			throw e;
		} catch (IsonDeletionFailed | IOException | JAXBException | RuntimeException e) {
			call.failed(e);
			throw new PubServerException(500, "CometConfiguration", pluginMethodCall + " failed: " + e.getMessage(), e);
		}
	}

	private static String argument(Object[] arguments, int index) {
		return arguments != null && arguments.length > index && arguments[index] != null ? arguments[index].toString() : null;
	}

	/**
	 * @param client the client, or null for any client
	 * @return the folder of the comet project (CometConfiguration/&lt;client&gt;/custom/&lt;project&gt;/)
	 */
	private String findProjectFolder(String client, String project) throws PubServerException, IOException {
		List<String> clients = client == null ? server.list(COMET_CONFIGURATION, true) : Arrays.asList(client);
		for (String candidate : clients) {
			String folder = COMET_CONFIGURATION + candidate + "/custom/" + project + "/";
			if (project != null && !project.isEmpty() && server.isFolder(folder)) {
				return folder;
			}
		}
		throw new PubServerException(404, "CometConfiguration", "No comet project " + project);
	}

	/** Copies the project's files as new files of the new project and gives its cometproject.xml the new names. */
	private String duplicateProject(String source, String identifier, String label, String client, String description)
			throws PubServerException, IOException, JAXBException {
		String folder = findProjectFolder(client, source);
		String target = COMET_CONFIGURATION + client + "/custom/" + identifier + "/";
		if (identifier == null || identifier.isEmpty() || server.isFolder(target)) {
			throw new PubServerException(409, "CometConfiguration", "The comet project " + identifier + " exists already");
		}
		for (String path : server.listTree(folder)) {
			PluginConfig pluginConfig = PluginConfig.fromXML(server.read(path), CometProject.class);
			CometProject project = pluginConfig.getCustomConfig(CometProject.class);
			if (project != null && path.endsWith("/cometproject.xml")) {
				BeanProperties.set(project, "identifier", identifier);
				BeanProperties.set(project, "label", label);
				BeanProperties.set(project, "description", description);
				pluginConfig.setName(label);
				pluginConfig.setDescription(description);
			}
			for (PluginConfig.Dependencies.PluginDependency dependency : pluginConfig.getDependencyList()) {
				if (dependency.getName() != null && dependency.getName().startsWith(folder)) {
					dependency.setName(target + dependency.getName().substring(folder.length()));
				}
			}
			server.checkin(target + path.substring(folder.length()), pluginConfig.toXML(CometProject.class), user,
					"Duplicated from " + path, pluginConfig.getType());
		}
		return target;
	}

	/**
	 * Runs a CONFIGURATION_CHECK method of the server's check plug-in with the parameters (tag = value).
	 *
	 * @return the CheckResult
	 */
	public Object executeCheckRule(com.velvilia.pubserver.webservices.ison.PluginMethod method,
			List<StringKeyValueData> parameters)
			throws PubServerException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("executeCheckRule", method == null ? null : method.getPluginMappedName() + "." + method.getMethodName(),
				parameters);
		try {
			CheckResult result = PluginCatalog.runCheck(server, method, toMap(parameters));
			return call.ok(result);
		} catch (PubServerException e) {
			call.failed(e);
			throw e;
		} catch (IOException e) {
			call.failed(e);
			throw fault("executeCheckRule", e);
		}
	}

	/** @return the data provider configs of all clients (DataProviderManager/&lt;client&gt;/...) */
	public List<DataProvider> getRegisteredDataProviders()
			throws InvalidSessionException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("getRegisteredDataProviders");
		try {
			return call.ok(readDataProviders());
		} catch (IOException e) {
			call.failed(e);
			throw fault("getRegisteredDataProviders", e);
		}
	}

	List<DataProvider> readDataProviders() throws IOException {
		List<DataProvider> result = new ArrayList<>();
		for (String path : server.listTree(DATA_PROVIDER_MANAGER)) {
			try {
				DataProvider dataProvider = PluginConfig.fromXML(server.read(path), DataProvider.class)
						.getCustomConfig(DataProvider.class);
				if (dataProvider != null) {
					result.add(dataProvider);
				}
			} catch (JAXBException e) {
				logger.warn("{} is no data provider config", path, e);
			}
		}
		return result;
	}

	/**
	 * Runs the data provider's getter (its query method, then its mapping method) on the test data of the
	 * model.
	 *
	 * @return the result as text: "Result Class: ..." and one line per record
	 */
	public String dataProviderGetTester(String dataProviderId, String model, String entityId, String resultEntityId,
			String recordId, String recordGroupId, String search, String assortment, String country, String language,
			String well, String publication, String targetGroup, String market, List<StringKeyValueData> customParameters)
			throws IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("dataProviderGetTester", dataProviderId, model, entityId, resultEntityId, recordId, recordGroupId,
				search, assortment, country, language, well, publication, targetGroup, market);
		try {
			DataProvider dataProvider = findDataProvider(dataProviderId);
			return call.ok(PluginCatalog.testDataProvider(dataProvider, new EntityTestData(findModel(model)), entityId,
					resultEntityId, recordId, search));
		} catch (PubServerException | IOException e) {
			call.failed(e);
			throw fault("dataProviderGetTester", e);
		}
	}

	/**
	 * Runs the data provider on the test data of the model.
	 *
	 * @param dataProviderId the identifier of the data provider
	 * @return record id to display text
	 */
	public Map<String, String> executeDataProviderToGetMap(String dataProviderId, String modelId, String entityId,
			String resultEntityId, String recordId, String recordGroupId, String search, String assortment,
			String country, String language, String well, String publication, String targetGroup, String market,
			String customParameters) throws DataProviderException, DocumentManagerException,
			IsonClientNotConnectedException, IsonFileNotExist, WebServiceFaultException {
		Call call = enter("executeDataProviderToGetMap", dataProviderId, modelId, entityId, resultEntityId, recordId,
				recordGroupId, search, assortment, country, language, well, publication, targetGroup, market,
				customParameters);
		try {
			return call.ok(PluginCatalog.runDataProvider(findDataProvider(dataProviderId),
					new EntityTestData(findModel(modelId)), entityId, recordId, search));
		} catch (DataProviderException e) {
			call.failed(e);
			throw e;
		} catch (PubServerException | IOException e) {
			call.failed(e);
			throw new DataProviderException("Cannot run the data provider " + dataProviderId + ": " + e.getMessage(), e);
		}
	}

	private DataProvider findDataProvider(String identifier) throws IOException, DataProviderException {
		for (DataProvider dataProvider : readDataProviders()) {
			if (dataProvider.getIdentifier() != null && dataProvider.getIdentifier().equals(identifier)) {
				return dataProvider;
			}
		}
		throw new DataProviderException("No data provider " + identifier);
	}

	/** @return the data origins of the connectors: "&lt;connector&gt;:&lt;instance&gt;" */
	public List<String> getOrigins() throws ConnectorException, IsonClientNotConnectedException, WebServiceFaultException {
		return enter("getOrigins").ok(PluginCatalog.getOrigins());
	}

	/** @return the entities the connector of the origin proposes, built from its data schema */
	public ProposedEntities getProposedEntities(String origin)
			throws ConnectorException, IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("getProposedEntities", origin);
		try {
			return call.ok(PluginCatalog.getProposedEntities(origin));
		} catch (ConnectorException e) {
			call.failed(e);
			throw e;
		}
	}

	/** @return the description of the server's error code, or null for a code the server does not use */
	public ErrorCodeInfo getErrorCodeInfo(int errorCodeNumber) throws IsonClientNotConnectedException {
		return enter("getErrorCodeInfo", errorCodeNumber).ok(PluginCatalog.getErrorCodeInfo(errorCodeNumber));
	}

	/** There is no mail server behind the stand-in: the mail is logged and counts as sent. */
	public SentStatus sendEmail(String from, String to, String subject, String body)
			throws IsonClientNotConnectedException, WebServiceFaultException {
		Call call = enter("sendEmail", from, to, subject);
		logger.info("Mail from {} to {}: {}\n{}", from, to, subject, body);
		return call.ok(SentStatus.OK);
	}

	// ================================================================== users

	/** @return the user with that login name, from the user manager's folder; null when there is none */
	private PubServerUser findUser(String loginName) throws IOException {
		for (String file : server.list(USER_FOLDER, false)) {
			try {
				PubServerUser account = PluginConfig.fromXML(server.read(USER_FOLDER + file), PubServerUser.class)
						.getCustomConfig(PubServerUser.class);
				if (account != null && loginName != null && loginName.equals(account.getLoginName())) {
					return account;
				}
			} catch (JAXBException e) {
				logger.warn("{} is no user config", file, e);
			}
		}
		return null;
	}
}

package com.velvilia.projectproperties;

import com.velvilia.api.isonclientapi.Utils;
import com.velvilia.constants.IsonConstants;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.invoke.MethodHandles;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.eclipse.equinox.security.storage.ISecurePreferences;
import org.eclipse.equinox.security.storage.SecurePreferencesFactory;
import org.eclipse.equinox.security.storage.StorageException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Allows to store project properties (optionally including the password) per eclipse project.
 *
 * The property file is realized by the eclipse secure preferences.
 *
 * The old implementation of this class is still there to open files saved in the old format and it will be migrated automatically
 * to the eclipse secure preferences during first usage.
 */
public class ProjectPropertyFile {

	/**
	 * Logger named after this class.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	// Identifies that the value of the property is encrypted by the project property file encryption method.
	// Values without this prefix are treated as plain text: they are returned unchanged when read, and only values not yet
	// carrying the prefix are encrypted when set.
	private static final String ENCRYPTION_METHOD_PREFIX = "{ISON1}::";

	private static final String OLD_CONNECTION_FILE_NAME = ".connection.xml";
	private static final String SECURE_PREFERENCES_NODE_ID = "connections.xml";

	/**
	 * Shared by all instances. If JAXB setup fails, the error is only logged and both stay null.
	 */
	private static final Marshaller XML_MARSHALLER;
	private static final Unmarshaller XML_UNMARSHALLER;
	static {
		Marshaller xmlMarshaller = null;
		Unmarshaller xmlUnmarshaller = null;
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(ProjectPropertyStructure.class);
			xmlMarshaller = jaxbContext.createMarshaller();
			xmlMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			xmlUnmarshaller = jaxbContext.createUnmarshaller();
		} catch (JAXBException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		// Assigned after the try so the fields can stay final whatever the outcome.
		XML_MARSHALLER = xmlMarshaller;
		XML_UNMARSHALLER = xmlUnmarshaller;
	}

	/**
	 * One instance per eclipse project name, guarded by the class lock of the synchronized static
	 * methods.
	 */
	private static final Map<String, ProjectPropertyFile> instances = new HashMap<>();

	private final String eclipseProjectName;

	private ProjectPropertyStructure projectPropertyStructure;

	// ---------------------------------------------
	// The class is prepared to be used as a singleton, therefore the construction initiated only internally by the factory methods.
	// ---------------------------------------------

	private ProjectPropertyFile(String eclipseProjectName, ProjectProperties projectProperties) throws ProjectPropertyFileException {
		this.eclipseProjectName = eclipseProjectName;

		// Refuses to create if either the old XML file or the secure preferences node is present,
		// so createNew never overwrites existing data.
		if (oldXmlFileExist() || isExisting()) {
			throw new ProjectPropertyFileAlreadyExistsException("There is already property file for the eclipse project \"" + eclipseProjectName + "\".");
		}

		projectPropertyStructure = new ProjectPropertyStructure();
		// Saves immediately, so the secure preferences node exists once construction succeeds.
		setProjectProperties(projectProperties);
	}

	/**
	 * @param eclipseProjectName
	 *            is the eclipse project this property file belongs to / is stored in
	 * @throws ProjectPropertyFileException
	 *             if there is a problem reading or if the file does not exist
	 */
	private ProjectPropertyFile(String eclipseProjectName) throws ProjectPropertyFileException {
		this.eclipseProjectName = eclipseProjectName;

		// The old file wins over secure preferences. It is migrated and deleted only after loading
		// succeeds, because a failed load throws before the delete.
		if (oldXmlFileExist()) {
			IsonDialogs.showInformation(Messages.projectPropertyFileTitle, Messages.projectPropertyFileMessage1 + eclipseProjectName
					+ Messages.projectPropertyFileMessage2);
			loadFromOldXml();
			deleteOldXmlFile();
		} else if (isExisting()) {
			loadFromSecurePreferences();
		} else {
			throw new ProjectPropertyFileNotExistException("There is no property file for the eclipse project \"" + eclipseProjectName + "\".");
		}
	}

	// ---------------------------------------------
	// Statically cached access to the property files, so that every caller works on the same instance per eclipse project.
	// ---------------------------------------------

	/**
	 * @param eclipseProjectName
	 *            is the eclipse project this property file belongs to / is stored in
	 * @return true if and only if a {@link ProjectPropertyFile} with the specified name exists
	 */
	public static synchronized boolean exists(String eclipseProjectName) throws ProjectPropertyFileException {
		try {
			getExisting(eclipseProjectName);
		} catch (ProjectPropertyFileNotExistException e) {
			return false;
		}
		return true;
	}

	/**
	 * Static factory method.
	 *
	 * @param eclipseProjectName
	 *            is the eclipse project this property file belongs to / shall be stored in
	 * @param projectProperties
	 *            are the initial properties to store together with the eclipse project
	 * @return a new {@link ProjectPropertyFile}
	 * @throws ProjectPropertyFileException
	 *             if there is already one file with the specified eclipse project name
	 */
	public static synchronized ProjectPropertyFile createNew(String eclipseProjectName, ProjectProperties projectProperties)
			throws ProjectPropertyFileException {
		ProjectPropertyFile projectPropertyFile = new ProjectPropertyFile(eclipseProjectName, projectProperties);
		instances.put(eclipseProjectName, projectPropertyFile);
		return projectPropertyFile;
	}

	/**
	 * Static factory method.
	 *
	 * @param eclipseProjectName
	 *            is the eclipse project this property file belongs to / shall be stored in
	 * @return the existing {@link ProjectPropertyFile}
	 * @throws ProjectPropertyFileException
	 *             if the corresponding file does not exist
	 */
	public static synchronized ProjectPropertyFile getExisting(String eclipseProjectName) throws ProjectPropertyFileException {
		// Later calls return the cached instance without rereading storage.
		if (!instances.containsKey(eclipseProjectName)) {
			ProjectPropertyFile projectPropertyFile = new ProjectPropertyFile(eclipseProjectName);
			instances.put(eclipseProjectName, projectPropertyFile);
		}
		return instances.get(eclipseProjectName);
	}

	// ---------------------------------------------
	// Private load and save methods handling the persistence.
	// ---------------------------------------------

	private boolean oldXmlFileExist() {
		return getOldXmlFile().exists();
	}

	private void loadFromOldXml() throws ProjectPropertyFileException {
		// Load from the old format to be migrated
		try (FileReader fileReader = new FileReader(getOldXmlFile())) {
			// Order matters: remove the old-style encryption first, then re-encrypt password and
			// sessionId with the prefix, then save.
			projectPropertyStructure = (ProjectPropertyStructure) XML_UNMARSHALLER.unmarshal(fileReader);
			if (isEncryptedOldStyle()) {
				decryptOldStyle();
			}
			reencryptFields();
			saveToSecurePreferences();
		} catch (IOException | JAXBException e) {
			throw new InvalidProjectPropertyFileException("Cannot load project properties from the old property file.", e);
		}
	}

	private boolean isEncryptedOldStyle() {
		String encrypted = projectPropertyStructure.getCrypted();
		// Only a case-insensitive "true" counts; null or any other text means plain values.
		return Boolean.valueOf(encrypted);
	}

	private void decryptOldStyle() {
		projectPropertyStructure.setUrl(decryptOldWay(projectPropertyStructure.getUrl()));
		projectPropertyStructure.setUser(decryptOldWay(projectPropertyStructure.getUser()));
		projectPropertyStructure.setPassword(decryptOldWay(projectPropertyStructure.getPassword()));
		projectPropertyStructure.setConnectionTimeout(decryptOldWay(projectPropertyStructure.getConnectionTimeout()));
		projectPropertyStructure.setRequestTimeout(decryptOldWay(projectPropertyStructure.getRequestTimeout()));
		projectPropertyStructure.setSessionId(decryptOldWay(projectPropertyStructure.getSessionId()));
		// Cleared so the values are not treated as old-style encrypted again.
		projectPropertyStructure.setCrypted(null);
	}

	private void reencryptFields() throws ProjectPropertyFileException {
		// The set methods assure the encryption of the password and the sessionId.
		setPassword(getPassword());
		setSessionId(getSessionId());
	}

	private void deleteOldXmlFile() {
		try {
			File oldXmlFile = getOldXmlFile();
			Files.deleteIfExists(oldXmlFile.toPath());
		} catch (IOException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

	private File getOldXmlFile() {
		String workspacePath = EclipseGetters.getWorkspacePath();
		// No separator is inserted after the workspace path, so that path must already end with
		// one.
		String oldXmlFilePath = workspacePath + eclipseProjectName + File.separator + OLD_CONNECTION_FILE_NAME;
		return new File(oldXmlFilePath);
	}

	private boolean isExisting() {
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
		// The parent is checked first so that no node is created just by looking up the child.
		return preferences.nodeExists("com.velvilia.ison")
				&& preferences.node("com.velvilia.ison").nodeExists(eclipseProjectName);
	}

	private void loadFromSecurePreferences() throws ProjectPropertyFileException {
		try {
			ISecurePreferences securePreferencesNode = getSecurePreferencesNode();
			// Null is returned if the node has no entry under this key.
			String xmlContents = securePreferencesNode.get(SECURE_PREFERENCES_NODE_ID, null);
			if (xmlContents == null) {
				throw new ProjectPropertyFileNotExistException("There is no property file for the eclipse project \"" + eclipseProjectName + "\".");
			}
			StringReader reader = new StringReader(xmlContents);
			projectPropertyStructure = (ProjectPropertyStructure) XML_UNMARSHALLER.unmarshal(reader);
		} catch (StorageException | JAXBException e) {
			throw new InvalidProjectPropertyFileException("Cannot load project properties from the eclipse secure storage.", e);
		}
	}

	private void saveToSecurePreferences() throws ProjectPropertyFileException {
		try {
			StringWriter writer = new StringWriter();
			XML_MARSHALLER.marshal(projectPropertyStructure, writer);
			ISecurePreferences securePreferencesNode = getSecurePreferencesNode();
			// The final true asks the secure storage to encrypt the stored XML as a whole.
			securePreferencesNode.put(SECURE_PREFERENCES_NODE_ID, writer.toString(), true);
			// Written to disk at once, so the connection survives an IDE that ends without a clean shutdown.
			securePreferencesNode.flush();
		} catch (JAXBException | StorageException | IOException e) {
			throw new InvalidProjectPropertyFileException("Cannot save project properties to the eclipse secure storage.", e);
		}
	}

	// ---------------------------------------------
	// Public API of the class for managing the project properties.
	// ---------------------------------------------

	/**
	 * @return a new {@link ProjectProperties} object containing all the properties
	 */
	public synchronized ProjectProperties getProjectProperties() {
		ProjectProperties projectProperties = new ProjectProperties();
		projectProperties.url = getUrl();
		projectProperties.userName = getUsername();
		projectProperties.password = getPassword();
		projectProperties.connectionTimeout = getConnectionTimeout();
		projectProperties.requestTimeout = getRequestTimeout();
		projectProperties.sessionId = getSessionId();
		return projectProperties;
	}

	/**
	 * Both timeouts must be non-null. Password and sessionId are encrypted unless already
	 * prefixed; a single save happens at the end.
	 */
	public synchronized void setProjectProperties(ProjectProperties projectProperties) throws ProjectPropertyFileException {
		projectPropertyStructure.setUrl(projectProperties.url);
		projectPropertyStructure.setUser(projectProperties.userName);
		projectPropertyStructure.setPassword(encrypt(projectProperties.password));
		// Timeouts are stored as millisecond strings, e.g. 30 seconds becomes "30000".
		projectPropertyStructure.setConnectionTimeout(Integer.toString(projectProperties.connectionTimeout.getMilliseconds()));
		projectPropertyStructure.setRequestTimeout(Integer.toString(projectProperties.requestTimeout.getMilliseconds()));
		projectPropertyStructure.setSessionId(encrypt(projectProperties.sessionId));
		saveToSecurePreferences();
	}

	public synchronized String getUrl() {
		return projectPropertyStructure.getUrl();
	}

	public synchronized String getUsername() {
		return projectPropertyStructure.getUser();
	}

	public synchronized String getPassword() {
		String encryptedPassword = projectPropertyStructure.getPassword();
		return decrypt(encryptedPassword);
	}

	private void setPassword(String password) throws ProjectPropertyFileException {
		String encryptedPassword = encrypt(password);
		projectPropertyStructure.setPassword(encryptedPassword);
		saveToSecurePreferences();
	}

	/**
	 * The URL and user are stored as plain text; only the password is encrypted.
	 */
	public synchronized void setCredentials(String url, String userName, String password) throws ProjectPropertyFileException {
		projectPropertyStructure.setUrl(url);
		projectPropertyStructure.setUser(userName);
		String encryptedPassword = encrypt(password);
		projectPropertyStructure.setPassword(encryptedPassword);
		saveToSecurePreferences();
	}

	public synchronized Timeout getConnectionTimeout() {
		String connectionTimeoutString = projectPropertyStructure.getConnectionTimeout();
		return unmarshalTimeout(connectionTimeoutString);
	}

	public synchronized void setConnectionTimeout(Timeout connectionTimeout) throws ProjectPropertyFileException {
		String connectionTimeoutString = marshalTimeout(connectionTimeout);
		projectPropertyStructure.setConnectionTimeout(connectionTimeoutString);
		saveToSecurePreferences();
	}

	public synchronized Timeout getRequestTimeout() {
		String requestTimeoutString = projectPropertyStructure.getRequestTimeout();
		return unmarshalTimeout(requestTimeoutString);
	}

	public synchronized void setRequestTimeout(Timeout requestTimeout) throws ProjectPropertyFileException {
		String requestTimeoutString = marshalTimeout(requestTimeout);
		projectPropertyStructure.setRequestTimeout(requestTimeoutString);
		saveToSecurePreferences();
	}

	private static String marshalTimeout(Timeout timeout) {
		int milliseconds = timeout.getMilliseconds();
		return Integer.toString(milliseconds);
	}

	/**
	 * A null or non-numeric string falls back to IsonConstants.DEFAULT_REQUEST_TIMEOUT for either
	 * timeout, after logging.
	 */
	private static Timeout unmarshalTimeout(String timeoutString) {
		try {
			int milliseconds = Integer.parseInt(timeoutString);
			return Timeout.fromMilliseconds(milliseconds);
		} catch (NumberFormatException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return IsonConstants.DEFAULT_REQUEST_TIMEOUT;
		}
	}

	public synchronized String getSessionId() {
		String encryptedSessionId = projectPropertyStructure.getSessionId();
		return decrypt(encryptedSessionId);
	}

	public synchronized void setSessionId(String sessionId) throws ProjectPropertyFileException {
		String encryptedSessionId = encrypt(sessionId);
		projectPropertyStructure.setSessionId(encryptedSessionId);
		saveToSecurePreferences();
	}

	/**
	 * Idempotent: null and already prefixed values are returned unchanged. A plain value that
	 * happens to start with the prefix is therefore stored as-is and later decrypted.
	 */
	private static String encrypt(String value) {
		if (value != null && !value.startsWith(ENCRYPTION_METHOD_PREFIX)) {
			value = encryptOldWay(value);
			value = ENCRYPTION_METHOD_PREFIX + value;
		}
		return value;
	}

	/**
	 * Values without the prefix are treated as plain text and returned unchanged.
	 */
	private String decrypt(String value) {
		if (value != null && value.startsWith(ENCRYPTION_METHOD_PREFIX)) {
			value = value.substring(ENCRYPTION_METHOD_PREFIX.length());
			value = decryptOldWay(value);
		}
		return value;
	}

	private static String decryptOldWay(String value) {
		if (value == null) {
			return null;
		}
		byte[] encryptedBytes = value.getBytes(StandardCharsets.UTF_8);
		byte[] plainBytes = Utils.decrypt(encryptedBytes);
		return new String(plainBytes, StandardCharsets.UTF_8);
	}

	private static String encryptOldWay(String value) {
		byte[] plainBytes = value.getBytes(StandardCharsets.UTF_8);
		byte[] encryptedBytes = Utils.crypt(plainBytes);
		return new String(encryptedBytes, StandardCharsets.UTF_8);
	}

	/**
	 * Loads (and possibly migrates) the file first, so an unknown project throws
	 * ProjectPropertyFileNotExistException. The cache entry is dropped only after the node is
	 * removed.
	 */
	public static synchronized void delete(String eclipseProjectName) throws ProjectPropertyFileException {
		ProjectPropertyFile projectPropertyFile = getExisting(eclipseProjectName);
		ISecurePreferences securePreferencesNode = projectPropertyFile.getSecurePreferencesNode();
		securePreferencesNode.removeNode();
		instances.remove(eclipseProjectName);
		try {
			SecurePreferencesFactory.getDefault().flush();
		} catch (IOException e) {
			throw new InvalidProjectPropertyFileException("Cannot save project properties to the eclipse secure storage.", e);
		}
	}

	/**
	 * Creates the nodes if they are missing.
	 */
	private ISecurePreferences getSecurePreferencesNode() {
		ISecurePreferences preferences = SecurePreferencesFactory.getDefault();
		return preferences.node("com.velvilia.ison").node(eclipseProjectName);
	}
}

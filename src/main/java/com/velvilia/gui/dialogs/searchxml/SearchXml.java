package com.velvilia.gui.dialogs.searchxml;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cscriptanalyzer.utils.multimap.MultiMap;
import com.velvilia.gui.dialogs.searchxml.SearchXmlDialog.SearchResult;
import com.velvilia.gui.dialogs.searchxml.SearchXmlDialog.XmlConfigIndentifier;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.PubserverPathUtils;

import java.io.IOException;
import java.io.StringReader;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The search behind "Search XML": finds the config files below the selected tree items whose XML
 * matches a pattern. An item stands for the folder at its repository path (with all sub-folders),
 * or for the single config file at that path.
 * <p>
 * The config files come from the project's server. A config the user has changed locally (marked
 * changed in the project's local database) is searched in its local copy instead, and shows as
 * "local" in the result. The projects are searched in parallel.
 * <p>
 * Subclasses choose other files by overriding the accept and selectResults methods.
 */
public class SearchXml {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * A local copy of a config with its content.
	 */
	protected static final class LocalConfig {
		final IsonFileInfo isonFileInfo;
		final String xmlData;

		LocalConfig(IsonFileInfo isonFileInfo, String xmlData) {
			this.isonFileInfo = isonFileInfo;
			this.xmlData = xmlData;
		}
	}

	private static final XMLInputFactory xmlInputFactory = createXmlInputFactory();

	protected final MultiMap<String /* eclipseProjectName */, IsonFolderItem> isonFolderItemsInProjects;

	private final Pattern pattern;

	private final boolean onlyInValues;

	/**
	 * @param isonFolderItemsInProjects the selected items, by Eclipse project name
	 * @param pattern what to find, see {@link #createPattern(String, boolean, boolean, boolean)}
	 * @param onlyInValues search only attribute values and element texts, not the markup
	 */
	public SearchXml(MultiMap<String, IsonFolderItem> isonFolderItemsInProjects, Pattern pattern,
			boolean onlyInValues) {
		this.isonFolderItemsInProjects = isonFolderItemsInProjects;
		this.pattern = pattern;
		this.onlyInValues = onlyInValues;
	}

	/**
	 * For subclasses that do not look into the content.
	 */
	protected SearchXml(MultiMap<String, IsonFolderItem> isonFolderItemsInProjects) {
		this(isonFolderItemsInProjects, null, false);
	}

	/**
	 * Builds the pattern of the search options.
	 *
	 * @param text the text to find, or a regular expression when regex is set
	 * @param regex the text is a regular expression
	 * @param caseSensitive upper and lower case differ
	 * @param wholeWords the match must start and end at word boundaries
	 * @throws java.util.regex.PatternSyntaxException for an invalid regular expression
	 */
	public static Pattern createPattern(String text, boolean regex, boolean caseSensitive, boolean wholeWords) {
		String expression = regex ? text : Pattern.quote(text);
		if (wholeWords) {
			expression = "\\b(?:" + expression + ")\\b";
		}
		int flags = caseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
		return Pattern.compile(expression, flags);
	}

	/**
	 * Searches all projects. A failure in one project (no connection, no local database, ...)
	 * fails the whole search with an ExecutionException that carries it.
	 */
	public Collection<SearchResult> performSearch() throws InterruptedException, ExecutionException {
		Set<String> eclipseProjectNames = isonFolderItemsInProjects.keySet();
		if (eclipseProjectNames.isEmpty()) {
			return selectResults(new ArrayList<>());
		}

		ExecutorService executorService = Executors.newFixedThreadPool(eclipseProjectNames.size());
		try {
			List<Future<List<SearchResult>>> futures = new ArrayList<>();
			for (String eclipseProjectName : eclipseProjectNames) {
				List<String> repositoryPaths = getRepositoryPaths(eclipseProjectName);
				futures.add(executorService.submit(() -> searchProject(eclipseProjectName, repositoryPaths)));
			}
			List<SearchResult> results = new ArrayList<>();
			for (Future<List<SearchResult>> future : futures) {
				results.addAll(future.get());
			}
			return selectResults(results);
		} finally {
			executorService.shutdownNow();
		}
	}

	/**
	 * The repository paths of the project's selected items, each once.
	 */
	private List<String> getRepositoryPaths(String eclipseProjectName) {
		Set<XmlConfigIndentifier> identifiers = new HashSet<>();
		List<String> repositoryPaths = new ArrayList<>();
		for (IsonFolderItem isonFolderItem : isonFolderItemsInProjects.get(eclipseProjectName)) {
			if (identifiers.add(new XmlConfigIndentifier(isonFolderItem.getIsonFolderInfo()))) {
				repositoryPaths.add(isonFolderItem.getIsonFolderInfo().getRepositoryPath());
			}
		}
		return repositoryPaths;
	}

	private List<SearchResult> searchProject(String eclipseProjectName, List<String> repositoryPaths)
			throws Exception {
		IsonSOAPClient client = CometServer4ApiUtils.getAPI(eclipseProjectName, false).getClient();
		String userName = ProjectPropertyFile.getExisting(eclipseProjectName).getUsername();

		List<LocalConfig> localConfigs = new ArrayList<>();
		// "%" matches every repository path.
		for (IsonFileInfo isonFileInfo : IsonClientApi.getApi(eclipseProjectName).getChangedConfigs("%", eclipseProjectName)) {
			try {
				localConfigs.add(new LocalConfig(isonFileInfo, FileUtils.loadTextFromFile(isonFileInfo.getFile())));
			} catch (IOException e) {
				// the local copy is gone: the server copy is searched
				logger.warn("Cannot read the local copy of {}", isonFileInfo.getRepositoryPath(), e);
			}
		}
		return search(eclipseProjectName, repositoryPaths, client, localConfigs, userName);
	}

	/**
	 * Searches one project.
	 *
	 * @param repositoryPaths the folders or files to search
	 * @param client the client of the project's server
	 * @param localConfigs the configs changed locally; they replace their server copies
	 * @param userName the project's user, who changed the local configs
	 */
	List<SearchResult> search(String eclipseProjectName, List<String> repositoryPaths, IsonSOAPClient client,
			List<LocalConfig> localConfigs, String userName) throws Exception {
		List<String> folders = new ArrayList<>();
		Map<String, ConfigFileProperties> files = new LinkedHashMap<>();
		for (String repositoryPath : repositoryPaths) {
			if (repositoryPath == null || repositoryPath.isEmpty()) {
				// the project's root item
				folders.add(PubserverPathUtils.ISON_PLUGIN_CONFIG_PATH);
			} else if (repositoryPath.endsWith("/")) {
				folders.add(repositoryPath);
			} else {
				// A path without a trailing '/' names a file, or a folder when there is no such file.
				ConfigFileProperties configFileProperties = findInFolder(client, repositoryPath);
				if (configFileProperties != null) {
					files.put(repositoryPath, configFileProperties);
				} else if (localConfigs.stream().anyMatch(
						localConfig -> repositoryPath.equals(localConfig.isonFileInfo.getRepositoryPath()))) {
					// a config not on the server yet: only its local copy is searched, the server loop skips it
					files.put(repositoryPath, null);
				} else {
					folders.add(repositoryPath + "/");
				}
			}
		}

		List<SearchResult> results = new ArrayList<>();
		Set<String> visited = new HashSet<>();

		// Local copies first, so their server copies are skipped below. This also finds configs
		// that are not on the server yet.
		for (LocalConfig localConfig : localConfigs) {
			String repositoryPath = localConfig.isonFileInfo.getRepositoryPath();
			if (isInScope(repositoryPath, folders, files.keySet()) && visited.add(repositoryPath)
					&& accept(localConfig, userName)) {
				try {
					results.add(new SearchResult(localConfig.isonFileInfo, localConfig.xmlData, userName));
				} catch (JAXBException e) {
					logger.warn("The local copy of {} is no config file", repositoryPath, e);
				}
			}
		}

		for (Map.Entry<String, ConfigFileProperties> file : files.entrySet()) {
			visitServerFile(eclipseProjectName, file.getKey(), file.getValue(), client, visited, results);
		}
		for (String folder : folders) {
			searchFolder(eclipseProjectName, folder, client, visited, results);
		}
		return results;
	}

	private static boolean isInScope(String repositoryPath, List<String> folders, Set<String> files) {
		return files.contains(repositoryPath) || folders.stream().anyMatch(repositoryPath::startsWith);
	}

	/**
	 * The properties of the file at repositoryPath, or null when its folder holds no such file.
	 */
	private static ConfigFileProperties findInFolder(IsonSOAPClient client, String repositoryPath) throws Exception {
		int separator = repositoryPath.lastIndexOf('/');
		String folder = repositoryPath.substring(0, separator + 1);
		String name = repositoryPath.substring(separator + 1);
		List<ConfigFileProperties> configFiles = client.getConfigList(folder);
		if (configFiles != null) {
			for (ConfigFileProperties configFileProperties : configFiles) {
				if (configFileProperties != null && !configFileProperties.isDeleted()
						&& name.equals(configFileProperties.getName())) {
					return configFileProperties;
				}
			}
		}
		return null;
	}

	private void searchFolder(String eclipseProjectName, String folder, IsonSOAPClient client, Set<String> visited,
			List<SearchResult> results) throws Exception {
		List<ConfigFileProperties> configFiles = client.getConfigList(folder);
		if (configFiles != null) {
			for (ConfigFileProperties configFileProperties : configFiles) {
				// Deleted entries are left out, as in the trees.
				if (configFileProperties != null && !configFileProperties.isDeleted()) {
					String repositoryPath = folder + configFileProperties.getName();
					visitServerFile(eclipseProjectName, repositoryPath, configFileProperties, client, visited, results);
				}
			}
		}
		List<String> subFolders = client.getSubFolders(folder);
		if (subFolders != null) {
			for (String subFolder : subFolders) {
				searchFolder(eclipseProjectName, folder + subFolder + "/", client, visited, results);
			}
		}
	}

	private void visitServerFile(String eclipseProjectName, String repositoryPath,
			ConfigFileProperties configFileProperties, IsonSOAPClient client, Set<String> visited,
			List<SearchResult> results) throws Exception {
		if (visited.add(repositoryPath) && accept(repositoryPath, configFileProperties, client)) {
			// The result row and the editor it opens need the full path.
			configFileProperties.setPath(repositoryPath);
			results.add(new SearchResult(configFileProperties, eclipseProjectName));
		}
	}

	/**
	 * Whether the server file is a result. Here: its content matches the pattern.
	 */
	protected boolean accept(String repositoryPath, ConfigFileProperties configFileProperties,
			IsonSOAPClient client) throws Exception {
		return matches(client.getConfigFile(repositoryPath));
	}

	/**
	 * Whether the locally changed config is a result. Here: its local content matches the
	 * pattern.
	 */
	protected boolean accept(LocalConfig localConfig, String userName) {
		return matches(localConfig.xmlData);
	}

	/**
	 * The results to show, from the results of all projects. Here: all of them.
	 */
	protected Collection<SearchResult> selectResults(List<SearchResult> results) {
		return results;
	}

	/**
	 * Whether the pattern occurs in the XML, or with onlyInValues in one of its attribute values
	 * or texts. XML that cannot be parsed has no values.
	 */
	boolean matches(String xmlData) {
		if (xmlData == null) {
			return false;
		}
		if (!onlyInValues) {
			return pattern.matcher(xmlData).find();
		}
		try {
			XMLStreamReader reader = xmlInputFactory.createXMLStreamReader(new StringReader(xmlData));
			try {
				while (reader.hasNext()) {
					int event = reader.next();
					if (event == XMLStreamReader.START_ELEMENT) {
						for (int i = 0; i < reader.getAttributeCount(); i++) {
							if (pattern.matcher(reader.getAttributeValue(i)).find()) {
								return true;
							}
						}
					} else if ((event == XMLStreamReader.CHARACTERS || event == XMLStreamReader.CDATA)
							&& pattern.matcher(reader.getText()).find()) {
						return true;
					}
				}
			} finally {
				reader.close();
			}
		} catch (XMLStreamException e) {
			logger.debug("Not searched, no XML", e);
		}
		return false;
	}

	private static XMLInputFactory createXmlInputFactory() {
		XMLInputFactory factory = XMLInputFactory.newFactory();
		// Config files are searched, not resolved: no DTDs or external entities are read.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		// One CHARACTERS event per text, so a match is not split between two events.
		factory.setProperty(XMLInputFactory.IS_COALESCING, true);
		return factory;
	}
}

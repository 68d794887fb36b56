/*
 * Tests SearchXml and SearchXmlByTime directly against a server client on localhost, with the
 * system property ison.server.dir set to a folder below the temporary directory. Before each test,
 * four configs are checked in: three below FOLDER and one in a sibling folder. Each config's
 * description holds the text that is searched for. The property is cleared after each test.
 * Helpers build configs, local copies and results. names sorts the result names, so the assertions
 * do not depend on the order in which the search returns its hits.
 */
package com.velvilia.gui.dialogs.searchxml;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.searchxml.SearchXml.LocalConfig;
import com.velvilia.gui.dialogs.searchxml.SearchXmlDialog.SearchResult;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The search of one project (SearchXml.search) against the server stand-in. performSearch only adds
 * what needs a running workbench: the project's client, user and locally changed configs.
 */
class SearchXmlTest {

	private static final String FOLDER = "/pubserver/pluginconfig/Test/client/custom/";
	private static final String PROJECT = "project";

	@TempDir
	Path tempDir;

	private IsonSOAPClient client;

	@BeforeEach
	void storeConfigs() throws Exception {
		// Set before the client is created and the configs are checked in, so they all use the
		// temporary server folder.
		System.setProperty("ison.server.dir", tempDir.resolve("server").toString());
		client = new IsonSOAPClient("http://localhost:8080/", "admin", "admin");
		checkin(FOLDER + "a.xml", "Blue sky");
		checkin(FOLDER + "sub/b.xml", "blueprint");
		checkin(FOLDER + "sub/c.xml", "green");
		// d.xml holds "blue" but lies outside FOLDER, so a search below FOLDER must not list it.
		checkin("/pubserver/pluginconfig/Test/client/other/d.xml", "blue");
	}

	@AfterEach
	void clearServerDir() {
		System.clearProperty("ison.server.dir");
	}

	@Test
	void regexSearchFindsMatchesBelowTheSelectedFolderAndSearchesLocalCopiesInstead() throws Exception {
		// A plain, case-insensitive pattern that may match inside words: "Blue sky" and
		// "blueprint" match, "green" does not.
		SearchXml searchXml = new SearchXml(null, SearchXml.createPattern("blue", false, false, false), false);

		assertEquals(Arrays.asList("a.xml", "b.xml"), names(searchXml.search(PROJECT,
				Collections.singletonList(FOLDER), client, Collections.emptyList(), "admin")));

		// The changed local copy of b.xml replaces the server copy; a.xml is selected as a file.
		LocalConfig localB = local("sub/b.xml", "green too");
		// The local b.xml reads "green too", which has no "blue", so only a.xml remains.
		assertEquals(Arrays.asList("a.xml"), names(searchXml.search(PROJECT,
				Arrays.asList(FOLDER + "a.xml", FOLDER + "sub/"), client, Arrays.asList(localB), "admin")));
	}

	@Test
	void searchOptionsRestrictTheMatches() throws Exception {
		// whole words: "blueprint" is no match
		assertEquals(Arrays.asList("a.xml"), search(SearchXml.createPattern("blue", false, false, true), false));
		// case sensitive: "Blue sky" is no match
		assertEquals(Arrays.asList("b.xml"), search(SearchXml.createPattern("blue", false, true, false), false));
		// regular expression
		assertEquals(Arrays.asList("a.xml", "c.xml"), search(SearchXml.createPattern("sky|gre+n", true, false, false), false));
		// only in values: the element name "description" is no match, its text is
		assertEquals(Collections.emptyList(), search(SearchXml.createPattern("description", false, false, false), true));
		// Searching only values, "green" in c.xml's description still matches.
		assertEquals(Arrays.asList("c.xml"), search(SearchXml.createPattern("green", false, false, false), true));
	}

	@Test
	void searchByTimeKeepsTheFilesOfTheUserAndShowsTheNewestFirst() throws Exception {
		// c.xml also has an unchanged local copy, which is counted as one of the user's files.
		List<LocalConfig> localConfigs = Arrays.asList(local("sub/c.xml", "green"));

		// All configs were checked in as admin, so admin sees all three below FOLDER, while
		// "other" sees none.
		SearchXmlByTime byAdmin = new SearchXmlByTime(null, 30, Optional.of("admin"));
		assertEquals(Arrays.asList("a.xml", "b.xml", "c.xml"), names(byAdmin.selectResults(byAdmin.search(PROJECT,
				Collections.singletonList(FOLDER), client, localConfigs, "admin"))));
		SearchXmlByTime byOther = new SearchXmlByTime(null, 30, Optional.of("other"));
		assertEquals(Collections.emptyList(), names(byOther.selectResults(byOther.search(PROJECT,
				Collections.singletonList(FOLDER), client, localConfigs, "admin"))));

		// The two newest of four, the local change first.
		List<SearchResult> results = Arrays.asList(result("old.xml", "2023-12-31 23:59"),
				result("new.xml", "2024-03-01 09:00"), result("local.xml", Messages.Local),
				result("middle.xml", "2024-01-02 10:00"));
		// A limit of 2 keeps the two newest: the local change comes before every dated one, then
		// 2024-03-01.
		assertEquals(Arrays.asList("local.xml", "new.xml"), new SearchXmlByTime(null, 2, Optional.empty())
				.selectResults(results).stream().map(result -> result.getConfigFileProperties().getName())
				.collect(Collectors.toList()));
	}

	private static SearchResult result(String name, String updatedOn) {
		ConfigFileProperties properties = new ConfigFileProperties();
		properties.setName(name);
		properties.setPath(FOLDER + name);
		properties.setUpdatedOn(updatedOn);
		return new SearchResult(properties, PROJECT);
	}

	private List<String> search(Pattern pattern, boolean onlyInValues) throws Exception {
		return names(new SearchXml(null, pattern, onlyInValues).search(PROJECT, Collections.singletonList(FOLDER),
				client, Collections.emptyList(), "admin"));
	}

	/**
	 * Sorted by name, so the assertions compare the set of hits and not the search's order.
	 */
	private static List<String> names(Collection<SearchResult> results) {
		return results.stream().map(result -> result.getConfigFileProperties().getName()).sorted()
				.collect(Collectors.toList());
	}

	/**
	 * Writes the config to a temporary file and checks it in at the repository path, without
	 * keeping it checked out.
	 */
	private void checkin(String repositoryPath, String description) throws Exception {
		Path localFile = Files.createTempFile(tempDir, "config", ".xml");
		Files.write(localFile, xml(repositoryPath, description).getBytes(StandardCharsets.UTF_8));
		ConfigFileProperties properties = new ConfigFileProperties();
		properties.setPath(repositoryPath);
		properties.setLocalFilePath(localFile.toString());
		client.checkinListOfFiles(Collections.singletonList(properties), false);
	}

	/**
	 * The name is the part after the last '/'; e.g. "sub/b.xml" gives "b.xml" at the path FOLDER +
	 * "sub/b.xml".
	 */
	private static LocalConfig local(String relativePath, String description) throws Exception {
		String name = relativePath.substring(relativePath.lastIndexOf('/') + 1);
		IsonFileInfo isonFileInfo = new IsonFileInfo(name, FOLDER + relativePath, PROJECT);
		return new LocalConfig(isonFileInfo, xml(FOLDER + relativePath, description));
	}

	/**
	 * The name is the path's last segment and the type is "Test"; the description carries the text
	 * the searches match.
	 */
	private static String xml(String repositoryPath, String description) throws Exception {
		PluginConfig pluginConfig = new PluginConfig();
		pluginConfig.setName(repositoryPath.substring(repositoryPath.lastIndexOf('/') + 1));
		pluginConfig.setType("Test");
		pluginConfig.setDescription(description);
		return pluginConfig.toXML();
	}
}

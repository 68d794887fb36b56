/*
 * Duplicates an existing data provider configuration under a new label and identifier and checks
 * the copy in next to the original on the server. The constructor gathers the lowercased
 * identifiers of the configs in the original's folder, and the page gets that set so it can reject
 * an identifier that is already taken. On finish, the original XML is read, its label and
 * identifier are replaced, and the result is wrapped in a new PluginConfig and written to a
 * temporary file. That file is checked in, the copy is opened in the editor if the page asks for
 * it, the temporary file is deleted and the parent of the tree node is refreshed.
 */
package com.velvilia.gui.editors.dataprovidereditor.wizards;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.editors.dataprovidereditor.DataProviderEditor;
import com.velvilia.gui.views.dataprovider.items.FileItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuplicateDataProviderWizard extends Wizard{

	private DuplicateDataProviderWizardPage pageDuplicateDataProvider;
	private boolean openInEditor = Boolean.FALSE;
	private IsonFileInfo isonFileInfo;
	private FileItem isonItem;
	private IsonTree isonTree;
	private TreeItem treeItem;
	/**
	 * Filled by the constructor with lowercased identifiers and handed unchanged to the page,
	 * which looks up the lowercased input in it.
	 */
	private Set<String> knownDataProviderIdentifiers = new TreeSet<String>();

	static final Logger logger = LoggerFactory
			.getLogger(MethodHandles.lookup().lookupClass());

	public DuplicateDataProviderWizard(IsonFileInfo isonFileInfo, IsonTree isonTree,
			TreeItem treeItem, FileItem isonItem) {
		this.isonFileInfo = isonFileInfo;
		this.isonTree = isonTree;
		this.isonItem = isonItem;
		this.treeItem = treeItem;
		setNeedsProgressMonitor(true);
		setWindowTitle("Duplicate Data Provider");
		// Must run after isonFileInfo is assigned because it reads the repository path. It makes
		// server calls while the wizard is being built, so the page receives a filled set.
		knownDataProviderIdentifiers = getKnownDataProviderIdentifiers();
	}

	@Override
	public void addPages() {
		pageDuplicateDataProvider = new DuplicateDataProviderWizardPage("",
				isonFileInfo, knownDataProviderIdentifiers);
		addPage(pageDuplicateDataProvider);
	}

	public boolean openInEditor() {
		return openInEditor;
	}

	@Override
	public boolean performFinish() {
		// check() only rejects an empty label or identifier and focuses that field; returning
		// false keeps the wizard open.
		if(!pageDuplicateDataProvider.check()){return false;}
			File tmpFile = null;
			try {
				DataProvider dataProvider = null;
				// The local copy is read when there is one, as the tree and the editor read it, else the server's file.
				String orginalFile = isonFileInfo.getFile().exists() ? FileUtils.loadTextFromFile(isonFileInfo.getFile())
						: CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient().getConfigFile(isonFileInfo.getRepositoryPath());
				// The original's settings are kept, and only the label and identifier are replaced
				// with the page's values.
				dataProvider = PluginConfig.fromXML(orginalFile, DataProvider.class).getCustomConfig(DataProvider.class);	
				dataProvider.setLabel(pageDuplicateDataProvider.getLabel());
				dataProvider.setIdentifier(pageDuplicateDataProvider.getIdentifier());

				PluginConfig pc = new PluginConfig();
				pc.setName(pageDuplicateDataProvider.getIdentifier() + ".xml");
				pc.setType(PubserverConstants.CONFIG_FILE_TYPES.DATA_PROVIDER.label);
				pc.setDescription("");			
				pc.setCustomConfig(dataProvider);

				String pcXML = pc.toXML(DataProvider.class);
				// File.createTempFile needs a prefix of at least three characters, and the
				// identifier plus ".xml" always meets that. The empty suffix leaves the name
				// without an extra extension.
				tmpFile = File.createTempFile(dataProvider.getIdentifier() + ".xml", "");
				FileUtils.saveTextToFile(tmpFile, pcXML);
				String repoPath = isonFileInfo.getRepositoryPath();		
				// Keeps the original's folder and swaps in the new file name, so "a/b/orig.xml"
				// with identifier "copy" gives "a/b/copy.xml". The repository path must contain a
				// slash, because lastIndexOf returns -1 otherwise and substring throws an
				// exception that this method does not catch.
				String absPath = repoPath.substring(0, repoPath.lastIndexOf("/")) + "/" + dataProvider.getIdentifier() + ".xml";

				ConfigFileProperties cfp = new ConfigFileProperties();
				cfp.setClient(isonFileInfo.getClientName());
				cfp.setLocalFilePath(tmpFile.getAbsolutePath());
				cfp.setType(PubserverConstants.CONFIG_FILE_TYPES.DATA_PROVIDER.label);
				cfp.setActive(true);
				cfp.setFilename(dataProvider.getIdentifier() + ".xml");
				cfp.setPath(absPath);

				List<ConfigFileProperties> cfps = new ArrayList<ConfigFileProperties>();
				cfps.add(cfp);
				
				// The API is looked up again here, and the server reads the copy from the
				// temporary path stored in cfp.
				CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(),true).getClient().checkinListOfFiles(cfps, true);

				if (pageDuplicateDataProvider.openInEditor()) {
					// The editor opens the copy by its repository path. The client name is copied
					// from the original, and the plugin name only when it is non-empty.
					IsonFileInfo isonFInfo = IsonFileInfo.getSharedInstance(
							dataProvider.getIdentifier() + ".xml", absPath, isonFileInfo.getEclipseProjectName());
					isonFInfo.setClientName(isonFileInfo.getClientName());
					if(isonFileInfo.getPluginName() != null && isonFileInfo.getPluginName().length() > 0 )
						isonFInfo.setPluginName(isonFileInfo.getPluginName());
					DataProviderEditor.open(isonFInfo, true);
				}
			} catch (JAXBException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (IOException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (IsonInvalidConfigFileProperties | IsonFileAlreadyLocked
					| IsonCheckinFailed | IsonFileNotExist
					| IsonClientNotConnectedException | DocumentManagerException | ProjectPropertyFileException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (WebServiceFaultException e2) {
				IsonDialogs.showException(e2);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e2);
			} catch (CreateCometServer4ApiException e1) {
				// A failure to create the API is shown and logged, and the wizard stays open.
				IsonDialogs.showException(e1);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
				return false;
			} finally {
				if (tmpFile != null) {
					// Runs on every path, including the early return, and only after check-in and
					// the editor open have finished.
					tmpFile.delete();
				}
			}
			// Runs after success and after any caught failure other than a failure to create the API,
			// and true is returned either way, so the wizard closes in those cases.
			isonItem.getParentItem().refresh(treeItem, isonTree);
		return true;
	}
	
	/**
	 * Lists the configs in the original's folder, fetches each one, parses it as a DataProvider
	 * and adds its lowercased identifier, or "" when the identifier is null. Case differences
	 * collapse, so "Orders" and "orders" give the single entry "orders". A caught failure shows a
	 * dialog, and the method still returns the identifiers gathered before the failure, so a file
	 * that cannot be parsed ends the loop early.
	 */
	public Set<String> getKnownDataProviderIdentifiers(){
		Set<String> knownDataProviderIdentifiers = new TreeSet<String>();

		CometServer4Api cometServer4Api = null;
		List<ConfigFileProperties> confifiles = null;
		String repoPath = isonFileInfo.getRepositoryPath();		
		// The folder path has no trailing slash; each fetch adds "/" plus the file name.
		String absPath = repoPath.substring(0, repoPath.lastIndexOf("/"));

		DataProvider dp = null;
		
			try {
				cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
				confifiles = cometServer4Api.getClient().getConfigList(
						absPath);

				for (ConfigFileProperties cfp : confifiles) {
					String xml = cometServer4Api.getClient()
							.getConfigFile(
									absPath + "/" + cfp.getName());
					dp = PluginConfig.fromXML(xml,
							DataProvider.class).getCustomConfig(
							DataProvider.class);
						knownDataProviderIdentifiers
								.add((dp.getIdentifier() != null ? dp
										.getIdentifier().toLowerCase() : ""));
				}
				logger.debug(LoggerConstants.LOGGER_ERROR_MESSAGE, absPath);
			} catch (IsonClientNotConnectedException
					| WebServiceFaultException | DocumentManagerException
					| JAXBException | IsonFileNotExist | CreateCometServer4ApiException | ProjectPropertyFileException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		return knownDataProviderIdentifiers;
	}
}

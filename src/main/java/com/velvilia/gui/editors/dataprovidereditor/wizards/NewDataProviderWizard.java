/*
 * Creates a new data provider configuration from the label, identifier and entity class entered on
 * the page. The data provider is wrapped in a PluginConfig, serialized to a temporary file and
 * checked in under the folder's "default/" subpath. If the page asks for it, the new file is
 * opened in the editor; then the temporary file is deleted and the client node is refreshed.
 * Unlike duplication, the configuration is built from scratch, and no set of known identifiers is
 * passed to the page.
 */
package com.velvilia.gui.editors.dataprovidereditor.wizards;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.dataprovidereditor.DataProviderEditor;
import com.velvilia.gui.views.dataprovider.items.ClientNode;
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

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewDataProviderWizard extends Wizard {

	private NewDataProviderWizardPage page;
	private IsonFolderInfo isonInfo;
	private boolean openInEditor = Boolean.FALSE;
	private IsonTree isonTree;
	private TreeItem treeItem;
	private ClientNode isonItem;
	static final Logger logger = LoggerFactory.getLogger(MethodHandles
			.lookup().lookupClass());


	public NewDataProviderWizard(IsonFolderInfo isonInfo, IsonTree isonTree,
			TreeItem treeItem, ClientNode isonItem) {
		this.isonTree = isonTree;
		this.isonItem = isonItem;
		this.treeItem = treeItem;
		this.isonInfo = isonInfo;
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.NewDataProviderWizard_TitlePage);
	}

	@Override
	public void addPages() {
		page = new NewDataProviderWizardPage("", isonInfo);
		addPage(page);
	}

	public boolean openInEditor() {
		return openInEditor;
	}

	@Override
	public boolean performFinish() {
		// Only the label, identifier and entity class are set; every other DataProvider field
		// keeps whatever its constructor gives it.
		DataProvider dp = new DataProvider();
		dp.setLabel(page.getLabel());
		dp.setIdentifier(page.getIdentifier());
		dp.setEntityClass(page.getEntityClass());
		
		PluginConfig pc = new PluginConfig();
		pc.setName(dp.getIdentifier() + ".xml");
		pc.setType(PubserverConstants.CONFIG_FILE_TYPES.DATA_PROVIDER.label);
		pc.setDescription("");
		pc.setCustomConfig(dp);

		File tmpFile = null;
		try {
			// Serialization runs inside the try so that a JAXBException reaches the dialog handler
			// below.
			String pcXML = pc.toXML(DataProvider.class);
			tmpFile = File.createTempFile(dp.getIdentifier() + ".xml", "");
			FileUtils.saveTextToFile(tmpFile, pcXML);
			// No separator is added, so the folder's repository path must end with "/":
			// "clients/x/" with identifier "orders" gives "clients/x/default/orders.xml".
			String absPath = isonInfo.getRepositoryPath() + "default/" + dp.getIdentifier() + ".xml";

			ConfigFileProperties cfp = new ConfigFileProperties();
			cfp.setClient(isonInfo.getClientName());
			cfp.setLocalFilePath(tmpFile.getAbsolutePath());
			cfp.setType(PubserverConstants.CONFIG_FILE_TYPES.DATA_PROVIDER.label);
			cfp.setActive(true);
			cfp.setFilename(dp.getIdentifier() + ".xml");
			cfp.setPath(absPath);

			List<ConfigFileProperties> cfps = new ArrayList<ConfigFileProperties>();
			cfps.add(cfp);
			// The server reads the new file from the temporary path stored in cfp, and cfp's path
			// gives its repository location.
			CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(),true).getClient().checkinListOfFiles(cfps, true);

			if (page.openInEditor()) {
				// The editor opens the new file by its repository path. The client name is copied
				// from the folder, and the plugin name only when it is non-empty.
				IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(
						dp.getIdentifier() + ".xml", absPath, isonInfo.getEclipseProjectName());
				isonFileInfo.setClientName(isonInfo.getClientName());
				if(isonInfo.getPluginName() != null && isonInfo.getPluginName().length() > 0 )
					isonFileInfo.setPluginName(isonInfo.getPluginName());
				DataProviderEditor.open(isonFileInfo, true);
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
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (CreateCometServer4ApiException e) {
			// A failure to create the API is shown and logged, and the wizard stays open.
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return false;
		} finally {
			// Also runs on the early return after an API creation failure, so the temporary file
			// is removed on every path that created it.
			if (tmpFile != null)
				tmpFile.delete();
		}
		System.out.println(isonItem);
		System.out.println(treeItem);
		System.out.println(isonTree);
		// Runs after success and after any caught failure other than a failure to create the API,
		// and true is returned either way, so the wizard closes in those cases.
		isonItem.refresh(treeItem, isonTree);
		return true;
	}
}

package com.velvilia.gui.popup.actions;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.Arrays;

import org.eclipse.jface.action.IAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivateOrDeactivateConfigAction extends MultipleConfigsAction {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * True selects activation, false deactivation; the two subclasses fix it at construction.
	 */
	private final boolean activate;

	public ActivateOrDeactivateConfigAction(boolean activate) {
		this.activate = activate;
	}

	/**
	 * Stores each selected config's current server content with its server properties and the
	 * active flag set (activation) or cleared (deactivation); the workspace copy is not checked in.
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
		for (IsonFileInfo configFile : lastSelectedConfigFiles) {
			File tmpFile = null;
			try {
				IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(configFile.getEclipseProjectName(), true).getClient();
				ConfigFileProperties properties = client.getProperties(configFile.getRepositoryPath());
				// Check-in takes a local file, so the server's content goes through a temp file, as
				// DuplicateConfigWizard checks in its copy.
				tmpFile = File.createTempFile("config", ".xml");
				FileUtils.saveTextToFile(tmpFile, client.getConfigFile(configFile.getRepositoryPath(), true));
				properties.setLocalFilePath(tmpFile.getAbsolutePath());
				properties.setActive(activate);
				client.checkinListOfFiles(Arrays.asList(properties), false);
			} catch (Exception e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
			} finally {
				if (tmpFile != null) {
					tmpFile.delete();
				}
			}
		}
	}
}

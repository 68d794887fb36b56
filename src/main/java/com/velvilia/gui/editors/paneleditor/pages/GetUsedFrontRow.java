/*
 * Gathers the front-row resource icon ids that panel scripts already use. The public method
 * unions, for each panel type, the ids of scripts listed on the server under that type's path with
 * the ids of scripts among the locally changed configurations. Every failure is logged, some are
 * also shown in a dialog, and the affected file or source is skipped, so the result can be partial
 * or empty but no checked exception escapes.
 */
package com.velvilia.gui.editors.paneleditor.pages;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeInDesignDesktopPanels;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometIndex;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class GetUsedFrontRow {

	static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Get the icon ids of front rows which are already in use. The locally
	 * changed configurations are looked at too.
	 * 
	 * @param eclipseProjectName
	 * @param cometProjectName
	 * @param clientName
	 * @return the used front row icon ids
	 */
	public final static Set<Integer> getUsedFrontRow(final String eclipseProjectName, final String cometProjectName, final String clientName) {
		// A set, so an id used by several scripts or found in both sources appears once.
		final Set<Integer> usedIds = new HashSet<Integer>();

		for (final PanelNodeInDesignDesktopPanels.PANEL_TYPE panelType : PanelNodeInDesignDesktopPanels.PANEL_TYPE.values()) {
			usedIds.addAll(getUsedFrontRow4Panel(eclipseProjectName, cometProjectName, clientName, panelType.getPath()));
			// The changed-files lookup ignores the panel type and gives the same ids on each pass;
			// the set absorbs the repeats.
			usedIds.addAll(getUsedFrontRow4PanelInChangedFiles(eclipseProjectName));
		}

		return usedIds;
	}

	private static Set<Integer> getUsedFrontRow4PanelInChangedFiles(final String eclipseProjectName) {
		final Set<Integer> usedIds = new HashSet<Integer>();
		try {
			final IsonClientApi isonClientApi = IsonClientApi.getApi(eclipseProjectName);

			final List<IsonFileInfo> ifis = isonClientApi.getChangedConfigs("%", eclipseProjectName);

			for (final IsonFileInfo ifi : ifis) {
				try {
				// The server properties of each changed file supply its config type.
				final ConfigFileProperties cfp = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().getProperties(ifi.getRepositoryPath());

				final String type = cfp.getType();
				// Only these six panel and link script types are parsed; other changed configs are
				// skipped.
				if (type.equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PRODUCT_PANEL_SCRIPT.label)
						|| type.equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PUBLICATION_PANEL_SCRIPT.label)
						|| type.equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_TEMPLATE_PANEL_SCRIPT.label)
						|| type.equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PREVIEW_PANEL_SCRIPT.label)
						|| type.equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_SETTING_PANEL_SCRIPT.label)
						|| type.equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_LINK_SCRIPT.label)) {

					// Reads the local copy, so changes not yet on the server are counted.
					final String xmlData = FileUtils.loadTextFromFile(ifi.getFile());
					final CometScript cometPanel = PluginConfig.fromXML(xmlData, CometScript.class).getCustomConfig(CometScript.class);
					// An id is added only when both the front-row link and its resource icon are
					// present.
					if (cometPanel.getFrontRowLink() != null) {
						if (cometPanel.getFrontRowLink().getResourceIcon() != null) {
							usedIds.add(cometPanel.getFrontRowLink().getResourceIcon().getIconId());
						}

					}
				}
				} catch (final Exception e1) {
					// Caught per file, so one bad file does not stop the rest.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
				}
			}
		} catch (final Exception e) {
			// Reached when the client API or the changed-config list cannot be obtained; the ids
			// gathered so far are returned.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return usedIds;
	}

	/**
	 * Collects the front row icon ids of the panel scripts stored on the server
	 * under the given panel path.
	 * 
	 * @param eclipseProjectName
	 * @param cometProjectName
	 * @param clientName
	 * @param cometPanelPath
	 * @return the used front row icon ids
	 */
	private static Set<Integer> getUsedFrontRow4Panel(final String eclipseProjectName, final String cometProjectName, final String clientName, final String cometPanelPath) {
		final Set<Integer> usedIds = new HashSet<Integer>();

		try {
			final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

			List<ConfigFileProperties> files = null;
			try {
				// Lists CometConfiguration files under custom/ followed directly by the project
				// name and panel path, with no separator added between them.
				files = cometServer4Api.getClient().getConfigList(clientName, "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + cometProjectName + cometPanelPath);

			} catch (final IsonClientNotConnectedException e1) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			} catch (WebServiceFaultException | DocumentManagerException e) {
				// Web-service and document-manager faults are also shown to the user, while a lost
				// connection is only logged; either way the list stays null.
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			}

			if (files == null) {
				// No list means no ids for this panel type.
				return usedIds;
			}

			for (final ConfigFileProperties file : files) {

				String xmlData = null;
				try {
					xmlData = cometServer4Api.getClient().getConfigFile(clientName, "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + cometProjectName + cometPanelPath,
							file.getName());
				} catch (final IsonFileNotExist | IsonClientNotConnectedException e1) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
				} catch (WebServiceFaultException | DocumentManagerException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				try {

					// Index entries and config.xml are not parsed; any other listed file is read
					// as a script.
					if (!file.getType().equals(CometIndex.class.getSimpleName()) && !file.getFilename().equals("config.xml")) {
						final CometScript cometPanel = PluginConfig.fromXML(xmlData, CometScript.class).getCustomConfig(CometScript.class);
						if (cometPanel.getFrontRowLink() != null) {

							usedIds.add(cometPanel.getFrontRowLink().getResourceIcon().getIconId());

						}

					}
				} catch (final Exception e) {
					// A file whose content cannot be fetched or parsed is logged and skipped.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

		} catch (final CreateCometServer4ApiException | ProjectPropertyFileException e) {
			// Without a server API there is nothing to list, so the empty set is returned.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return usedIds;
	}

}

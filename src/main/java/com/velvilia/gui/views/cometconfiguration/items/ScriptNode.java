/*
 * Builds the children of the scripts folder node. It lists the comet configuration files under
 * custom/<comet project>/script/script on the server and turns each one into a ScriptItem. For
 * each listed file it fetches the XML and parses a CometScript from it. Each item gets a copy of
 * the node's file info, renamed to the script label and given the revision and path from the
 * listing. Failures are logged, and some are also shown in a dialog. A file that cannot be parsed
 * is left out rather than stopping the listing.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptNode extends CometConfigurationNode {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public ScriptNode(final IsonItem parent, final IsonFileInfo isonFileInfo, final String image) {
		super(parent, isonFileInfo, image);
	}

	@Override
	public IsonItem[] getChildren() {
		try {
			final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(),
					true);

			// Stays null when the listing fails, and the check below then turns that into an empty
			// child array.
			List<ConfigFileProperties> files = null;
			try {
				files = cometServer4Api.getClient().getConfigList(getIsonInfo().getClientName(),
						"com.velvilia.pubserver.comet.config.CometConfiguration",
						"custom/" + getIsonInfo().getCometProjectName() + "/script/script");

			} catch (final IsonClientNotConnectedException e1) {
				// A missing connection is only logged, with no dialog. The fault and
				// document-manager failures are also shown to the user.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);

			} catch (final WebServiceFaultException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			} catch (final DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

			if (files != null) {
				// Sized for every listed file. Slots stay unused for any file that is skipped
				// below.
				final IsonItem result[] = new IsonItem[files.size()];

				int i = 0;
				for (final ConfigFileProperties file : files) {
					// The fetch and the parse sit in separate try blocks. After a fetch failure is
					// reported, the parse step below still runs with whatever xmlData holds.
					String xmlData = null;
					try {
						xmlData = cometServer4Api.getClient().getConfigFile(getIsonInfo().getClientName(),
								"com.velvilia.pubserver.comet.config.CometConfiguration",
								"custom/" + getIsonInfo().getCometProjectName() + "/script/script", file.getName());

					} catch (final IsonFileNotExist e1) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);

					} catch (final IsonClientNotConnectedException e1) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);

					} catch (final WebServiceFaultException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

					} catch (final DocumentManagerException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}

					try {
						PluginConfig pluginConfig = new PluginConfig();

						// The freshly constructed PluginConfig is replaced at once by the parsed
						// result.
						pluginConfig = PluginConfig.fromXML(xmlData, PluginConfig.class);

						final CometScript cometScript = pluginConfig.getCustomConfig(CometScript.class);

						// Each item gets its own copy of the node's info, named after the script
						// label and carrying the revision and path reported by the listing.
						final IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
						isonFileInfo.setName(cometScript.getLabel());
						isonFileInfo.setRevision(file.getRevision());
						isonFileInfo.setRepositoryPath(file.getPath());
						result[i] = new ScriptItem(this, isonFileInfo, cometScript);
						i++;
					} catch (final Exception e) {
						// In case we cannot parse an xml file, we simply do not
						// show it in the tree.
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				}

				// Trims the array to the items actually built. For example, with 5 listed files of
				// which 2 fail to parse, i ends at 3 and a three-element array with no null slots
				// is returned.
				return Arrays.copyOf(result, i);

			} else {
				return new IsonItem[0];
			}

		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			// Failing to create the server API or to read the project properties is only logged
			// and yields no children.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			return new IsonItem[0];
		}
	}

	@Override
	public IsonFolderItemDecorator<ScriptNode> getDecorator() {
		// A new decorator is created on every call.
		return new IsonFolderItemDecorator<ScriptNode>();
	}
}

/*
 * Builds a folder node whose children are the comet script configurations stored for one action
 * type of a comet project. getChildren asks the server for the list of CometConfiguration files
 * under the project's custom folder plus the type's path. It fetches each file's XML and skips
 * index.xml. Where the local copy is marked changed, it uses that copy instead. The XML is parsed
 * into a CometScript and wrapped in an ActionItem, and the items are sorted. Failures are logged,
 * some are also shown in dialogs, and a failure on one file drops only that file.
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
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionNode extends CometConfigurationNode {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private ACTION_TYPE actionType;
	private IsonFileInfo isonFileInfo;
	
	/**
	 * Each constant supplies the path segment appended to "custom/" plus the comet project name.
	 * For example, a project named demo with PUBLISHING gives "custom/demo/planner/publication/".
	 */
	public enum ACTION_TYPE {

		PUBLISHING("/planner/publication/"),
		PLANNING("/planner/document/"),
		WHITEBOARD_DOCUMENT("/whiteboard/document/"),
		WHITEBOARD_PREVIEW("/whiteboard/previewsnippet/");
		
		final String path;
		public String getPath() {
			return path;
		}
		
		private ACTION_TYPE(String path) {
			this.path = path;
		}
	}	

	
	public ActionNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, ACTION_TYPE actionType) {
		super(parent,isonFileInfo,image);
		this.actionType = actionType;
		this.isonFileInfo = isonFileInfo;
	}

	@Override
	public IsonItem[] getChildren() {
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(),true);
			// files stays null if listing fails, and then no items are built and the result is
			// empty.
			List<ConfigFileProperties> files = null;
			try {
				// A missing connection is only logged, while web service and document manager
				// faults are also shown to the user.
				files = cometServer4Api.getClient().getConfigList( getIsonInfo().getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + getIsonInfo().getCometProjectName()  + actionType.getPath() );
			} catch (IsonClientNotConnectedException e1) {
				logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			} catch (WebServiceFaultException e) {
				IsonDialogs.showException(e);
				logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

			List<IsonItem> isonItems = new ArrayList<IsonItem>();
			IsonItem isonItem;

			if ( files != null ) {
				for ( ConfigFileProperties file : files ) {

					// If this fetch fails, xmlData stays null unless a changed local copy replaces
					// it below.
					String xmlData = null;
					try {
						xmlData = cometServer4Api
								.getClient().getConfigFile(getIsonInfo().getClientName(),
										"com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + getIsonInfo().getCometProjectName() + actionType.getPath(),
										file.getName());
					} catch (IsonFileNotExist e1) {
						logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					} catch (IsonClientNotConnectedException e1) {
						logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					} catch (WebServiceFaultException e) {
						IsonDialogs.showException(e);
						logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					} catch (DocumentManagerException e) {
						IsonDialogs.showException(e);
						logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}

					// The folder's index.xml is fetched like the other files but gets no tree
					// item.
					if ( file.getName().equals("index.xml")) {
						continue;
					}
					try {
						// Each child gets its own file info, derived from the node's info, with
						// path, revision, lock and type taken from the server listing.
						IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
						isonFileInfo.setRepositoryPath(file.getPath());
						isonFileInfo.setRevision(file.getRevision());
						isonFileInfo.refreshLockInfo(file.getLock());
						isonFileInfo.setConfigType(file.getType());
						// For a locally changed file whose local copy exists, the local text
						// overrides the server XML, so the item shows the local edits.
						if ( isonFileInfo.isChanged() ) {
							File xmlFile = isonFileInfo.getFile();
							if ( xmlFile.exists() ) {
								xmlData = FileUtils.loadTextFromFile(xmlFile);
							}
						}

						CometScript cometScript;
						
						// All four action types are handled the same way: the XML is parsed as a
						// PluginConfig, its CometScript is taken out, and the script's label names
						// both the file info and the tree item.
						switch (actionType) {
							case PUBLISHING:
								PluginConfig pTmpConfig = PluginConfig.fromXML(xmlData,CometScript.class);
								cometScript = pTmpConfig.getCustomConfig(CometScript.class);
								isonFileInfo.setName(cometScript.getLabel());
								isonItem = new ActionItem(this, isonFileInfo, cometScript,actionType);
								isonItem.setName(cometScript.getLabel());
								isonItems.add(isonItem);
								break;
							case PLANNING:
								PluginConfig planningTmpConfig = PluginConfig.fromXML(xmlData,CometScript.class);
								cometScript = planningTmpConfig.getCustomConfig(CometScript.class);
								isonFileInfo.setName(cometScript.getLabel());
								isonItem = new ActionItem(this, isonFileInfo, cometScript,actionType);
								isonItem.setName(cometScript.getLabel());
								isonItems.add(isonItem);
								break;
							case WHITEBOARD_DOCUMENT:
								PluginConfig whiteboardDocumentTempConfig = PluginConfig.fromXML(xmlData,CometScript.class);
								cometScript = whiteboardDocumentTempConfig.getCustomConfig(CometScript.class);
								isonFileInfo.setName(cometScript.getLabel());
								isonItem = new ActionItem(this, isonFileInfo, cometScript,actionType);
								isonItem.setName(cometScript.getLabel());
								isonItems.add(isonItem);
								break;
							case WHITEBOARD_PREVIEW:
								PluginConfig previewTmpConfig = PluginConfig.fromXML(xmlData,CometScript.class);
								cometScript = previewTmpConfig.getCustomConfig(CometScript.class);
								isonFileInfo.setName(cometScript.getLabel());
								isonItem = new ActionItem(this, isonFileInfo, cometScript,actionType);
								isonItem.setName(cometScript.getLabel());
								isonItems.add(isonItem);
								break;
							default:
								break;
						}

					} catch (Exception e) {
						logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				}
			}
			// The order comes from IsonItemsComparator, which gets each item's CometScript through
			// this accessor.
			Collections.sort(isonItems,new IsonItemsComparator<ActionItem>() {

				@Override
				protected CometScript getCometScript(ActionItem item) {
					return item.getCometScript();
				}
				
			});

			IsonItem[] result = isonItems.toArray(new IsonItem[isonItems.size()]);
			return result;	
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		return new IsonItem[0];
	}
	
	@Override
	public IsonFolderItemDecorator<ActionNode> getDecorator() {
		// A new decorator instance is created on every call.
		return new IsonFolderItemDecorator<ActionNode>();
	}
}

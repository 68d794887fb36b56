/*
 * Builds the children of one event-script folder in the Comet configuration tree. getChildren asks
 * the CometServer4Api client for the config list under custom/<Comet project><type path> and
 * fetches each file's XML. For files marked changed it reads the local copy instead, when one
 * exists. It parses the XML into the CometScript class that matches the node's EVENT_SCRIPT_TYPE
 * and wraps it in an EventScriptItem. The items are sorted by their scripts and returned as an
 * array. Connection and server errors are logged, and some are also shown in a dialog; they lead
 * to fewer or no children rather than a thrown exception.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.document.CometDocumentEventScript;
import com.velvilia.pubserver.comet.entity.event.CometDropUrlScript;
import com.velvilia.pubserver.comet.entity.event.CometLoginScript;
import com.velvilia.pubserver.comet.entity.event.CometUrlLinkScript;
import com.velvilia.pubserver.comet.entity.preview.CometPreviewEventScript;
import com.velvilia.pubserver.comet.entity.product.CometProductEventScript;
import com.velvilia.pubserver.comet.entity.publication.CometPublicationEventScript;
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

public class EventScriptNode extends CometConfigurationNode {

	/**
	 * Each constant holds the folder segment appended after custom/<project>; for SESSION with
	 * Comet project name demo, the listed folder is custom/demo/event/session/.
	 */
	public enum EVENT_SCRIPT_TYPE {
		DOCUMENT("/event/document/"),
		DROP_URL("/event/dropurl/"),
		LINK_URL("/event/url/"),
		PREVIEW("/event/preview/"),
		PRODUCT_POOL("/event/productpool/"),
		PUBLICATION("/event/publication/"),
		SESSION("/event/session/");

		final String path;

		public String getPath() {
			return path;
		}

		EVENT_SCRIPT_TYPE(final String path) {
			this.path = path;
		}
	}

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Selects both the server folder that is listed and the script class each file is parsed into.
	 */
	private EVENT_SCRIPT_TYPE eventScriptType;

	/**
	 * The same info is also given to super; getChildren reads getIsonInfo() and declares a
	 * per-file local of the same name that hides this field.
	 */
	private IsonFileInfo isonFileInfo;

	/**
	 * constructor of EventScriptNode
	 * 
	 * @param parent
	 *            an item which is the parent of this node
	 * @param isonFileInfo
	 * @param image
	 *            an image to display
	 * @param eventScriptType the kind of event scripts listed below this node
	 */
	public EventScriptNode(final IsonItem parent, final IsonFileInfo isonFileInfo, final String image, final EVENT_SCRIPT_TYPE eventScriptType) {
		super(parent, isonFileInfo, image);

		this.eventScriptType = eventScriptType;
		this.isonFileInfo = isonFileInfo;
	}

	@Override
	public IsonItem[] getChildren() {

		try {

			// If the API cannot be created or the project property file fails, the outer catch
			// logs the error and returns an empty array.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);

			// Stays null when listing fails, which skips the loop and gives an empty result.
			List<ConfigFileProperties> files = null;

			try {
				// The configuration class name and the type-specific folder must match those used
				// for getConfigFile below, or the listed names would not resolve.
				files  = cometServer4Api.getClient().getConfigList(getIsonInfo().getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + getIsonInfo().getCometProjectName() + eventScriptType.getPath());
			}
			catch (IsonClientNotConnectedException e1) {
				// A lost connection is only logged; the server fault and document manager errors
				// below are also shown to the user.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
			}
			catch (WebServiceFaultException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
			catch (DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

			final List<IsonItem> isonItems = new ArrayList<IsonItem>();

			if (files != null) {

				for (ConfigFileProperties file: files) {

					// Stays null when the fetch fails. A locally changed file can still be read
					// from disk; otherwise null is passed to PluginConfig.fromXML, and any
					// exception from that is caught below.
					String xmlData = null;

					try {
						// This fetch runs before the index.xml check, so the index file is
						// downloaded too but never becomes an item.
						xmlData = cometServer4Api.getClient().getConfigFile(getIsonInfo().getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration", "custom/" + getIsonInfo().getCometProjectName() + eventScriptType.getPath(), file.getName());
					}
					catch (IsonFileNotExist e1) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					}
					catch (IsonClientNotConnectedException e1) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
					}
					catch (WebServiceFaultException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
					catch (DocumentManagerException e) {
						IsonDialogs.showException(e);
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}

					// The file named index.xml in the folder is skipped and gets no tree item.
					if (!file.getName().equals("index.xml")) {
						try {
							// Each file gets a new IsonFileInfo built from the node's info and
							// then given the path, revision, lock and type from the listing entry.
							IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
							isonFileInfo.setRepositoryPath(file.getPath());
							isonFileInfo.setRevision(file.getRevision());
							isonFileInfo.refreshLockInfo(file.getLock());
							isonFileInfo.setConfigType(file.getType());

							// locally changed files are read from disk instead of the server
							if (isonFileInfo.isChanged()) {
								final File xmlFile = isonFileInfo.getFile();

								// When the changed file is not on disk, the XML fetched from the
								// server above is kept.
								if (xmlFile.exists()) {
									xmlData = FileUtils.loadTextFromFile(xmlFile);
								}
							}

							IsonItem isonItem = null;

							// Every case parses the XML with its own class, reads the custom
							// config of that class, and uses the script's label as both the file
							// info name and the tree item name; SESSION parses a CometLoginScript.
							switch (eventScriptType) {
								case DOCUMENT :
									CometDocumentEventScript cometDocumentEventScript = PluginConfig.fromXML(xmlData, CometDocumentEventScript.class).getCustomConfig(CometDocumentEventScript.class);
									isonFileInfo.setName(cometDocumentEventScript.getLabel());
									isonItem = new EventScriptItem(this, isonFileInfo, cometDocumentEventScript, eventScriptType);
									isonItem.setName(cometDocumentEventScript.getLabel());
									isonItems.add(isonItem);
									break;
								case DROP_URL :
									CometDropUrlScript cometDropUrlScript = PluginConfig.fromXML(xmlData, CometDropUrlScript.class).getCustomConfig(CometDropUrlScript.class);
									isonFileInfo.setName(cometDropUrlScript.getLabel());
									isonItem = new EventScriptItem(this, isonFileInfo, cometDropUrlScript, eventScriptType);
									isonItem.setName(cometDropUrlScript.getLabel());
									isonItems.add(isonItem);
									break;
								case LINK_URL :
									CometUrlLinkScript cometUrlLinkScript = PluginConfig.fromXML(xmlData, CometUrlLinkScript.class).getCustomConfig(CometUrlLinkScript.class);
									isonFileInfo.setName(cometUrlLinkScript.getLabel());
									isonItem = new EventScriptItem(this, isonFileInfo, cometUrlLinkScript, eventScriptType);
									isonItem.setName(cometUrlLinkScript.getLabel());
									isonItems.add(isonItem);
									break;
								case PREVIEW :
									CometPreviewEventScript cometPreviewEventScript = PluginConfig.fromXML(xmlData, CometPreviewEventScript.class).getCustomConfig(CometPreviewEventScript.class);
									isonFileInfo.setName(cometPreviewEventScript.getLabel());
									isonItem = new EventScriptItem(this, isonFileInfo, cometPreviewEventScript, eventScriptType);
									isonItem.setName(cometPreviewEventScript.getLabel());
									isonItems.add(isonItem);
									break;
								case PRODUCT_POOL :
									CometProductEventScript cometProductEventScript = PluginConfig.fromXML(xmlData, CometProductEventScript.class).getCustomConfig(CometProductEventScript.class);
									isonFileInfo.setName(cometProductEventScript.getLabel());
									isonItem = new EventScriptItem(this, isonFileInfo, cometProductEventScript, eventScriptType);
									isonItem.setName(cometProductEventScript.getLabel());
									isonItems.add(isonItem);
									break;
								case PUBLICATION :
									CometPublicationEventScript cometPublicationEventScript = PluginConfig.fromXML(xmlData, CometPublicationEventScript.class).getCustomConfig(CometPublicationEventScript.class);
									isonFileInfo.setName(cometPublicationEventScript.getLabel());
									isonItem = new EventScriptItem(this, isonFileInfo, cometPublicationEventScript, eventScriptType);
									isonItem.setName(cometPublicationEventScript.getLabel());
									isonItems.add(isonItem);
									break;
								case SESSION :
									CometLoginScript cometSessionEventScript = PluginConfig.fromXML(xmlData, CometLoginScript.class).getCustomConfig(CometLoginScript.class);
									isonFileInfo.setName(cometSessionEventScript.getLabel());
									isonItem = new EventScriptItem(this, isonFileInfo, cometSessionEventScript, eventScriptType);
									isonItem.setName(cometSessionEventScript.getLabel());
									isonItems.add(isonItem);
									break;
								// All seven constants have their own case, so this branch never
								// adds an item.
								default:
									break;
								}

						}
						catch (Exception e) {
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						}
					}
				}
			}

			// IsonItemsComparator does the ordering from each item's CometScript; the cast to
			// EventScriptItem holds because the switch adds only EventScriptItem instances.
			Collections.sort(isonItems, new IsonItemsComparator<EventScriptItem>() {

				@Override
				protected CometScript getCometScript(final EventScriptItem item) {
					return item.getCometScript();
				}

			});
			// Sized to the list so toArray fills this array instead of creating a new one.
			IsonItem[] result = new IsonItem[isonItems.size()];
			result = isonItems.toArray(result);

			return result;
		}
		catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			return new IsonItem[0];
		}
	}

	@Override
	public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
		// A new decorator is created on every call.
		return new IsonFolderItemDecorator<IsonFolderItem>();
	}
}

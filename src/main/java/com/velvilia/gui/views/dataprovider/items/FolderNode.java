/*
 * Builds the children of one data-provider folder in the tree. It asks the server for the config
 * files under the folder's "default/" subpath and keeps only live data-provider configs. It loads
 * each one's XML locally or from the server and parses it into a DataProvider. A provider is shown
 * as a FileItem when its entity class matches the node's EntityType, or always when that type is
 * null. Errors while listing or parsing are shown in a dialog and logged, and the node then shows
 * fewer or no children. Children come back sorted by name, ignoring case.
 */
package com.velvilia.gui.views.dataprovider.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsPluginConfigItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsPluginConfigItem;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FolderNode extends SearchableNode {

	/**
	 * Entity classes a folder can filter by; each constant carries the XML name of the matching
	 * Entity.DataClass, which getChildren compares with the entity class of each parsed
	 * DataProvider.
	 */
	public static enum EntityType {
		BUCKET(Entity.DataClass.BUCKET.getXmlName()), TEXT(Entity.DataClass.TEXT.getXmlName()), PRICE(Entity.DataClass.PRICE.getXmlName()), MEDIA_ASSET(Entity.DataClass.MEDIAASSET.getXmlName()), CORD(Entity.DataClass.CORD.getXmlName()), KEY_VALUE(Entity.DataClass.KEYVALUE.getXmlName()), CONTENT_META_DATA(Entity.DataClass.CONTENTMETADATA.getXmlName());

		String entityType;

		private EntityType(final String entityType) {
			this.entityType = entityType;
		}

		public String getEntityType() {
			return entityType;
		}
	}

	/**
	 * Filter for the data providers shown under this node; null means every parsed data provider
	 * is listed.
	 */
	private EntityType entityType;
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public FolderNode(final IsonItem parent, final IsonFolderInfo isonFolderInfo, final EntityType entityType) {
		super(parent, isonFolderInfo);
		this.entityType = entityType;
	}

	@Override
	public IsonItem[] getChildren() {
		try {
			// The project name picks the server connection; if it cannot be created or the project
			// properties fail, the outer catch logs and returns an empty array.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonFolderInfo().getEclipseProjectName(), true);
			List<ConfigFileProperties> confifiles = null;
			try {
				// Only the "default/" subfolder of the repository path is listed; on a connection,
				// service or document error a dialog is shown, confifiles stays null and the
				// method ends with an empty array.
				confifiles = cometServer4Api.getClient().getConfigList(getIsonFolderInfo().getRepositoryPath() + "default/");
				logger.debug(LoggerConstants.LOGGER_ERROR_MESSAGE, getIsonFolderInfo().getRepositoryPath() + "default/");
			} catch (IsonClientNotConnectedException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (WebServiceFaultException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (DocumentManagerException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

			List<IsonItem> configlist = new ArrayList<IsonItem>();
			if (confifiles != null && !confifiles.isEmpty()) {

				for (ConfigFileProperties configFile : confifiles) {
					// Null entries and configs flagged as deleted on the server are skipped before
					// any file info is built.
					if (configFile != null && !configFile.isDeleted()) {

						// getSharedInstance is given the config name, its full repository path
						// under default/ and the project; the server's metadata is then copied
						// onto the returned object.
						IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(configFile.getName(), getIsonFolderInfo().getRepositoryPath() + "default/" + configFile.getName(), getIsonFolderInfo().getEclipseProjectName());
						// Plugin name, type and client are set only when non-empty, so an empty
						// server value never reaches the setter.
						if (configFile.getPluginName() != null && configFile.getPluginName().length() > 0) {
							isonFileInfo.setPluginName(configFile.getPluginName());
						}
						if (configFile.getType() != null && configFile.getType().length() > 0) {
							isonFileInfo.setConfigType(configFile.getType());
						}
						if (configFile.getClient() != null && configFile.getClient().length() > 0) {
							isonFileInfo.setClientName(configFile.getClient());
						}
						isonFileInfo.setCreatedBy(configFile.getCreatedBy());
						isonFileInfo.setCreatedOn(configFile.getCreatedOn());
						isonFileInfo.setUpdatedBy(configFile.getUpdatedBy());
						isonFileInfo.setUpdatedOn(configFile.getUpdatedOn());
						isonFileInfo.setRevision(configFile.getRevision());
						isonFileInfo.refreshLockInfo(configFile.getLock());

						// Only configs of the data-provider type become children; other types in
						// the same folder are dropped.
						if (configFile.getType() != null && configFile.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.DATA_PROVIDER.label)) {

							File xmlFile = isonFileInfo.getFile();
							String xml = "";
							// A local copy is preferred and the server is asked only when the file
							// is absent; a read failure is only logged and parsing goes ahead with
							// whatever xml holds.
							if (xmlFile.exists()) {
								try {
									xml = FileUtils.loadTextFromFile(xmlFile);
								} catch (IOException e) {
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
								}
							} else {
								try {
									xml = cometServer4Api.getClient().getConfigFile(isonFileInfo.getRepositoryPath());
								} catch (Exception e) {
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
									IsonDialogs.showException(e);
								}
							}
							File fileDataProvider = new File(PubserverPathUtils.generateConfigPath(isonFileInfo.getEclipseProjectName(), isonFileInfo.getLocalPath()));
							// Makes sure a toEdit folder exists beside the local config path;
							// mkdirs also creates missing parents and its result is not checked.
							File folderEdit = new File(fileDataProvider.getParentFile().getAbsolutePath() + "/toEdit/");
							if (!folderEdit.exists()) {
								folderEdit.mkdirs();
							}
							DataProvider dp = null;
							try {
								// The XML is parsed as a plugin config whose custom part is a
								// DataProvider; on a JAXB error dp stays null and this config
								// yields no child.
								dp = PluginConfig.fromXML(xml, new Class[] { DataProvider.class }).getCustomConfig(DataProvider.class);
							} catch (JAXBException e) {
								IsonDialogs.showException(e);
								logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
							}

							// With no filter every parsed provider is listed; otherwise its entity
							// class must equal the filter's XML name, so a FolderNode for PRICE
							// shows only providers whose entity class is the PRICE data class
							// name. Both branches label the item with the provider's label.
							if (entityType == null && dp != null) {
								configlist.add(new FileItem(this, dp.getLabel(), Images.loadImage("icons/pending16/file_pending.gif"), isonFileInfo));
							} else if (dp != null && dp.getEntityClass().equals(entityType.getEntityType())) {
								configlist.add(new FileItem(this, dp.getLabel(), Images.loadImage("icons/pending16/file_pending.gif"), isonFileInfo));
							}

						}

					}
				}
			}

			// The array is sized to the collected items, so no matching configs give a zero-length
			// array and sortchildren is not called.
			IsonItem[] result = new IsonItem[(configlist != null ? configlist.size() : 0)];
			int index = 0;

			// Add the valid configs
			if (configlist != null && !configlist.isEmpty()) {
				IsonItem[] files = configlist.toArray(new IsonItem[configlist.size()]);

				files = sortchildren(files);
				int j = 0;
				// index is 0, so the sorted items are copied one to one into result.
				for (int i = index; i < files.length + index; i++) {
					result[i] = files[j];
					j++;
				}

			}
			return result;
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return new IsonItem[0];
		}
	}

	/**
	 * Performs a simple sort of an IsonItem array
	 * 
	 * @param children
	 *            The input items
	 * @return The sorted items
	 */
	private IsonItem[] sortchildren(IsonItem[] children) {
		// Sorts in place in ascending name order, ignoring case: for every pair i, j the items
		// swap when item i sorts before item j. For example, [b, a] becomes [a, b] at i = 1, j =
		// 0. Null or empty input returns null.
		if (children != null && children.length > 0) {
			for (int i = 0; i < children.length; i++) {
				for (int j = 0; j < children.length; j++) {
					if (children[i].getName().compareToIgnoreCase(children[j].getName()) < 0) {
						IsonItem cn = children[i];
						children[i] = children[j];
						children[j] = cn;
					}
				}
			}

			return children;
		}
		return null;
	}

	@Override
	protected void onRefresh(final TreeItem item) {
	}

	@Override
	public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
		return new IsonFolderItemDecorator<IsonFolderItem>();
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		// Inherited items, including the search dialog from SearchableNode, come first; the regex
		// and time XML searches are appended after them.
		AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsPluginConfigItem.getInstance();
		AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsPluginConfigItem.getInstance();
		final AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[] { searchXmlItem, recentXmlsItem };

		return ArrayUtils.join(super.getMenuItems(), menuItems);
	}
}

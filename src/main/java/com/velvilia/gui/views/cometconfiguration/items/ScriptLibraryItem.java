/*
 * Represents a comet script library as a tree item and opens it in the script library editor.
 * Double-click refreshes the server configuration and opens the held library, editable only when
 * the file info reports changes. The menu's Open and Edit entries instead reload the library
 * through getNewCometScriptLibrary and open that copy read-only or editable. That method reads a
 * fresh copy from the server but prefers the local file when the library is locked locally. Four
 * static icons cover the normal, locked, changed and locked-on-server states, and the held library
 * can be swapped through its setter.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.scriptlibraryeditor.ScriptLibraryEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonDeletionFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import javax.xml.bind.JAXBException;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptLibraryItem extends CometConfigurationItem {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * The icons are loaded once for the class and shared by all instances. The normal icon goes to
	 * the superclass constructor, and the other three are returned by the protected getters at the
	 * end.
	 */
	private static final Image NORMAL_IMAGE = Images.loadImage("icons/pending16/file_pending.gif");
	private static final Image LOCKED_IMAGE = Images.loadImage("icons/pending16/fileadd_pending.gif");
	private static final Image CHANGED_IMAGE = Images.loadImage("icons/pending16/filemodified_pending.gif");
	private static final Image LOCKED_ON_SERVER_IMAGE = Images.loadImage("icons/pending16/filemissing_pending.gif");

	/**
	 * Not final, because setCometScriptLibrary can replace it after construction. Double-click
	 * opens this value, while the menu actions open a freshly loaded copy instead.
	 */
	private CometScriptLibrary cometScriptLibrary;

	public ScriptLibraryItem(final IsonItem parent, final IsonFileInfo isonFileInfo,
			final CometScriptLibrary cometScriptLibrary) {
		super(parent, isonFileInfo, NORMAL_IMAGE, cometScriptLibrary);
		this.cometScriptLibrary = cometScriptLibrary;
	}

	@Override
	public void onDoubleClick() {
		try {
			final IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
			isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
			// Edit mode follows isChanged, so an unchanged library opens read-only.
			ScriptLibraryEditor.open(cometScriptLibrary, getIsonFileInfo(), getIsonFileInfo().isChanged());
		} catch (SQLException | IsonClientApi.NoServerException | RuntimeException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
	}

	/**
	 * Returns the server copy of the library, or the copy in the local file when the library is
	 * locked locally and that file exists. A failure in creating the API, fetching or parsing is
	 * thrown to the caller as one of the declared exceptions.
	 */
	public CometScriptLibrary getNewCometScriptLibrary() throws JAXBException, IOException, SQLException,
			IsonClientApi.NoServerException, IsonClientNotConnectedException, DocumentManagerException,
			IsonFileNotExist, WebServiceFaultException, CreateCometServer4ApiException, IsonFileAlreadyLocked,
			IsonDeletionFailed, ProjectPropertyFileException {
		final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
		String xmlData;
		PluginConfig pluginConfig;
		CometScriptLibrary cometScript;
		final String repositoryPath = getIsonFileInfo().getRepositoryPath();

		IsonCachedSOAPClient client = cometServer4Api.getClient();
		// Drops this path from the client's cache before the read below, so the read does not
		// parse a previously cached copy.
		client.removeConfigFileFromCache(repositoryPath);
		xmlData = client.getConfigFile(repositoryPath);
		// The XML is parsed as a PluginConfig, and its custom part is then extracted as a
		// CometScriptLibrary.
		pluginConfig = PluginConfig.fromXML(xmlData, CometScriptLibrary.class);
		cometScript = pluginConfig.getCustomConfig(CometScriptLibrary.class);

		// A locally locked library may have unsaved local changes, which take precedence
		final IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
		if (isonClientApi.isLockedLocally(getIsonFileInfo().getRepositoryPath())) {
			File xmlFile = getIsonFileInfo().getFile();
			// When the library is locked locally but its file is missing, the server copy parsed
			// above is returned unchanged.
			if (xmlFile.exists()) {
				xmlData = FileUtils.loadTextFromFile(xmlFile);
				pluginConfig = PluginConfig.fromXML(xmlData, CometScriptLibrary.class);
				cometScript = pluginConfig.getCustomConfig(CometScriptLibrary.class);
			}
		}
		return cometScript;
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {

		final AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<ScriptLibraryItem, IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Open";
			}

			@Override
			protected void executeAction(final IsonTree parent,
					final IsonPopupItemEntry<ScriptLibraryItem, IsonFileInfo> entry) {
				// Open loads the fresh library before calling getConfigFromServer. It then opens
				// that copy read-only, whatever the lock state.
				try {
					final IsonClientApi isonClientApi = IsonClientApi
							.getApi(getIsonFileInfo().getEclipseProjectName());
					final CometScriptLibrary newCometScriptLibrary = getNewCometScriptLibrary();
					isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
					ScriptLibraryEditor.open(newCometScriptLibrary, getIsonFileInfo(), false);
				} catch (SQLException | IsonClientApi.NoServerException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				} catch (IsonClientNotConnectedException | DocumentManagerException | CreateCometServer4ApiException
						| JAXBException | IOException | IsonFileNotExist | WebServiceFaultException
						| IsonFileAlreadyLocked | IsonDeletionFailed | ProjectPropertyFileException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

			@Override
			public String getImage() {
				return "icons/defaultview_misc.gif";
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(final IsonPopupItemEntry<ScriptLibraryItem, IsonFileInfo> entry) {
				return true;
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.OPEN_EDIT;
			}

			@Override
			public int getPosition() {
				return 1;
			}
		};
		final AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<ScriptLibraryItem, IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Edit";
			}

			@Override
			protected void executeAction(final IsonTree parent,
					final IsonPopupItemEntry<ScriptLibraryItem, IsonFileInfo> entry) {
				try {
					// Edit opens the freshly loaded copy for editing, without the
					// getConfigFromServer call that Open makes.
					final CometScriptLibrary newCometScriptLibrary = getNewCometScriptLibrary();
					ScriptLibraryEditor.open(newCometScriptLibrary, getIsonFileInfo(), true);
				} catch (SQLException | IsonClientApi.NoServerException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				} catch (IsonClientNotConnectedException | DocumentManagerException | CreateCometServer4ApiException
						| JAXBException | IOException | IsonFileNotExist | WebServiceFaultException
						| IsonFileAlreadyLocked | IsonDeletionFailed | ProjectPropertyFileException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

			@Override
			public String getImage() {
				return "icons/editor_area.gif";
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(final IsonPopupItemEntry<ScriptLibraryItem, IsonFileInfo> entry) {
				// Disabled while PubserverLocks reports the entry's item as locked.
				return !PubserverLocks.isFileLocked(entry.isonItem);
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.OPEN_EDIT;
			}

			@Override
			public int getPosition() {
				return 2;
			}
		};
		// Check in and Unlock are both the shared predefined items here, whereas ScriptItem builds
		// its own check-in entry.
		final AbstractIsonPopupItem[] placeholderMenu = new AbstractIsonPopupItem[] { itemOpen, itemEdit,
				CheckInItem.get(), UnlockItem.get() };
		// The superclass entries come first, then these four.
		return ArrayUtils.join(super.getMenuItems(), placeholderMenu);
	}

	public CometScriptLibrary getCometScriptLibrary() {
		return cometScriptLibrary;
	}

	/**
	 * Replaces only the library that double-click opens. The menu actions reload their own copy
	 * and do not read this field.
	 */
	public void setCometScriptLibrary(final CometScriptLibrary cometScriptLibrary) {
		this.cometScriptLibrary = cometScriptLibrary;
	}

	/**
	 * Returns the shared static icon for a locked library. The changed and locked-on-server
	 * getters below work the same way.
	 */
	protected Image getLockedImage() {
		return LOCKED_IMAGE;
	}

	protected Image getChangedImage() {
		return CHANGED_IMAGE;
	}

	protected Image getLockedOnServerImage() {
		return LOCKED_ON_SERVER_IMAGE;
	}
}

/*
 * Forms the top of the data-provider tree. The node is bound to the data provider manager's plugin
 * configuration path and lists one ClientNode per client the server reports. Each client child
 * gets its name and client name from the client's label and its repository path from the client's
 * subfolder under that path. Failures while reaching the server make getChildren return null
 * instead of an array.
 */
package com.velvilia.gui.views.dataprovider.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.predefineditems.CheckInProjectItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsPluginConfigItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsPluginConfigItem;
import com.velvilia.gui.widgets.isontree.decorators.IsonProjectItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootNode extends IsonFolderItem {

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * The parent is null because this node is the tree root; the folder info is changed before it
	 * reaches the superclass.
	 */
	public RootNode(final IsonFolderInfo isonFolderInfo) {
		super(null, convertIsonFolderInfo(isonFolderInfo));
	}

	/**
	 * Mutates and returns the caller's object, so the caller's IsonFolderInfo also ends up with
	 * this path; it is static because it runs inside the super call.
	 */
	private static IsonFolderInfo convertIsonFolderInfo(final IsonFolderInfo isonFolderInfo) {
		// the root node stands for the data provider manager configuration path
		isonFolderInfo.setRepositoryPath("/pubserver/pluginconfig/DataProviderManager");
		return isonFolderInfo;
	}

	@Override
	public boolean hasChildren() {
		// Always reports children, so the tree offers to expand without asking the server first.
		return true;
	}

	@Override
	public IsonItem[] getChildren() {
		List<Client> clientList = null;
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getEclipseProjectName(), true);
			clientList = cometServer4Api.getClient().getClientList();
		} catch (IsonClientNotConnectedException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return null;
		} catch (WebServiceFaultException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return null;
		} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return null;
		}

		final IsonItem[] childs = new IsonItem[clientList.size()];

		for (int i = 0; i != clientList.size(); i++) {
			final String clientName = clientList.get(i).getLabel();
			// For a client labelled X the path becomes
			// /pubserver/pluginconfig/DataProviderManager/X/, with a trailing slash.
			final String repositoryPath = "/pubserver/pluginconfig/DataProviderManager/" + clientName + "/";
			// Each child starts from a new IsonFileInfo built from this node's info; name, client,
			// path and icon are then set for the client.
			final IsonFileInfo childIsonFileInfo = new IsonFileInfo(getIsonInfo());
			childIsonFileInfo.setName(clientName);
			childIsonFileInfo.setClientName(clientName);
			childIsonFileInfo.setRepositoryPath(repositoryPath);
			childIsonFileInfo.setImage("icons/icon_folder.gif");

			childs[i] = new ClientNode(this, childIsonFileInfo);
		}

		return childs;
	}

	@Override
	protected void onRefresh(final TreeItem item) {
	}

	@Override
	public IsonProjectItemDecorator getDecorator() {
		return new IsonProjectItemDecorator();
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		AbstractIsonPopupItem checkInProjectItem = CheckInProjectItem.get();
		AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsPluginConfigItem.getInstance();
		AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsPluginConfigItem.getInstance();
		final AbstractIsonPopupItem[] menuItems1 = new AbstractIsonPopupItem[] { checkInProjectItem, searchXmlItem, recentXmlsItem };
		// Check-in and the two XML searches come before the inherited items.
		return ArrayUtils.join(menuItems1, super.getMenuItems());
	}

}

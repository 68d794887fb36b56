/*
 * Root of the entity explorer tree, tied to the EntityManager plugin config folder in the
 * repository. Expanding it asks the server API of the node's Eclipse project for its client list
 * and turns each client into a ClientNode under that folder. If the API cannot be reached or
 * fails, the error is logged, and shown in a dialog for some errors, and no children are returned.
 * Its context menu puts check-in and two XML search entries ahead of the inherited entries.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.api.treeview.IsonInfo;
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
	protected static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private static final String ICONS_ISON = "icons/ison.gif"; //$NON-NLS-1$

	/**
	 * Passes a null parent because this node is the top of the tree.
	 */
	public RootNode(IsonInfo isonInfo) {
		super(null, createIsonFolderInfo(isonInfo), ICONS_ISON);
	}

	/**
	 * The fixed folder path set here is the same prefix that getChildren puts in front of each
	 * client name.
	 */
	private static IsonFolderInfo createIsonFolderInfo(IsonInfo isonInfo) {
		IsonFolderInfo isonFolderInfo = new IsonFolderInfo(isonInfo);
		isonFolderInfo.setRepositoryPath("/pubserver/pluginconfig/EntityManager"); //$NON-NLS-1$
		return isonFolderInfo;
	}

	@Override
	public boolean hasChildren() {
		// Always true, so the tree shows an expand arrow without contacting the server first.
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
			// Returns null rather than an empty array; this case is only logged, with no dialog.
			return null;
		} catch (WebServiceFaultException | ProjectPropertyFileException e) {
			// Server faults and project property problems are shown to the user as well as logged.
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return null;
		} catch (CreateCometServer4ApiException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return null;
		}

		// One slot per client, in the order the server returns them.
		IsonItem[] childs = new IsonItem[clientList.size()];

		for (int i = 0; i != clientList.size(); i++) {
			String clientName = clientList.get(i).getLabel();

			// For a client labelled "A" this gives "/pubserver/pluginconfig/EntityManager/A/",
			// with a trailing slash.
			String repositoryPath = "/pubserver/pluginconfig/EntityManager/" + clientName + "/"; //$NON-NLS-1$ //$NON-NLS-2$
			// Each child gets its own file info built from this node's IsonInfo, and uses the
			// client label as both its name and its client name.
			IsonFileInfo childIsonFileInfo = new IsonFileInfo(getIsonInfo());
			childIsonFileInfo.setName(clientName);
			childIsonFileInfo.setClientName(clientName);
			childIsonFileInfo.setRepositoryPath(repositoryPath);
			childs[i] = new ClientNode(this, childIsonFileInfo);
		}
		return childs;

	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		AbstractIsonPopupItem checkInProjectItem = CheckInProjectItem.get();
		AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsPluginConfigItem.getInstance();
		AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsPluginConfigItem.getInstance();
		AbstractIsonPopupItem[] items1 = { checkInProjectItem, searchXmlItem, recentXmlsItem };
		// Joins this node's three entries first, followed by whatever the superclass provides.
		return ArrayUtils.join(new AbstractIsonPopupItem[][] { items1, super.getMenuItems() });
	}

	@Override
	protected void onRefresh(TreeItem item) {
	}

	@Override
	public IsonProjectItemDecorator getDecorator() {
		// A new decorator is built on every call.
		return new IsonProjectItemDecorator();
	}
}

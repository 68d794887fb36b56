/*
 * Counts the changed configuration files under a set of folders and shows the result on an item.
 * The subclass names the folders, and each folder's changed files are fetched through the client
 * API of the item's Eclipse project. The highest status among those files picks the overlay icon,
 * and the count is appended in parentheses. A database error or missing server logs the exception
 * and appends the error suffix instead.
 */
package com.velvilia.gui.widgets.isontree.decorators;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IDecoration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IsonVirtualFolderItemDecorator<T extends IsonItem> extends IsonItemDecorator<T> {

	private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@Override
	protected void doDecorate(IDecoration decoration) {
		try {
			List<IsonFileInfo> isonFileInfos = getIsonFileInfos();
			addConfigStatusIcon(ConfigStatusCache.getHighest(isonFileInfos), decoration);
			// No count suffix is added when nothing changed, though the status icon is still
			// chosen from the empty list.
			if (!isonFileInfos.isEmpty()) {
				decoration.addSuffix(" (" + isonFileInfos.size() + ")");
			}
		} catch (SQLException | IsonClientApi.NoServerException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			addErrorSuffix(decoration);
		}
	}
	
	/**
	 * One API object, looked up by project name, serves all folders. Results are concatenated in
	 * folder order.
	 */
	private List<IsonFileInfo> getIsonFileInfos() throws SQLException, IsonClientApi.NoServerException {
		List<IsonFolderInfo> isonFolderInfos = getIsonFolderInfos();
		List<IsonFileInfo> isonFileInfos = new ArrayList<>();

		IsonClientApi api = IsonClientApi.getApi(isonItem.getIsonInfo().getEclipseProjectName());
		for (IsonFolderInfo isonFolderInfo : isonFolderInfos) {
			isonFileInfos.addAll(getIsonFileInfos(api, isonFolderInfo));
		}

		return isonFileInfos;
	}

	protected abstract List<IsonFolderInfo> getIsonFolderInfos();

	/**
	 * Fetches one folder's files and can be overridden. By default it asks for changed configs
	 * with the folder's repository path followed by %.
	 */
	protected List<IsonFileInfo> getIsonFileInfos(IsonClientApi api, IsonFolderInfo isonFolderInfo)
			throws SQLException, IsonClientApi.NoServerException {
		return api.getChangedConfigs(isonFolderInfo.getRepositoryPath() + "%");
	}

}

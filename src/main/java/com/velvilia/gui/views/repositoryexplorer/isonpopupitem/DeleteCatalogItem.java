/*
 * Provides a context-menu action that deletes selected repository folders on the server after the
 * user confirms. The shared instance enables the action only for folder items. executeAction asks
 * one question for the whole selection and then calls deleteDir. deleteDir deletes each folder
 * through the project's server client, shows a count report and posts a project-changed event.
 * Finally the parent node of each selected tree item is refreshed.
 */
package com.velvilia.gui.views.repositoryexplorer.isonpopupitem;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.popupmenu.items.IsonMultiPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonProjectItem;
import com.velvilia.pubserver.webclient.exception.IsonDeletionFailed;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteCatalogItem extends IsonMultiPopupItem<IsonItem, IsonInfo> {
	
	 static final Logger logger = LoggerFactory
	  		                    .getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Shared instance returned by get(). The protected constructor limits any other instances to
	 * subclasses and this package.
	 */
	private static final DeleteCatalogItem instance = new DeleteCatalogItem();
	protected DeleteCatalogItem() {
	}

	public static DeleteCatalogItem get() {
		return instance;
	};

	@Override
	public String getLabel() {
		return "Delete";
	}

	@Override
	public boolean isEnabled(
			IsonPopupItemEntry<IsonItem, IsonInfo> entry) {
		// Any entry that is not a folder item, including a null item, disables the action. Folder
		// items and their subtypes enable it.
		if (!(entry.isonItem instanceof IsonFolderItem))
			return false;
		return true;
	}

	@Override
	protected void executeAction(IsonTree isonTree,
			IsonPopupItemEntries<IsonItem, IsonInfo> entries) {
		boolean deleteQ = Boolean.FALSE;
		
		// A single selection names the folder in the prompt, while larger selections show only the
		// count. For example, 3 entries give "Are you sure delete 3 selected folders?".
		if (entries.size() == 1) {
			deleteQ= IsonDialogs.showQuestion("Deleting", "Are you sure to delete \"" + entries.get(0).isonItem.getName() + "\" folder?");
		} else {
			deleteQ = IsonDialogs.showQuestion("Deleting", "Are you sure delete " + entries.size() + " selected folders?");
		}
		if (deleteQ) {
			// Deletion runs first; afterwards each entry's parent node is refreshed against the
			// parent tree item, so the view reflects the server state.
			deleteDir(entries);
			for (int i = 0; i < entries.size(); ++i) {
				if (entries.get(i).isonItem != null) {
					entries.get(i).isonItem.getParentItem().refresh(entries.get(i).treeItem.getParentItem(), isonTree);
				}
			}
		}
	}

	@Override
	public String getImage() {
		return "icons/delete_obj.gif";
	}
	
	public static void deleteDir(IsonPopupItemEntries<IsonItem, IsonInfo> entries) {
		// Tri-state answer: null until the first modified folder is met. After that, the user's
		// single reply is reused for every later modified folder in this call.
		Boolean delChanged = null;
		int deletedCount = 0;
		int ommitedCount = 0;		
	    try {
	    	for (IsonPopupItemEntry<IsonItem, IsonInfo> entry : entries) {
				IsonItem isonItem = entry.isonItem;
				if (isonItem instanceof IsonFolderItem) {
					IsonFolderItem isonFolderItem = (IsonFolderItem) isonItem;
					IsonClientApi isonClientApi = IsonClientApi.getApi(isonFolderItem.getEclipseProjectName());					
					// Only when the folder path also resolves to file info can its modified flag
					// trigger the extra prompt. Otherwise the folder is deleted directly.
					IsonFileInfo isonFileInfo2 = isonClientApi.getConfigFileInfoByRepositoryPath(isonFolderItem.getIsonFolderInfo().getRepositoryPath());
					if (isonFileInfo2 != null) {
						if (isonFileInfo2.isChanged()) {
							if (delChanged == null) {
								delChanged = IsonDialogs.showQuestion("Deleting directory", "Do you want delete modified file?");
							}
							if (!delChanged) {
								++ommitedCount;
								continue;
							}
							// Counted only when the server reports success. A false return leaves
							// the entry uncounted, so it later shows up as omitted.
							if (CometServer4ApiUtils.getAPI(isonFolderItem.getEclipseProjectName(),true).getClient().deleteFolder(isonFolderItem.getIsonFolderInfo().getRepositoryPath())) {
								++deletedCount;
							}
						} else if (CometServer4ApiUtils.getAPI(isonFolderItem.getEclipseProjectName(),true).getClient().deleteFolder(isonFolderItem.getIsonFolderInfo().getRepositoryPath())) {
							++deletedCount;
						}
					} else if (CometServer4ApiUtils.getAPI(isonFolderItem.getEclipseProjectName(),true).getClient().deleteFolder(isonFolderItem.getIsonFolderInfo().getRepositoryPath())) {
						++deletedCount;
					}
				}
			}
	    } catch (SQLException | IsonClientApi.NoServerException | IsonDeletionFailed | IsonClientNotConnectedException e) {
		  // These server and database failures end the whole loop at the failing entry, and the
		  // remaining entries are not attempted. The error text is appended to the dialog message.
		  IsonDialogs.showError(Messages.DeleteCatalogItem_ErrorTitle, Messages.DeleteCatalogItem_ErrorMessage + e.getLocalizedMessage());		  
	    } catch (Exception e) {
		  // Any other exception is only logged, and the report below is still shown.
		  logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
		// Recomputed from the totals, so omitted covers declined, failed, non-folder and
		// unattempted entries. For example, 5 selected with 3 deleted reports 2 omitted.
		ommitedCount = entries.size() - deletedCount;
		String report = "Delete raport\n\n" + Messages.UnlockItem_TotalFolders + ":\t\t" + entries.size() + "\nDeleted:\t\t" + deletedCount + "\n" + Messages.UnlockItem_OmmitedFolders + ":\t\t" + ommitedCount + "\n";
		IsonDialogs.showInformation(Messages.ISON, report);
		
		// Send event
		if (!entries.isEmpty()) {
			// Only the first entry's project name is sent, so a selection spanning projects
			// notifies that one project alone.
			EventsUtil.getInstance().post2broker("TOPIC_ISONPROJECT/CHANGED", new IsonEventInfo(((IsonProjectItem)entries.get(0).isonItem).getEclipseProjectName(), null));
		}
	}

	@Override
	public IsonPopupItemCategory getCategory() {
		return IsonPopupItemCategory.DELETE_EXPORT;
	}

	@Override
	public int getPosition() {
		// Slot 2 in the delete/export category; ExportConfigItem takes slot 3 in the same group.
		return 2;
	}
}

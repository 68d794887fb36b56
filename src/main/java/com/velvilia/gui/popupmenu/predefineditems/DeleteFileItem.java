/*
 * Deletes the selected files on the server after confirmation, then refreshes their parent tree
 * nodes and posts a project-changed event. isEnabled allows only file entries that no editor has
 * open and that are not locked. executeAction gathers the file infos and the distinct parent
 * nodes, hands the infos to deleteFiles, refreshes each parent, then posts the event. deleteFiles
 * checks each file's server state, asks once about modified files, and groups the paths by
 * project. It then sends one delete list per project and shows a summary.
 */
package com.velvilia.gui.popupmenu.predefineditems;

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
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.webclient.exception.IsonDeletionFailed;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Popup menu item for Delete.
 * Base implementation for file items.
 *
 */
public abstract class DeleteFileItem extends IsonMultiPopupItem<IsonItem, IsonInfo>
{	
	static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	@Override
	protected boolean isEnabled( IsonPopupItemEntry<IsonItem, IsonInfo> entry )
	{
		// Folders and other non-file nodes can never be deleted through this item.
		if( !( entry.isonItem instanceof IsonFileItem ) )
		{
			return false;
		}
		IsonFileItem isonFileItem = ( IsonFileItem ) entry.isonItem;
		IsonFileInfo isonFileInfo = isonFileItem.getIsonFileInfo();
		
		// A file that any editor still has open cannot be deleted.
		if( !Editors.findIsonEditorReferencesOpeningFile( isonFileInfo, false ).isEmpty() )
		{
			return false;
		}
		if( isonFileInfo.isLocked() )
		{
			return false;
		}
		return true;
	}
	
	@Override
	protected void executeAction(IsonTree isonTree,
			IsonPopupItemEntries<IsonItem, IsonInfo> entries) {
		// Nothing is deleted, refreshed or posted unless the user confirms.
		boolean deleteQ = IsonDialogs.showQuestion( "Deleting", "Do you want delete selected files?" );
		if (deleteQ)
		{
			IsonFileInfo info = null;
			List<IsonFileInfo> isonFileInfos = new ArrayList<IsonFileInfo>( entries.size() );
			// Keyed by parent item, so files sharing one folder refresh that folder once; e.g.
			// three files in two folders give two entries.
			HashMap<IsonItem, TreeItem> toRealoadHash = new HashMap<>();
			for (IsonPopupItemEntry<IsonItem, IsonInfo> entry: entries)
			{
				IsonFileItem isonFileItem = (IsonFileItem) entry.isonItem;
				info = (IsonFileInfo) entry.isonInfo;
				isonFileInfos.add( info );
				IsonItem parentItem = isonFileItem.getParentItem();
				TreeItem parenTreeItem = entry.treeItem.getParentItem();
				toRealoadHash.put( parentItem, parenTreeItem );
			}
			deleteFiles( isonFileInfos );
			
			if (!toRealoadHash.isEmpty())
			{
				Set<IsonItem> toRel = toRealoadHash.keySet();
				Iterator<IsonItem> itemIt = toRel.iterator();
				while (itemIt.hasNext())
				{
					IsonItem item = itemIt.next();
					// A null parent key is skipped since there is no node to refresh.
					if (item != null)
					{
						item.refresh( toRealoadHash.get( item ), isonTree );
					}
				}
			}
			// The event carries the last entry's project name and is posted once the deleted
			// files are gone from their parents, so no view decorates them again.
			EventsUtil.getInstance().post2broker( "TOPIC_ISONPROJECT/CHANGED", new IsonEventInfo( 
					info.getEclipseProjectName(), null ) );
		}
	}
	
	@Override
	public String getImage() {
		return "icons/delete_obj.gif";
	}
	
	/**
	 * Deletes the given files on the server, one request per project, then reports how many were deleted and
	 * how many skipped.
	 */
	public static void deleteFiles( List<IsonFileInfo> isonFileInfos )
	{
		// Null until the first modified file is met, so the question is asked at most once and its
		// answer applies to every later modified file.
		Boolean delChanged = null;
		
		int deletedCount = 0;
		int ommitedCount = 0;
		
		try {
			HashMap<String, List<String>> listsToDel = new HashMap<>();
			
			for (IsonFileInfo isonFileInfo: isonFileInfos) {
				IsonClientApi isonClientApi;
				isonClientApi = IsonClientApi.getApi( isonFileInfo.getEclipseProjectName() );
				// Creates the project's list even when all its files are later skipped, which is
				// why empty lists are checked before sending.
				List<String> listToDel = listsToDel.computeIfAbsent( isonFileInfo.getEclipseProjectName(), k -> new ArrayList<>() );
				IsonFileInfo serverFileInfo = isonClientApi.getConfigFileInfoByRepositoryPath( isonFileInfo.getRepositoryPath() );
				
				// A file the server does not know, or knows as unchanged, is queued without
				// asking.
				if( serverFileInfo != null )
				{
					if( serverFileInfo.isChanged() )
					{
						if( delChanged == null )
						{
							delChanged = IsonDialogs.showQuestion( "Deleting configuration",
									"Do you want delete modified file?" );
						}
						// Example: three files, two of them modified, answer No: one path is
						// queued and ommitedCount ends at 2.
						if( !delChanged )
						{
							ommitedCount++;
							continue;
						}
						// Doubled slashes are collapsed before sending, e.g. "a//b.xml" becomes
						// "a/b.xml".
						listToDel.add( isonFileInfo.getRepositoryPath().replace( "//", "/" ) );
					}
					else listToDel.add( isonFileInfo.getRepositoryPath().replace( "//", "/" ) );
				}
				else listToDel.add( isonFileInfo.getRepositoryPath().replace( "//", "/" ) );
			}
			for( List<String> listToDel : listsToDel.values() )
			{
				// Counts queued paths, not server results; the sum is taken before any request is
				// sent.
				deletedCount += listToDel.size();
			}
			
			// When every file is skipped, no request is sent and no report appears.
			if( deletedCount > 0 )
			{
				// Each project's files go to the server of that project.
				for( String eclipseProjectName : listsToDel.keySet() )
				{
					if( !listsToDel.get( eclipseProjectName ).isEmpty() )
					{
						CometServer4ApiUtils.getAPI( eclipseProjectName, true ).getClient().deleteListOfFiles( listsToDel.get( eclipseProjectName ) );
					}
				}
				
				String report = "Delete was execute\n\n" + Messages.UnlockItem_TotalFiles + ":\t\t" + isonFileInfos.size() + 
						"\nDeleted:\t\t" + deletedCount + "\n" + Messages.UnlockItem_OmmitedFiles + ":\t\t" + ommitedCount + "\n" +
						Messages.UnlockItem_TotalFiles + ":\t\t" + isonFileInfos.size();
				IsonDialogs.showInformation(Messages.ISON, report);
			}
		}
		catch( SQLException | IsonClientApi.NoServerException | IsonDeletionFailed | IsonClientNotConnectedException e1 )
		{
			// These failures show an error dialog; a request sent earlier in the loop may already
			// have deleted another project's files.
			IsonDialogs.showError( Messages.DeleteCatalogItem_ErrorTitle,
					Messages.DeleteCatalogItem_ErrorMessage + e1.getLocalizedMessage() );
		}
		catch (Exception ex)
		{
			// Any other exception is only logged, with no message to the user.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
		}
	}
	
	@Override
	public IsonPopupItemCategory getCategory() {
		return IsonPopupItemCategory.DELETE;
	}
	
	@Override
	public int getPosition() {
		return 1;
	}
}

/*
 * Shows a local file's text beside a server revision of it in an Eclipse compare dialog, as an
 * abstract popup item for single file entries. executeAction reads the local file, gets the
 * project's cached SOAP client, asks the subclass for a revision through getRevision and fetches
 * that revision, then opens the dialog with local on the left and server on the right. A null
 * revision from getRevision ends the action silently. Client or server failures show an error and
 * also end it.
 */
package com.velvilia.gui.popupmenu.predefineditems;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.compareeditor.CompareConfigEditorInput;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.IOException;
import java.lang.invoke.MethodHandles;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Base popup menu item for Compare.
 *
 */
public abstract class CompareItem extends IsonSinglePopupItem<IsonFileItem, IsonFileInfo>
{
	/**
	 * lookupClass() here yields CompareItem, so subclasses log under this class's name too.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@Override
	public String getImage() {
		return "icons/compare_view.gif";
	}

	/** Loads the local file and the server revision
	 * and opens both in a compare dialog.
	 * 
	 */
	@Override
	protected void executeAction( IsonTree isonTree, 
			IsonPopupItemEntry<IsonFileItem, IsonFileInfo> entry )
	{
		IsonFileInfo isonFileInfo = entry.isonInfo;
		// Starts empty so that a failed read leaves an empty string, which the check below treats
		// like a missing local file.
		String localFile = "";
		try {
			localFile = FileUtils.loadTextFromFile( isonFileInfo.getFile() );
		} catch (IOException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		String serverFile = "";
		try {
			IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI( isonFileInfo.getEclipseProjectName(), true ).getClient();
			// With no local text, the left side is filled from the server at the file's own
			// recorded revision instead.
			if (localFile == null || localFile.isEmpty())
			{
				System.out.println("Revision local: " + isonFileInfo.getRevision());
				localFile = client.getRevision( isonFileInfo.getRepositoryPath(), isonFileInfo.getRevision() );
			}
			// Asked only after the client lookup has succeeded, so a subclass that prompts the
			// user does so only then.
			String revision = getRevision( isonFileInfo );
			if (revision == null)
			{
				// A null revision ends the action with no message and no compare dialog.
				return;
			}
			serverFile = client.getRevision( isonFileInfo.getRepositoryPath(), revision );
		} catch (CreateCometServer4ApiException | IsonFileNotExist | IsonClientNotConnectedException | WebServiceFaultException | DocumentManagerException | ProjectPropertyFileException e) {
			// On any of these failures the error is shown and no comparison opens.
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return;
		}
		
		CompareConfiguration compareConfig = new CompareConfiguration();
		compareConfig.setLeftLabel( "Local version" );
		compareConfig.setRightLabel( "Server version" );
		compareConfig.setLeftEditable( true );
		compareConfig.setRightEditable( true );
		
		// Differences in whitespace alone are not shown as changes.
		compareConfig.setProperty( "IGNORE_WHITESPACE", Boolean.TRUE );
		
		CompareUI.openCompareDialog( new CompareConfigEditorInput( compareConfig, localFile, serverFile ) );
	}
	
	/** Get revision
	 * This method should be overrode by subclasses 
	 * in order to shape Compare item behaviour.
	 *
	 * @param isonFileInfo
	 * @return revision
	 */
	protected abstract String getRevision( IsonFileInfo isonFileInfo );
}

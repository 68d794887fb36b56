/*
 * Shows one comet script configuration file as a tree item and lets the user view or edit it in
 * the script editor. A double-click or the Open entry first gets the project's client API, pulls
 * the file's configuration from the server, and then opens the editor on the held CometScript. The
 * context menu adds Open, Edit, check-in and unlock entries after the parent class's entries. The
 * item's icon depends on its lock and change state, through the image getters at the end.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.cometscripteditor.CometScriptEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActionItem extends CometConfigurationItem {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private static final Image			NORMAL_IMAGE				= Images.loadImage("icons/pending16/file_pending.gif");
	private static final Image			LOCKED_IMAGE				= Images.loadImage("icons/pending16/fileadd_pending.gif");
	private static final Image			CHANGED_IMAGE				= Images.loadImage("icons/pending16/filemodified_pending.gif");
	private static final Image			LOCKED_ON_SERVER_IMAGE		= Images.loadImage("icons/pending16/filemissing_pending.gif");
	private CometScript cometScript;
	private ActionNode.ACTION_TYPE actionType;
	
	public ActionItem(IsonItem parent, IsonFileInfo isonFileInfo, CometScript cometScript, ActionNode.ACTION_TYPE actionType) {
		// The script goes to the super constructor with the normal icon, and it is also kept here
		// for the editor and the getter.
		super(parent,isonFileInfo,NORMAL_IMAGE,cometScript);
		this.cometScript = cometScript;
		this.actionType = actionType;
	}

	@Override
	public void onDoubleClick() {
		try {
			IsonClientApi isonClientApi;
			// The API is looked up by Eclipse project name; lookup can fail with SQLException or
			// NoServerException.
			isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());			
			// The configuration is refreshed from the server before the editor opens, so the
			// editor works on the server's state.
			isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false );
			CometScriptEditor.open(cometScript, getIsonFileInfo(), getIsonFileInfo().isChanged());
		} catch ( SQLException | IsonClientApi.NoServerException | RuntimeException e ) {
			logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		
		AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<ActionItem, IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Open";
			}
			
			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<ActionItem, IsonFileInfo> entry) {
				IsonClientApi isonClientApi;
				try {
					isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
				} catch ( SQLException | IsonClientApi.NoServerException e ) {
					logger.error( LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
					return;
				}
				isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false );
				CometScriptEditor.open(cometScript, getIsonFileInfo(), isonClientApi.isLocked(getIsonFileInfo().getRepositoryPath()));	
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
			public boolean isEnabled( IsonPopupItemEntry<ActionItem, IsonFileInfo> entry ) {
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
		
		AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<ActionItem, IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Edit";
			}
			
			@Override
			protected void executeAction( IsonTree parent, IsonPopupItemEntry<ActionItem, IsonFileInfo> entry ) {
				// Edit always passes true, whatever the lock or change state.
				CometScriptEditor.open(cometScript, getIsonFileInfo(), true);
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
			public boolean isEnabled( IsonPopupItemEntry<ActionItem, IsonFileInfo> entry ) {
		    	// Edit is disabled while PubserverLocks reports the entry's item as locked.
		    	return !PubserverLocks.isFileLocked( entry.isonItem );
		    }
			
			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.OPEN_EDIT;
			}
			
			@Override
			public int getPosition() {
				// Positions 1 and 2 put Open before Edit within the OPEN_EDIT category.
				return 2;
			}
		};
		
		AbstractIsonPopupItem[] placeholderMenu = {
				itemOpen, 
				itemEdit, 
				CheckInItem.get(), 
				UnlockItem.get()
				};
		// The parent's entries come first, followed by Open, Edit, check-in and unlock in that
		// order.
		return ArrayUtils.join(super.getMenuItems(),placeholderMenu);
	}
	
	public CometScript getCometScript() {
		return cometScript;
	}

	/**
	 * Replacing the script changes what later opens show and what ActionNode's sort comparator
	 * reads.
	 */
	public void setCometScript(CometScript cometScript) {
		this.cometScript = cometScript;
	}
	
	/**
	 * Icon for the locked state; the normal icon is instead passed to the super constructor.
	 */
	protected Image getLockedImage() {
		return LOCKED_IMAGE;
	}
	
	protected Image getChangedImage() {
		return CHANGED_IMAGE;
	}
	
	/**
	 * Icon for a file locked on the server, kept separate from the local locked icon.
	 */
	protected Image getLockedOnServerImage() {
		return LOCKED_ON_SERVER_IMAGE;
	}
	
}

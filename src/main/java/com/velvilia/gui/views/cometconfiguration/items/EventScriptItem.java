/*
 * Shows one event script as a leaf in the Comet configuration tree and opens it in the script
 * editor. A double click or the Open menu entry first asks the IsonClientApi of the item's Eclipse
 * project to fetch the config at the item's repository path, then passes the held CometScript and
 * file info to CometScriptEditor.open. Edit skips that fetch. The popup menu is the superclass
 * entries followed by Open, Edit, check-in and unlock. The icons are loaded once per class:
 * NORMAL_IMAGE goes to the superclass and the getters return the other three.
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

public class EventScriptItem extends CometConfigurationItem {

	static final Logger	logger									= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private static final Image NORMAL_IMAGE = Images.loadImage("icons/pending16/file_pending.gif");
	private static final Image LOCKED_IMAGE = Images.loadImage("icons/pending16/fileadd_pending.gif");
	private static final Image CHANGED_IMAGE = Images.loadImage("icons/pending16/filemodified_pending.gif");
	private static final Image LOCKED_ON_SERVER_IMAGE = Images.loadImage("icons/pending16/filemissing_pending.gif");
	/**
	 * Kept in this class as well as given to super, so the editor calls below and the sort in
	 * EventScriptNode can read it through getCometScript.
	 */
	private CometScript cometScript;
	/**
	 * The event folder kind this script was listed under, set from EventScriptNode; nothing in
	 * this class reads it.
	 */
	private EventScriptNode.EVENT_SCRIPT_TYPE eventScriptType;

	public EventScriptItem(final IsonItem parent, final IsonFileInfo isonFileInfo, final CometScript cometScript, final EventScriptNode.EVENT_SCRIPT_TYPE eventScriptType) {
		super(parent, isonFileInfo, NORMAL_IMAGE, cometScript);
		this.cometScript = cometScript;
		this.setEventScriptType(eventScriptType);
	}

	@Override
	public void onDoubleClick() {
		try {
			// The API is looked up by project name on every double click; a missing server or an
			// SQL failure goes to the catch below.
			IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());

			// Runs before the editor opens, so an exception here means the editor is never opened.
			isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);

			// The third argument is the file's local changed flag, while the Open menu entry
			// passes the server lock state instead.
			CometScriptEditor.open(cometScript, getIsonFileInfo(), getIsonFileInfo().isChanged());
		}
		catch (SQLException | IsonClientApi.NoServerException | RuntimeException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
	}

	/**
	 * The generic anonymous popup items and the array join are used without full type checks, so
	 * the warnings are suppressed for the whole method.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		// Open sits at position 1 of the OPEN_EDIT category, is always enabled and is also offered
		// when several items are selected.
		AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<EventScriptItem, IsonFileInfo>() {
			
			@Override
			public String getLabel() {
				return "Open";
			}
			@Override
			protected void executeAction(IsonTree parent,
					IsonPopupItemEntry<EventScriptItem, IsonFileInfo> entry) {
				
				IsonClientApi isonClientApi;
				try {
					// If no API can be obtained, the error is logged and shown and the action
					// returns before any fetch.
					isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
				}
				catch (SQLException | IsonClientApi.NoServerException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
					
					return;
				}

				// Unlike onDoubleClick, exceptions from this fetch or from opening the editor are
				// not caught in this method.
				isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);

				// The editor flag here is whether the client API reports the repository path as
				// locked.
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
			public boolean isEnabled(
					IsonPopupItemEntry<EventScriptItem, IsonFileInfo> entry) {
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
		
		// Edit sits at position 2 and opens the editor with the flag true, without fetching from
		// the server first.
		AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<EventScriptItem, IsonFileInfo>() {
			
			@Override
			public String getLabel() {
				return "Edit";
			}
			@Override
			protected void executeAction(IsonTree parent,
					IsonPopupItemEntry<EventScriptItem, IsonFileInfo> entry) {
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
			public boolean isEnabled(
					IsonPopupItemEntry<EventScriptItem, IsonFileInfo> entry) {
				// Enabled only while PubserverLocks does not report the clicked entry's item as
				// locked.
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
		
		// These four entries are appended in this order after whatever the superclass menu
		// contains.
		AbstractIsonPopupItem[] eventScriptMenu = new AbstractIsonPopupItem[] { itemOpen, itemEdit, CheckInItem.get(), UnlockItem.get()};

		return ArrayUtils.join(super.getMenuItems(), eventScriptMenu);
	}

	public CometScript getCometScript() {
		return cometScript;
	}

	public void setCometScript(final CometScript cometScript) {
		this.cometScript = cometScript;
	}

	protected Image getLockedImage() {
		return LOCKED_IMAGE;
	}

	protected Image getChangedImage() {
		return CHANGED_IMAGE;
	}

	protected Image getLockedOnServerImage() {
		return LOCKED_ON_SERVER_IMAGE;
	}

	public EventScriptNode.EVENT_SCRIPT_TYPE getEventScriptType() {
		return eventScriptType;
	}

	public void setEventScriptType(final EventScriptNode.EVENT_SCRIPT_TYPE eventScriptType) {
		this.eventScriptType = eventScriptType;
	}

}

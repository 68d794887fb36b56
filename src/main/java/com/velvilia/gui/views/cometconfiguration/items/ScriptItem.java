/*
 * Represents one comet script as a tree item with a pending-file icon, and opens it in the comet
 * script editor on double-click or from its context menu. Double-click and the Open entry both go
 * through open, which asks the client API to fetch the configuration at the item's repository path
 * and then opens the held script. Double-click makes the editor editable only when the file info
 * reports changes, while Open always opens read-only. The context menu adds Open, Edit, Check in
 * and Unlock entries after the superclass entries.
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

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptItem extends CometConfigurationItem {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * The script parsed by the caller, handed to the superclass as well. Every open and edit
	 * action reuses this same instance, so the server fetch in open does not replace it.
	 */
	private final CometScript cometScript;

	public ScriptItem(final IsonItem parent, final IsonFileInfo isonFileInfo, final CometScript cometScript) {
		super(parent, isonFileInfo, cometScript);
		this.cometScript = cometScript;

		setImage(Images.loadImage("icons/pending16/file_pending.gif"));
	}

	@Override
	public void onDoubleClick() {
		// An item whose file info reports changes opens for editing, and an unchanged one opens
		// read-only.
		open(getIsonFileInfo().isChanged());
	}

	/**
	 * Fetches the script from the server and opens it in the comet script editor, as the event script items
	 * do; failures are logged and shown.
	 */
	private void open(final boolean editable) {
		try {
			final IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
			// Refreshes the server configuration for this path before the editor opens, but the
			// editor is given the cometScript field, not data from this call.
			isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
			CometScriptEditor.open(cometScript, getIsonFileInfo(), editable);
		} catch (SQLException | IsonClientApi.NoServerException | RuntimeException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		final AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<ScriptItem, IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Open";
			}

			@Override
			protected void executeAction(final IsonTree parent,
					final IsonPopupItemEntry<ScriptItem, IsonFileInfo> entry) {
				open(false);
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(final IsonPopupItemEntry<ScriptItem, IsonFileInfo> entry) {
				return true;
			}

			@Override
			public String getImage() {
				return null;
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

		final AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<ScriptItem, IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Edit";
			}

			@Override
			protected void executeAction(final IsonTree parent,
					final IsonPopupItemEntry<ScriptItem, IsonFileInfo> entry) {
				// Edit skips the server fetch that open performs and opens the held script for
				// editing straight away.
				CometScriptEditor.open(cometScript, getIsonFileInfo(), true);
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(final IsonPopupItemEntry<ScriptItem, IsonFileInfo> entry) {
				// Edit is disabled while PubserverLocks reports the entry's item as locked. Open
				// and Check in stay enabled in every case.
				return !PubserverLocks.isFileLocked(entry.isonItem);
			}

			@Override
			public String getImage() {
				return null;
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

		final AbstractIsonPopupItem itemCheckIn = new IsonSinglePopupItem<ScriptItem, IsonFileInfo>() {
			@Override
			public String getLabel() {
				return "Check in";
			}

			@Override
			protected void executeAction(final IsonTree parent,
					final IsonPopupItemEntry<ScriptItem, IsonFileInfo> entry) {
				// Delegates to the shared check-in action, wrapping only this entry's tree item in
				// a one-element array.
				CheckInItem.get().executeAction(parent, new TreeItem[] { entry.treeItem });
			}

			@Override
			public boolean showWhenMultiSelect() {
				return true;
			}

			@Override
			public boolean isEnabled(final IsonPopupItemEntry<ScriptItem, IsonFileInfo> entry) {
				return true;
			}

			@Override
			public String getImage() {
				return null;
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.CHECKIN_UNLOCK;
			}

			@Override
			public int getPosition() {
				return 1;
			}
		};
		// Unlock is the shared predefined item, unlike the three anonymous entries built above.
		final AbstractIsonPopupItem[] scriptMenu = new AbstractIsonPopupItem[] { itemOpen, itemEdit, itemCheckIn,
				UnlockItem.get() };
		// The superclass entries come first in the joined array, followed by this script's four
		// entries.
		return ArrayUtils.join(super.getMenuItems(), scriptMenu);
	}

	public CometScript getCometScript() {
		return cometScript;
	}
}

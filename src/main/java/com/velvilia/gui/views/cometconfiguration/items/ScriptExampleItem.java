/*
 * Tree leaf for one script example fetched from the server; it keeps the parsed ScriptExample and
 * its file info and opens the example in ScriptExampleEditor. Double-click and the Open and Edit
 * menu entries all go through openEditor. openEditor first pulls the config for the item's
 * repository path and only then opens the editor; any failure is logged and shown in a dialog.
 * Edit is disabled while the file is locked, and the class supplies shared static icons for the
 * locked, changed and locked-on-server states.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.scriptexampleeditor.ScriptExampleEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptExampleItem extends CometConfigurationItem {

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Loaded once when the class initialises and shared by every instance.
	 */
	private final static Image NORMAL_IMAGE = Images.loadImage("icons/pending16/file_pending.gif");
	private final static Image LOCKED_IMAGE = Images.loadImage("icons/pending16/fileadd_pending.gif");
	private final static Image CHANGED_IMAGE = Images.loadImage("icons/pending16/filemodified_pending.gif");
	private final static Image LOCKED_ON_SERVER_IMAGE = Images.loadImage("icons/pending16/filemissing_pending.gif");

    /**
     * Replaced through setCometScript; openEditor passes whatever value is current to the editor.
     */
    private ScriptExample cometScript;
	private IsonFileInfo isonFileInfo;

	public ScriptExampleItem(IsonItem parent, IsonFileInfo isonFileInfo,final ScriptExample cometScript) {
		super(parent, isonFileInfo,cometScript);
		this.isonFileInfo = isonFileInfo;
		this.cometScript = cometScript;

		setImage(Images.loadImage("icons/pending16/file_pending.gif"));

	}

	@Override
	public void onDoubleClick() {
		// A file with local changes opens in edit mode, an unchanged one opens with edit mode off.
		openEditor(isonFileInfo.isChanged());
	}


	@Override
	public AbstractIsonPopupItem[] getMenuItems() {

		AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<ScriptExampleItem, IsonFileInfo>() {

			@Override
			public String getLabel() {
				return "Open";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<ScriptExampleItem, IsonFileInfo> entry) {
				openEditor(false);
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
			public boolean isEnabled(IsonPopupItemEntry<ScriptExampleItem, IsonFileInfo> entry) {
				return true;
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.OPEN_EDIT;
			}

			@Override
			public int getPosition() {
				// Position 1 within the OPEN_EDIT category, ahead of Edit at 2.
				return 1;
			}
		};

		AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<ScriptExampleItem, IsonFileInfo>() {

			@Override
			public String getLabel() {
				return "Edit";
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<ScriptExampleItem, IsonFileInfo> entry) {
				openEditor(true);
                Images.loadImage("icons/old_edited_ov.gif");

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
			public boolean isEnabled(IsonPopupItemEntry<ScriptExampleItem, IsonFileInfo> entry) {
				// Open is always enabled, but Edit is offered only when PubserverLocks does not
				// report the tree item as locked.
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



    	final AbstractIsonPopupItem itemCheckIn = CheckInItem.get();
        final AbstractIsonPopupItem[] scriptMenu = { itemOpen, itemEdit, itemCheckIn, UnlockItem.get()};


        // The inherited items come first, followed by this item's own four entries: Open, Edit,
        // check-in and unlock.
        final AbstractIsonPopupItem[] menuItems = com.velvilia.utils.others.ArrayUtils.join(new AbstractIsonPopupItem[][] {super.getMenuItems(), scriptMenu});

		return menuItems;
	}


	private void openEditor(boolean editMode) {
		try {
			// The project name from the item's file info selects the client API for that project.
			IsonClientApi isonClientApi = IsonClientApi.getApi(this.getIsonFileInfo().getEclipseProjectName());
			// Refreshes the config at this item's repository path from the server before the
			// editor opens; if this throws, the editor is not opened.
			isonClientApi.getConfigFromServer(this.getIsonFileInfo().getRepositoryPath(), false);
			ScriptExampleEditor.open(cometScript, getIsonFileInfo(), editMode);
		} catch (SQLException | IsonClientApi.NoServerException | RuntimeException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}
	}

	public ScriptExample getCometScript() {
		return cometScript;
	}

	public void setCometScript(ScriptExample scriptExample) {
		this.cometScript = scriptExample;
	}

	/**
	 * Returns the class-wide icon, so no image is loaded per call.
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

/*
 * Represents one table template configuration as a leaf in the Comet configuration tree, shown and
 * edited through the generic XMLEditor. A double click only asks IsonClientApi, looked up by the
 * file's Eclipse project name, to fetch the configuration at the file's repository path, and opens
 * no editor. The Open entry fetches and then opens XMLEditor with false. Edit opens XMLEditor
 * directly with true and is enabled only while the file is not locked. The popup menu joins the
 * inherited entries with Open, Edit, a check-in entry that forwards to the shared CheckInItem, and
 * the predefined unlock item.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplate;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableTemplateItem extends CometConfigurationItem {

    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    
    //-------------------------------------------------------------------------------------------------
    // attributes

    private static final Image NORMAL_IMAGE = Images.loadImage("icons/pending16/file_pending.gif");
    /**
     * The images are constants loaded once. NORMAL_IMAGE goes to the superclass, and the other
     * three are returned by the image getters below.
     */
    private static final Image LOCKED_IMAGE = Images.loadImage("icons/pending16/fileadd_pending.gif");
    private static final Image CHANGED_IMAGE = Images.loadImage("icons/pending16/filemodified_pending.gif");
    private static final Image LOCKED_ON_SERVER_IMAGE = Images.loadImage("icons/pending16/filemissing_pending.gif");

    /**
     * Final and without a setter, unlike the configuration field of TableInsertMethodeItem; it is
     * exposed only through getCometTableTemplate.
     */
    private final CometTableTemplate cometTableTemplate;

    public TableTemplateItem(IsonItem parent, IsonFileInfo isonFileInfo, CometTableTemplate cometTableTemplate) {
	super(parent, isonFileInfo, NORMAL_IMAGE, cometTableTemplate);
	this.cometTableTemplate = cometTableTemplate;
    }

    //-------------------------------------------------------------------------------------------------
    // fetch the configuration from the server on double click of the node
    @Override
    public void onDoubleClick() {
	// RuntimeException is caught too, so a failed fetch is logged and shown in a dialog instead of
	// leaving onDoubleClick.
	try {
	    final IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
	    // The fetch is the whole double-click action. XMLEditor is opened only from the Open and
	    // Edit entries.
	    isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
	} catch (SQLException | IsonClientApi.NoServerException | RuntimeException e) {
	    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
	    IsonDialogs.showException(e);
	}
    }
    
    public AbstractIsonPopupItem[] getMenuItems() {
	
	final AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<TableTemplateItem, IsonFileInfo>() {

	    @Override
	    public String getLabel() {
		return "Open";
	    }

	    @Override
	    protected void executeAction(final IsonTree parent, IsonPopupItemEntry<TableTemplateItem, IsonFileInfo> entry) {
		final IsonClientApi isonClientApi;
		// If the API lookup fails, the action logs the error, shows it and returns before
		// fetching. Failures in the fetch or the editor open are not caught in this method.
		try {
		    isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
		} catch (SQLException | IsonClientApi.NoServerException e) {
		    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		    IsonDialogs.showException(e);
		    return;
		}
		// Runs before XMLEditor.open, so an exception thrown here keeps the editor from opening.
		isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
		// a table template has no form editor: it is shown as XML, as other configs without one are
		XMLEditor.open(getIsonFileInfo(), false);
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
	    public boolean isEnabled(IsonPopupItemEntry<TableTemplateItem, IsonFileInfo> entry) {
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
	
	final AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<TableTemplateItem, IsonFileInfo>() {

	    @Override
	    public String getLabel() {
		return "Edit";
	    }

	    // Opens without fetching from the server first.
	    @Override
	    protected void executeAction(IsonTree parent, IsonPopupItemEntry<TableTemplateItem, IsonFileInfo> entry) {
		XMLEditor.open(getIsonFileInfo(), true);
	    }

	    @Override
	    public String getImage() {
		return "icons/editor_area.gif";
	    }

	    @Override
	    public boolean showWhenMultiSelect() {
		return true;
	    }

	    // Edit is disabled while PubserverLocks reports the entry's tree item as locked, whereas
	    // Open stays enabled either way.
	    @Override
	    public boolean isEnabled(IsonPopupItemEntry<TableTemplateItem, IsonFileInfo> entry) {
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
	
	// A local check-in entry replaces the shared CheckInItem in this menu. It keeps CheckInItem's
	// action but sets its own label, image, category and position.
	final AbstractIsonPopupItem itemCheckIn = new IsonSinglePopupItem<TableTemplateItem, IsonFileInfo>() {

	    @Override
	    public String getLabel() {
		return "Check in";
	    }

	    @Override
	    protected void executeAction(IsonTree parent, IsonPopupItemEntry<TableTemplateItem, IsonFileInfo> entry) {
		// Wraps only this entry's tree item in a one-element array, so each call hands CheckInItem
		// exactly the item this entry belongs to.
		CheckInItem.get().executeAction(parent, new TreeItem[] { entry.treeItem });
	    }

	    @Override
	    public String getImage() {
		return "icons/commit.gif";
	    }

	    @Override
	    public boolean showWhenMultiSelect() {
		return true;
	    }

	    // Always enabled, with no lock check, unlike Edit.
	    @Override
	    public boolean isEnabled(IsonPopupItemEntry<TableTemplateItem, IsonFileInfo> entry) {
		return true;
	    }

	    @Override
	    public IsonPopupItemCategory getCategory() {
		return IsonPopupItemCategory.CHECKIN_UNLOCK;
	    }

	    // Position 1 within CHECKIN_UNLOCK, which is a different category from Open's position 1
	    // in OPEN_EDIT.
	    @Override
	    public int getPosition() {
		return 1;
	    }
	};
	
	// The inherited entries come first in the join, then these four. The unlock entry is the
	// shared predefined instance.
	AbstractIsonPopupItem[] placeholderMenu = new AbstractIsonPopupItem[] {
		itemOpen,
		itemEdit,
		itemCheckIn,
		UnlockItem.get()
};
	

	return ArrayUtils.join(super.getMenuItems(), placeholderMenu);
    }

    /**
     * Gives read-only access to the template that was passed at construction.
     */
    public CometTableTemplate getCometTableTemplate() {
        return cometTableTemplate;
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
}

/*
 * Represents one table insert method configuration as a leaf in the Comet configuration tree and
 * opens it in TableInsertMethodsEditor. A double click or the Open entry first looks up
 * IsonClientApi by the file's Eclipse project name. It then asks that API to fetch the
 * configuration at the file's repository path. After that it opens the editor with the shared
 * EntityModel and the held CometTableInsertMethod. Edit opens the editor without a fetch and is
 * enabled only while PubserverLocks reports the file unlocked. The popup menu joins the inherited
 * entries with Open, Edit and the predefined check-in and unlock items.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.tableinsertmethodeditor.TableInsertMethodsEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TableInsertMethodeItem extends CometConfigurationItem {

    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    
    //-------------------------------------------------------------------------------------------------
    // attributes

    private static final Image NORMAL_IMAGE = Images.loadImage("icons/pending16/file_pending.gif");
    /**
     * The four images are loaded once, when the class initialises, and every instance shares them.
     * NORMAL_IMAGE goes to the superclass constructor. The other three are returned by the image
     * getters at the end of the class.
     */
    private static final Image LOCKED_IMAGE = Images.loadImage("icons/pending16/fileadd_pending.gif");
    private static final Image CHANGED_IMAGE = Images.loadImage("icons/pending16/filemodified_pending.gif");
    private static final Image LOCKED_ON_SERVER_IMAGE = Images.loadImage("icons/pending16/filemissing_pending.gif");

    /**
     * Supplied by the node that builds this item and passed unchanged to every editor opened from
     * it.
     */
    private final EntityModel entityModel;

    /**
     * Not final, so setCometTableInsertMethod can replace it. Later Open, Edit and double-click
     * actions all read this field, and so does the sort in TableInsertMethodeNode.
     */
    private CometTableInsertMethod cometTableInsertMethod;
    
    public TableInsertMethodeItem(IsonItem parent, IsonFileInfo isonFileInfo, EntityModel entityModel, CometTableInsertMethod cometTableInsertMethod) {
	super(parent, isonFileInfo, NORMAL_IMAGE, cometTableInsertMethod);
	this.entityModel = entityModel;
	this.cometTableInsertMethod = cometTableInsertMethod;
    }

    //-------------------------------------------------------------------------------------------------
    // fetch the configuration from the server and open the editor on double click of the node
    @Override
    public void onDoubleClick() {
	// RuntimeException is caught too, so a failure while fetching or opening is logged and shown
	// in a dialog instead of propagating out of onDoubleClick.
	try {
	    final IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
	    // The fetch runs first, so if it throws, control goes to the catch and the editor is never
	    // opened.
	    isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
	    // The last argument here is the file's changed flag. The Open entry always passes false,
	    // and Edit always passes true.
	    TableInsertMethodsEditor.open(entityModel, cometTableInsertMethod, getIsonFileInfo(), getIsonFileInfo().isChanged());
	} catch (SQLException | IsonClientApi.NoServerException | RuntimeException e) {
	    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
	    IsonDialogs.showException(e);
	}
    }
    
    /**
     * Builds new entry objects on every call. The anonymous entries read the outer fields when
     * they run, so they see any configuration set through the setter.
     */
    public AbstractIsonPopupItem[] getMenuItems() {

	final AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<TableInsertMethodeItem, IsonFileInfo>() {

	    @Override
	    public String getLabel() {
		return "Open";
	    }

	    @Override
	    protected void executeAction(final IsonTree parent, IsonPopupItemEntry<TableInsertMethodeItem, IsonFileInfo> entry) {
		final IsonClientApi isonClientApi;
		// Only the API lookup is guarded. If it fails, the error is logged and shown and the
		// action returns before fetching. Exceptions from the fetch or the editor open are not
		// caught in this method.
		try {
		    isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
		} catch (SQLException | IsonClientApi.NoServerException e) {
		    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		    IsonDialogs.showException(e);
		    return;
		}
		isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
		TableInsertMethodsEditor.open(entityModel, cometTableInsertMethod, getIsonFileInfo(), false);
	    }

	    @Override
	    public String getImage() {
		return "icons/defaultview_misc.gif";
	    }

	    @Override
	    public boolean showWhenMultiSelect() {
		return true;
	    }

	    // Open stays enabled even when the file is locked, unlike Edit.
	    @Override
	    public boolean isEnabled(IsonPopupItemEntry<TableInsertMethodeItem, IsonFileInfo> entry) {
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
	
	final AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<TableInsertMethodeItem, IsonFileInfo>() {

	    @Override
	    public String getLabel() {
		return "Edit";
	    }

	    // Opens the editor on the held object directly, with no server fetch first, and passes
	    // true as the last argument.
	    @Override
	    protected void executeAction(IsonTree parent, IsonPopupItemEntry<TableInsertMethodeItem, IsonFileInfo> entry) {

	        TableInsertMethodsEditor.open(entityModel, cometTableInsertMethod, getIsonFileInfo(), true);
	    }

	    @Override
	    public String getImage() {
		return "icons/editor_area.gif";
	    }

	    @Override
	    public boolean showWhenMultiSelect() {
		return true;
	    }

	    // Edit is disabled while PubserverLocks reports the entry's tree item as locked.
	    @Override
	    public boolean isEnabled(IsonPopupItemEntry<TableInsertMethodeItem, IsonFileInfo> entry) {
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
	
	// Check-in and unlock are the shared predefined instances from their get methods. The
	// inherited entries are joined ahead of these four.
	AbstractIsonPopupItem[] placeholderMenu = new AbstractIsonPopupItem[] {
		itemOpen,
		itemEdit,
		CheckInItem.get(),
		UnlockItem.get()
};
	
	return ArrayUtils.join(super.getMenuItems(), placeholderMenu);
    }
    
    /**
     * Read by the comparator in TableInsertMethodeNode when it orders sibling items.
     */
    public CometTableInsertMethod getCometTableInsertMethod() {
        return cometTableInsertMethod;
    }

    public void setCometTableInsertMethod(CometTableInsertMethod cometTableInsertMethod) {
        this.cometTableInsertMethod = cometTableInsertMethod;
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

/*
 * Leaf tree item for one config document that opens the document in the XML editor, either on
 * double-click or through its context menu. The menu lists Open, Edit, check-in, unlock and delete
 * entries, followed by the entries inherited from IsonFileItem. Open passes false and Edit passes
 * true as the second argument to XMLEditor.open. Edit is disabled while either the file info or
 * ConfigStatusCache reports a lock. ClientNode and FolderNode create these items from server
 * document properties.
 */
package com.velvilia.gui.views.isonprojectexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.xmleditor.XMLEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.views.repositoryexplorer.isonpopupitem.DeleteFileItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFileItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.utils.others.ArrayUtils;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Item used to represent a ConfigItem inside the isonProjectExplorerTree
 * 
 * @see IsonProjectExplorerTree
 */
public class ConfigItem extends IsonFileItem  {

    /**
     * Icon paths for the item's states. iconConfig is the same path that ClientNode and FolderNode
     * load when they build each ConfigItem.
     */
    public static final String iconConfigChanged = "icons/pending16/filemodified_pending.gif"; //$NON-NLS-1$
    public static final String iconConfigLocked = "icons/protected_ov.gif"; //$NON-NLS-1$
    public static final String iconConfigEdit = "icons/old_edited_ov.gif"; //$NON-NLS-1$
    public static final String iconConfig = "icons/pending16/file_pending.gif"; //$NON-NLS-1$

    
    /**
     * Constructor
     * 
     * @param parent
     *            parent item
     * @param isonFileInfo
     *            data for this element
     * @param image
     *            image used to represent the item
     */
    public ConfigItem(IsonItem parent, IsonFileInfo isonFileInfo, Image image) {
        super(parent, isonFileInfo, image);
    }

    @Override
    public boolean hasChildren() {
        // Config documents are always leaves, so no children are requested for them.
        return false;
    }
    
    @Override
    public void onDoubleClick() {
           // Passes the file info's isChanged flag as the second argument; the Open entry always
           // passes false there and Edit always passes true.
           XMLEditor.open(getIsonFileInfo(), getIsonFileInfo().isChanged());
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
       
        AbstractIsonPopupItem itemOpen = createItemOpen();
        AbstractIsonPopupItem itemEdit = createItemEdit();
        AbstractIsonPopupItem itemCheckIn = CheckInItem.get();
        AbstractIsonPopupItem itemUnlock = UnlockItem.get();
        // Check-in, unlock and delete come from shared getters on their classes. Open and Edit are
        // built on each call because they capture this item.
        AbstractIsonPopupItem delItem = DeleteFileItem.getInstance();
        // predefined config item

        AbstractIsonPopupItem[] configPopupMenu = {itemOpen, itemEdit, itemCheckIn, itemUnlock, delItem};

        // This item's five entries come first, then the ones inherited from IsonFileItem.
        return ArrayUtils.join(new AbstractIsonPopupItem[][] {configPopupMenu, super.getMenuItems()});

    }

    private AbstractIsonPopupItem createItemOpen() {
        return new IsonSinglePopupItem<ConfigItem, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return Messages.Open;
            }

            @Override
            protected void executeAction(IsonTree tree, IsonPopupItemEntry<ConfigItem, IsonFileInfo> data) {
                // Acts on the item that built the menu rather than on the entry passed in.
                XMLEditor.open(ConfigItem.this.getIsonFileInfo(), false);
            }

            @Override
            public String getImage() {
                return "icons/defaultview_misc.gif"; //$NON-NLS-1$
            }

            @Override
            public boolean showWhenMultiSelect() {
                // Both entries stay visible when several items are selected. getPosition orders
                // them within the OPEN_EDIT category, with Open at 1 and Edit at 2.
                return true;
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<ConfigItem, IsonFileInfo> entry) {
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
    }

    private AbstractIsonPopupItem createItemEdit() {
        return new IsonSinglePopupItem<ConfigItem, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return Messages.Edit;
            }

            // Disabled in two cases. The first is when the entry's file info reports a lock whose
            // lockedBy equals the empty string. The second is when ConfigStatusCache holds LOCKED
            // for this item's file info. An item absent from the cache counts as not locked.
            @Override
            public boolean isEnabled(IsonPopupItemEntry<ConfigItem, IsonFileInfo> entry) {
                // check if locked
                if (entry.isonInfo.isLocked() && entry.isonInfo.getLockedBy().equals("")) {  //$NON-NLS-1$
                    return false;
                }
                return !(ConfigStatusCache.contains(ConfigItem.this.getIsonFileInfo())
                        && ConfigStatusCache.get(ConfigItem.this.getIsonFileInfo()) == ConfigStatusCache.ConfigStatus.LOCKED);
            }

            @Override
            protected void executeAction(IsonTree tree, IsonPopupItemEntry<ConfigItem, IsonFileInfo> entry) {
                XMLEditor.open(ConfigItem.this.getIsonFileInfo(), true);
            }

            @Override
            public String getImage() {
                return "icons/editor_area.gif"; //$NON-NLS-1$
            }

            @Override
            public boolean showWhenMultiSelect() {
                return true;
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
    }

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Override
    protected void onRefresh(TreeItem item) {
        // do nothing
    }

    @Override
    public IsonFileItemDecorator<ConfigItem> getDecorator() {
        // A new decorator instance is created on each call.
        return new IsonFileItemDecorator<>();
    }
}

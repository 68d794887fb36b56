/*
 * Represents one layout rule config file in the configuration tree. It keeps the parsed
 * CometLayoutRule, opens it in LayoutRulesEditor, and supplies the icons for its file states.
 * Double-click and the Open menu entry both fetch the config from the server through IsonClientApi
 * before opening. Edit opens the editor in edit mode without that fetch. The menu is the
 * superclass entries followed by Open, Edit, check-in and unlock. Every action reads the rule
 * through getCometLayoutRule() when it runs, so a rule replaced by the setter is the one that
 * opens.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.layoutruleseditor.LayoutRulesEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LayouRulesRuleItem extends CometConfigurationItem {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * The four icons are loaded once, when the class is initialised, and all instances share them.
     * NORMAL_IMAGE goes to the superclass constructor as the starting icon. The other three are
     * only handed out by the protected getters at the end of the class.
     */
    private static final Image NORMAL_IMAGE = Images.loadImage("icons/pending16/file_pending.gif");
    private static final Image LOCKED_IMAGE = Images.loadImage("icons/pending16/fileadd_pending.gif");
    private static final Image CHANGED_IMAGE = Images.loadImage("icons/pending16/filemodified_pending.gif");
    private static final Image LOCKED_ON_SERVER_IMAGE = Images.loadImage("icons/pending16/filemissing_pending.gif");
    private CometLayoutRule cometLayoutRule;

    public LayouRulesRuleItem(IsonItem parent, IsonFileInfo isonFileInfo, CometLayoutRule cometLayoutRule) {
        // The rule goes to the superclass and is also kept in the typed field below, which is what
        // getCometLayoutRule() returns.
        super(parent, isonFileInfo, NORMAL_IMAGE, cometLayoutRule);
        this.cometLayoutRule = cometLayoutRule;
    }

    /**
     * {@inheritDoc}
     * <p>
     * Opens an editor for this item.
     */
    @Override
    public void onDoubleClick() {
        try {
            // The client API is looked up by the Eclipse project name and can throw SQLException
            // or NoServerException. Both are handled by the catch below.
            IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
            // get content from server
            isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
            // Open passes false as the third argument and Edit passes true. Here the argument
            // follows isChanged(), so a file with local changes opens the way Edit opens it, and
            // an unchanged file opens the way Open does.
            LayoutRulesEditor.open(getCometLayoutRule(), getIsonFileInfo(), getIsonFileInfo().isChanged());
        } catch (SQLException | IsonClientApi.NoServerException | RuntimeException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
    }

    /**
     * Returns the popup menu items of this item.
     */
    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
        AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<LayouRulesRuleItem, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return "Open";
            }

            /**
             * {@inheritDoc}
             * <p>
             * Fetches the selected config files content from server.
             * Opens an configEditor for the selected config file.
             */
            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<LayouRulesRuleItem, IsonFileInfo> entry) {
                IsonClientApi isonClientApi;
                try {
                    // Only the API lookup is guarded here. When it fails, the error is logged and
                    // shown, and the action returns without fetching or opening anything.
                    isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
                } catch (SQLException | IsonClientApi.NoServerException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    IsonDialogs.showException(e);
                    return;
                }
                // get content from server
                isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
                // The editor always opens with false here, whatever the file's changed state.
                LayoutRulesEditor.open(getCometLayoutRule(), getIsonFileInfo(), false);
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
            public boolean isEnabled(IsonPopupItemEntry<LayouRulesRuleItem, IsonFileInfo> entry) {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.OPEN_EDIT;
            }

            // Open is placed at 1 and Edit at 2, both in the OPEN_EDIT category.
            @Override
            public int getPosition() {
                return 1;
            }
        };

        AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<LayouRulesRuleItem, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return "Edit";
            }

            /**
             * {@inheritDoc}
             * <p>
             * Opens an editor for the selected config file.
             */
            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<LayouRulesRuleItem, IsonFileInfo> entry) {
                // Unlike Open and double-click, this makes no server fetch before opening the
                // editor.
                LayoutRulesEditor.open(getCometLayoutRule(), getIsonFileInfo(), true);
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
            public boolean isEnabled(IsonPopupItemEntry<LayouRulesRuleItem, IsonFileInfo> entry) {
                // The lock is checked on the item of the entry being acted on. If PubserverLocks
                // reports that item as locked, Edit is disabled.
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

        // The check-in and unlock entries are obtained from the predefined item classes rather
        // than built here.
        AbstractIsonPopupItem[] placeholderMenu = {itemOpen, itemEdit, CheckInItem.get(), UnlockItem.get()};

        // The superclass entries come first, then Open, Edit, check-in and unlock, in that order.
        return ArrayUtils.join(super.getMenuItems(), placeholderMenu);
    }

    public CometLayoutRule getCometLayoutRule() {
        return cometLayoutRule;
    }

    /**
     * Only this field is reassigned; the object given to the superclass constructor is not touched
     * here. Later Open, Edit and double-click actions pass the new rule to the editor.
     */
    public void setCometLayoutRule(CometLayoutRule cometLayoutRule) {
        this.cometLayoutRule = cometLayoutRule;
    }

    /**
     * These return the class-wide icons for the locked, changed and locked-on-server states.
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

/*
 * Tree item for one panel script. It keeps the script and its panel type, opens them in
 * PanelEditor, and supplies the icons for its file states. Double-click and the Open entry first
 * ask the IsonClientApi of the item's Eclipse project to fetch the configuration at the file's
 * repository path, then open the editor. The Edit entry opens the editor directly. The context
 * menu is the superclass entries followed by Open, Edit, Delete, check-in and unlock. Edit and
 * Delete are disabled while PubserverLocks reports the file locked.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.paneleditor.PanelEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.DeleteFileItem;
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

/**
 * Tree item for a panel script
 */
public class PanelItem extends CometConfigurationItem {

    /**
     * Also used by the anonymous menu entries below, which log through PanelItem.logger.
     */
    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Images
     */
    private static final Image NORMAL_IMAGE = Images.loadImage("icons/pending16/file_pending.gif");
    /**
     * Loaded once and shared by every PanelItem. NORMAL_IMAGE is handed to the superclass as the
     * starting icon, and these three are returned by the state getters at the end of the class.
     */
    private static final Image LOCKED_IMAGE = Images.loadImage("icons/pending16/fileadd_pending.gif");
    private static final Image CHANGED_IMAGE = Images.loadImage("icons/pending16/filemodified_pending.gif");
    private static final Image LOCKED_ON_SERVER_IMAGE = Images.loadImage("icons/pending16/filemissing_pending.gif");

    /**
     * The related CometPanelScript
     */
    private CometScript cometScript;

    /**
     * Passed unchanged to PanelEditor.open by each opening path, so the editor gets the kind of
     * panel along with the script.
     */
    private PanelNode.IPanelType panelType;

    /**
     * Variant of abstract item
     *
     * @param parent
     * @param isonFileInfo
     * @param cometScript
     */
    public PanelItem(IsonItem parent, IsonFileInfo isonFileInfo, CometScript cometScript, PanelNode.IPanelType panelType) {
        // The script goes to the superclass and is also kept in cometScript, which is the copy the
        // editor-opening code below reads.
        super(parent, isonFileInfo, NORMAL_IMAGE, cometScript);
        this.cometScript = cometScript;
        this.panelType = panelType;
    }

    /**
     * Open the selected element
     */
    @Override
    public void onDoubleClick() {
        // The third argument given to PanelEditor.open here is the file's isChanged() state,
        // whereas the Open entry passes false and the Edit entry passes true.
        try {
            // The API is looked up per Eclipse project on every double-click; a SQLException or
            // NoServerException from this call skips both the fetch and the editor.
            IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
            // The fetch is requested before the editor is opened, so opening only happens after
            // the call for this repository path has returned without throwing.
            isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
            // open selected Panel
            PanelEditor.open(cometScript, getIsonFileInfo(), getIsonFileInfo().isChanged(), panelType);
        } catch (SQLException | IsonClientApi.NoServerException | RuntimeException e) {
            // RuntimeException is caught too, so a failure in the fetch or in PanelEditor.open is
            // logged and shown in a dialog instead of propagating out of onDoubleClick.
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
        // Open entry, position 1 in the OPEN_EDIT category; it is always enabled and offered for
        // multi-selections, and it acts on this PanelItem through PanelItem.this rather than on
        // the entry argument.
        AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<PanelItem, IsonFileInfo>() {
            @Override
            public String getLabel() {
                return "Open";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<PanelItem, IsonFileInfo> entry) {
                IsonClientApi isonClientApi;
                try {
                    // Only the two checked exceptions of the lookup are caught here; on failure
                    // the action logs, shows the error and returns before any fetch.
                    isonClientApi = IsonClientApi.getApi(PanelItem.this.getIsonFileInfo().getEclipseProjectName());
                } catch (SQLException | IsonClientApi.NoServerException e) {
                    PanelItem.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    IsonDialogs.showException(e);
                    return;
                }
                // Same fetch as on double-click, followed by opening with the third argument
                // false.
                isonClientApi.getConfigFromServer(PanelItem.this.getIsonFileInfo().getRepositoryPath(), false);
                // open selected Panel
                PanelEditor.open(PanelItem.this.cometScript, PanelItem.this.getIsonFileInfo(), false, PanelItem.this.panelType);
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
            public boolean isEnabled(IsonPopupItemEntry<PanelItem, IsonFileInfo> entry) {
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


        // Edit entry, position 2, right after Open in the same category; it opens with the third
        // argument true and does no server fetch first.
        AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<PanelItem, IsonFileInfo>() {
            @Override
            public String getLabel() {
                return "Edit";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<PanelItem, IsonFileInfo> entry) {
                // open selected Panel
                PanelEditor.open(PanelItem.this.cometScript, PanelItem.this.getIsonFileInfo(), true, PanelItem.this.panelType);
            }

            @Override
            public String getImage() {
                return "icons/editor_area.gif";
            }

            @Override
            public boolean showWhenMultiSelect() {
                return true;
            }

            // Enabled only while PubserverLocks does not report the entry's item as locked.
            @Override
            public boolean isEnabled(IsonPopupItemEntry<PanelItem, IsonFileInfo> entry) {
                // if locked on server then can't edit
                return(!PubserverLocks.isFileLocked(entry.isonItem));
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


        // DeleteFileItem subclass that keeps the inherited delete action but sets its own label
        // and applies the same lock check as Edit.
        AbstractIsonPopupItem itemDelete = new DeleteFileItem() {
            @Override
            public String getLabel() {
                return "Delete";
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<IsonItem, IsonInfo> entry) {
                return(!PubserverLocks.isFileLocked(entry.isonItem));
            }
        };


        // Entries are appended in this order; CheckInItem and UnlockItem are obtained through
        // their get() methods instead of being built on each call.
        AbstractIsonPopupItem[]placeholderMenu = new AbstractIsonPopupItem[]{
                itemOpen,
                itemEdit,
                itemDelete,

                CheckInItem.get(),
                UnlockItem.get()
        };


        // Superclass entries come first, then the panel-specific ones, joined into one array.
        return ArrayUtils.join(new AbstractIsonPopupItem[][]{
                super.getMenuItems(),

                placeholderMenu
        });
    }

    /**
     * Get the related script
     *
     * @return
     */
    public CometScript getCometPanelScript() {
        return cometScript;
    }

    /**
     * Set the related script
     *
     * @param cometPanelScript
     */
    public void setCometPanelScript(CometScript cometPanelScript) {
        // Replaces only this class's field, so later double-clicks and Open or Edit actions pass
        // the new script to the editor.
        this.cometScript = cometPanelScript;
    }

    /**
     * Panel-specific icon for the locked state, returned from the shared static field like the two
     * getters below.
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

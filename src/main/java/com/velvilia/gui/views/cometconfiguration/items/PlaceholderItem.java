/*
 * Represents one placeholder configuration in the comet configuration tree and supplies its
 * double-click behaviour and context menu. The item keeps the parsed CometPlaceholder and the
 * project's EntityModel, and passes both to the placeholder editor or the duplicate wizard. Open
 * and double-click first refresh the configuration from the server and then open the editor.
 * Delete asks for confirmation, removes the selected files on the server in one batch per project,
 * and then refreshes each affected parent tree node once. The static images are the icons this
 * item uses for its normal, locked, changed and locked-on-server states.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.placeholdereditor.PlaceholderEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonMultiPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.popupmenu.predefineditems.UnlockItem;
import com.velvilia.gui.views.cometconfiguration.wizards.placeholders.DuplicatePlaceholderWizard;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonDeletionFailed;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaceholderItem extends CometConfigurationItem {
    /**
     * MethodHandles.lookup().lookupClass() resolves to the declaring class, so the logger is named
     * after PlaceholderItem without writing the class literal.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * These images are static, so they are loaded once when the class loads and every placeholder
     * item shares them.
     */
    private static final Image NORMAL_IMAGE = Images.loadImage("icons/pending16/file_pending.gif");
    private static final Image LOCKED_IMAGE = Images.loadImage("icons/pending16/fileadd_pending.gif");
    private static final Image CHANGED_IMAGE = Images.loadImage("icons/pending16/filemodified_pending.gif");
    private static final Image LOCKED_ON_SERVER_IMAGE = Images.loadImage("icons/pending16/filemissing_pending.gif");

    /**
     * This field is not final and can be replaced through setCometPlaceholder. The menu actions
     * read it when they run rather than when the menu is built, so they always use the current
     * placeholder.
     */
    private CometPlaceholder cometPlaceholder;

    /**
     * This is passed unchanged to the editor and the duplicate wizard. Only the Open action checks
     * it for null.
     */
    private final EntityModel entityModel;

    public PlaceholderItem(IsonItem parent, IsonFileInfo isonFileInfo, CometPlaceholder cometPlaceholder, EntityModel entityModel) {
        // NORMAL_IMAGE is the starting icon. The placeholder is also handed to the superclass,
        // which receives the configuration object.
        super(parent, isonFileInfo, NORMAL_IMAGE, cometPlaceholder);
        this.entityModel = entityModel;
        this.cometPlaceholder = cometPlaceholder;
    }

    @Override
    public void onDoubleClick() {
        try {
            IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
            //refresh config from server
            isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
            // Here the editor's boolean argument comes from the file's local changed flag. The
            // Open menu action passes the server lock state in that position instead.
            PlaceholderEditor.open(cometPlaceholder, getIsonFileInfo(), getIsonFileInfo().isChanged(), entityModel);
        } catch (SQLException | IsonClientApi.NoServerException | RuntimeException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
        // The Open action fetches the current configuration and opens the editor, with the
        // editor's boolean argument taken from whether the repository path is locked.
        AbstractIsonPopupItem itemOpen = new IsonSinglePopupItem<PlaceholderItem, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return "Open";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<PlaceholderItem, IsonFileInfo> entry) {
                IsonClientApi isonClientApi;
                try {
                    isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
                } catch (SQLException | IsonClientApi.NoServerException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

                    IsonDialogs.showException(e);
                    return;

                }
                //refresh config from server
                isonClientApi.getConfigFromServer(getIsonFileInfo().getRepositoryPath(), false);
                // The editor is opened only when an entity model exists. Otherwise the user sees
                // an error dialog and nothing is opened.
                if (entityModel != null) {

                    PlaceholderEditor.open(cometPlaceholder, getIsonFileInfo(), isonClientApi.isLocked(getIsonFileInfo().getRepositoryPath()), entityModel);
                } else {
                    IsonDialogs.showError("Ison error", "The comet project has no entity model.");
                }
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
            public boolean isEnabled(IsonPopupItemEntry<PlaceholderItem, IsonFileInfo> entry) {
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

        // The Edit action skips the server refresh and the lock query, and always passes true as
        // the editor flag.
        AbstractIsonPopupItem itemEdit = new IsonSinglePopupItem<PlaceholderItem, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return "Edit";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<PlaceholderItem, IsonFileInfo> entry) {
                //force to open in edit mode and as writable file
                PlaceholderEditor.open(cometPlaceholder, getIsonFileInfo(), true, entityModel);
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
            public boolean isEnabled(IsonPopupItemEntry<PlaceholderItem, IsonFileInfo> entry) {
                // Edit is offered only while the item's file is not locked according to
                // PubserverLocks.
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

        // The Delete action acts on every selected placeholder at once, because it is a
        // multi-entry popup item.
        AbstractIsonPopupItem itemDelete = new IsonMultiPopupItem<PlaceholderItem, IsonFileInfo>() {
            @Override
            public String getLabel() {
                return "Delete";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntries<PlaceholderItem, IsonFileInfo> entries) {
                // Nothing is collected, posted or deleted unless the user confirms this question.
                boolean deleteQ = IsonDialogs.showQuestion("Deleting", "Do you really want to delete this placeholder? Templates may do not work anymore.");
                if (deleteQ) {
                    IsonFileInfo info = null;
                    List<IsonFileInfo> isonFileInfos = new ArrayList<>(entries.size());
                    // The map is keyed by the parent IsonItem, so selecting several placeholders
                    // under one parent gives a single entry. That parent is therefore refreshed
                    // only once after the deletion.
                    HashMap<IsonItem, TreeItem> toRealoadHash = new HashMap<>();
                    for (IsonPopupItemEntry<PlaceholderItem, IsonFileInfo> entry : entries) {
                        PlaceholderItem placeholderItem = entry.isonItem;

                        info = placeholderItem.getIsonFileInfo();
                        isonFileInfos.add(info);
                        IsonItem parentItem = placeholderItem.getParentItem();
                        TreeItem parenTreeitem = entry.treeItem.getParentItem();
                        toRealoadHash.put(parentItem, parenTreeitem);
                    }

                    // The project name comes from the last selected entry's info. The change event
                    // is posted before deleteFiles runs.
                    EventsUtil.getInstance().post2broker("TOPIC_ISONPROJECT/CHANGED", new IsonEventInfo(info.getEclipseProjectName(), null));
                    deleteFiles(isonFileInfos);
                    if (!toRealoadHash.isEmpty()) {
                        Set<IsonItem> toRel = toRealoadHash.keySet();
                        Iterator<IsonItem> itemIt = toRel.iterator();
                        while (itemIt.hasNext()) {
                            IsonItem item = itemIt.next();
                            // Entries whose parent item is null are not refreshed.
                            if (item != null) {
                                item.refresh(toRealoadHash.get(item), parent);
                            }
                        }
                    }

                }
            }

            @Override
            public String getImage() {
                return "icons/delete_obj.gif";
            }

            // Removes the given files on the server, one batch call per project. Files that have local
            // modifications are removed only if the user agrees.
            public void deleteFiles(List<IsonFileInfo> isonFileInfos) {
                // This Boolean has three states. It is null until the first locally changed file
                // is found, and after that it holds the user's single answer for the rest of the
                // call.
                Boolean delChanged = null;
                int deletedCount = 0;
                int ommitedCount = 0;
                try {

                    HashMap<String, List<String>> listsToDel = new HashMap<>();
                    for (IsonFileInfo isonFileInfo : isonFileInfos) {
                        IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
                        // Paths are grouped by Eclipse project name. Two files from project "p"
                        // end up in one list, which the later loop sends in a single server call.
                        List<String> listToDel = listsToDel.computeIfAbsent(isonFileInfo.getEclipseProjectName(), k -> new ArrayList<String>());
                        IsonFileInfo configFileInfo = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
                        // When no config file info is found for the path, the file is queued for
                        // deletion without any changed-file check.
                        if (configFileInfo != null) {
                            if (configFileInfo.isChanged()) {
                                // The question is asked only for the first changed file. With
                                // three changed files and the answer "no", all three are skipped
                                // and ommitedCount becomes 3.
                                if (delChanged == null) {
                                    delChanged = IsonDialogs.showQuestion("Deleting configuration",
                                            "Do you want delete modified file?");
                                }
                                if (delChanged == false) {
                                    ommitedCount++;
                                    continue;
                                } else {
                                    // Each "//" is collapsed to "/" working left to right without
                                    // overlap. For example, "a//b" becomes "a/b", but "a///b"
                                    // becomes "a//b".
                                    listToDel.add(isonFileInfo.getRepositoryPath().replace("//", "/"));
                                }
                            } else {
                                listToDel.add(isonFileInfo.getRepositoryPath().replace("//", "/"));
                            }
                        } else {
                            listToDel.add(isonFileInfo.getRepositoryPath().replace("//", "/"));
                        }
                    }
                    // The count grows only after each project's server call has returned.
                    for (String projectName : listsToDel.keySet()) {
                        List<String> listToDel = listsToDel.get(projectName);
                        // Projects whose every file was skipped have an empty list and make no
                        // server call.
                        if (listToDel.size() > 0) {
                            // Each project's list is deleted through the client of that project.
                            CometServer4ApiUtils.getAPI(projectName, true).getClient().deleteListOfFiles(listToDel);
                            deletedCount += listToDel.size();
                        }
                    }
                } catch (SQLException | IsonClientApi.NoServerException | IsonDeletionFailed | IsonClientNotConnectedException e) {
                    IsonDialogs.showException(e);
                } catch (Exception e1) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
                }
                // Any file neither deleted nor skipped counts as an error. For example, with 5
                // files, 1 skipped and a failed call for a 4-file project, errorCount is 5 - 0 - 1
                // = 4, and one message is shown for all of them.
                int errorCount = isonFileInfos.size() - deletedCount - ommitedCount;
                if (errorCount != 0) {
                    IsonDialogs.showInformation(Messages.ISON, "File can't be delete");
                }
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<PlaceholderItem, IsonFileInfo> entry) {
                // Like Edit, Delete is offered only while the file is not locked.
                return !PubserverLocks.isFileLocked(entry.isonItem);
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.DELETE_EXPORT;
            }

            @Override
            public int getPosition() {
                return 1;
            }
        };

        AbstractIsonPopupItem itemDuplicatePlaceholder = new IsonSinglePopupItem<PlaceholderItem, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return "Duplicate Placeholder";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<PlaceholderItem, IsonFileInfo> entry) {

                // The wizard receives the tree, the tree item and this item so that it can work
                // with the tree around the duplicated placeholder.
                Wizard duplicatePlaceholderWizard = new DuplicatePlaceholderWizard(cometPlaceholder, getIsonFileInfo(), parent, entry.treeItem, entry.isonItem, entityModel);
                // The starting page is requested before the dialog is built, and its return value
                // is not used.
                duplicatePlaceholderWizard.getStartingPage();
                WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), duplicatePlaceholderWizard);
                // The page size is fixed at 400 by 300 before the dialog opens.
                wd.setPageSize(400, 300);
                wd.open();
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
            public boolean isEnabled(IsonPopupItemEntry<PlaceholderItem, IsonFileInfo> entry) {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.NEW;
            }

            @Override
            public int getPosition() {
                return 1;
            }
        };
        // CheckInItem and UnlockItem are shared predefined items obtained through their get()
        // methods. Only Open, Edit, Delete and Duplicate are built for each menu request.
        AbstractIsonPopupItem[] placeholderMenu = new AbstractIsonPopupItem[]{itemOpen, itemEdit, CheckInItem.get(), UnlockItem.get(), itemDelete, itemDuplicatePlaceholder};

        // The superclass's menu items are passed first, followed by the placeholder-specific ones.
        return ArrayUtils.join(super.getMenuItems(), placeholderMenu);
    }

    public CometPlaceholder getCometPlaceholder() {
        return cometPlaceholder;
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

    /**
     * Replacing the placeholder changes what Open, Edit and Duplicate pass on, including menus
     * that were built earlier, because those actions read the field through the enclosing
     * instance.
     */
    public void setCometPlaceholder(CometPlaceholder cometPlaceholder) {
        this.cometPlaceholder = cometPlaceholder;
    }
}

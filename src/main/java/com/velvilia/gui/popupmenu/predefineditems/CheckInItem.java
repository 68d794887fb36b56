/*
 * Provides the check-in action of the tree popup menu, plus a static check-in routine that this
 * class, its subclass and other callers share. The menu item is enabled when any selected entry
 * counts as modified, as decided by isModified. executeAction maps each entry to one file info: a
 * panel's config file, a project node's cometproject.xml, or the entry's own info. It passes that
 * list to checkInFiles. checkInFiles drops files whose project has no server API and asks to save
 * dirty editors. After the user confirms in the commit dialog, it checks the files in one project
 * at a time, then resets local status, caches, decorators and open editors, stopping at the first
 * project that fails.
 */
package com.velvilia.gui.popupmenu.predefineditems;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.IsonIdentifiers;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.CommitMultipleConfigDialog;
import com.velvilia.gui.dialogs.MessageWithTime;
import com.velvilia.gui.dialogs.SaveMultipleConfigData;
import com.velvilia.gui.popupmenu.items.IsonMultiPopupExtendedItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemExtendedEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemExtendedEntry;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeInDesignDesktopPanels;
import com.velvilia.gui.views.cometconfiguration.structure.CometConfigurationNodeCreator;
import com.velvilia.gui.views.confighistory.ConfigHistoryView;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.widgets.isontree.isonitem.extractors.IsonInfoExtractor;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverConfigUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Updatable CheckIn function for IsonTreePopupMenu.
 */
public class CheckInItem
        extends IsonMultiPopupExtendedItem<IsonFolderItem, IsonFolderInfo> {
    /**
     * Shared singleton returned by get(); the constructor is protected so that subclasses such as
     * CheckInProjectItem can create their own instance.
     */
    private static final CheckInItem instance = new CheckInItem();

    protected CheckInItem() {
    }

    public static CheckInItem get() {
        return instance;
    }

    /**
     * Used by the static check-in code below; the subclass declares its own logger, which hides
     * this field there.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Override
    public String getLabel() {
        return Messages.CheckIn;
    }

    @Override
    protected boolean isEnabled(IsonPopupItemExtendedEntry<IsonFolderItem, IsonFolderInfo> entry) {
        // The item is enabled as soon as one entry reports a change; anyMatch stops at the first
        // true, so later entries are never queried against the local store.
        return entry.toIsonPopupItemEntries().stream()
                .map(CheckInItem::isModified)
                .anyMatch(x -> x);

    }

    /**
     * Three cases are checked in order. A panel node with a config item and file info is re-read
     * from the local store by repository path, and its changed flag decides. A project node checks
     * its cometproject.xml. Any other entry counts as modified whenever the local store holds a
     * record for its path. A database or missing-server error is logged and reported as not
     * modified.
     */
    private static boolean isModified(IsonPopupItemEntry<IsonFolderItem, IsonFolderInfo> entry) {
        IsonFileInfo isonFileInfo = null;
        if (entry.isonItem instanceof PanelNodeInDesignDesktopPanels) {
            PanelNodeInDesignDesktopPanels productPanelItem = (PanelNodeInDesignDesktopPanels) entry.isonItem;
            // A panel node without a config item or file info falls through to the generic cases
            // below.
            if (productPanelItem.getProductPanelConfigItem() != null && productPanelItem.getProductPanelConfigItem().getIsonFileInfo() != null) {
                try {
                    isonFileInfo = productPanelItem.getProductPanelConfigItem().getIsonFileInfo();
                    IsonClientApi isonClientApi
                            = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
                    // Replaces the tree's cached info with the current record from the local
                    // store; the result is null when no record exists for the path.
                    isonFileInfo
                            = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
                } catch (SQLException | IsonClientApi.NoServerException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    return false;
                }

                // A missing record is treated as unmodified.
                if (isonFileInfo != null && isonFileInfo.isChanged()) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        if (entry.isonItem instanceof CometConfigurationNodeCreator.IsonConfigurationProjectNodeNode) {
            try {
                // The file name is appended directly, so a node path of "/a/b/" gives
                // "/a/b/cometproject.xml".
                String repoPath = entry.isonInfo.getRepositoryPath() + "cometproject.xml";
                IsonClientApi isonClientApi
                        = IsonClientApi.getApi(entry.isonInfo.getEclipseProjectName());
                return isonClientApi.isChanged(repoPath);
            } catch (SQLException | IsonClientApi.NoServerException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return false;
            }
        }

        try {
            IsonClientApi isonClientApi = IsonClientApi.getApi(entry.isonInfo.getEclipseProjectName());
            isonFileInfo
                    = isonClientApi.getConfigFileInfoByRepositoryPath(entry.isonInfo.getRepositoryPath());
        } catch (SQLException | IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return false;
        }

        // Only the existence of a record is tested here; its changed flag is not read.
        if (isonFileInfo == null) {
            return false;
        }

        return true;
    }

    @Override
    protected void executeAction(
            IsonTree isonTree,
            IsonPopupItemExtendedEntries<IsonFolderItem, IsonFolderInfo> entries
    ) {
        // Builds a fresh, modifiable list because checkInFiles removes entries from the list it
        // receives.
        IsonPopupItemEntries<IsonFolderItem, IsonFolderInfo> simpleEntries
                = entries.toIsonPopupItemEntries();
        List<IIsonFileInfo> isonFileInfoList = new ArrayList<>();
        for (IsonPopupItemEntry<IsonFolderItem, IsonFolderInfo> entry : simpleEntries) {
            IsonItem isonItem = entry.isonItem;
            IsonFileInfo isonFileInfo = null;
            // Panel nodes check in the config file of their product panel, not the node's own
            // info.
            if (isonItem instanceof PanelNodeInDesignDesktopPanels
                    && ((PanelNodeInDesignDesktopPanels) isonItem).getProductPanelConfigItem() != null
                    && ((PanelNodeInDesignDesktopPanels) isonItem).getProductPanelConfigItem().getIsonFileInfo() != null) {
                PanelNodeInDesignDesktopPanels productPanelItem = (PanelNodeInDesignDesktopPanels) isonItem;
                isonFileInfo = productPanelItem.getProductPanelConfigItem().getIsonFileInfo();
            } else if (isonItem instanceof CometConfigurationNodeCreator.IsonConfigurationProjectNodeNode) {
                // For project nodes the cometproject.xml is checked in
                IsonFileInfo newIsonFileInfo
                        = (IsonFileInfo) entry.isonInfo.clone();

                newIsonFileInfo.setRepositoryPath(
                        entry.isonInfo.getRepositoryPath() + "cometproject.xml"
                );
                isonFileInfo = newIsonFileInfo;
            } else {
                // Plain entries are checked in with their own info, cast to IsonFileInfo.
                isonFileInfo = (IsonFileInfo) entry.isonInfo;
            }
            isonFileInfoList.add(isonFileInfo);
        }
        // Not an import, so the status, shadow and editor updates after the check-in all run.
        CheckInItem.checkInFiles(isonFileInfoList, false, false);
    }

    @Override
    public String getImage() {
        return "icons/commit.gif";
    }

    /**
     * Starts with an empty set of unavailable projects, so every project is probed once.
     */
    public static List<IIsonFileInfo> checkInFiles(
            List<IIsonFileInfo> isonFileInfoList,
            boolean inImport,
            boolean informPluginsAboutChanges
    ) {
        return checkInFiles(isonFileInfoList, new HashSet<String>(), inImport, informPluginsAboutChanges);
    }

    /**
     * Mutates its inputs: it removes unavailable files from isonFileInfoList, adds unreachable
     * projects to notAvailableProjects, and changes the infos themselves (description, config
     * type, revision, changed flag). The list must therefore be modifiable. It returns the files
     * of every project group whose check-in call succeeded, even if a later group fails. It
     * returns an empty list when any dialog is cancelled.
     */
    public static List<IIsonFileInfo> checkInFiles(
            List<IIsonFileInfo> isonFileInfoList,
            Set<String> notAvailableProjects,
            boolean inImport,
            boolean informPluginsAboutChanges
    ) {
        List<IIsonFileInfo> commitedFiles = new ArrayList<>();
        Shell shell = EclipseGetters.getShell();

        boolean isProjectAvaliable = true;
        ArrayList<IIsonFileInfo> filesStillOpened = new ArrayList<>();
        // An index loop is used so that entries can be removed in place. For example, with [a, b,
        // c] and b unavailable, at i=1 b is removed and i drops to 0, so the next pass visits c at
        // index 1.
        for (int i = 0; i != isonFileInfoList.size(); i++) {
            IIsonFileInfo currentIsonFileInfo = isonFileInfoList.get(i);
            // Every editor with unsaved changes adds the file once, so a file open in two dirty
            // editors appears twice in the save dialog's list.
            List<IEditorReference> openedEditors
                    = Editors.findIsonEditorReferencesOpeningFile(currentIsonFileInfo, true);
            for (IEditorReference editorReference : openedEditors) {
                IEditorPart editor = editorReference.getEditor(false);
                if (editor.isSaveOnCloseNeeded()) {
                    filesStillOpened.add(currentIsonFileInfo);
                }
            }
            currentIsonFileInfo.setDescription("");
            CometServer4Api cometServer4Api = null;
            try {
                // The shared set means each project is asked for its API at most once per call. A
                // project the caller already put in the set is not asked at all.
                if (notAvailableProjects.contains(currentIsonFileInfo.getEclipseProjectName())) {
                    isProjectAvaliable = false;
                } else {
                    // A null result and an exception both mark the project unavailable, so all of
                    // its files are removed from the list.
                    cometServer4Api
                            = CometServer4ApiUtils.getAPI(currentIsonFileInfo.getEclipseProjectName(), true);
                    if (cometServer4Api == null) {
                        notAvailableProjects.add(currentIsonFileInfo.getEclipseProjectName());
                        isProjectAvaliable = false;
                    } else {
                        isProjectAvaliable = true;
                    }
                }
            } catch (Exception e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                notAvailableProjects.add(currentIsonFileInfo.getEclipseProjectName());
                isProjectAvaliable = false;
            }
            if (!isProjectAvaliable) {
                isonFileInfoList.remove(i);
                i--;
            }
        }

        // This check runs before unavailable projects are reported, so the save dialog can still
        // list files that were dropped above.
        if (!filesStillOpened.isEmpty()) {
            SaveMultipleConfigData multipleFilesDialog = new SaveMultipleConfigData(shell, filesStillOpened);
            int dialogOut = multipleFilesDialog.open();

            // Cancel ends the whole check-in, including files that had no open editor.
            if (dialogOut == Window.CANCEL) {
                return commitedFiles;
            }
        }

        // Builds one line per unreachable project with its server URL. For a project "p1" without
        // a property file, the line is "\n \"p1\" ()".
        if (!notAvailableProjects.isEmpty()) {
            String projects = "";
            for (String project : notAvailableProjects) {
                String url;
                try {
                    url = ProjectPropertyFile.getExisting(project).getUrl();
                } catch (ProjectPropertyFileException e) {
                    url = "";
                }
                projects += "\n \"" + project + "\" (" + url + ")";
            }
            IsonDialogs.showInformation(
                    Messages.CommitConfigAction_DialogTitle,
                    Messages.CommitConfigAction_NotAvailableProjects.replace("<projects>", projects)
            );
        }

        // If the Config is not available, give a dialog
        if (isonFileInfoList.isEmpty()) {
            // The "no corresponding file" message appears only when nothing was dropped for
            // unavailability, so the user does not see two dialogs for one cause.
            if (notAvailableProjects.isEmpty()) {
                IsonDialogs.showInformation(
                        Messages.CommitConfigAction_DialogTitle,
                        Messages.CommitConfigAction_NoCorrespondingFileDialogMessage
                );
            }
            return commitedFiles;
        }

        // The user reviews the remaining files here; getConfigFiles returns the ones confirmed for
        // check-in.
        CommitMultipleConfigDialog multipleFilesDialog = new CommitMultipleConfigDialog(shell, isonFileInfoList);
        int dialogOut = multipleFilesDialog.open();

        if (dialogOut == Window.CANCEL) {
            // user canceled operation
            return commitedFiles;
        }
        List<IIsonFileInfo> isonCommitInfoList = multipleFilesDialog.getConfigFiles();
        // Files are grouped so that each project gets one check-in call. HashMap iteration order
        // is unspecified, so the order of projects, and which ones are skipped after a failure, is
        // not fixed.
        HashMap<String, List<IIsonFileInfo>> fileInfoListHM = new HashMap<>();
        // group the files by eclipse project
        for (IIsonFileInfo isonCommitInfo : isonCommitInfoList) {
            if (isonCommitInfo != null) {
                String key = isonCommitInfo.getEclipseProjectName();
                List<IIsonFileInfo> fileInfolist = null;
                if (fileInfoListHM.containsKey(key)) {
                    fileInfolist = fileInfoListHM.get(key);
                } else {
                    fileInfolist = new LinkedList<>();
                    fileInfoListHM.put(key, fileInfolist);
                }
                fileInfolist.add(isonCommitInfo);
            }
        }

        // Only the group-level catches set this flag; per-file errors during the status update
        // still allow the success message.
        boolean errorOccured = false;

        for (String projectName : fileInfoListHM.keySet()) {
            List<IIsonFileInfo> fileInfolist = fileInfoListHM.get(projectName);

            // Converted outside the try because the failure dialog reports checkinList.size().
            List<ConfigFileProperties> checkinList = PubserverConfigUtils
                    .convertIIsonFileInfoList2ConfigFileProperties(fileInfolist);

            try {
                if (fileInfolist != null && !fileInfolist.isEmpty()) {
                    // The API is fetched again; a project that was available in the first pass can
                    // still fail here, and the group catch below handles that.
                    CometServer4Api cometServer4Api
                            = CometServer4ApiUtils.getAPI(projectName, true);

                    for (IIsonFileInfo isonFileInfo : fileInfolist) {
                        // determine config type
                        if (isonFileInfo.getConfigType() == null
                                || (isonFileInfo.getConfigType() != null && isonFileInfo.getConfigType().equals(""))) {
                            try {
                                ConfigFileProperties cfp
                                        = cometServer4Api.getClient().getProperties(isonFileInfo.getRepositoryPath());
                                isonFileInfo.setConfigType((cfp.getType() != null) ? cfp.getType() : "");

                            } catch (IsonFileNotExist | IsonClientNotConnectedException e) {
                                // Not mandatory information, so no need to show this error just move on.
                                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                            } catch (WebServiceFaultException e) {
                                IsonDialogs.showException(e);
                                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                            } catch (DocumentManagerException e) {
                                IsonDialogs.showException(e);
                                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                            }
                        }
                    }

                    // The whole group is checked in with one call; an exception jumps to the
                    // catch, so the group is not added to the returned list.
                    cometServer4Api.getClient().checkinListOfFiles(checkinList, true);

                    // Added before the status updates, so a file still counts as checked in if its
                    // later update fails.
                    commitedFiles.addAll(fileInfolist);
                    // In import mode, all local follow-up work is skipped: revision, shadow
                    // record, local file, events, caches and editor reload.
                    if (!inImport) {
                        // update status
                        for (IIsonFileInfo isonFileInfo : fileInfolist) {
                            if (isonFileInfo != null) {
                                try {
                                    ConfigFileProperties cfp
                                            = cometServer4Api.getClient().getProperties(isonFileInfo.getRepositoryPath());
                                    // Takes the revision the server assigned on check-in.
                                    isonFileInfo.setRevision(cfp.getRevision());
                                    isonFileInfo.setChanged(false);

                                    // update local shadow
                                    try {
                                        // Removing the local record makes isModified report the
                                        // file as unchanged afterwards; errors are only logged.
                                        IsonClientApi isonClientApi
                                                = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
                                        isonClientApi.deleteConfigInfoByRepositoryPath(
                                                isonFileInfo.getRepositoryPath()
                                        );
                                    } catch (SQLException e) {
                                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                                    } catch (IsonClientApi.NoServerException e) {
                                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                                    }

                                    // delete local file
                                    File configFile = isonFileInfo.getFile();
                                    // The local working copy is removed; files still open in an
                                    // editor are fetched from the server again in the loop below.
                                    configFile.delete();

                                    // CometConfiguration changes are posted as an event to the plugins.
                                    if (isonFileInfo.getRepositoryPath().startsWith(
                                            "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration"
                                    )) {
                                        // Only paths under the CometConfiguration plugin config
                                        // post a change event to the plugins.
                                        EventsUtil.getInstance().post2broker(
                                                "TOPIC_COMET_CONFIGURATION_CHANGED",
                                                new IsonEventInfo(isonFileInfo.getEclipseProjectName(), isonFileInfo)
                                        );
                                    }
                                    // Marks the file clean in the status cache, keyed by a folder
                                    // info built from its project name and path.
                                    ConfigStatusCache.set(
                                            makeIsonFolderInfo(isonFileInfo),
                                            ConfigStatusCache.ConfigStatus.CLEAN
                                    );
                                    // Tree and file decorations are refreshed once per checked-in
                                    // file.
                                    IsonTreeDecorator.refresh();
                                    Decorators.refreshFileDecoration(IsonIdentifiers.CONFIG_DECORATOR_ID);
                                    // The history view is updated only when it is currently open.
                                    Optional<ConfigHistoryView> configHistoryView = ConfigHistoryView.getInstance();
                                    if (configHistoryView.isPresent()) {
                                        configHistoryView.get().showFile(isonFileInfo);
                                    }
                                } catch (IsonFileNotExist e) {
                                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                                    IsonDialogs.showException(e);
                                } catch (IsonClientNotConnectedException e) {
                                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                                    IsonDialogs.showException(e);
                                } catch (WebServiceFaultException e) {
                                    IsonDialogs.showException(e);
                                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                                } catch (DocumentManagerException e) {
                                    IsonDialogs.showException(e);
                                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                                }
                            }
                        }

                        // Update files that are open in Editors.
                        for (IIsonFileInfo isonFileInfo : fileInfolist) {
                            // Runs after the status loop, so every local file is already deleted
                            // before open editors are refilled from the server.
                            if (!Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true).isEmpty()) {
                                try {
                                    IsonClientApi
                                            .getApi(isonFileInfo.getEclipseProjectName())
                                            .getConfigFromServer(isonFileInfo.getRepositoryPath(), true);
                                } catch (SQLException | IsonClientApi.NoServerException e) {
                                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                                    IsonDialogs.showError(
                                            Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle,
                                            e.getMessage()
                                    );
                                }
                            }
                        }
                    }
                }
            } catch (
                    IsonInvalidConfigFileProperties
                    | IsonFileAlreadyLocked
                    | IsonCheckinFailed
                    | IsonFileNotExist
                    | IsonClientNotConnectedException
                    | DocumentManagerException
                    | CreateCometServer4ApiException
                    | ProjectPropertyFileException e
            ) {
                // Any failure of a group check-in ends the whole loop, so remaining projects are
                // not checked in and the success message is suppressed.
                errorOccured = true;
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showError(
                        "[Project " + projectName + "] " + Messages.CommitConfigAction_DialogTitle,
                        Messages.CommitConfigAction_FailedDialogMessage1
                        + " (" + checkinList.size() + ") "
                        + Messages.CommitConfigAction_FailedDialogMessage2 + "\n\n"
                        + "Reason:" + "\n"
                        + e.getLocalizedMessage()
                );
                break;
            } catch (WebServiceFaultException e) {
                errorOccured = true;
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                break;
            }
        }

        // Also shown when the commit dialog returned no files, since the loop then sets no error.
        if (!errorOccured) {
            MessageWithTime msg = new MessageWithTime(EclipseGetters.getShell(), 0, Messages.CommitConfigAction_DialogTitle,
                    Messages.CommitConfigAction_SuccessDialogMessage, 5);
            msg.open();

        }
        return commitedFiles;
    }

    /**
     * Return new IsonFolderInfo created from IIsonFileInfo.
     *
     * @param iisonFileInfo the source to create from
     * @return the new created IsonFolderInfo
     */
    private static IsonFolderInfo makeIsonFolderInfo(IIsonFileInfo iisonFileInfo) {
        // Copies only the project name and repository path; all other fields keep the defaults of
        // a new IsonFolderInfo.
        IsonFolderInfo isonFolderInfo = new IsonFolderInfo();
        isonFolderInfo.setEclipseProjectName(iisonFileInfo.getEclipseProjectName());
        isonFolderInfo.setRepositoryPath(iisonFileInfo.getRepositoryPath());
        return isonFolderInfo;
    }

    /**
     * Checks in a given file and returns the infos of the commited files.
     *
     * @param description Description for the Commit
     * @param isonFileInfo information of the file which will be commited
     * @return infos of the commited files
     */
    public static List<IIsonFileInfo> checkInFile(String description, IIsonFileInfo isonFileInfo) {

        // A null description leaves the info's existing description in place.
        if (description != null) {
            isonFileInfo.setDescription(description);
        }
        List<IIsonFileInfo> isonFileInfoList = new ArrayList<>();
        isonFileInfoList.add(isonFileInfo);

        // Wrapped in a modifiable one-element list; if the file's project is unavailable, that
        // list is emptied and an empty result is returned.
        return checkInFiles(isonFileInfoList, false, false);
    }

    @Override
    public IsonPopupItemCategory getCategory() {
        return IsonPopupItemCategory.CHECKIN_UNLOCK;
    }

    @Override
    public int getPosition() {
        return 1;
    }

    @Override
    protected List<IsonFolderInfo> extractIsonInfos(IsonFolderItem isonItem) {
        // Uses the default extraction with metadata, which gives the IsonFolderInfo values the
        // menu entries carry.
        return IsonInfoExtractor.defaultExtractIsonInfos(isonItem, IsonInfoExtractor::extractMetadata);
    }
}

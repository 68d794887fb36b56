/*
 * Offers check-in for whole projects. For each selected project node, it gathers every locally
 * changed config and passes them all to CheckInItem.checkInFiles. The set of projects that could
 * not be reached goes along too, so checkInFiles reports them without probing them again. The item
 * is always enabled; when nothing has changed, checkInFiles shows its "no corresponding file"
 * dialog.
 */
package com.velvilia.gui.popupmenu.predefineditems;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemExtendedEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemExtendedEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonProjectItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Popup menu extension which is used to check in modified files in the given project.
 *
 */
public class CheckInProjectItem extends CheckInItem{
    /**
     * Separate singleton; this get() hides CheckInItem.get(), so callers receive the project
     * variant only through this class.
     */
    private static final CheckInProjectItem instance = new CheckInProjectItem();

    protected CheckInProjectItem() {
    }

    public static CheckInProjectItem get() {
        return instance;
    }

    /**
     * Hides the parent's logger, so this class's static methods log under their own class name.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Override
    public String getLabel() {
        return Messages.CheckIn;
    }

    @Override
    public boolean isEnabled(IsonPopupItemExtendedEntry<IsonFolderItem, IsonFolderInfo> entry) {
        // No change check is done here; an empty selection result is handled by the dialogs in
        // checkInFiles.
        return true;
    }

    @Override
    protected void executeAction(IsonTree isonTree, IsonPopupItemExtendedEntries<IsonFolderItem, IsonFolderInfo> entries) {
        Set<String> notAvailableProjects = new HashSet<>();
        // Kept sequential because the lambda adds to a HashSet, which is not thread-safe.
        final List<IIsonFileInfo> isonFileInfoList
                =
                entries.getIsonItems().stream()
                        .map(IsonProjectItem::getEclipseProjectName)
                        .sequential()
                        .map((String eclipseProjectName) -> {
                            return findModifiedFiles(eclipseProjectName, notAvailableProjects);
                        })
                        .flatMap(Collection::stream)
                        .collect(Collectors.toList());
        // Passing the collected set makes checkInFiles list those projects in its
        // unreachable-projects dialog.
        checkInFiles(isonFileInfoList, notAvailableProjects, false, false);
    }

    /**
     * Returns the changed configs of the given project. If the project can't
     * be reached, it is added to notAvailableProjects and an empty list is returned.
     *
     * @param eclipseProjectName name of the eclipse project
     * @param notAvailableProjects collects the projects that are not available
     * @return the changed configs of the project
     */
    private static List<IsonFileInfo> findModifiedFiles(String eclipseProjectName, Set<String> notAvailableProjects) {
        try {
            // The returned API is discarded; the call only serves to raise an exception that marks
            // the project unavailable.
            CometServer4ApiUtils.getAPI(eclipseProjectName, false);
            final IsonClientApi isonClientApi
                    = IsonClientApi.getApi(eclipseProjectName);
            return isonClientApi.getChangedConfigs("%", eclipseProjectName);
        } catch (CreateCometServer4ApiException | SQLException | IsonClientApi.NoServerException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            notAvailableProjects.add(eclipseProjectName);
            return new ArrayList<>();
        }
    }
}

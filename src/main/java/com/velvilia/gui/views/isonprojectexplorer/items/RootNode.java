/*
 * Top node of a project's tree for a Publishing Server connection. It offers two fixed children,
 * the "Plugin Libraries" and "Plugin Types" folders, both bound to this node's Eclipse project
 * name. Its context menu combines the check-in item, the inherited items and two items built here.
 * The first item disconnects after a confirmation by calling DeleteProject; the second opens the
 * connection properties dialog. DeleteProject drops the project's client API, deletes the Eclipse
 * project and its property file, then announces the deletion on the event broker.
 */
package com.velvilia.gui.views.isonprojectexplorer.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.dialogs.ConnectionPropertyDialog;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.CheckInProjectItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonProjectItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootNode extends IsonFolderItem {
    
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public RootNode(IsonFolderInfo isonFolderInfo) {
        // Null parent: this is the top of the tree.
        super(null, isonFolderInfo);
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {

        AbstractIsonPopupItem checkInProjectItem = CheckInProjectItem.get();
        // The disconnect entry, placed in the DELETE category at position 1 and always enabled,
        // also when several items are selected.
        AbstractIsonPopupItem deleteProjectItem = new IsonSinglePopupItem<RootNode, IsonFolderInfo>() {

            @Override
            public String getLabel() {
                return "Disconnect from Publishing Server";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<RootNode, IsonFolderInfo> entry) {
                // openQuestion blocks until the user answers; only a "yes" goes on to delete.
                boolean deleteConfirmed = MessageDialog.openQuestion(EclipseGetters.getShell(), "Disconnect from Publishing Server",
                        "Are you sure to disconnect from Publishing Server?");
                if (deleteConfirmed) {
                    // Acts on the enclosing node that built this menu, not on the entry passed in.
                    RootNode.this.DeleteProject(parent);
                }
            }

            @Override
            public String getImage() {
                return "icons/delete_obj.gif";
            }

            @Override
            public boolean showWhenMultiSelect() {
                return true;
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<RootNode, IsonFolderInfo> entry) {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.DELETE;
            }

            @Override
            public int getPosition() {
                return 1;
            }
        };
        // The connection properties entry, in the INFO category at position 2, always enabled.
        AbstractIsonPopupItem propertiesProject = new IsonSinglePopupItem<RootNode, IsonFolderInfo>() {

            @Override
            public String getLabel() {
                return "Connection Properties";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<RootNode, IsonFolderInfo> entry) {
                // The dialog is opened for this node's Eclipse project name.
                ConnectionPropertyDialog isonPropertyDialog = new ConnectionPropertyDialog(EclipseGetters.getShell(), RootNode.this.getIsonFolderInfo().getEclipseProjectName());
                isonPropertyDialog.open();
            }

            @Override
            public String getImage() {
                return "icons/vendor.gif";
            }

            @Override
            public boolean showWhenMultiSelect() {
                return true;
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<RootNode, IsonFolderInfo> entry) {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.INFO;
            }

            @Override
            public int getPosition() {
                return 2;
            }
        };
        // The groups are passed in order: check-in first, then the inherited items, then
        // disconnect and properties.
        AbstractIsonPopupItem[] menuItems1 = { checkInProjectItem };
        AbstractIsonPopupItem[] menuItems2 = { deleteProjectItem, propertiesProject };
        return ArrayUtils.join(new AbstractIsonPopupItem[][] { menuItems1, super.getMenuItems(), menuItems2 });
    }

    @Override
    public boolean hasChildren() {
        return true;
    }

    @Override
    public IsonItem[] getChildren() {
        // Both folder infos are rebuilt on every call with empty plugin type and library name;
        // only the project name is filled, which the child nodes use to reach the server.
        IsonFolderInfo librariesFolderInfo = new IsonFolderInfo("Plugin Libraries", "", "icons/native_lib_path_attrib.gif");
        librariesFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
        librariesFolderInfo.setPluginType("");
        librariesFolderInfo.setPluginLibName("");
        IsonFolderInfo typesFolderInfo = new IsonFolderInfo("Plugin Types", "", "icons/category.gif");
        typesFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
        typesFolderInfo.setPluginType("");
        typesFolderInfo.setPluginLibName("");

        // Always exactly two children, libraries first and types second.
        IsonItem[] childs = new IsonItem[2];
        childs[0] = new PluginLibrariesNode(librariesFolderInfo);
        childs[1] = new PluginTypesNode(typesFolderInfo);
        return childs;
    }

    /**
     * Teardown runs in this order: client API, Eclipse project, property file, then the event.
     */
    private void DeleteProject(IsonTree isonTree) {

        String eclipseProjectName = getIsonFolderInfo().getEclipseProjectName();

        // Done before the workspace delete, so the API is dropped even if the project delete fails
        // afterwards.
        IsonClientApi.deleteApi(eclipseProjectName);

        IWorkspaceRoot myWorkspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        IProject project = myWorkspaceRoot.getProject(eclipseProjectName);
        try {
            // In Eclipse's IProject.delete, true removes the project contents from disk, false
            // means no force (it fails when resources are out of sync), and null means no progress
            // monitor.
            project.delete(true, false, null);
            // Reached only if the project delete succeeded.
            ProjectPropertyFile.delete(eclipseProjectName);
        } catch (CoreException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            // A failed project delete stops here without posting the event; a failed property-file
            // delete is logged and the event is still posted.
            if (e instanceof CoreException) {
                return;
            }
        }
        // Not posted when the project delete failed; posted when only the property file delete failed.
        EventsUtil.getInstance().post2broker("TOPIC_ISONPROJECT/DELETED", new IsonEventInfo(eclipseProjectName, null));
    }

    @Override
    protected void onRefresh(TreeItem item) {
    }

    @Override
    public IsonProjectItemDecorator getDecorator() {
        return new IsonProjectItemDecorator();
    }

}

package com.velvilia.gui.views.isonprojectexplorer;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.views.isonprojectexplorer.items.RootNode;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This view shows all config files store below a client. In addition this
 * view shows options to modify client specific config files
 */
public class IsonProjectExplorerTree extends IsonTree {

    public static final String ID = "com.velvilia.gui.views.isonprojectexplorer.IsonProjectExplorer"; //$NON-NLS-1$

    public IsonProjectExplorerTree(Composite parent, int style) {
        super(parent, style);
    }

    /**
     * Builds one RootNode per open workspace project that has the com.velvilia.natures.IsonNature
     * nature. An empty workspace, or one with no such projects, yields an empty array.
     */
    @Override
    public IsonItem[] getRoots() {
        // create a root node for each open eclipse project with the ison nature
        List<IsonItem> rootList = new ArrayList<>();
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (IProject project : projects) {
            try {
                if (project.isOpen() && project.hasNature("com.velvilia.natures.IsonNature")) { //$NON-NLS-1$
                    String projectName = project.getName();

                    // Root folders get an empty repository path. The project name is both the
                    // label and the eclipse project name, which child nodes read through
                    // getIsonInfo().
                    IsonFolderInfo insonFolderInfo = new IsonFolderInfo(projectName, "", "icons/ison.gif"); //$NON-NLS-1$ //$NON-NLS-2$
                    insonFolderInfo.setEclipseProjectName(projectName);
                 
                    IsonItem root = new RootNode(insonFolderInfo);
                    rootList.add(root);
                }
            } catch (CoreException e) {
                // A project whose nature check throws is logged and left out, and the remaining
                // projects are still listed.
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
        }
        IsonItem[] roots = new IsonItem[rootList.size()];
        for (int i = 0; i != rootList.size(); i++) {
            roots[i] = rootList.get(i);
        }
        return roots;
    }

    @Override
    public void onRefresh(TreeItem item, IsonItem isonItem) {
        
    }
    
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
}

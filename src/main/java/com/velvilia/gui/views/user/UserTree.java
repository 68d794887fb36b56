/*
 * Supplies the root items of a tree widget: one RootNode per workspace project that is open and
 * has the com.velvilia.natures.IsonNature nature, in the order the workspace returns the projects.
 * Each root is built from an IsonFolderInfo that is named after the project and linked to it by
 * its Eclipse project name.
 */
package com.velvilia.gui.views.user;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.views.user.items.RootNode;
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

public class UserTree extends IsonTree {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	public static final String ID = "com.velvilia.gui.views.user.UserTree";

	public UserTree(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public IsonItem[] getRoots() {
    	List<IsonItem> rootList = new ArrayList<IsonItem>();
    	IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
    	for (IProject project : projects) {
    		try {
	            // isOpen is tested first, so hasNature is only asked of open projects. A
	            // CoreException from either call is logged and skips only that project, so the
	            // other roots still load.
	            if (project.isOpen() && project.hasNature("com.velvilia.natures.IsonNature")) {
	            	String projectName = project.getName();
	            	IsonFolderInfo insonFolderInfo = new IsonFolderInfo(projectName, "", "icons/ison.gif");
	            	insonFolderInfo.setEclipseProjectName(projectName);
	            	
	    	    	IsonItem root = new RootNode(insonFolderInfo);
	    	    	rootList.add(root);
	            }
    		} catch (CoreException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
        }
    	
    	// Copies the list into an array of exactly its size, so a workspace with no matching
    	// projects gives the tree an empty array, not null.
    	IsonItem[] roots = new IsonItem[rootList.size()];
    	for (int i = 0; i != rootList.size(); i++) roots[i] = rootList.get(i);
		return roots;
	}

	@Override
	public void onRefresh(TreeItem item, IsonItem isonItem) {
	}
}

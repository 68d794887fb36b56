/*
 * A repository tree widget that lists one root node per open workspace project carrying the Ison
 * nature and finds file nodes by repository path. getRoots scans the workspace again on every call
 * and wraps each matching project in a RootNode. getItemByRepositoryPath walks the TreeItems that
 * currently exist, depth-first in pre-order. It returns the first file node whose repository path
 * and Eclipse project name both match.
 */
package com.velvilia.gui.views.repositoryexplorer;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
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

public class RepositoryTree extends IsonTree {
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	public static final String ID = "com.velvilia.gui.views.zkgui.newversion.RepositoryTree";

	public RepositoryTree(final Composite parent, final int style) {
		super(parent, style);
	}

	@Override
	public IsonItem[] getRoots() {
		// Collected in a list first because the number of matching projects is not known until
		// every project has been checked.
		final List<IsonItem> rootList = new ArrayList<IsonItem>();
		final IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			try {
				// The isOpen check comes first, so hasNature is called only on open projects;
				// hasNature throws CoreException for a project that is not open.
				if (project.isOpen() && project.hasNature("com.velvilia.natures.IsonNature")) {

					final String projectName = project.getName();
					// The project name becomes both the root's label and the project name recorded
					// on the folder info.
					final IsonFolderInfo insonFolderInfo = new IsonFolderInfo(projectName, "", "icons/ison.gif");
					insonFolderInfo.setEclipseProjectName(projectName);
					final IsonItem root = new RootNode(insonFolderInfo);
					rootList.add(root);
				}
			} catch (CoreException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
		// Copies the list into an array in the same order; with no matching projects the result is
		// an empty array, not null.
		final IsonItem[] roots = new IsonItem[rootList.size()];
		for (int i = 0; i != rootList.size(); i++) {
			roots[i] = rootList.get(i);
		}
		return roots;
	}

	/**
	 * Checks each item before its children and returns on the first match, or null if none
	 * matches. For example, with roots A and B, a match under A is returned before B is searched.
	 */
	public TreeItem getItemByRepositoryPath(final String repositoryPath, final String isonEclipseProject) {
		TreeItem result = null;
		for (TreeItem treeItem : this.getItems()) {
			// Folders and roots are never compared; they are only descended into.
			if (treeItem.getData() instanceof IsonFileItem == false) {
				result = getItemByRepositoryPath2(treeItem, repositoryPath, isonEclipseProject);
				if (result != null)
					return result;
			} else {
				final IsonFileItem isonFileItem = (IsonFileItem) treeItem.getData();
				// Both the path and the project must match, so the same path in two projects
				// resolves to the item of the requested project.
				if (isonFileItem.getIsonFileInfo().getRepositoryPath().equals(repositoryPath) && isonFileItem.getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject)) {

					logger.info("getItemByRepositoryPath: " + repositoryPath + ", " + isonFileItem.getIsonFileInfo().getRepositoryPath());
					return treeItem;
				}

				// A file item that does not match still has its children searched.
				result = getItemByRepositoryPath2(treeItem, repositoryPath, isonEclipseProject);
				if (result != null)
					return result;
			}
		}

		return null;
	}

	/**
	 * Applies the same visit-then-descend rule to the children of one item, recursing for each
	 * level.
	 */
	private TreeItem getItemByRepositoryPath2(TreeItem parentTreeItem, String repositoryPath, String isonEclipseProject) {
		TreeItem result = null;
		for (TreeItem treeItem : parentTreeItem.getItems()) {
			if (treeItem.getData() instanceof IsonFileItem == false) {
				result = getItemByRepositoryPath2(treeItem, repositoryPath, isonEclipseProject);
				if (result != null)
					return result;
			} else {
				final IsonFileItem isonFileItem = (IsonFileItem) treeItem.getData();
				if (isonFileItem.getIsonFileInfo().getRepositoryPath().equals(repositoryPath) && isonFileItem.getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject)) {
					logger.info("getItemByRepositoryPath2: " + repositoryPath + ", " + isonFileItem.getIsonFileInfo().getRepositoryPath());
					return treeItem;
				}

				result = getItemByRepositoryPath2(treeItem, repositoryPath, isonEclipseProject);
				if (result != null)
					return result;

			}
		}

		return null;

	}

	/**
	 * No extra work is done per item when the tree refreshes.
	 */
	@Override
	public void onRefresh(TreeItem item, IsonItem isonItem) {
	}
}

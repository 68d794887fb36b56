/*
 * Supplies the top level of a tree with one RootNode per open workspace project that has the
 * "com.velvilia.natures.IsonNature" nature, in the order the workspace returns its projects.
 * getRoots builds these roots, and each root's IsonFolderInfo uses the project name as its label
 * and as its Eclipse project name. onRefresh is left empty.
 */
package com.velvilia.gui.views.dataprovider;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.views.dataprovider.items.RootNode;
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

public class DataProviderTree extends IsonTree {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public static final String ID = "com.velvilia.gui.views.dataprovider.DataProviderTree";

	public DataProviderTree(Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	public void onRefresh(TreeItem item, IsonItem isonItem) {
	}

	@Override
	public IsonItem[] getRoots() {
		List<IsonItem> rootList = new ArrayList<>();
		// Every workspace project is checked, and closed projects are skipped before the nature
		// test, because hasNature throws a CoreException for a closed project.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			try {
				if (!project.isOpen()) {
					continue;
				}
				if (project.hasNature("com.velvilia.natures.IsonNature")) {

					String projectName = project.getName();

					IsonFolderInfo insonFolderInfo = new IsonFolderInfo(projectName, "", "icons/ison.gif");
					insonFolderInfo.setEclipseProjectName(projectName);
					IsonItem root = new RootNode(insonFolderInfo);
					rootList.add(root);
				}
			} catch (CoreException e) {
				// A failure is logged and the loop moves on, so one bad project leaves out only
				// its own root and the others are still built.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}

		// The list is copied into an array of exactly its size, so if no project qualifies the
		// tree gets an empty array rather than null.
		IsonItem[] roots = new IsonItem[rootList.size()];
		for (int i = 0; i != rootList.size(); i++) {
			roots[i] = rootList.get(i);
		}

		return roots;
	}

}

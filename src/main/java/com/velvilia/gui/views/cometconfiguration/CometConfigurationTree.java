/*
 * Shows one root per open workspace project that has the Ison nature, and offers depth-first
 * searches over the rendered SWT TreeItems to find items by model class or by repository path plus
 * project name. refreshLabelByRepositoryPath uses the path search to rename an item's model object
 * and redraw it. When an item carrying Ison info is refreshed, the server API for its project
 * reloads its document lock map. Ctrl+C starts a background job that gathers the selected items
 * and their descendants, then puts their sorted, de-duplicated positive entity IDs on the
 * clipboard as comma-separated text.
 */
package com.velvilia.gui.views.cometconfiguration;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.views.cometconfiguration.items.CometConfigurationItem;
import com.velvilia.gui.views.cometconfiguration.structure.COMET_CONFIGURATION_STRUCTURE;
import com.velvilia.gui.views.entityexplorer.items.IGetIsonInfo;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CometConfigurationTree extends IsonTree {
	/**
	 * Logger bound to the enclosing class through the method-handle lookup.
	 */
	static final Logger			logger	= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public CometConfigurationTree(Composite parent, int style) {
		super(parent, style);
		// Registered once at construction, so the copy shortcut stays active for the life of the
		// tree.
		addKeyListener();
	}

	@Override
	public IsonItem[] getRoots() {
		List<IsonItem> rootList = new ArrayList<IsonItem>();
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (IProject project : projects) {
			try {
				// isOpen is checked first, so hasNature is only asked of open projects. A
				// CoreException is logged, that project is skipped, and the loop goes on with the
				// rest.
				if (project.isOpen() && project.hasNature("com.velvilia.natures.IsonNature")) {
					String projectName = project.getName();
					IsonItem root = COMET_CONFIGURATION_STRUCTURE.ROOT.create(null, projectName, null, null);
					rootList.add(root);
				}
			} catch (CoreException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}

		// Copies the list into an array in workspace project order. With no matching projects, the
		// result is a zero-length array.
		IsonItem[] roots = new IsonItem[rootList.size()];
		for (int i = 0; i != rootList.size(); i++) {
			roots[i] = rootList.get(i);
		}
		return roots;
	}

	public void refreshLabelByRepositoryPath(String repositoryPath, String label, String isonEclipseProject) {
		// Only the first depth-first match is renamed, even if several items share the path.
		TreeItem treeItem = getItemByRepositoryPath(repositoryPath, isonEclipseProject);
		if (treeItem == null) {
			logger.error("treeItem has not been found for " + repositoryPath + " repository path.");
		}
		else {
			logger.info("treeItem has been found for " + repositoryPath + " repository path.");
			if (treeItem.getData() != null && treeItem.getData() instanceof IsonItem) {
				IsonItem fileItem = ((IsonItem) treeItem.getData());
				// A null label skips the rename, but the item is still refreshed.
				if (label != null) {
					logger.info("treeItem set Label " + label);
					fileItem.setName(label);
				}
				refresh(treeItem, true);
			}
		}
	}

	public TreeItem getRootNode(String eclipseProjectName) {
		// Checks top-level items only, comparing against the IsonItem name, which getRoots sets to
		// the project name. Returns null if no root matches.
		for (TreeItem treeItem : getItems()) {
			if (treeItem.getData() instanceof IsonItem) {
				IsonItem isonItem = (IsonItem) treeItem.getData();
				if (isonItem.getName().equals(eclipseProjectName)) {
					return treeItem;
				}
			}
		}
		return null;
	}

	public TreeItem getItemByClassName(Class<?> clazz, String isonEclipseProject) {
		TreeItem result = null;
		for (TreeItem treeItem : getItems()) {
			// Items whose data is not a clazz instance are searched recursively. A clazz instance
			// from another project is also descended into, so the first match in depth-first
			// pre-order wins.
			if (!clazz.isInstance(treeItem.getData())) {
				result = getItemByClassName2(treeItem, clazz, isonEclipseProject);
				if (result != null) {
					return result;
				}
			}
			else {
				// A clazz match is read as an IsonFileItem to compare its Eclipse project name.
				IsonFileItem isonFileItem = (IsonFileItem) treeItem.getData();
				if (isonFileItem.getEclipseProjectName().equals(isonEclipseProject)) {
					logger.info("getItemByClassName: " + clazz + ", " + isonFileItem.getIsonFileInfo().getRepositoryPath());
					return treeItem;
				}
				else {
					result = getItemByClassName2(treeItem, clazz, isonEclipseProject);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Recursive step of getItemByClassName, applying the same matching rules to the children of
	 * parentTreeItem.
	 */
	public TreeItem getItemByClassName2(TreeItem parentTreeItem, Class<?> clazz, String isonEclipseProject) {
		TreeItem result = null;
		for (TreeItem treeItem : parentTreeItem.getItems()) {
			if (!clazz.isInstance(treeItem.getData())) {
				result = getItemByClassName2(treeItem, clazz, isonEclipseProject);
				if (result != null) {
					return result;
				}
			}
			else {
				IsonFileItem isonFileItem = (IsonFileItem) treeItem.getData();
				if (isonFileItem.getEclipseProjectName().equals(isonEclipseProject)) {
					logger.info("getItemByClassName: " + clazz + ", " + isonFileItem.getIsonFileInfo().getRepositoryPath());
					return treeItem;
				}
				else {
					result = getItemByClassName2(treeItem, clazz, isonEclipseProject);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Collects every match instead of stopping at the first. The children of a matching item are
	 * not searched, but the children of any non-matching item are.
	 */
	public List<TreeItem> getItemsByRepositoryPath(String repositoryPath, String isonEclipseProject) {
		List<TreeItem> result = new ArrayList<TreeItem>();
		for (TreeItem treeItem : getItems()) {
			if (!(treeItem.getData() instanceof IsonFileItem)) {
				result.addAll(getItemsByRepositoryPath2(treeItem, repositoryPath, isonEclipseProject));
			}
			else {
				IsonFileItem isonFileItem = (IsonFileItem) treeItem.getData();
				// A match needs both the repository path and the project name to be equal, so the
				// same path in two projects yields separate items.
				if (isonFileItem.getIsonFileInfo().getRepositoryPath().equals(repositoryPath)
						&& isonFileItem.getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject)) {
					logger.info("getItemByRepositoryPath: " + repositoryPath + ", " + isonFileItem.getIsonFileInfo().getRepositoryPath());
					result.add(treeItem);
				}
				else {
					result.addAll(getItemsByRepositoryPath2(treeItem, repositoryPath, isonEclipseProject));
				}
			}
		}
		return result;
	}

	/**
	 * Recursive step of getItemsByRepositoryPath, with the same rules applied under
	 * parentTreeItem.
	 */
	private List<TreeItem> getItemsByRepositoryPath2(TreeItem parentTreeItem, String repositoryPath, String isonEclipseProject) {
		List<TreeItem> result = new ArrayList<TreeItem>();
		for (TreeItem treeItem : parentTreeItem.getItems()) {
			if (!(treeItem.getData() instanceof IsonFileItem)) {
				result.addAll(getItemsByRepositoryPath2(treeItem, repositoryPath, isonEclipseProject));
			}
			else {
				IsonFileItem isonFileItem = (IsonFileItem) treeItem.getData();
				if (isonFileItem.getIsonFileInfo().getRepositoryPath().equals(repositoryPath)
						&& isonFileItem.getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject)) {
					logger.info("getItemByRepositoryPath2: " + repositoryPath + ", " + isonFileItem.getIsonFileInfo().getRepositoryPath());
					result.add(treeItem);
				}
				else {
					result.addAll(getItemsByRepositoryPath2(treeItem, repositoryPath, isonEclipseProject));
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first match in depth-first pre-order, or null if there is none.
	 */
	public TreeItem getItemByRepositoryPath(String repositoryPath, String isonEclipseProject) {
		TreeItem result = null;
		if (getItems() != null) {
			for (TreeItem treeItem : getItems()) {
				if (!(treeItem.getData() instanceof IsonFileItem)) {
					result = getItemByRepositoryPath2(treeItem, repositoryPath, isonEclipseProject);
					if (result != null) {
						return result;
					}
				}
				else {
					IsonFileItem isonFileItem = (IsonFileItem) treeItem.getData();
					if (isonFileItem.getIsonFileInfo().getRepositoryPath().equals(repositoryPath)
							&& isonFileItem.getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject)) {
						logger.info("getItemByRepositoryPath: " + repositoryPath + ", " + isonFileItem.getIsonFileInfo().getRepositoryPath());
						return treeItem;
					}
					else {
						result = getItemByRepositoryPath2(treeItem, repositoryPath, isonEclipseProject);
						if (result != null) {
							return result;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Recursive step of getItemByRepositoryPath, which returns as soon as a nested match is found.
	 */
	private TreeItem getItemByRepositoryPath2(TreeItem parentTreeItem, String repositoryPath, String isonEclipseProject) {
		TreeItem result = null;
		for (TreeItem treeItem : parentTreeItem.getItems()) {
			if (!(treeItem.getData() instanceof IsonFileItem)) {
				result = getItemByRepositoryPath2(treeItem, repositoryPath, isonEclipseProject);
				if (result != null) {
					return result;
				}
			}
			else {
				IsonFileItem isonFileItem = (IsonFileItem) treeItem.getData();
				if (isonFileItem.getIsonFileInfo().getRepositoryPath().equals(repositoryPath)
						&& isonFileItem.getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject)) {
					logger.info("getItemByRepositoryPath2: " + repositoryPath + ", " + isonFileItem.getIsonFileInfo().getRepositoryPath());
					return treeItem;
				}
				else {
					result = getItemByRepositoryPath2(treeItem, repositoryPath, isonEclipseProject);
					if (result != null) {
						return result;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void onRefresh(TreeItem item, IsonItem isonItem) {
		// Only items that expose Ison info trigger a reload. Their Eclipse project name selects
		// the server API to use.
		if (isonItem != null && isonItem instanceof IGetIsonInfo) {
			try {
				CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(((IGetIsonInfo) isonItem).getIsonInfo().getEclipseProjectName(),
						false);
				cometServer4Api.reloadDocumentLockInfoMap();
			}
			catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
				// Failures to build the API or to read project properties are only logged, so the
				// refresh itself still goes ahead.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
	}

	private void addKeyListener() {
		getTree().addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent event) {
				// stateMask must equal SWT.CTRL exactly, so Ctrl+Shift+C or Ctrl+Alt+C do not
				// copy. Letter keys report the lowercase character as their keyCode.
				if (event.stateMask == SWT.CTRL && event.keyCode == 'c') {
					copySelectionToClipboard();
				}
			}
		});
	}

	private void copySelectionToClipboard() {
		// Captured on the UI thread, because inside the job Display.getCurrent would return null.
		// The job needs this display later for asyncExec.
		final Display display = Display.getCurrent();
		// The selection is read on the UI thread before the job starts.
		final List<Object> selectedItems = getSelectedItems();

		Job job = new Job("Copying IDs") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Copying selected IDs from Commet Explorer", IProgressMonitor.UNKNOWN);

				// Descendants are appended to the same list. If a parent and its child are both
				// selected, the TreeSet below still keeps each ID once.
				List<Object> childItems = getChildItemsRecursively(selectedItems);
				selectedItems.addAll(childItems);

				// TreeSet sorts the IDs ascending and drops duplicates.
				final Set<Integer> IDs = new TreeSet<>();
				for (Object item : selectedItems) {
					if (item instanceof CometConfigurationItem) {
						CometEntity cometEntity = ((CometConfigurationItem) item).getCometEntity();
						// Items with no entity, or with an ID of zero or below, are left out.
						if (cometEntity != null && cometEntity.getId() > 0) {
							IDs.add(cometEntity.getId());
						}
					}
				}

				// If no valid ID was found, the clipboard is left unchanged.
				if (!IDs.isEmpty()) {
					String pertResult = "";
					for (int ID : IDs) {
						pertResult += ID + ",";
					}
					// Strips the trailing comma. For example, IDs 12, 3, 7 and 3 become the set
					// {3, 7, 12}, then "3,7,12," and finally "3,7,12".
					final String result = pertResult.substring(0, pertResult.length() - 1);

					// SWT clipboard access must happen on the UI thread, so the write is posted
					// back to the captured display.
					display.asyncExec(new Runnable() {
						@Override
						public void run() {
							Clipboard clipboard = new Clipboard(Display.getCurrent());
							try {
								TextTransfer transfer = TextTransfer.getInstance();
								clipboard.setContents(new Object[] { result }, new Transfer[] { transfer });
							}
							finally {
								// The Clipboard holds native resources, so it is disposed even if
								// setContents throws.
								clipboard.dispose();
							}
						}
					});
				}

				// Reports OK whether or not anything was copied.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
}

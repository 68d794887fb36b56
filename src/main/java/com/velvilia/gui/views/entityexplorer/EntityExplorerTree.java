/*
 * Builds and queries the entity explorer tree. The roots come from open workspace projects that
 * have the IsonNature, and each one is wrapped in a RootNode. Refreshing an item that carries ISON
 * info reloads the document lock info map of that project's CometServer4Api. Lookups by repository
 * path walk the SWT items depth-first and match folder items on both the path and the Eclipse
 * project name; label refreshes build on that lookup. A key listener installed in the constructor
 * copies the identifiers of the selected entities and entity models, plus those of their
 * descendants, to the clipboard from a background job.
 */
package com.velvilia.gui.views.entityexplorer;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.views.entityexplorer.items.EntityItem;
import com.velvilia.gui.views.entityexplorer.items.EntityModelNode;
import com.velvilia.gui.views.entityexplorer.items.IGetIsonInfo;
import com.velvilia.gui.views.entityexplorer.items.RootNode;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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

/**
 * Entity Explorer Tree
 */
public class EntityExplorerTree extends IsonTree {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Constructor of the EntityExplorerTree
	 * @param parent the parent
	 * @param style the style
	 */
	public EntityExplorerTree(Composite parent, int style) {
		super(parent, style);
		// Installs the Ctrl+C handler; it reads the widget through getTree(), so it runs after the
		// superclass constructor.
		addKeyListener();
	}

	/**
	 * Creates a root node for every open project in the workspace that has the ISON nature.
	 * 
	 * @return IsonItem[] roots
	 */
	@Override
	public IsonItem[] getRoots() {
		var rootList = new ArrayList<IsonItem>();

		// getProjects returns closed projects too; isOpen is tested first because hasNature throws
		// CoreException for a project that is not open.
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();

		for (IProject project : projects) {
			try {
				if (project.isOpen() && project.hasNature("com.velvilia.natures.IsonNature")) {
					String projectName = project.getName();

					var isonFolderInfo = new IsonFolderInfo(projectName, "", "icons/ison.gif");
					// Stores the name that onRefresh and the repository path lookups later read
					// back from this root.
					isonFolderInfo.setEclipseProjectName(projectName);

					IsonItem root = new RootNode(isonFolderInfo);

					rootList.add(root);

				}
			} catch (CoreException e) {
				// A project whose nature cannot be read is logged and skipped, so the other roots
				// are still returned.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}

		// With no matching project the result is an empty array, not null.
		IsonItem[] roots = new IsonItem[rootList.size()];

		for (int i = 0; i != rootList.size(); i++) {
			roots[i] = rootList.get(i);
		}

		return roots;
	}

	/**
	 * Gets called when on refresh is called
	 * @param item the item
	 * @param isonItem the IsonItem
	 */
	@Override
	public void onRefresh(TreeItem item, IsonItem isonItem) {
		// Only IGetIsonInfo items know their project, so other items are ignored; the instanceof
		// test already rejects null.
		if (isonItem != null && isonItem instanceof IGetIsonInfo) {// reload lock info
			try {
				// If the API cannot be created or the project property file cannot be read, the
				// error is only logged and no reload happens.
				CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI( ((IGetIsonInfo)isonItem).getIsonInfo().getEclipseProjectName(), true);
				cometServer4Api.reloadDocumentLockInfoMap();
			} catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}
	}

	/**
	 * returns the TreeItem for the corresponding repository path
	 * @param repositoryPath the repository path
	 * @param isonEclipseProject isonEclipseProject
	 * @return the TreeItem, or null if none is found
	 */
	public TreeItem getItemByRepositoryPath(String repositoryPath, String isonEclipseProject) {
		TreeItem result = null;
		// Returns the first match in top-level order, searching depth-first; an item whose data is
		// not an IsonFolderItem is not compared itself, but its children are still searched.
		for(TreeItem item : getItems()) {
			if(!(item.getData() instanceof IsonFolderItem)  ) {
				result = getItemByRepositoryPath2(item,repositoryPath, isonEclipseProject);
				if(result == null)
					continue;
				else
					return result;
			}

			IsonFolderItem isonFolderItem = (IsonFolderItem)item.getData();
			// Both the path and the project must match, e.g. the same path "/a/" under projects P1
			// and P2 with isonEclipseProject "P2" yields only P2's item.
			if(isonFolderItem.getIsonFolderInfo().getRepositoryPath().equals(repositoryPath) && isonFolderItem.getIsonFolderInfo().getEclipseProjectName().equals(isonEclipseProject) ) {
				return item;
			}
			// A top-level folder that does not match is searched below before the next root is
			// tried.
			result = getItemByRepositoryPath2(item, repositoryPath, isonEclipseProject);
			if(result != null)
				return result;

		}

		return null;
	}

	/**
	 * returns the TreeItem for the corresponding repository path below the given parent
	 * @param parentTreeItem the parent tree item
	 * @param repositoryPath the repository path
	 * @param isonEclipseProject isonEclipseProject
	 * @return the TreeItem, or null if none is found
	 */
	private TreeItem getItemByRepositoryPath2(TreeItem parentTreeItem,String repositoryPath, String isonEclipseProject) {
		TreeItem result = null;
		// Same pre-order rule one level down; returns null when no descendant matches.
		for(TreeItem subItem : parentTreeItem.getItems()) {
			if(!(subItem.getData() instanceof IsonFolderItem)) {
				result = getItemByRepositoryPath2(subItem, repositoryPath, isonEclipseProject);
				if (result == null) {
					continue;
				} else
					return result;
			}

			IsonFolderItem isonFolderItem = (IsonFolderItem)subItem.getData();
			if(isonFolderItem.getIsonFolderInfo().getRepositoryPath().equals(repositoryPath) && isonFolderItem.getIsonFolderInfo().getEclipseProjectName().equals(isonEclipseProject)) {
				logger.info("getItemByRepositoryPath2: " + repositoryPath + ", " + isonFolderItem.getIsonFolderInfo().getRepositoryPath());
				return subItem;
			}
			result = getItemByRepositoryPath2(subItem,  repositoryPath, isonEclipseProject);
			if(result != null) {
				return result;
			}else {
				continue;
			}
		}
		return null;
	}

	/**
	 * Refreshes a label for a corresponding repository path
	 *
	 * @param repositoryPath the repository path
	 * @param label the label
	 * @param isonEclipseProject isonEclipseProject
	 */
	public void refreshLabelByRepositoryPath(String repositoryPath, String label, String isonEclipseProject) {
		// A missing item is logged as an error rather than thrown.
		TreeItem treeItem = getItemByRepositoryPath(repositoryPath, isonEclipseProject);
		if (treeItem != null) {
			if (treeItem.getData() != null && treeItem.getData() instanceof IsonItem) {
				IsonItem fileItem = (IsonItem) treeItem.getData();

				// A null label keeps the current name but still refreshes the item.
				if (label != null) {
					fileItem.setName(label);
				}
				refresh(treeItem, true);
			}
		}else {
			logger.error("treeItem has not been found for " + repositoryPath + " repository path.");
		}
	}

	/**
	 * add a key listener to the tree
	 */
	private void addKeyListener() {
		getTree().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				// stateMask must equal SWT.CTRL exactly, so Ctrl+Shift+C or any other added
				// modifier does not copy; for letter keys SWT reports the lowercase character.
				if (event.stateMask == SWT.CTRL && event.keyCode == 'c') {
					copySelectionToClipboard();
				}
			}
		});
	}

	/**
	 * Copies the identifiers as Strings to the clipboard
	 */
	private void copySelectionToClipboard(){
		// Captured on the UI thread because Display.getCurrent() returns null on the job's worker
		// thread; the clipboard write is posted back to this display.
		Display display = Display.getCurrent();
		// The selection is read on the UI thread before the job is scheduled.
		List<Object> selectedItems = getSelectedItems();

		Job job = new Job("Copying identifiers") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Copying selected identifiers from Entity Explorer", IProgressMonitor.UNKNOWN);
				// Descendants are appended so that selecting a folder also copies the identifiers
				// beneath it.
				List<Object> childItems = getChildItemsRecursively(selectedItems);
				selectedItems.addAll(childItems);
				// The set drops duplicates, e.g. an entity that is selected directly and also
				// reached through its parent, but the copied list has no fixed order.
				Set<String> identifiers = new HashSet<>();
				for(Object item : selectedItems) {
					// Only EntityItem and EntityModelNode contribute, and null or empty
					// identifiers are skipped.
					if(item instanceof EntityItem) {
						Entity entity = ((EntityItem)item).getEntity();
						if(entity != null && entity.getIdentifier() != null && !entity.getIdentifier().isEmpty()) {
							identifiers.add(entity.getIdentifier());
						}
					}else if(item instanceof EntityModelNode) {
						EntityModel entityModel = ((EntityModelNode)item).getEntityModel();
						if(entityModel != null && entityModel.getIdentifier() != null && !entityModel.getIdentifier().isEmpty()) {
							identifiers.add(entityModel.getIdentifier());
						}
					}
				}
				if(!identifiers.isEmpty()) {
					// Builds a quoted, comma-separated list: identifiers A and B give "'A','B',",
					// and the substring drops the trailing comma to give "'A','B'"; the non-empty
					// check guarantees length - 1 is at least 2.
					String pertResult = "";
					for(String  identifier : identifiers) {
						pertResult += "'" + identifier + "',";
					}
					String result = pertResult.substring(0, pertResult.length() - 1);
					// SWT's clipboard must be used on the UI thread, hence asyncExec; the
					// Clipboard is disposed in finally because it holds native resources.
					display.asyncExec(new Runnable() {
			            @Override
			            public void run() {
			                Clipboard clipboard = new Clipboard(Display.getCurrent());
			                try {
			                    TextTransfer transfer = TextTransfer.getInstance();
			                    clipboard.setContents(new Object[]{result}, new Transfer[]{transfer});
			                } finally {
			                    clipboard.dispose();
			                }
			            }
			        });
				}
				// The job reports OK whether or not anything was copied.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}

}

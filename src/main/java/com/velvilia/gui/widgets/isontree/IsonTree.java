/*
 * Base for JFace tree viewers that show IsonItem elements. The constructor attaches a popup menu,
 * a double-click handler and a selection listener that updates the configuration history view. It
 * then sets the content and label providers and adds the viewer to a static registry, which
 * handleDispose later removes it from. Subclasses supply the top-level items and the refresh
 * behaviour. Lookup and child-collection helpers walk the tree, either over existing TreeItems or
 * over IsonItem children.
 */
package com.velvilia.gui.widgets.isontree;

import com.velvilia.gui.popupmenu.IsonPopupMenu;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.views.confighistory.ConfigHistoryView;
import com.velvilia.gui.widgets.isontree.internal.IsonLabelProvider;
import com.velvilia.gui.widgets.isontree.internal.IsonTreeContentProvider;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.viewers.DecoratingStyledCellLabelProvider;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IsonTree extends TreeViewer {

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Registry of live trees. Each constructor adds to it and handleDispose removes from it.
	 * getIsonTrees hands out this same list, not a copy.
	 */
	private static final List<IsonTree> isonTrees = new ArrayList<>();

	public IsonTree(Composite parent, int style) {
		super(parent, style);

		// Each tree builds its own popup menu. The menu reads the current SWT selection and asks
		// each selected row's IsonItem for its menu entries.
		Menu popupMenu = new IsonPopupMenu(getTree().getShell(), this, getTree()) {
			@Override
			protected TreeItem[] getSelectedItems() {
				return IsonTree.this.getTree().getSelection();
			}

			@Override
			protected AbstractIsonPopupItem[] itemToIsonPopupItems(Object item) {
				TreeItem treeItem = (TreeItem) (item);
				Object data = treeItem.getData();
				if (data != null && data instanceof IsonItem) {
					IsonItem isonItem = (IsonItem) data;
					return isonItem.getMenuItems();
				}
				// Rows whose data is not an IsonItem contribute null instead of entries.
				return null;
			}
		};
		getTree().setMenu(popupMenu);

		//handle double clicks
		getTree().addMouseListener(MouseListener.mouseDoubleClickAdapter(event -> {
			// Acts on the whole selection, not only the row under the cursor.
			onDoubleClick();
		}));

		// display selection in historyView
		getTree().addSelectionListener(SelectionListener.widgetSelectedAdapter(this::refreshHistoryView));

		// Both providers must be set before setInput, because setInput makes the viewer ask the
		// content provider for elements at once.
		setContentProvider(new IsonTreeContentProvider());
		setLabelProvider(new DecoratingStyledCellLabelProvider(new IsonLabelProvider(),
				PlatformUI.getWorkbench().getDecoratorManager().getLabelDecorator(),
				DecorationContext.DEFAULT_CONTEXT));
		// The viewer passes itself as input, so the content provider receives this IsonTree.
		setInput(this);

		isonTrees.add(this);
	}

	/**
	 * Shows the history of the selected file or folder. Any other item, or an event without an
	 * item, clears the view. Nothing happens when no history view instance exists.
	 */
	private void refreshHistoryView(SelectionEvent event) {
		Optional<ConfigHistoryView> configHistoryView = ConfigHistoryView.getInstance();
		if (configHistoryView.isPresent()) {
			TreeItem item = (TreeItem) event.item;
			if (item != null) {
				IsonItem isonItem = (IsonItem) item.getData();
				if (isonItem instanceof IsonFileItem) {
					IsonFileItem isonFileItem = (IsonFileItem) item.getData();
					configHistoryView.get().showFile(isonFileItem.getIsonFileInfo());
				} else if (isonItem instanceof IsonFolderItem) {
					IsonFolderItem isonFolderItem = (IsonFolderItem) item.getData();
					configHistoryView.get().showFolder(isonFolderItem.getIsonFolderInfo());
				} else {
					configHistoryView.get().clear();
				}
			} else {
				configHistoryView.get().clear();
			}
		}
	}

	@Override
	protected void handleDispose(DisposeEvent event) {
		// Unregister before the widget is torn down, so getIsonTrees does not list this viewer
		// once it is disposed.
		isonTrees.remove(this);
		super.handleDispose(event);
	}

	/**
	 * Subclasses supply the top-level items of the tree.
	 */
	public abstract IsonItem[] getRoots();

	private void onDoubleClick() {
		for (TreeItem item : getTree().getSelection()) {
			if (item.getData() != null && item.getData() instanceof IsonItem) {
				IsonItem isonItem = (IsonItem) (item.getData());
				isonItem.onDoubleClick();

			}
		}
	}

	/**
	 * Returns only top-level TreeItems, or null once the widget is disposed.
	 * findIsonItemByRepositoryPath treats that null as no match.
	 */
	public TreeItem[] getItems() {
		Tree tree = getTree();
		if (!tree.isDisposed()) {
			return getTree().getItems();
		} else {
			return null;
		}

	}

	public abstract void onRefresh(TreeItem root, IsonItem isonItem);

	public static List<IsonTree> getIsonTrees() {
		return isonTrees;
	}

	public IsonFileItem getIsonItemByRepositoryPath(String repositoryPath, String eclipseProjectName) {
		return this.findIsonItemByRepositoryPath(repositoryPath, eclipseProjectName, getItems());
	}

	/**
	 * Depth-first search over the TreeItems that exist in the widget. A file matches only when
	 * both its repository path and its Eclipse project name are equal. Returns the first match in
	 * display order, or null.
	 */
	private IsonFileItem findIsonItemByRepositoryPath(String repositoryPath, String eclipseProjectName,
			TreeItem[] items) {
		if (items == null) {
			return null;
		}
		for (TreeItem item : items) {
			Object data = item.getData();
			if (data != null && data instanceof IsonFileItem) {
				if (((IsonFileItem) data).getIsonFileInfo().getRepositoryPath().equals(repositoryPath)
						&& ((IsonFileItem) data).getIsonFileInfo().getEclipseProjectName().equals(eclipseProjectName)) {
					return (IsonFileItem) data;
				}
			}
			// Children are searched after every row, including a non-matching file row, since any
			// row may hold nested rows.
			IsonFileItem result = findIsonItemByRepositoryPath(repositoryPath, eclipseProjectName, item.getItems());
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	public int getSelectedItemCount() {
		return getTree().getSelectionCount();
	}

	/**
	 * Collects the data objects of selected rows and skips rows without data. The list can mix
	 * IsonItem and other types.
	 */
	public List<Object> getSelectedItems() {
		List<Object> items = new LinkedList<>();
		for (TreeItem treeItem : getTree().getSelection()) {
			if (treeItem.getData() != null) {
				items.add(treeItem.getData());
			}
		}
		return items;
	}

	/**
	 * Works breadth-first: the result starts with parentItems and then appends each new level of
	 * children until a level adds nothing. Only IsonItem children are deduplicated by ID, items
	 * with a null ID are never deduplicated, and parent IDs are not recorded. Example: parents
	 * [A], A has children B and C, and B has child D with the same ID as C. Level one adds B and
	 * C, level two skips D, so the result is [A, B, C].
	 */
	public List<Object> getChildItemsRecursively(List<Object> parentItems) {
		Set<Object> IDs = new HashSet<>();
		List<Object> items = new LinkedList<>(parentItems);

		List<Object> newItems = items;
		for (;;) {
			List<Object> newerItems = new LinkedList<>();
			for (Object item : newItems) {
				if (item instanceof IsonItem) {
					IsonItem isonItem = (IsonItem) item;
					if (isonItem.hasChildren()) {
						Object[] newestItems;
						// Cached children are reused. Otherwise they are fetched and cached
						// through getAndCashChildren.
						if (isonItem.getChildrenAreCashed()) {
							newestItems = isonItem.getCashedChildren();
						} else {
							newestItems = isonItem.getAndCashChildren();
						}
						if (newestItems != null) {
							for (Object newestItem : newestItems) {
								if (newestItem instanceof IsonItem) {
									IsonItem isonItemToCheck = (IsonItem) newestItem;
									if (isonItemToCheck.getID() != null) {
										if (IDs.contains(isonItemToCheck.getID())) {
											continue;
										} else {
											IDs.add(isonItemToCheck.getID());
										}
									}
								}
								// Children that are not IsonItem are kept in the result, but the
								// next level never expands them.
								newerItems.add(newestItem);
							}
						}
					}
				}
			}
			if (newerItems.isEmpty()) {
				break;
			} else {
				newItems = newerItems;
				items.addAll(newerItems);
			}
		}
		return items;
	}
}

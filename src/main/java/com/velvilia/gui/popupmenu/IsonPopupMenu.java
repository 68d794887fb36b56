/*
 * Builds an SWT pop-up menu for the current tree selection each time the menu is requested. A
 * menu-detect listener calls prepareMenu, which stores the selection and asks the subclass for the
 * popup items of each selected tree item. It keeps only the entries offered for all of them and
 * rebuilds the menu items in category and position order. The stored selection is shared by menu
 * building, enabling and the click handlers, so it must be set before the menu is rebuilt.
 */
package com.velvilia.gui.popupmenu;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Decorations;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class IsonPopupMenu extends Menu {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Selection captured by the last prepareMenu; index i of each merged label list belongs to
	 * selectedItems[i], and click handlers read this field when the item is chosen.
	 */
	private TreeItem[] selectedItems;
	private final IsonTree parent;

	protected void checkSubclass() {
		// Disable the check that prevents subclassing of SWT components
	}

	public IsonPopupMenu(Decorations d, IsonTree parent, Control controlForMenuDetectListener) {
		super(d, SWT.POP_UP);
		this.parent = parent;

		// Rebuilding on every menu-detect event keeps the menu in step with the selection at the
		// moment the user opens it.
		controlForMenuDetectListener.addMenuDetectListener(event -> prepareMenu());
	}

	/**
	 * Maps each category to its labels, and each label to the popup items carrying it, one per
	 * selected tree item in selection order.
	 */
	private class ItemTree extends EnumMap<IsonPopupItemCategory, HashMap<String, LinkedList<AbstractIsonPopupItem>>> {

		private static final long serialVersionUID = 1838409484282489999L;

		public ItemTree() {
			super(IsonPopupItemCategory.class);
		}

		/**
		 * Fills the enum map with the popup items of the given tree item.
		 *
		 * @param item         Treeitem for which the popup items will be split up between their category.
		 * @param multiSelect  Whether more than one tree item is selected
		 */
		public void fill(Object item, boolean multiSelect) {
			for (AbstractIsonPopupItem isonPopupItem : itemToIsonPopupItems(item)) {
				// With several tree items selected, items that do not show on multi-select are
				// skipped.
				if (!multiSelect || isonPopupItem.showWhenMultiSelect()) {
					IsonPopupItemCategory category = isonPopupItem.getCategory();
					if (!containsKey(category)) {
						put(category, new HashMap<>());
					}

					HashMap<String, LinkedList<AbstractIsonPopupItem>> itemsMap = get(category);
					String label = isonPopupItem.getLabel();
					// Only the first item with a given label in a category is kept, so a new label
					// list starts with exactly one item for this tree item.
					if (!itemsMap.containsKey(label)) {
						itemsMap.put(label, new LinkedList<>());
						itemsMap.get(label).add(isonPopupItem);
					}
				}
			}
		}

		/**
		 * Merges two trees. (New structure: all entries in this tree that are
		 * compatible with a entry in itemTree will not be deleted. Only one-way,
		 * this.merge(itemTree) will produce a different structure for this than
		 * itemTree.merge(this)
		 *
		 * @param itemTree The tree to merge into this one
		 */
		public void merge(ItemTree itemTree) {
			// The two passes drop, from each tree, the categories and labels the other tree lacks,
			// so the loop below finds a list in itemTree for every label left here.
			mergePart(this, itemTree);
			mergePart(itemTree, this);

			for (IsonPopupItemCategory category : keySet()) {
				HashMap<String, LinkedList<AbstractIsonPopupItem>> itemsMap1 = get(category);
				HashMap<String, LinkedList<AbstractIsonPopupItem>> itemsMap2 = itemTree.get(category);

				for (String label : itemsMap1.keySet()) {
					// Appending the other tree's list keeps one item per selected tree item in
					// selection order; after three selections a label holds three items.
					itemsMap1.get(label).addAll(itemsMap2.get(label));
				}
			}
		}

		private void mergePart(ItemTree itemTree1, ItemTree itemTree2) {
			for (IsonPopupItemCategory category : itemTree1.keySet()) {
				if (!itemTree2.containsKey(category)) {
					itemTree1.remove(category);
				} else {
					HashMap<String, LinkedList<AbstractIsonPopupItem>> itemsMap1 = itemTree1.get(category);
					HashMap<String, LinkedList<AbstractIsonPopupItem>> itemsMap2 = itemTree2.get(category);

					itemsMap1.keySet().removeIf(label -> !itemsMap2.containsKey(label));
					if (itemsMap2.isEmpty()) {
						itemTree2.remove(category);
					}
				}
			}
		}

		/**
		 * Gives a sorted list of lists who's contents are IsonPopupMenuItems.
		 * First category is the most important
		 *
		 * @return the popup items grouped by label, with null between categories
		 */
		public LinkedList<LinkedList<AbstractIsonPopupItem>> sortItems() {
			LinkedList<LinkedList<AbstractIsonPopupItem>> result = new LinkedList<LinkedList<AbstractIsonPopupItem>>();

			// Consumes the tree: each round removes the category with the lowest priority value,
			// so the tree is empty afterwards and cannot be sorted twice.
			while (!isEmpty()) {
				// A null entry goes only between categories, not before the first; OPEN_EDIT(2)
				// and DELETE(3) give the OPEN_EDIT labels, null, then the DELETE labels.
				if (!result.isEmpty()) {
					result.add(null); // New category
				}

				IsonPopupItemCategory firstCategory = null;
				for (IsonPopupItemCategory category : keySet()) {
					if ((firstCategory == null) || (firstCategory.priority > category.priority)) {
						firstCategory = category;
					}
				}

				HashMap<String, LinkedList<AbstractIsonPopupItem>> itemsMap = get(firstCategory);

				while (!itemsMap.isEmpty()) {
					String firstLabel = null;
					Integer firstPriority = null;
					for (String label : itemsMap.keySet()) {
						// Labels are ordered by the position of the first item in their list,
						// smallest first; on a tie the label the hash map yields first wins.
						int priority = itemsMap.get(label).getFirst().getPosition();

						if ((firstPriority == null) || (firstPriority > priority)) {
							firstLabel = label;
							firstPriority = priority;
						}
					}

					result.add(itemsMap.get(firstLabel));

					itemsMap.remove(firstLabel);
				}

				remove(firstCategory);
			}

			return result;
		}
	}

	/**
	 * Returns null when nothing is selected or no entry is offered for all selected items, which
	 * createMenu shows as a disabled placeholder.
	 */
	private ItemTree loadMenu() {
		ItemTree mainItemTree = null;
		boolean multiSelect = selectedItems.length > 1;

		for (Object item : selectedItems) {
			ItemTree secondaryItemTree = new ItemTree();
			secondaryItemTree.fill(item, multiSelect);

			if (mainItemTree == null) {
				mainItemTree = secondaryItemTree;
			} else {
				mainItemTree.merge(secondaryItemTree);
			}
		}

		if ((mainItemTree == null) || mainItemTree.isEmpty()) {
			return null;
		} else {
			return mainItemTree;
		}
	}

	private class IsonPopupMenuSelectionListener extends SelectionAdapter {

		private final LinkedList<AbstractIsonPopupItem> item;

		public IsonPopupMenuSelectionListener(LinkedList<AbstractIsonPopupItem> item) {
			this.item = item;
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			try {
				// The first item decides: a unifiable item runs once with the whole selection,
				// otherwise item i runs on its own tree item selectedItems[i].
				if (item.getFirst().canBeUnified()) {
					item.getFirst().executeAction(parent, selectedItems);
				} else {
					for (int i = 0; i != item.size(); i++) {
						item.get(i).executeAction(parent, new TreeItem[] { selectedItems[i] });
					}
				}
			} catch (RuntimeException e) {
				// Runtime failures of an action are logged and shown in a dialog rather than
				// thrown into the SWT event loop.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

				IsonDialogs.showException(e);
			}
		}
	}

	private void createMenu(ItemTree itemTree) {
		// Items from the previous opening are disposed first so each rebuild starts from an empty
		// menu.
		for (MenuItem menuItem : getItems()) {
			menuItem.dispose();
		}

		if (itemTree == null) {
			MenuItem menuItem = new MenuItem(this, 0);
			menuItem.setText("EMPTY");
			menuItem.setEnabled(false);
		} else {
			for (LinkedList<AbstractIsonPopupItem> item : itemTree.sortItems()) {
				if (item == null) {
					new MenuItem(this, SWT.SEPARATOR);
				} else if ((item.getFirst() != null) && (item.getFirst().getLabel() != null)) {
					boolean enabled = true;

					// A menu item is enabled only if every selected tree item's own popup item
					// reports enabled for it.
					for (int i = 0; i != selectedItems.length; i++) {
						enabled &= item.get(i).isEnabled(selectedItems[i]);
					}

					MenuItem menuItem = new MenuItem(this, SWT.PUSH);
					menuItem.setText(item.getFirst().getLabel());
					menuItem.setImage(Images.loadImage(item.getFirst().getImage()));
					menuItem.setEnabled(enabled);
					menuItem.setData(selectedItems);
					menuItem.addSelectionListener(new IsonPopupMenuSelectionListener(item));
				}
			}
		}
	}

	private void prepareMenu() {
		// The selection must be stored first, because loadMenu, createMenu and later clicks all
		// read this field.
		selectedItems = getSelectedItems();
		ItemTree itemTree = loadMenu();
		createMenu(itemTree);
	}

	/**
	 * Returns the popup items offered for one tree item; fill calls it once per selected tree
	 * item.
	 */
	protected abstract AbstractIsonPopupItem[] itemToIsonPopupItems(Object item);

	protected abstract TreeItem[] getSelectedItems();
}

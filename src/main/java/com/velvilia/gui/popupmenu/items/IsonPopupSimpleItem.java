package com.velvilia.gui.popupmenu.items;

import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemSimpleEntry;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import org.eclipse.swt.widgets.TreeItem;

/**
 * IsonPopupItem is an abstract class that can be used as super class for all
 * menu items. It handles all special requirements like its label display
 * behavior during multi-selection and its activation behavior during
 * multi-selection. This class is suited for menu items that don't have to
 * execute the action multiple times so they don't have to implement the
 * executes method since this is already done.
 * 
 * @param <T>
 *            The subclass of IsonItem the SWT element is containing
 */
abstract class IsonPopupSimpleItem<T extends IsonItem>
		extends
		TableToStreamIsonPopupItemAdapter<T, IsonPopupItemSimpleEntry<T>> {

	@Override
	protected final IsonPopupItemSimpleEntry<T> createEntry(
			TreeItem treeItem) {
		// A simple entry holds only the tree item and its data; no info is extracted.
		T isonItem = extractIsonItem(treeItem);
		return new IsonPopupItemSimpleEntry<T>(treeItem, isonItem);
	}
}

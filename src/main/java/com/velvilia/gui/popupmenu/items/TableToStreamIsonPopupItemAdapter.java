/*
 * Turns raw tree items into typed entries before handing them to subclasses: isEnabled wraps one
 * tree item, and executeAction maps the whole array into a stream of entries. Subclasses supply
 * createEntry, which can use extractIsonItem to cast the tree item's data.
 */
package com.velvilia.gui.popupmenu.items;

import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemSimpleEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.Arrays;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.TreeItem;

abstract class TableToStreamIsonPopupItemAdapter<T1 extends IsonItem, T2 extends IsonPopupItemSimpleEntry<T1>>
		extends AbstractIsonPopupItem {

	@Override
	public final boolean isEnabled(TreeItem treeItem) {
		T2 entry = createEntry(treeItem);
		return isEnabled(entry);
	}

	protected abstract boolean isEnabled(T2 isonPopupItemEntry);

	@Override
	public final void executeAction(IsonTree parent, TreeItem[] treeItems) {
		// The stream is lazy, so entries are created only as the subclass consumes them; a
		// findFirst creates only the first.
		Stream<T2> entryStream = Arrays.stream(treeItems).map(this::createEntry);
		executeAction(parent, entryStream);
	}

	protected abstract void executeAction(IsonTree parent, Stream<T2> isonPopupItemEntries);

	protected abstract T2 createEntry(TreeItem treeItem);
	
	protected T1 extractIsonItem(TreeItem treeItem) {
		return (T1)treeItem.getData();
	}
}

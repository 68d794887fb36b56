package com.velvilia.gui.popupmenu.items;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemExtendedEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.stream.Stream;

/**
 * IsonSinglePopupItem is an abstract class that can be used as super class for
 * IsonPopupItems that just need to execute once.
 * 
 * @param <T1>
 *            The subclass of IsonItem the SWT element is containing
 * @param <T2>
 *            The subclass of IsonInfo the SWT element is containing
 */
public abstract class IsonSinglePopupExtendedItem<T1 extends IsonItem, T2 extends IsonInfo>
		extends IsonPopupExtendedItem<T1, T2> {

	/**
	 * False means the menu calls executeAction once per selected tree item, each time with a
	 * one-element array.
	 */
	@Override
	public final boolean canBeUnified() {
		return false;
	}

	/**
	 * Executes the action for the first of the given entries.
	 */
	@Override
	public final void executeAction(IsonTree parent, Stream<IsonPopupItemExtendedEntry<T1, T2>> isonPopupItemEntries) {
		// From the menu, the stream holds exactly one entry. An empty stream would throw
		// NoSuchElementException.
		IsonPopupItemExtendedEntry<T1, T2> entry = isonPopupItemEntries.findFirst().get(); // FIXME find a better solution than the get()
		executeAction(parent, entry);
	}

	/**
	 * Execute the action of the IsonPopupItem.
	 * 
	 * @param parent
	 *            The IsonTree to which this IsonPopupItem belongs
	 * @param isonPopupItemEntry
	 *            The selected item
	 */
	protected abstract void executeAction(IsonTree parent,
			IsonPopupItemExtendedEntry<T1, T2> isonPopupItemEntry);

}

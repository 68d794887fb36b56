package com.velvilia.gui.popupmenu.items;

import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemSimpleEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.stream.Stream;

/**
 * IsonSinglePopupSimpleItem is an abstract class that can be used as super
 * class for simple IsonPopupItems that execute their action once, for the
 * first selected entry.
 * 
 * @param <T>
 *            The subclass of IsonItem the SWT element is containing
 */
public abstract class IsonSinglePopupSimpleItem<T extends IsonItem>
		extends IsonPopupSimpleItem<T> {

	/**
	 * Not final here, so subclasses may override it. If it returned true, the whole selection
	 * would arrive but only the first entry would run.
	 */
	@Override
	public boolean canBeUnified() {
		return false;
	}

	@Override
	public final void executeAction(IsonTree parent, Stream<IsonPopupItemSimpleEntry<T>> isonPopupItemEntries) {
		// Only the first entry is used. An empty stream throws NoSuchElementException.
		IsonPopupItemSimpleEntry<T> entry = isonPopupItemEntries.findFirst().get(); // FIXME find a better solution than the get()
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
			IsonPopupItemSimpleEntry<T> isonPopupItemEntry);
}

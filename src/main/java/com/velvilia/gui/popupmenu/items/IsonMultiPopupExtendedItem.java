package com.velvilia.gui.popupmenu.items;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemExtendedEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemExtendedEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * IsonPopupItem is an abstract class that can be used as super class for all
 * menu items. It handles all special requirements like its label display
 * behavior during multi-selection and its activation behavior during
 * multi-selection. This class is suited for menu items that don't have to
 * execute the action multiple times so they don't have to implement the executes
 * method since this is already done with a call to executes
 * 
 * @param <T1>
 *            The subclass of IsonItem the SWT element is containing
 * @param <T2>
 *            The subclass of IsonInfo the SWT element is containing
 */
public abstract class IsonMultiPopupExtendedItem<T1 extends IsonItem, T2 extends IsonInfo>
		extends IsonPopupExtendedItem<T1, T2> {

	/**
	 * True means the menu calls executeAction once, passing every selected tree item together.
	 */
	public final boolean canBeUnified() {
		return true;
	}

	/**
	 * Always offered, even when several tree items are selected.
	 */
	public final boolean showWhenMultiSelect() {
		return true;
	}

	@Override
	public final void executeAction(IsonTree parent, Stream<IsonPopupItemExtendedEntry<T1, T2>> isonPopupItemEntries) {
		// Collecting consumes the stream, which creates one entry per selected tree item. The
		// entries are then passed on as a single group.
		List<IsonPopupItemExtendedEntry<T1, T2>> entries = isonPopupItemEntries.collect(Collectors.toList());
		executeAction(parent, new IsonPopupItemExtendedEntries<T1, T2>(entries));
	}

	/**
	 * Execute the action of the IsonPopupItem.
	 * 
	 * @param parent
	 *            The IsonTree to which this IsonPopupItem belongs
	 * @param isonPopupItemEntries
	 *            The selected items
	 */
	protected abstract void executeAction(IsonTree parent,
			IsonPopupItemExtendedEntries<T1, T2> isonPopupItemEntries);
}

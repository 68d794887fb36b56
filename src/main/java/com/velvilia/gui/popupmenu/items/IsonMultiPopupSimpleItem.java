package com.velvilia.gui.popupmenu.items;

import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemSimpleEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemSimpleEntry;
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
 * execute the action multiple times so they don't have to implement the execute
 * method since this is already done with a call to execute
 * 
 * @param <T>
 *            The subclass of IsonItem the SWT element is containing
 */
public abstract class IsonMultiPopupSimpleItem<T extends IsonItem>
		extends IsonPopupSimpleItem<T> {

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
	public final void executeAction(IsonTree parent, Stream<IsonPopupItemSimpleEntry<T>> isonPopupItemEntries) {
		// Collecting consumes the stream, which creates one entry per selected tree item.
		List<IsonPopupItemSimpleEntry<T>> entries = isonPopupItemEntries.collect(Collectors.toList());
		executeAction(parent, new IsonPopupItemSimpleEntries<T>(entries));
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
			IsonPopupItemSimpleEntries<T> isonPopupItemEntries);
}

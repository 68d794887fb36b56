package com.velvilia.gui.popupmenu.items;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemExtendedEntry;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

/**
 * IsonPopupItem is an abstract class that can be used as super class for all
 * menu items. It handles all special requirements like its label display
 * behavior during multi-selection and its activation behavior during
 * multi-selection. This class is suited for menu items that don't have to
 * execute the action multiple times so they don't have to implement the
 * executes method since this is already done.
 * 
 * @param <T1>
 *            The subclass of IsonItem the SWT element is containing
 * @param <T2>
 *            The subclass of IsonInfo the SWT element is containing
 */
abstract class IsonPopupExtendedItem<T1 extends IsonItem, T2 extends IsonInfo>
		extends
		TableToStreamIsonPopupItemAdapter<T1, IsonPopupItemExtendedEntry<T1, T2>> {

	@Override
	protected final IsonPopupItemExtendedEntry<T1, T2> createEntry(
			TreeItem treeItem) {
		// An entry pairs the tree item, its data, and the infos that the subclass derives from
		// that data.
		T1 isonItem = extractIsonItem(treeItem);
		List<T2> isonInfos = extractIsonInfos(isonItem);
		return new IsonPopupItemExtendedEntry<T1, T2>(treeItem, isonItem, isonInfos);
	}
	
	protected abstract List<T2> extractIsonInfos(T1 isonItem);
	
	/**
	 * Unchecked cast: it is erased to IsonInfo, so a wrong subtype fails only where the caller
	 * uses the result as T2.
	 */
	protected T2 extractIsonInfo(T1 isonItem) {
		return (T2) isonItem.getIsonInfo();
	}
}

/*
 * The base for the XML search actions on tree folders, placed in the SEARCH category. The action
 * is enabled for every entry. executeAction takes the synchronized folder items from the selected
 * entries and passes them to openDialog, which each concrete subclass implements by opening its
 * own search dialog over those folders.
 */
package com.velvilia.gui.popupmenu.predefineditems.searchxml;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.popupmenu.items.IsonMultiPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;

import java.util.List;

abstract class SearchXmlItem extends IsonMultiPopupItem<IsonFolderItem, IsonFolderInfo> {

	@Override
	public IsonPopupItemCategory getCategory() {
		return IsonPopupItemCategory.SEARCH;
	}

	@Override
	protected boolean isEnabled(IsonPopupItemEntry<IsonFolderItem, IsonFolderInfo> entry) {
		// No per-entry check is made, so every selected folder entry is enabled.
		return true;
	}

	@Override
	protected void executeAction(IsonTree parent, IsonPopupItemEntries<IsonFolderItem, IsonFolderInfo> entries) {
		List<IsonFolderItem> isonFolderItems = entries.getSynchronizedIsonItems();
		openDialog(isonFolderItems);
	}

	/**
	 * Called once per action run with the folders taken from the entries. Implementations build
	 * and open their dialog here.
	 */
	protected abstract void openDialog(List<IsonFolderItem> isonFolderItems);

}

/*
 * Gives each subclass node a Search entry in its context menu that opens the SearchDataProvider
 * dialog for that node's folder info. getMenuItems takes the inherited items and appends the
 * search item. Subclasses that call super, as FolderNode does, keep it.
 */
package com.velvilia.gui.views.dataprovider.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.SearchDataProvider;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonMultiPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A folder node whose context menu offers a search dialog for data providers.
 * 
 */
public abstract class SearchableNode extends IsonFolderItem {

	public SearchableNode(IsonItem parent, IsonFolderInfo isonFolderInfo) {
		super(parent, isonFolderInfo);
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		ArrayList<AbstractIsonPopupItem> items = new ArrayList<AbstractIsonPopupItem>();
		items.addAll(Arrays.asList(super.getMenuItems()));
		// Add search dialog item
		items.add(createSearchDialogItem());

		return items.toArray(new AbstractIsonPopupItem[0]);
	}

	private AbstractIsonPopupItem createSearchDialogItem() {
		// A new popup item is built on each getMenuItems call; it is always enabled, sits at
		// position 0 in the SEARCH category and ignores the selected entries.
		return new IsonMultiPopupItem<SearchableNode, IsonFileInfo>() {

			@Override
			public boolean isEnabled(final IsonPopupItemEntry<SearchableNode, IsonFileInfo> entry) {
				return true;
			}

			@Override
			public int getPosition() {
				return 0;
			}

			@Override
			public String getLabel() {
				return Messages.Search;
			}

			@Override
			public String getImage() {
				return "icons/search.gif";
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.SEARCH;
			}

			@Override
			protected void executeAction(final IsonTree parent, final IsonPopupItemEntries<SearchableNode, IsonFileInfo> entries) {
				// SearchableNode.this is needed because a plain this would be the popup item; the
				// dialog is parented to the current Eclipse shell and opened at once.
				SearchDataProvider searchDataProviderDialog = new SearchDataProvider(EclipseGetters.getShell(), SearchableNode.this.getIsonFolderInfo());
				searchDataProviderDialog.open();
			}

		};
	}
}

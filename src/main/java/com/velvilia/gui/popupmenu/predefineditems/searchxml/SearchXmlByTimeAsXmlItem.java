/*
 * The time-based search action whose dialog is built with false as its third argument, the
 * opposite of SearchXmlByTimeAsPluginConfigItem. A single instance is exposed through getInstance.
 */
package com.velvilia.gui.popupmenu.predefineditems.searchxml;

import com.velvilia.gui.dialogs.searchxml.SearchXmlByTimeDialog;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.util.List;

public class SearchXmlByTimeAsXmlItem extends SearchXmlByTimeItem {

	private static final SearchXmlByTimeAsXmlItem searchRecentXmlsAsXmlItem = new SearchXmlByTimeAsXmlItem();

	private SearchXmlByTimeAsXmlItem() {}

	public static SearchXmlByTimeAsXmlItem getInstance() {
		return searchRecentXmlsAsXmlItem;
	}

	@Override
	protected void openDialog(List<IsonFolderItem> isonFolderItems) {
		// The dialog differs from the sibling class only in the false flag.
		SearchXmlByTimeDialog dialog = new SearchXmlByTimeDialog(EclipseGetters.getShell(), isonFolderItems, false);
		dialog.open();
	}

}

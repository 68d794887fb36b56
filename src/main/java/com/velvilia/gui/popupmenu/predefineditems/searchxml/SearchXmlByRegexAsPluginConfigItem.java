/*
 * The regex search action whose dialog is built with true as its third argument, while
 * SearchXmlByRegexAsXmlItem passes false. Its folders come from SearchXmlItem.executeAction, and
 * its single instance is exposed through getInstance.
 */
package com.velvilia.gui.popupmenu.predefineditems.searchxml;

import com.velvilia.gui.dialogs.searchxml.SearchXmlByRegexDialog;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.util.List;

public final class SearchXmlByRegexAsPluginConfigItem extends SearchXmlByRegexItem {

	private static final SearchXmlByRegexAsPluginConfigItem instance = new SearchXmlByRegexAsPluginConfigItem();

	private SearchXmlByRegexAsPluginConfigItem() {}

	public static SearchXmlByRegexAsPluginConfigItem getInstance() {
		return instance;
	}

	@Override
	protected void openDialog(List<IsonFolderItem> isonFolderItems) {
		// The dialog gets the shell, the synchronized folder items and true; the sibling class
		// differs only in this flag.
		SearchXmlByRegexDialog dialog = new SearchXmlByRegexDialog(EclipseGetters.getShell(), isonFolderItems, true);
		dialog.open();
	}

}

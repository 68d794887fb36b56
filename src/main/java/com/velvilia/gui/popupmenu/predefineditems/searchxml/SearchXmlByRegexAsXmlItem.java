/*
 * The regex search action whose dialog is built with false as its third argument, the opposite of
 * SearchXmlByRegexAsPluginConfigItem. A single instance is exposed through getInstance.
 */
package com.velvilia.gui.popupmenu.predefineditems.searchxml;

import com.velvilia.gui.dialogs.searchxml.SearchXmlByRegexDialog;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.util.List;

public final class SearchXmlByRegexAsXmlItem extends SearchXmlByRegexItem {

	private static final SearchXmlByRegexAsXmlItem instance = new SearchXmlByRegexAsXmlItem();

	private SearchXmlByRegexAsXmlItem() {}

	public static SearchXmlByRegexAsXmlItem getInstance() {
		return instance;
	}

	@Override
	protected void openDialog(List<IsonFolderItem> isonFolderItems) {
		// The folder items come unchanged from SearchXmlItem.executeAction.
		SearchXmlByRegexDialog dialog = new SearchXmlByRegexDialog(EclipseGetters.getShell(), isonFolderItems, false);
		dialog.open();
	}

}

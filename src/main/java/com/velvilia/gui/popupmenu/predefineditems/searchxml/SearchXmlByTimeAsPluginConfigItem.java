/*
 * The time-based search action whose dialog is built with true as its third argument, while
 * SearchXmlByTimeAsXmlItem passes false. Its folders come from SearchXmlItem.executeAction, and
 * its single instance comes from getInstance.
 */
package com.velvilia.gui.popupmenu.predefineditems.searchxml;

import com.velvilia.gui.dialogs.searchxml.SearchXmlByTimeDialog;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.util.List;

public class SearchXmlByTimeAsPluginConfigItem extends SearchXmlByTimeItem {

	private static final SearchXmlByTimeAsPluginConfigItem searchXmlByTimeAsPluginConfigItem = new SearchXmlByTimeAsPluginConfigItem();

	private SearchXmlByTimeAsPluginConfigItem() {}

	public static SearchXmlByTimeAsPluginConfigItem getInstance() {
		return searchXmlByTimeAsPluginConfigItem;
	}

	@Override
	protected void openDialog(List<IsonFolderItem> isonFolderItems) {
		// The shell, the synchronized folder items and the true flag are the dialog's only inputs.
		SearchXmlByTimeDialog dialog = new SearchXmlByTimeDialog(EclipseGetters.getShell(), isonFolderItems, true);
		dialog.open();
	}

}

/*
 * Shares the label, the search icon and position 1 between the two regex search items, which add
 * only openDialog.
 */
package com.velvilia.gui.popupmenu.predefineditems.searchxml;

import com.velvilia.gui.Messages;

/**
 * The search xml action
 */
abstract class SearchXmlByRegexItem extends SearchXmlItem {

	@Override
	public String getLabel() {
		return Messages.SearchXML;
	}

	@Override
	public String getImage() {
		return "icons/search.gif";
	}

	@Override
	public int getPosition() {
		// Position 1 places this action before the recent-XMLs action, which returns 2 in the same
		// category.
		return 1;
	}

}

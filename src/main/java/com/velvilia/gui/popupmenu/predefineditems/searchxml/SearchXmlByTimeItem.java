/*
 * Shares the label, a null image and position 2 between the two time-based search items, which add
 * only openDialog.
 */
package com.velvilia.gui.popupmenu.predefineditems.searchxml;

import com.velvilia.gui.Messages;

/**
 * The recent XMLs action
 */
abstract class SearchXmlByTimeItem extends SearchXmlItem {

	@Override
	public String getLabel() {
		return Messages.RecentXMLs;
	}

	@Override
	public String getImage() {
		return null;
	}

	@Override
	public int getPosition() {
		return 2;
	}

}

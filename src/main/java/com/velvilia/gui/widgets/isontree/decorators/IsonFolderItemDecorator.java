/*
 * Marks a real folder with its changed-file count and highest status by giving the superclass a
 * list that holds only this folder's info.
 */
package com.velvilia.gui.widgets.isontree.decorators;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;

import java.util.Arrays;
import java.util.List;

public class IsonFolderItemDecorator<T extends IsonFolderItem> extends IsonVirtualFolderItemDecorator<T> {

	@Override
	protected List<IsonFolderInfo> getIsonFolderInfos() {
		return Arrays.asList(isonItem.getIsonFolderInfo());
	}

}

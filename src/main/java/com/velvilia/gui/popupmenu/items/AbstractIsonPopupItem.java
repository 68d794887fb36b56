/*
 * Contract every popup menu entry implements: display data, grouping and ordering, per-item
 * enabling, and the action run on selected tree items.
 */
package com.velvilia.gui.popupmenu.items;

import com.velvilia.gui.widgets.isontree.IsonTree;

import org.eclipse.swt.widgets.TreeItem;

public abstract class AbstractIsonPopupItem {
	
	/**
	 * Package-private, so only classes in this package can extend it directly.
	 */
	AbstractIsonPopupItem() {
	}

	public abstract String getLabel();

	public abstract boolean canBeUnified();

	public abstract boolean showWhenMultiSelect();

	public abstract boolean isEnabled(TreeItem treeItem);

	public abstract void executeAction(IsonTree parent, TreeItem[] treeItems);

	public abstract String getImage();

	public abstract IsonPopupItemCategory getCategory();

	public abstract int getPosition();
}

/*
 * Basic popup entry pairing an SWT tree item with an item; subclasses add info and override
 * toEntries to wrap themselves in the matching collection type.
 */
package com.velvilia.gui.popupmenu.items.singleentries;

import com.velvilia.gui.popupmenu.items.multientries.AbstractIsonPopupItemEntries;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemSimpleEntries;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.Arrays;

import org.eclipse.swt.widgets.TreeItem;

public class IsonPopupItemSimpleEntry<T extends IsonItem> {
    public final TreeItem treeItem;
    public final T isonItem;

    public IsonPopupItemSimpleEntry(TreeItem treeItem, T isonItem) {
        this.treeItem = treeItem;
        this.isonItem = isonItem;
    }

    /**
     * Returns the wildcard-typed base so overrides can narrow it; the collection wraps only this
     * entry.
     */
    public AbstractIsonPopupItemEntries<T, ?> toEntries() {
        return new IsonPopupItemSimpleEntries<>(Arrays.asList(this));
    }
}

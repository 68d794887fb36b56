/*
 * Single popup entry tying a tree item and its item to one info; extended entries expand into this
 * form.
 */
package com.velvilia.gui.popupmenu.items.singleentries;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemEntries;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.Arrays;

import org.eclipse.swt.widgets.TreeItem;

public class IsonPopupItemEntry<T1 extends IsonItem, T2 extends IsonInfo> extends IsonPopupItemSimpleEntry<T1> {
    public final T2 isonInfo;

    public IsonPopupItemEntry(TreeItem treeItem, T1 isonItem, T2 isonInfo) {
        super(treeItem, isonItem);
        this.isonInfo = isonInfo;
    }

    /**
     * Narrows the return type so callers get the synchronizable collection; the one-element list
     * from Arrays.asList is fixed-size.
     */
    @Override
    public IsonPopupItemEntries<T1, T2> toEntries() {
        return new IsonPopupItemEntries<>(Arrays.asList(this));
    }
}

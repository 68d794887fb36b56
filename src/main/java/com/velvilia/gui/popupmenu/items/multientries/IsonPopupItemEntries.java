/*
 * Collection in which every entry carries exactly one info, so its synchronized lists are plain
 * per-entry projections of equal length and order, and index i of each list belongs to the same
 * entry.
 */
package com.velvilia.gui.popupmenu.items.multientries;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.TreeItem;

public final class IsonPopupItemEntries<T1 extends IsonItem, T2 extends IsonInfo> extends SynchronizableIsonPopupItemEntries<T1, T2, IsonPopupItemEntry<T1, T2>> {

    public IsonPopupItemEntries(List<IsonPopupItemEntry<T1, T2>> entries) {
        super(entries);
    }

    @Override
    public List<TreeItem> getSynchronizedTreeItems() {
        return this.getTreeItems();
    }

    @Override
    public List<T1> getSynchronizedIsonItems() {
        return this.getIsonItems();
    }

    @Override
    public List<T2> getSynchronizedIsonInfos() {
        return entries.stream().map(e -> e.isonInfo).collect(Collectors.toList());
    }

    /**
     * Already in one-info-per-entry form, so it returns itself rather than a copy.
     */
    @Override
    public IsonPopupItemEntries<T1, T2> toIsonPopupItemEntries() {
        return this;
    }
}

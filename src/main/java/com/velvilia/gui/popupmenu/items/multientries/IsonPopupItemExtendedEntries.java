/*
 * Collection whose entries each carry a list of infos; to keep tree items, items and infos aligned
 * by index, it expands every entry into one single-info entry per info and answers each
 * synchronized list from that expansion.
 */
package com.velvilia.gui.popupmenu.items.multientries;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemExtendedEntry;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.TreeItem;

public final class IsonPopupItemExtendedEntries<T1 extends IsonItem, T2 extends IsonInfo> extends SynchronizableIsonPopupItemEntries<T1, T2, IsonPopupItemExtendedEntry<T1, T2>> {

    public IsonPopupItemExtendedEntries(List<IsonPopupItemExtendedEntry<T1, T2>> entries) {
        super(entries);
    }

    /**
     * Rebuilds the expansion on each call, so the result can differ from getTreeItems: entries
     * with 2 and 3 infos give five tree items, the first repeated twice and the second three
     * times.
     */
    @Override
    public List<TreeItem> getSynchronizedTreeItems() {
        return this.toIsonPopupItemEntries().getSynchronizedTreeItems();
    }

    @Override
    public List<T1> getSynchronizedIsonItems() {
        return this.toIsonPopupItemEntries().getSynchronizedIsonItems();
    }

    @Override
    public List<T2> getSynchronizedIsonInfos() {
        return this.toIsonPopupItemEntries().getSynchronizedIsonInfos();
    }

    /**
     * An entry whose info list is empty contributes no entries, so its tree item and item drop out
     * of every synchronized list.
     */
    @Override
    public IsonPopupItemEntries<T1, T2> toIsonPopupItemEntries() {
        List<IsonPopupItemEntry<T1, T2>> newEntries = entries.stream().map(IsonPopupItemExtendedEntry::toIsonPopupItemEntries).flatMap(Collection::stream).collect(Collectors.toList());
        return new IsonPopupItemEntries<>(newEntries);
    }
}

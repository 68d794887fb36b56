/*
 * Holds an ordered list of popup entries, each pairing an SWT tree item with its item, and offers
 * list-style access, iteration and streams over it, plus projections onto just the tree items or
 * just the items. Subclasses in this package add paired info data on top of this list.
 */
package com.velvilia.gui.popupmenu.items.multientries;

import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemSimpleEntry;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.Iterator;
import java.util.List;
import java.util.Spliterator;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import org.eclipse.swt.widgets.TreeItem;

public class AbstractIsonPopupItemEntries<T1 extends IsonItem, T2 extends IsonPopupItemSimpleEntry<T1>> implements Iterable<T2>{
    /**
     * Kept as the list passed to the constructor without copying, so later changes to that list
     * show through here.
     */
    protected final List<T2> entries;

    AbstractIsonPopupItemEntries(List<T2> entries) {
        this.entries = entries;
    }

    public int size() {
        return entries.size();
    }

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    public T2 get(int index) {
        return entries.get(index);
    }

    public Iterator<T2> iterator() {
        return entries.iterator();
    }

    public Spliterator<T2> spliterator() {
        return entries.spliterator();
    }

    /**
     * Builds a new list on each call, with one tree item per entry in entry order.
     */
    public List<TreeItem> getTreeItems() {
        return entries.stream().map(e -> e.treeItem).collect(Collectors.toList());
    }

    public List<T1> getIsonItems() {
        return entries.stream().map(e -> e.isonItem).collect(Collectors.toList());
    }

    public Stream<T2> stream() {
        return StreamSupport.stream(spliterator(), false);
    }
}

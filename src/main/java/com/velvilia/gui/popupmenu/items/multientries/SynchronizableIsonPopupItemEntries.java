/*
 * Adds three lists meant to be read together by index: the i-th tree item, item and info belong to
 * one pairing, and subclasses produce them through a one-info-per-entry form.
 */
package com.velvilia.gui.popupmenu.items.multientries;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemSimpleEntry;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

public abstract class SynchronizableIsonPopupItemEntries<T1 extends IsonItem, T2 extends IsonInfo, T3 extends IsonPopupItemSimpleEntry<T1>> extends AbstractIsonPopupItemEntries<T1, T3> {

    SynchronizableIsonPopupItemEntries(List<T3> entries) {
        super(entries);
    }

    /**
     * Same result as getSynchronizedIsonInfos, so its length follows the synchronized lists, which
     * can differ from size().
     */
    public List<T2> getIsonInfos() {
        return this.getSynchronizedIsonInfos();
    }

    public abstract List<TreeItem> getSynchronizedTreeItems();

    public abstract List<T1> getSynchronizedIsonItems();

    public abstract List<T2> getSynchronizedIsonInfos();

    public abstract IsonPopupItemEntries<T1, T2> toIsonPopupItemEntries();
}

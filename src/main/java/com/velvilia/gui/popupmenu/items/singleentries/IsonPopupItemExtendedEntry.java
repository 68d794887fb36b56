/*
 * Single popup entry tying one tree item and item to a list of infos, which it can split into one
 * single-info entry per info.
 */
package com.velvilia.gui.popupmenu.items.singleentries;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.popupmenu.items.multientries.IsonPopupItemExtendedEntries;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.TreeItem;

public class IsonPopupItemExtendedEntry<T1 extends IsonItem, T2 extends IsonInfo> extends IsonPopupItemSimpleEntry<T1> {
    public final List<T2> isonInfos;

    public IsonPopupItemExtendedEntry(TreeItem treeItem, T1 isonItem, List<T2> isonInfos) {
        super(treeItem, isonItem);
        this.isonInfos = isonInfos;
    }

    /**
     * Every produced entry reuses this entry's tree item and item; infos [a, b] yield two entries
     * differing only in info, and an empty list yields none.
     */
    public List<IsonPopupItemEntry<T1, T2>> toIsonPopupItemEntries() {
        return isonInfos.stream().map(isonInfo -> new IsonPopupItemEntry<>(treeItem, isonItem, isonInfo)).collect(Collectors.toList());
    }

    @Override
    public IsonPopupItemExtendedEntries<T1, T2> toEntries() {
        return new IsonPopupItemExtendedEntries<>(Arrays.asList(this));
    }
}

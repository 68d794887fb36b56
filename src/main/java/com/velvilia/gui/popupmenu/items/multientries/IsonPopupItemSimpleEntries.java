/*
 * Collection of entries that carry only a tree item and an item, with no info, so it offers none
 * of the synchronized lists.
 */
package com.velvilia.gui.popupmenu.items.multientries;

import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemSimpleEntry;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.util.List;

public class IsonPopupItemSimpleEntries<T extends IsonItem> extends AbstractIsonPopupItemEntries<T, IsonPopupItemSimpleEntry<T>> {

    public IsonPopupItemSimpleEntries(List<IsonPopupItemSimpleEntry<T>> entries) {
        super(entries);
    }
}

/*
 * Leaf tree item for one entity under the alphabetical category. It reports no children, returns
 * null as its Comet entity and does nothing on refresh, so everything it shows comes from the
 * arguments passed to the EntityItem constructor.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.entity.Entity;

import org.eclipse.swt.widgets.TreeItem;

public class AlphabeticallyEntityItem extends EntityItem {

    public AlphabeticallyEntityItem(IsonItem parent, IsonFileInfo isonFileInfo, Entity entity, String imageName) {
        super(parent, isonFileInfo, entity, imageName);

    }

    @Override
    public boolean hasChildren() {
        return false;
    }

    public CometEntity getCometEntity() {
        return null;
    }

    @Override
    protected void onRefresh(TreeItem item) {

    }

}

/*
 * A tree node standing for a bucket's cords, holding the Bucket4Soap they belong to. It is created
 * without a parent item, reports itself testable, keeps no children and uses no decoration.
 */
package com.velvilia.gui.views.dataprovidertester.composites.tree.items;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.widgets.isontree.decorators.IsonNoDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CordsNode extends IsonFolderItem {

    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private Bucket4Soap bucket;

    public CordsNode(IsonFolderInfo isonFolderInfo, final Bucket4Soap bucket) {
        // Passes null as the parent to the two-argument base constructor, so no icon path is given
        // here.
        super(null, isonFolderInfo);
        this.bucket = bucket;
    }

    public Bucket4Soap getBucket() {
        return bucket;
    }

    public boolean isTestable() {
        // Fixed true for every instance.
        return true;
    }

    @Override
    protected IsonItem[] getChildren() {
        // Returns null; the node keeps no child list.
        return null;
    }

    @Override
    protected void onRefresh(final TreeItem item) {
        // Nothing to do here
    }

    @Override
    public IsonNoDecorator getDecorator() {
        // A new IsonNoDecorator is created on every call.
        return new IsonNoDecorator();
    }

}

/*
 * A tree node that pairs a Bucket4Soap with an EntityModel for a bucket's media assets. Unlike the
 * price and key-value nodes, it reports itself as not testable; it is created without a parent
 * item, keeps no children and uses no decoration.
 */
package com.velvilia.gui.views.dataprovidertester.composites.tree.items;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.widgets.isontree.decorators.IsonNoDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webservices.ison.Bucket4Soap;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaAssetsNode extends IsonFolderItem {

    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private Bucket4Soap bucket;
    private EntityModel em;

    public MediaAssetsNode(IsonFolderInfo isonFolderInfo, Bucket4Soap bucket, EntityModel em) {
        // Passes null as the parent to the two-argument base constructor; bucket and model are
        // stored as given.
        super(null, isonFolderInfo);
        this.bucket = bucket;
        this.em = em;
    }

    public EntityModel getEntityModel() {
        return em;
    }

    public Bucket4Soap getBucket() {
        return bucket;
    }

    public boolean isTestable() {
        // Fixed false for every instance, although the node carries the same bucket and model data
        // as the testable siblings.
        return false;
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

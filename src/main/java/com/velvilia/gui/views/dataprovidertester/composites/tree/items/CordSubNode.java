/*
 * A tree node that wraps one Cord4Soap, exposed through getCord. It is created without a parent
 * item, reports itself testable, keeps no children and uses no decoration.
 */
package com.velvilia.gui.views.dataprovidertester.composites.tree.items;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.widgets.isontree.decorators.IsonNoDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.webservices.ison.Cord4Soap;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CordSubNode extends IsonFolderItem {

    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private Cord4Soap cord;

    public CordSubNode(IsonFolderInfo isonFolderInfo, final Cord4Soap cord) {
        // Passes null as the parent and uses the two-argument base constructor, so no icon path is
        // given here.
        super(null, isonFolderInfo);
        this.cord = cord;
    }

    public Cord4Soap getCord() {
        return cord;
    }

    public boolean isTestable() {
        // Fixed true for every instance.
        return true;
    }

    @Override
    protected IsonItem[] getChildren() {
        // Returns null; no child items are kept.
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

/*
 * A client tree node that carries only the IsonFolderInfo and parent it was given. It holds no
 * data of its own, reports itself as not testable, has no children and uses no decoration.
 */
package com.velvilia.gui.views.dataprovidertester.composites.tree.items;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.widgets.isontree.decorators.IsonNoDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientNode extends IsonFolderItem {

    private static final String ICONS_RELTOPICS = "icons/reltopics_co.gif";
    private static final String ICONS_FOLDER_PENDING = "icons/folder_pending.gif";
    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public ClientNode(final IsonItem parent, IsonFolderInfo isonFolderInfo) {
        // Uses the three-argument base constructor with the pending-folder icon path.
        super(parent, isonFolderInfo, ICONS_FOLDER_PENDING);
    }
    
    public boolean isTestable() {
        // Fixed false for every instance.
        return false;
    }

    @Override
    protected IsonItem[] getChildren() {
        // Returns null instead of an array, since no child items are kept here.
        return null;
    }

    @Override
    protected void onRefresh(final TreeItem item) {
        // Nothing to do here
    }

    @Override
    public IsonNoDecorator getDecorator() {
        // A new IsonNoDecorator is built on every call.
        return new IsonNoDecorator();
    }

}

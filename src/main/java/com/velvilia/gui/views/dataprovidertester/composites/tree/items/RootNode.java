/*
 * A top-level tree node. TreeComposite.getRoots builds one per open project with the ison nature,
 * using an IsonFolderInfo that carries the project name. It has no parent, is not testable and
 * uses no decoration.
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

public class RootNode extends IsonFolderItem {

    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public RootNode(IsonFolderInfo isonFolderInfo) {
        // Parent is null because these nodes are the viewer's input elements.
        super(null, isonFolderInfo);
    }

	public boolean isTestable() {
        // Fixed false: a project root cannot be tested itself.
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

/*
 * A bucket leaf in the tester tree that keeps the Bucket4Soap and EntityModel it was built with.
 * It is one of the two node types whose selection in TreeComposite fills the parent composite,
 * from getBucket and getModel, and can enable the Test button.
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

public class BucketNode extends IsonFolderItem {

    private static final String ICONS_FOLDER_PENDING = "icons/folder_pending.gif";
    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private Bucket4Soap bucket;
	private EntityModel model;
    /**
     * Starts true and nothing in this class changes it, so isTestable always answers true.
     */
    private boolean testable = true;

    public BucketNode(final IsonItem parent, IsonFolderInfo isonFolderInfo, final Bucket4Soap bucket, EntityModel model) {
        // Passes its parent and the pending-folder icon path to the three-argument base
        // constructor.
        super(parent, isonFolderInfo, ICONS_FOLDER_PENDING);
        this.bucket = bucket;
		this.model = model;
    }

    public Bucket4Soap getBucket() {
        return bucket;
    }
	
	public EntityModel getModel() {
        return model;
    }

    public boolean isTestable() {
        return testable;
    }

    @Override
    protected IsonItem[] getChildren() {
        // Returns null rather than an array; the node keeps no child list.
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

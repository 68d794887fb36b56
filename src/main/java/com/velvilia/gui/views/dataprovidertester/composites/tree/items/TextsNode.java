/*
 * Tree item for the data provider tester that pairs a Bucket4Soap with its entity model, both set
 * once in the constructor and exposed through getters. It reports null children, ignores refresh,
 * always answers true to isTestable and hands out a fresh no-op decorator on every call.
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

/**
 * Node holding a bucket and its entity model
 */
public class TextsNode extends IsonFolderItem {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private Bucket4Soap bucket;
	private EntityModel em;
	
	/**
	 * Each node has the isonFolderInfo constructor of the IsonFolderItem
	 *
	 * @param isonFolderInfo the isonFolderInfo
	 */
	public TextsNode(IsonFolderInfo isonFolderInfo, Bucket4Soap bucket, EntityModel em) {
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
		return true;
	}

	@Override
	protected IsonItem[] getChildren() {
		// Returns null rather than an empty array, so this item supplies no children of its own.
		return null;
	}

	@Override
	protected void onRefresh(TreeItem item) {
	}

	@Override
	public IsonNoDecorator getDecorator() {
		return new IsonNoDecorator();
	}
	
}

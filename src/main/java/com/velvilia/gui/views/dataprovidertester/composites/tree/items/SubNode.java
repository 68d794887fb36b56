/*
 * Tree item for the data provider tester that carries a caller-supplied object, a type string and
 * an entity model, all set once in the constructor and read back through getters. It reports null
 * children, does nothing on refresh, always answers true to isTestable and returns a new no-op
 * decorator on each call.
 */
package com.velvilia.gui.views.dataprovidertester.composites.tree.items;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.gui.widgets.isontree.decorators.IsonNoDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.entity.EntityModel;

import java.lang.invoke.MethodHandles;

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubNode extends IsonFolderItem {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private Object object;
	private String type;
	private EntityModel em;

	/**
	 * Each node has the isonFolderInfo constructor of the IsonFolderItem
	 *
	 * @param isonFolderInfo the isonFolderInfo
	 */
	public SubNode(IsonFolderInfo isonFolderInfo, Object object, String type, EntityModel em) {
		super(null, isonFolderInfo);
		this.type = type;
		this.object = object; 
		this.em = em;
	}
	
	public Object getObject() {
		return object;
	}
	
	public boolean isTestable() {
		return true;
	}
	
	public String getType() {
		return type;
	}
	
	public EntityModel getEntityModel() {
		return em;
	}

	@Override
	protected IsonItem[] getChildren() {
		// Returns null rather than an empty array; what that means for expansion is decided by the
		// superclass.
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

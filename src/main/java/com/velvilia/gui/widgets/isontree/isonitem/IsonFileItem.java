/*
 * Leaf node for a single file. It passes every constructor through to the folder item, so the name
 * and default image come from the file info, but it reports no children. Its constructors hand an
 * IsonFileInfo where IsonFolderItem expects an IsonFolderInfo, so IsonFileInfo is a kind of
 * IsonFolderInfo, and both typed getters can cast the same stored info.
 */
package com.velvilia.gui.widgets.isontree.isonitem;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.utils.swt.Images;

import org.eclipse.swt.graphics.Image;

public abstract class IsonFileItem extends IsonFolderItem {
	/**
	 * @param parent
	 * @param isonFileInfo
	 * @param image
	 */
	public IsonFileItem(final IsonItem parent, final IsonFileInfo isonFileInfo, final Images.IsonImageID image) {
		super(parent, isonFileInfo, image);
	}
	
	/**
	 * @param parent
	 * @param isonFileInfo
	 * @param image
	 */
	public IsonFileItem(final IsonItem parent, final IsonFileInfo isonFileInfo, final String image) {
		super(parent, isonFileInfo, image);
	}
	
	/**
	 * @param parent
	 * @param isonFileInfo
	 */
	public IsonFileItem(final IsonItem parent, final IsonFileInfo isonFileInfo) {
		super(parent, isonFileInfo);
	}
	
	/**
	 * @param parent
	 * @param isonFileInfo
	 * @param image
	 */
	public IsonFileItem(final IsonItem parent, final IsonFileInfo isonFileInfo, final Image image) {
		super(parent, isonFileInfo, image);
	}
	
	/**
	 * @param parent
	 * @param name
	 * @param isonFileInfo
	 * @param image
	 */
	public IsonFileItem(final IsonItem parent, final String name, final IsonFileInfo isonFileInfo, final Image image) {
		super(parent, name, isonFileInfo, image);
	}
	
	@Override
	public boolean hasChildren() {
		return false;
	}
	
	@Override
	protected IsonItem[] getChildren() {
		// Returns null rather than an empty array, so any cache reload, such as the one refresh
		// does, stores null as the child list.
		return null;
	}
	
	public IsonFileInfo getIsonFileInfo() {
		// Throws ClassCastException if setIsonInfo has stored info that is not an IsonFileInfo.
		return (IsonFileInfo)getIsonInfo();
	}
	
	@Override
	public IsonFolderInfo getIsonFolderInfo(){
		return (IsonFolderInfo) getIsonInfo();
	}
	
	public void setIsonFileInfo(final IsonFileInfo isonFileInfo) {
		setIsonInfo(isonFileInfo);
	}
	
}

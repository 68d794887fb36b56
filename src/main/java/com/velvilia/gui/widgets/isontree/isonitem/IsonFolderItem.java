/*
 * Tree node for a folder. It keeps its IsonFolderInfo in the inherited info field, and subclasses
 * still have to supply getChildren.
 */
package com.velvilia.gui.widgets.isontree.isonitem;

import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.utils.swt.Images;

import org.eclipse.swt.graphics.Image;

public abstract class IsonFolderItem extends IsonProjectItem {
	/**
	 * The first four constructors take the item's name from the info's getName, so they need a
	 * non-null info; only the last takes the name separately.
	 */
	public IsonFolderItem(final IsonItem parent, final IsonFolderInfo isonFolderInfo, final Images.IsonImageID image) {
		super(parent, isonFolderInfo.getName(), image, isonFolderInfo);
	}
	
	public IsonFolderItem(final IsonItem parent, final IsonFolderInfo isonFolderInfo, final String image) {
		super(parent, isonFolderInfo.getName(), image, isonFolderInfo);
	}

	public IsonFolderItem(final IsonItem parent, final IsonFolderInfo isonFolderInfo) {
		// When no image is passed, the info's own image is used.
		super(parent, isonFolderInfo.getName(), isonFolderInfo.getImage(), isonFolderInfo);
	}
	
	public IsonFolderItem(final IsonItem parent, final IsonFolderInfo isonFolderInfo, final Image image) {
		super(parent, isonFolderInfo.getName(), image, isonFolderInfo);
	}
	
	public IsonFolderItem(final IsonItem parent, final String name, final IsonFolderInfo isonFolderInfo, final Image image) {
		super(parent, name, image, isonFolderInfo);
	}
	@Override
	public boolean hasChildren() {
		// Returns true without looking at the children, so the viewer shows an expand arrow even
		// for an empty folder.
		return true;
	}
	
	public IsonFolderInfo getIsonFolderInfo() {
		return (IsonFolderInfo)getIsonInfo();
	}
	
	public void setIsonFolderInfo(final IsonFolderInfo isonFolderInfo) {
		setIsonInfo(isonFolderInfo);
	}
}

/*
 * Tree node that pairs an IsonItem with an IsonInfo object. The constructors differ only in how
 * the image is given: as an image ID or a name loaded through Images.loadImage, or as a ready
 * Image.
 */
package com.velvilia.gui.widgets.isontree.isonitem;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.views.entityexplorer.items.IGetIsonInfo;
import com.velvilia.utils.swt.Images;

import org.eclipse.swt.graphics.Image;

public abstract class IsonProjectItem extends IsonItem implements IGetIsonInfo {
	
	private IsonInfo isonInfo;
	
	public IsonProjectItem(final IsonItem parent, final String name, final IsonInfo isonInfo) {
		super(parent, name);
		this.isonInfo = isonInfo;
	}
	
	public IsonProjectItem(final IsonItem parent, final String name, final Images.IsonImageID image, final IsonInfo isonInfo) {
		super(parent, name, Images.loadImage(image));
		this.isonInfo = isonInfo;
	}
	
	public IsonProjectItem(final IsonItem parent, final String name, final String image, final IsonInfo isonInfo) {
		// Passing the loaded Image on to IsonItem leaves imageName null, unlike IsonItem's own
		// String-image constructor.
		super(parent, name, Images.loadImage(image));
		this.isonInfo = isonInfo;
	}

	public IsonProjectItem(final IsonItem parent, final String name, final Image image, final IsonInfo isonInfo) {
		super(parent, name, image);
		this.isonInfo = isonInfo;
	}
	
	@Override
	public IsonInfo getIsonInfo() {
		return isonInfo;
	}
	
	public void setIsonInfo(final IsonInfo isonInfo) {
		this.isonInfo = isonInfo;
	}
	
	public String getEclipseProjectName(){
		// Needs isonInfo to be set; if it is null, a NullPointerException is thrown.
		return isonInfo.getEclipseProjectName();
	}
	
}

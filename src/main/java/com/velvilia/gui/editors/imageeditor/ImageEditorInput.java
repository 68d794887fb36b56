/*
 * Carries an image's file info to the image editor, exposed through getIsonFileInfo. Every
 * IEditorInput method returns a constant: exists is false, and the name, tooltip, image
 * descriptor, persistable and adapter are all null.
 */
package com.velvilia.gui.editors.imageeditor;

import com.velvilia.api.treeview.IsonFileInfo;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/** Editor input for the image editor. */
public class ImageEditorInput implements IEditorInput {
	/** The isonfile to display */
	private final IsonFileInfo isonFileInfo;

	/** Constructor. */
	public ImageEditorInput(IsonFileInfo isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
	}

	/**
	 * @return The isonfile the input refers to
	 */
	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

}

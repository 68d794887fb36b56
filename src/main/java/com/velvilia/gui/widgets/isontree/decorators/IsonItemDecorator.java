/*
 * Base of the tree decorators. decorate stores the item in the isonItem field and then calls
 * doDecorate, so subclasses read the item from that field, which holds whichever item was passed
 * last. The overlay icons are located in the bundle once, when the class is initialized, and
 * addConfigStatusIcon maps a status to one of them.
 */
package com.velvilia.gui.widgets.isontree.decorators;

import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;

public abstract class IsonItemDecorator<T extends IsonItem> {

	private static final String iconLockedPath = "icons/old_edited_ov.gif";
	private static final URL iconLockedUrl = FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(iconLockedPath), null);
	private static final ImageDescriptor iconLockedDescriptor = ImageDescriptor.createFromURL(iconLockedUrl);

	private static final String iconLockederrPath = "icons/protected_ov.gif";
	private static final URL iconLockederrUrl = FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(iconLockederrPath), null);
	private static final ImageDescriptor iconLockederrDescriptor = ImageDescriptor.createFromURL(iconLockederrUrl);

	private static final String iconChangedPath = "icons/dirty_ov.gif";
	private static final URL iconChangedUrl = FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(iconChangedPath), null);
	private static final ImageDescriptor iconChangedDescriptor = ImageDescriptor.createFromURL(iconChangedUrl);

	private static final String iconErrorPath = "icons/error.gif";
	private static final URL iconErrorUrl = FileLocator.find(EclipseGetters.ISON_BUNDLE, new Path(iconErrorPath), null);
	private static final ImageDescriptor iconErrorDescriptor = ImageDescriptor.createFromURL(iconErrorUrl);

	protected T isonItem;
	
	@SuppressWarnings("unchecked")
	public final void decorate(IsonItem isonItem, IDecoration decoration) {
		// The cast is unchecked because of erasure, so a wrong item type only shows up where a
		// subclass uses methods specific to T.
		this.isonItem = (T) isonItem;
		doDecorate(decoration);
	}
	
	protected abstract void doDecorate(IDecoration decoration);

	/**
	 * configStatus must be non-null, as a switch on null throws NullPointerException. EDITED and
	 * LOCKED share the locked icon. Statuses without a case add no overlay.
	 */
	protected void addConfigStatusIcon(ConfigStatusCache.ConfigStatus configStatus, IDecoration decoration) {

		ImageDescriptor imageDescriptor = null;

		switch (configStatus) {
		case EDITED:
		case LOCKED:
			imageDescriptor = iconLockedDescriptor;
			break;
		case LOCKEDERR:
			imageDescriptor = iconLockederrDescriptor;
			break;
		case CHANGED:
			imageDescriptor = iconChangedDescriptor;
			break;
		case ERROR:
			imageDescriptor = iconErrorDescriptor;
			break;
		default:
			break;
		}

		if (imageDescriptor != null) {
			// The overlay goes on the bottom-right corner of the item's image.
			decoration.addOverlay(imageDescriptor, IDecoration.BOTTOM_RIGHT);
		}

	}

	/**
	 * Static, so any subclass can mark a failed lookup the same way.
	 */
	protected static void addErrorSuffix(IDecoration decoration) {
		decoration.addSuffix(" <ERROR>");
	}

}

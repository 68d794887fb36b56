package com.velvilia.gui.editors.helpers;

import com.velvilia.utils.swt.Images;

import org.eclipse.swt.graphics.Image;

public interface IDecoratedEditor {

	/**
	 * Editor state icons, each keyed to a path relative to the bundle.
	 */
	static enum StateIcons {
		OK("icons/editor_icons/ok.gif"), 
		CHANGED("icons/editor_icons/changed.gif"),
		EDIT("icons/editor_icons/edited.gif");

		private final String path;

		private StateIcons(String path) {
			this.path = path;
		}

		public String getPath() {
			return this.path;
		}

		/**
		 * Goes through Images.loadImage on every call; this enum holds no Image itself.
		 */
		public Image getImage() {
			return Images.loadImage(this.path);
		}
	}
}

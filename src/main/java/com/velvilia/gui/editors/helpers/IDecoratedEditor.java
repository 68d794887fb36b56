package com.velvilia.gui.editors.helpers;

import com.velvilia.utils.swt.Images;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorPart;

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

	/**
	 * Closes the editor; with showWarning the user is asked first.
	 */
	void close(boolean showWarning);

	/**
	 * By default the editor is editable when its input is an editable IIsonEditorInput; editors
	 * without such an input (the image viewer) are read-only.
	 */
	default boolean isEditable() {
		if (this instanceof IEditorPart && ((IEditorPart) this).getEditorInput() instanceof IIsonEditorInput)
			return ((IIsonEditorInput) ((IEditorPart) this).getEditorInput()).isEditable();
		return false;
	}

	/**
	 * Switches between edit and view mode. Editors that have a single mode keep the default, which
	 * does nothing.
	 */
	default void setEditable(boolean editable) {
		// single-mode editor
	}
}

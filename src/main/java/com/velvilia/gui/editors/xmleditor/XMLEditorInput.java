/*
 * A file editor input over the config's workspace file that also carries the config's file info
 * and a mutable edit flag. It is not persisted, and two inputs count as the same config when the
 * project name and the repository path match.
 */
package com.velvilia.gui.editors.xmleditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;

import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.FileEditorInput;

public class XMLEditorInput extends FileEditorInput implements IIsonEditorInput {

	/**
	 * Fixed at construction; its getIFile supplies the workspace file handed to FileEditorInput.
	 */
	final private IsonFileInfo isonFileInfo;

	/**
	 * true if file is in edit mode
	 */
	private boolean editable;

	/**
	 * @param isonFileInfo :
	 */
	public XMLEditorInput(final IsonFileInfo isonFileInfo) {
		// Inputs made with this constructor are read-only.
		this(isonFileInfo, false);
	}

	/**
	 * @param isonFileInfo :
	 * @param editable :
	 */
	public XMLEditorInput(final IsonFileInfo isonFileInfo, final boolean editable) {
		super(isonFileInfo.getIFile());
		this.isonFileInfo = isonFileInfo;
		this.editable = editable;
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(final boolean editable) {
		this.editable = editable;
	}

	@Override
	public IPersistableElement getPersistable() {
		// Returning null tells the workbench this input cannot be saved, so the editor is not
		// restored in a later session.
		return null;
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	/**
	 * @return if two IsonFileInfo Objects are inputs for same editor
	 */
	@Override
	public boolean isTheSameInputBase(final Object thing) {
		// Objects that are not IIsonFileInfo never match, and the edit flag is not part of the
		// comparison.
		if (thing instanceof IIsonFileInfo) {
			final IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;
			return otherIsonFileInfo.getEclipseProjectName().equals(this.isonFileInfo.getEclipseProjectName())
					&& otherIsonFileInfo.getRepositoryPath().equals(isonFileInfo.getRepositoryPath());
		} else {
			return false;
		}
	}
}

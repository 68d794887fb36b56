/*
 * An Eclipse file editor input that also carries an editable flag and the config's IsonFileInfo.
 * RepositoryStandardEditor reads these to label the part, decide on unlocking and find server
 * paths.
 */
package com.velvilia.gui.editors.xmleditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.part.FileEditorInput;

public class RepositoryXMLEditorInput extends FileEditorInput implements IIsonEditorInput {
	private boolean editable;
	private IsonFileInfo isonFileInfo;
	
	public RepositoryXMLEditorInput(IFile file, IsonFileInfo isonFileInfo, boolean editable) {
		super(file);
		this.editable = editable;
		this.setIsonFileInfo(isonFileInfo);
	}
	
	public RepositoryXMLEditorInput(IFile file, IsonFileInfo isonFileInfo) {
		// Inputs built without a flag are read-only.
		this(file, isonFileInfo, false);
	}
	
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	public void setIsonFileInfo(IsonFileInfo isonFileInfo) {
		this.isonFileInfo = isonFileInfo;
	}
	
	@Override
	public boolean isTheSameInputBase(Object thing) {
		boolean isTheSame = false;
		// Only IIsonFileInfo values can match, and they match when both the project name and the
		// repository path are equal, regardless of the file or the editable flag.
		if(thing instanceof IIsonFileInfo) {
			IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;
			if(otherIsonFileInfo.getEclipseProjectName().equals(this.isonFileInfo.getEclipseProjectName())
					&& otherIsonFileInfo.getRepositoryPath().equals(this.isonFileInfo.getRepositoryPath()))
				isTheSame = true;
		}
		return isTheSame;
	}
}

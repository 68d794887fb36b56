/*
 * Editor input that holds a script entity, its file info and an editable flag, which starts false.
 * Its identity rests only on the file info: equals and hashCode compare nothing else, so two
 * inputs for the same file match whatever their entity or flag. isTheSameInputBase matches any
 * IIsonFileInfo with the same Eclipse project name and repository path.
 */
package com.velvilia.gui.editors.isonscripteditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.comet.entity.CometEntity;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class IsonScriptInput<SCRIPT_OBJECT extends CometEntity>
			implements IEditorInput, IIsonEditorInput {

	private SCRIPT_OBJECT scriptObject;
	private final IsonFileInfo isonFileInfo;

	private boolean editable;

	public SCRIPT_OBJECT getScriptObject() {
		return scriptObject;
	}

	public void setCometScript(SCRIPT_OBJECT scriptObject) {
		this.scriptObject = scriptObject;
	}

	public IsonScriptInput(SCRIPT_OBJECT scriptObject, IsonFileInfo isonFileInfo) {
		this.scriptObject = scriptObject;
		this.isonFileInfo = isonFileInfo;
		setEditable(false);
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean exists() {
		// Reporting false tells the workbench the input has no persistent resource behind it.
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
		// With no persistable element the workbench cannot restore this editor after a restart.
		return null;
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean isEditable) {
		this.editable = isEditable;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash comes only from the file info: 31 + its hash code, or 31 when it is null.
		result = prime * result + ((isonFileInfo == null) ? 0 : isonFileInfo.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		
		IsonScriptInput<SCRIPT_OBJECT> input = (IsonScriptInput<SCRIPT_OBJECT>) obj;

		// Only the file info is compared, consistent with hashCode.
		if (!isonFileInfo.equals(input.isonFileInfo)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean isTheSameInputBase(Object thing) {

		// Non-IIsonFileInfo arguments never match, and both the project name and the repository
		// path must be equal.
		if (thing instanceof IIsonFileInfo) {
			IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;

			return otherIsonFileInfo.getEclipseProjectName().
					equals(isonFileInfo.getEclipseProjectName()) &&
					otherIsonFileInfo.getRepositoryPath().
					equals(isonFileInfo.getRepositoryPath());
		} else {
			return false;
		}
	}
}

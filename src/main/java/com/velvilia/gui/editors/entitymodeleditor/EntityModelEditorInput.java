/*
 * Wraps an EntityModel, its IsonFileInfo and an edit flag as input for an Eclipse editor. Equality
 * and hash code depend on the model alone, while isTheSameInputBase matches file info by Eclipse
 * project name and repository path. The workbench hooks for adapters, images and persistence
 * return null, and exists returns false.
 */
package com.velvilia.gui.editors.entitymodeleditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.entity.EntityModel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class EntityModelEditorInput implements IEditorInput, IIsonEditorInput {

	private EntityModel model;

	private boolean editable;

	private IsonFileInfo isonPluginFileInfo;

	/**
	 * The editMode argument only seeds the editable flag. The file info can be replaced later
	 * through its setter, which also changes what getIsonFileInfo and isTheSameInputBase use.
	 */
	public EntityModelEditorInput(EntityModel model, IsonFileInfo isonPluginFileInfo, boolean editMode) {
		super();
		this.model = model;
		this.editable = editMode;
		this.isonPluginFileInfo = isonPluginFileInfo;

	}

	/**
	 * @return the editable
	 */
	public boolean isEditable() {
		return editable;
	}

	/**
	 * @param editable
	 *            the editable to set
	 */
	public void setEditable(final boolean editable) {
		this.editable = editable;
	}

	/**
	 * @return the isonPluginFileInfo
	 */
	public IsonFileInfo getIsonPluginFileInfo() {
		return isonPluginFileInfo;
	}

	/**
	 * @param isonPluginFileInfo
	 *            the isonPluginFileInfo to set
	 */
	public void setIsonPluginFileInfo(final IsonFileInfo isonPluginFileInfo) {
		this.isonPluginFileInfo = isonPluginFileInfo;
	}

	/**
	 * @return the model
	 */
	public EntityModel getModel() {
		return model;
	}

	/**
	 * @param model
	 *            the model to set
	 */
	public void setModel(EntityModel model) {
		this.model = model;
	}

	@Override
	public <T> T getAdapter(Class<T> arg0) {

		return null;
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

		// A null model gives an empty name instead of throwing.
		return model != null ? model.getLabel() : "";
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return "";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the model feeds the hash, which matches equals. Two inputs on the same model but
		// with different file info or edit flags hash alike. A null model gives 31 * 1 + 0 = 31.
		result = prime * result + ((model == null) ? 0 : model.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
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
		EntityModelEditorInput other = (EntityModelEditorInput) obj;

		// Null-safe comparison: two inputs with null models count as equal.
		if (model == null ? other.model != null : !model.equals(other.model)) {
			return false;
		}
		return true;
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return getIsonPluginFileInfo();
	}

	@Override
	public boolean isTheSameInputBase(Object thing) {
		// The file name and client name are ignored; only project name and repository path must
		// match. The stored file info and the other object's project name and path must be
		// non-null, because they are dereferenced.
		if (thing instanceof IIsonFileInfo) {
			IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;
			return otherIsonFileInfo.getEclipseProjectName().equals(isonPluginFileInfo.getEclipseProjectName())
					&& otherIsonFileInfo.getRepositoryPath().equals(isonPluginFileInfo.getRepositoryPath());

		}
		return false;
	}

}

/*
 * Editor input holding a Comet product panel config, its file info, a mutable editable flag and an
 * optional entity model. Equality and hash use the config id and the file info only, so the
 * editable flag and entity model do not affect whether the workbench treats two inputs as equal.
 * isTheSameInputBase matches another file info by project name and repository path.
 */
package com.velvilia.gui.editors.cometproductpanelconfigeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;
import com.velvilia.pubserver.entity.EntityModel;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class CometProductPanelConfigEditorInput implements IEditorInput, IIsonEditorInput {

	private final CometProductPanelConfig cometProductPanelConfig;
	private final IsonFileInfo isonFileInfo;
	/**
	 * Starts false in the constructor and is changed through the editor's setEditable.
	 */
	private boolean editable;

	private EntityModel entityModel;

	public CometProductPanelConfigEditorInput(final CometProductPanelConfig cometProductPanelConfig, final IsonFileInfo isonFileInfo, final EntityModel entityModel) {
		this.cometProductPanelConfig = cometProductPanelConfig;
		this.isonFileInfo = isonFileInfo;
		this.editable = false;
		this.entityModel = entityModel;

	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return null;
	}

	@Override
	public boolean exists() {
		// Returning false here and a null persistable keep the workbench from saving this input
		// for restore.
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
	public String getToolTipText() {
		return null;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	public CometProductPanelConfig getCometProductPanelConfig() {
		return cometProductPanelConfig;
	}

	@Override
	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}

	@Override
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Objects.hashCode maps a null id to 0; the editable flag and entity model are left out to
		// stay consistent with equals.
		result = prime * result + ((cometProductPanelConfig == null) ? 0 : Objects.hashCode(cometProductPanelConfig.getId()));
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
		final CometProductPanelConfigEditorInput input = (CometProductPanelConfigEditorInput) obj;

		if (cometProductPanelConfig.getId() != input.cometProductPanelConfig.getId()) {
			return false;
		}

		if (isonFileInfo.equals(input.isonFileInfo) == false) {
			return false;
		}

		return true;
	}

	public EntityModel getEntityModel() {
		return entityModel;
	}

	public void setEntityModel(EntityModel entityModel) {
		this.entityModel = entityModel;
	}

	@Override
	public boolean isTheSameInputBase(Object thing) {

		if (thing instanceof IIsonFileInfo) {

			IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;
			// Only project name and repository path are compared, and any object that is not an
			// IIsonFileInfo gives false.
			return (otherIsonFileInfo.getEclipseProjectName().equals(isonFileInfo.getEclipseProjectName()) && otherIsonFileInfo.getRepositoryPath().equals(isonFileInfo.getRepositoryPath()));

		} else {
			return false;
		}

	}

}

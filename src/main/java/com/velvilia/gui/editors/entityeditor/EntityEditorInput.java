/*
 * Editor input holding an entity, the entity's model as it was at construction, the file info, and
 * a mutable editable flag. Equality and hash use only the entity and the file info, so inputs for
 * the same file match whatever their editable flag. isTheSameInputBase compares project name and
 * repository path with another file info.
 */
package com.velvilia.gui.editors.entityeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * When opening an entity editor, an Input instance must be supplied wrapping
 * an Entity instance. When passing an identical Input instance, the platform 
 * will activate the opened Editor instead of creating a new one. 
 */
public class EntityEditorInput implements IEditorInput, IIsonEditorInput {

	private final Entity entity;
	/**
	 * Captured once in the constructor; later setEntityModel calls on the entity do not change
	 * this field.
	 */
	private final EntityModel entityModel;
	private final IsonFileInfo isonFileInfo;
	private boolean editable;
	
	
	public EntityEditorInput(Entity entity, IsonFileInfo isonFileInfo) {
		this.entity = entity;
		entityModel = entity.getEntityModel();
		this.isonFileInfo = isonFileInfo;
		
		// Inputs start read-only; EntityEditor.setEditable turns editing on.
		editable = false;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		// No adapters are offered; every adapter request gets null.
		return null;
	}

	@Override
	public boolean exists() {
		return true;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		return entity!=null ? entity.getLabel() : "";
	}

	@Override
	public IPersistableElement getPersistable() {
		// A null persistable means the workbench cannot restore this editor after a restart.
		return null;
	}

	@Override
	public String getToolTipText() {
		return isonFileInfo.getEclipseProjectName(); 
	}

	
	
	public Entity getEntity() {
		return entity;
	}

	
	
	public EntityModel getEntityModel() {
		return entityModel;
	}

	
	
	@Override
	public IsonFileInfo getIsonFileInfo() {
		return isonFileInfo;
	}
	
	
	
	@Override
	public boolean isEditable() {
		return editable;
	}

	
	
	public void setEditable( boolean editable ) {
		this.editable = editable;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((entity == null) ? 0 : entity.hashCode());
		result = prime * result + ((isonFileInfo == null) ? 0 : isonFileInfo.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EntityEditorInput input = (EntityEditorInput) obj;
		// Unlike hashCode, this reads both fields without null checks, so both must be non-null.
		if (!entity.equals(input.entity))
			return false;
		if (!isonFileInfo.equals(input.isonFileInfo))
			return false;
		return true;
	}


	@Override
	public boolean isTheSameInputBase(Object thing) {
		// Any IIsonFileInfo with the same project name and repository path counts as the same
		// base; every other object returns false.
		if( thing instanceof IIsonFileInfo ) {
			IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;
			return otherIsonFileInfo.getEclipseProjectName().equals(isonFileInfo.getEclipseProjectName()) &&
					otherIsonFileInfo.getRepositoryPath().equals(isonFileInfo.getRepositoryPath());
		}
			
		return false;
	}
	
	
}

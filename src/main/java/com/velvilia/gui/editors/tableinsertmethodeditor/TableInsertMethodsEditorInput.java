package com.velvilia.gui.editors.tableinsertmethodeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.entity.EntityModel;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * Editor input that holds the table insert method, its file info, the entity model of its comet
 * project and the editable flag.
 */
public class TableInsertMethodsEditorInput implements IEditorInput, IIsonEditorInput {

    private final CometTableInsertMethod cometTableInsertMethod;
    private final IsonFileInfo isonFileInfo;
    private final EntityModel entityModel;

    private boolean editable;

    public TableInsertMethodsEditorInput(EntityModel entityModel, CometTableInsertMethod cometTableInsertMethod,
            IsonFileInfo isonFileInfo) {
        this.entityModel = entityModel;
        this.cometTableInsertMethod = cometTableInsertMethod;
        this.isonFileInfo = isonFileInfo;
        // Inputs start read-only; TableInsertMethodsEditor.open raises the flag through the editor.
        this.editable = false;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    /**
     * false keeps this input out of the workbench's most-recently-used file list.
     */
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

    public CometTableInsertMethod getCometTableInsertMethod() {
        return cometTableInsertMethod;
    }

    /**
     * May be null when the comet project has no entity model; the overview pages check for it.
     */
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

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Only the file info counts, so an editor already open on the same file is found again by
     * openEditor whatever the editable flag.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(isonFileInfo);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        return Objects.equals(isonFileInfo, ((TableInsertMethodsEditorInput) obj).isonFileInfo);
    }
}

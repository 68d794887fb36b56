/*
 * Editor input holding a comet placeholder, its file info, an editable flag and the entity model
 * used to fill in entity classes. Equality uses only the placeholder's entity id and the file
 * info, so inputs for the same file and entity match whatever their mode or model. The placeholder
 * editor relies on this to reuse an open editor. The flag starts false and changes only through
 * setEditable.
 */
package com.velvilia.gui.editors.placeholdereditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.exception.NullArgumentException;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class PlaceholderEditorInput implements IEditorInput, IIsonEditorInput {

    private final CometPlaceholder cometPlaceholder;
    private final IsonFileInfo  isonFileInfo;

    private boolean editable;

    /**
     * Never null: the constructor and setEntityModel both reject null.
     */
    private EntityModel entityModel;

    // ======================================================================================
    // Constructor
    // ======================================================================================

    public PlaceholderEditorInput(CometPlaceholder cometPlaceholder, IsonFileInfo isonFileInfo, EntityModel entityModel) {
        this.cometPlaceholder = cometPlaceholder;
        this.isonFileInfo = isonFileInfo;
        // Every input starts read-only; the placeholder editor applies the requested mode after
        // opening.
        this.editable = false;

        this.entityModel = Objects.requireNonNull(entityModel);
    }

    // ======================================================================================
    // IEditorInput Methods
    // ======================================================================================


    @Override
    public <T> T getAdapter(Class<T> arg0) {
        return null;
    }

    /**
     * Returning false here, together with the null persistable, keeps the workbench from listing
     * or restoring this input later.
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
    public String getToolTipText() {
        return null;
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    // ======================================================================================
    // Getters & Setters
    // ======================================================================================

    public CometPlaceholder getCometPlaceholder() {
        return cometPlaceholder;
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
        // Example: a null entity id and a file info hash h give 31 * (31 * 1 + 0) + h = 961 + h.
        // The same two fields are used by equals.
        result = prime * result + ((cometPlaceholder == null) ? 0 : Objects.hashCode(cometPlaceholder.getEntityId()));
        result = prime * result + ((isonFileInfo == null) ? 0 : isonFileInfo.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;

        PlaceholderEditorInput input = (PlaceholderEditorInput)obj;
        // The editable flag and entity model are left out, so a read-only input and an editable
        // input for the same file are equal.
        if (!Objects.equals(cometPlaceholder.getEntityId(), input.cometPlaceholder.getEntityId())) return false;
        if (!isonFileInfo.equals(input.isonFileInfo)) return false;
        return true;
    }

    public EntityModel getEntityModel() {
        return entityModel;
    }

    public void setEntityModel(EntityModel entityModel) {
        if (entityModel == null)
            throw new NullArgumentException();
        this.entityModel = entityModel;
    }

    /**
     * Matches any IIsonFileInfo by Eclipse project name and repository path, a looser test than
     * equals because it ignores the entity id.
     */
    @Override
    public boolean isTheSameInputBase(Object thing) {
        if (thing instanceof IIsonFileInfo) {
            IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo)thing;
            return (otherIsonFileInfo.getEclipseProjectName().equals(this.isonFileInfo.getEclipseProjectName()) &&
                    otherIsonFileInfo.getRepositoryPath().equals(this.isonFileInfo.getRepositoryPath())
                   );
        }
        return false;
    }

}

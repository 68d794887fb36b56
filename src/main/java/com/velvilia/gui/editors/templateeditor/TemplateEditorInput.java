/*
 * An editor input that carries the template, its file info, the plugin config and the entity
 * model, plus a mutable editable flag. equals and hashCode use only the template and the file
 * info, so the editable flag, config and model never decide whether two inputs match.
 * isTheSameInputBase matches any IIsonFileInfo with the same project name and repository path.
 * getPersistable returns null, so the workbench has nothing to restore between sessions.
 */
package com.velvilia.gui.editors.templateeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.comet.entity.template.CometTemplate;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.entity.EntityModel;

import java.util.Objects;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class TemplateEditorInput implements IEditorInput, IIsonEditorInput {

    private final CometTemplate cometTemplate;
    private final IsonFileInfo isonFileInfo;
    /**
     * The only mutable field. It starts false and is changed by TemplateEditor.setEditable.
     */
    private boolean editable;
    private final PluginConfig pluginConfig;
    private final EntityModel entityModel;

    public TemplateEditorInput(CometTemplate cometTemplate, IsonFileInfo isonFileInfo,
            PluginConfig pluginConfig, EntityModel entityModel) {
        this.cometTemplate = cometTemplate;
        this.isonFileInfo = isonFileInfo;
        editable = false;
        this.pluginConfig = pluginConfig;
        this.entityModel = entityModel;
    }

    @Override
    public <T> T getAdapter(Class<T> adapter) {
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
        // This label becomes the editor's part name. Without a template it is empty, so the title
        // reads "Template []".
        return cometTemplate != null ? cometTemplate.getLabel() : "";
    }

    @Override
    public IPersistableElement getPersistable() {
        return null;
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    public CometTemplate getCometTemplate() {
        return cometTemplate;
    }

    @Override
    public IsonFileInfo getIsonFileInfo() {
        return isonFileInfo;
    }

    public EntityModel getEntityModel() {
        return entityModel;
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
        // Mirrors equals by hashing the same two fields with multiplier 31; a null field
        // contributes 0.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cometTemplate == null) ? 0 : cometTemplate.hashCode());
        result = prime * result + ((isonFileInfo == null) ? 0 : isonFileInfo.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // An exact class comparison, so an instance of a subclass never equals a
        // TemplateEditorInput.
        if (getClass() != obj.getClass()) return false;
        TemplateEditorInput input = (TemplateEditorInput) obj;


        if (!Objects.equals(cometTemplate, input.cometTemplate)) return false;



        if (!Objects.equals(isonFileInfo, input.isonFileInfo)) return false;

        return true;
    }

    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    @Override
    public boolean isTheSameInputBase(Object thing) {
        // Matches on project name and repository path only, so a different template for the same
        // file still matches. Any other type returns false.
        if (thing instanceof IIsonFileInfo) {
            IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;
            return otherIsonFileInfo.getEclipseProjectName()
                    .equals(isonFileInfo.getEclipseProjectName())
                    && otherIsonFileInfo.getRepositoryPath()
                            .equals(isonFileInfo.getRepositoryPath());
        }

        return false;
    }
}

/*
 * Holds the state behind one page-template editor: the template, its file record, the plugin
 * config and a metadata provider created for the template's id. Dirty state, saving and dirty
 * listeners are handed to that provider, whose lock flag follows setEditable and is cleared by
 * close. Equality rests on the template and the file record, while isTheSameInputBase matches any
 * file info with the same project name and repository path.
 */
package com.velvilia.gui.editors.pagetemplateeditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pluginconfigprovider.PluginConfigProvider;
import com.velvilia.pluginconfigprovider.providers.CometPageTemplateMetadataProvider;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.Closeable;
import java.lang.invoke.MethodHandles;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageTemplateEditorInput implements IEditorInput, IIsonEditorInput, Closeable {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    private final CometPageTemplate cometPageTemplate;
    private final IsonFileInfo isonFileInfo;
    private boolean editable;
    private final PluginConfig pluginConfig;
    private final CometPageTemplateMetadataProvider cometPageTemplateMetadataProvider;

    public PageTemplateEditorInput(CometPageTemplate cometPageTemplate, IsonFileInfo isonFileInfo, PluginConfig pluginConfig) throws Exception {
        this.cometPageTemplate = cometPageTemplate;
        this.isonFileInfo = isonFileInfo;
        // Every input starts read-only, so the provider is created with false and the editor calls
        // setEditable afterwards.
        this.editable = false;
        this.pluginConfig = pluginConfig;
        // The template must be non-null here because its id is read.
        cometPageTemplateMetadataProvider = new CometPageTemplateMetadataProvider(isonFileInfo, cometPageTemplate.getId(), editable);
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
        // Falls back to an empty name when no template is set.
        return cometPageTemplate != null ? cometPageTemplate.getLabel() : "";
    }

    @Override
    public IPersistableElement getPersistable() {
        // Returning null means the workbench has nothing to persist, so this editor is not
        // restored when the workbench restarts.
        return null;
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    public CometPageTemplate getCometPageTemplate() {
        return cometPageTemplate;
    }

    @Override
    public IsonFileInfo getIsonFileInfo() {
        return isonFileInfo;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) throws Exception{
        this.editable = editable;
        // The provider's lock flag always mirrors the edit mode: true when editing, false when
        // read-only.
        cometPageTemplateMetadataProvider.setLocked(editable);
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal inputs hash alike and the workbench can
        // find an open editor for an equal input.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cometPageTemplate == null) ? 0 : cometPageTemplate.hashCode());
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
        PageTemplateEditorInput other = (PageTemplateEditorInput) obj;
        // Both fields are dereferenced directly, so equals expects a non-null template and file
        // record.
        if (!cometPageTemplate.equals(other.cometPageTemplate))
            return false;
        if (!isonFileInfo.equals(other.isonFileInfo))
            return false;
        return true;
    }


    public PluginConfig getPluginConfig() {
        return pluginConfig;
    }

    @Override
    public boolean isTheSameInputBase(Object thing) {
        // Only the project name and repository path are compared, so a different file-info object
        // for the same config counts as the same input; objects of any other type never match.
        if (thing instanceof IIsonFileInfo) {
            IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;
            return otherIsonFileInfo.getEclipseProjectName().equals(isonFileInfo.getEclipseProjectName()) &&
                    otherIsonFileInfo.getRepositoryPath().equals(isonFileInfo.getRepositoryPath());
        }
        return false;
    }

    public CometPageTemplateMetadataProvider getCometPageTemplateMetadataProvider() {
        return cometPageTemplateMetadataProvider;
    }

    @Override
    public void close() {
        try {
            // Errors while clearing the lock are logged and shown but not rethrown, so close
            // itself never fails.
            cometPageTemplateMetadataProvider.setLocked(false);
        } catch (Exception e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
    }

    public boolean isDirty() {
        return cometPageTemplateMetadataProvider.isDirty();
    }

    public boolean save() throws Exception {
        // The result is whatever the provider reports; the editor's doSave ignores it and relies
        // on exceptions alone.
        return cometPageTemplateMetadataProvider.save();
    }

    public void addDirtyListener(PluginConfigProvider.DirtyListener dirtyListener) {
        cometPageTemplateMetadataProvider.addDirtyListener(dirtyListener);

    }
}

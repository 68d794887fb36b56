/*
 * Holds the script being edited, its file info and a mutable editable flag shared with the editor.
 * Editors are matched to a file through isTheSameInputBase, which compares only the project name
 * and the repository path.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class LayoutRulesConditionEditorInput implements IEditorInput, IIsonEditorInput {

    private final IsonFileInfo isonFileInfo;
    private CometParameterizedScript cometParameterizedScript;
    /**
     * Not final, because the editor switches between read-only and editable on the same input.
     */
    private  boolean editable;

    /**
     * Constructor.
     *
     * @param cometParameterizedScript the PubServer comet parameterized script
     * @param isonFileInfo the file info of the layout rule condition file
     * @param editable the editable
     *
     */
    public LayoutRulesConditionEditorInput(CometParameterizedScript cometParameterizedScript, IsonFileInfo isonFileInfo, boolean editable) {
        this.isonFileInfo = isonFileInfo;
        this.editable = editable;
        setCometParameterizedScript(cometParameterizedScript);
    }

    /**
     * Offers no adapters for any requested type.
     */
    public <T> T getAdapter(Class<T> adapter) {
        return null;
    }

    public IsonFileInfo getIsonFileInfo() {
           return isonFileInfo;
       }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Always reports existence, and getPersistable returns null, so the workbench does not restore
     * this editor across sessions.
     */
    public boolean exists() {
        return true;
    }

    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    /**
     * Fixed name; the editor's visible title comes from its own part name instead.
     */
    public String getName() {return "any name";
    }

    public IPersistableElement getPersistable() {
        return null;
    }

    /**
     * Returns tool tip text.
     *
     * @return tool tip text
     */
    public String getToolTipText() {
        return null;
    }

    public CometParameterizedScript getCometParameterizedScript() {
        return cometParameterizedScript;
    }

    public void setCometParameterizedScript(CometParameterizedScript cometParameterizedScript) {
        this.cometParameterizedScript = cometParameterizedScript;
    }

    @Override
    public boolean isTheSameInputBase(Object thing) {
        if (!(thing instanceof IIsonFileInfo)) {
            return false;
        }
        IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo)thing;
        return otherIsonFileInfo.getEclipseProjectName().equals(this.isonFileInfo.getEclipseProjectName()) && otherIsonFileInfo.getRepositoryPath().equals(this.isonFileInfo.getRepositoryPath());
    }
}

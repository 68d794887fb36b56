/*
 * Carries one PubServerUser into the editor, together with an editable flag and the repository
 * file info that locates the user. equals and hashCode look only at the user, so two inputs for
 * equal users compare equal whatever their edit mode or file info. isTheSameInputBase instead
 * matches another IIsonFileInfo by Eclipse project name and repository path. getName builds the
 * editor title from the user's names and login.
 */
package com.velvilia.gui.editors.usereditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.usermanager.PubServerUser;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * The editor input for a user.
 * 
 */
public class UserEditorInput implements IEditorInput, IIsonEditorInput {
    /**
     * User shown in this editor.
     */
    private PubServerUser user;

    /**
     * Starts as the constructor's editMode and can be changed later through setEditable.
     */
    private boolean editable;

    /**
     * include the repository path to the user.
     */
    private IsonFileInfo isonPluginFileInfo;

    /**
     * @param user
     *            The user to edit.
     * @param isonPluginFileInfo
     *            The IsonFileInfo from the ison4e plugin.
     * @param editMode
     *            requested edit mode, the one the input starts with.
     */
    public UserEditorInput(PubServerUser user, IsonFileInfo isonPluginFileInfo, boolean editMode) {
        this.user = user;
        this.editable = editMode;
        this.isonPluginFileInfo = isonPluginFileInfo;
    }

    @Override
    public boolean isEditable() {
        return this.editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public IsonFileInfo getIsonPluginFileInfo() {
        return isonPluginFileInfo;
    }

    public void setIsonPluginFileInfo(IsonFileInfo isonPluginFileInfo) {
        this.isonPluginFileInfo = isonPluginFileInfo;
    }

    public PubServerUser getUser() {
        return user;
    }

    public void setUser(PubServerUser user) {
        this.user = user;
    }

    public <T> T getAdapter(Class<T> arg0) {
        // not used
        return null;
    }

    public boolean exists() {
        // not used
        return false;
    }

    public ImageDescriptor getImageDescriptor() {
        // not used
        return null;

    }

    @Override
    public String getName() {
        // Formats as last name, space, first name, then the login in brackets; for example, last
        // "Smith", first "Anna" and login "asmith" give "Smith Anna [asmith]". A null user gives
        // "".
        return (user != null)
                ? user.getLastName() + " " + user.getFirstName() + " [" + user.getLoginName() + "]"
                : "";
    }

    public IPersistableElement getPersistable() {
        // not used
        return null;
    }

    public String getToolTipText() {
        // not used
        return "";
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash is derived only from the user, matching equals, so inputs that are equal also
        // have the same hash.
        result = prime * result + ((user == null) ? 0 : user.hashCode());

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
        UserEditorInput input = (UserEditorInput) obj;
        // Two inputs whose users are both null are equal; otherwise the users' own equals decides.
        if (user == null ? input.user != null : !user.equals(input.user)) {
            return false;
        }
        return true;
    }

    @Override
    public IIsonFileInfo getIsonFileInfo() {
        return isonPluginFileInfo;
    }

    @Override
    public boolean isTheSameInputBase(Object thing) {

        if (thing instanceof IIsonFileInfo) {
            IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;

            // Both the Eclipse project name and the repository path must match. A null argument,
            // or any object that isn't an IIsonFileInfo, falls through to false.
            return otherIsonFileInfo.getEclipseProjectName().equals(
                                                                    isonPluginFileInfo
                                                                            .getEclipseProjectName())
                    &&
                    otherIsonFileInfo.getRepositoryPath().equals(isonPluginFileInfo.getRepositoryPath());

        }

        return false;
    }

}

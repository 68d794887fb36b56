package com.velvilia.gui.widgets.isontree.isonitem;

import java.io.File;

import org.eclipse.core.resources.IFile;

/**
 * A repository file with a local copy, described by its repository path, local path and owning
 * Eclipse project.
 */
public interface IIsonFileInfo {

    /**
     * Returns the names of this file object in the repository name
     */
    public String getName();

    /**
     * Returns the java File-object in the local filesystem
     */
    public File getFile();

    /**
     * Returns the absolute path of the local file
     */
    public String getAbsoluteLocalPath();

    /**
     * Returns the name if the eclipse Project this object belongs to
     */
    public String getEclipseProjectName();

    /**
     * Returns the path of the file object inside the repository
     */
    public String getRepositoryPath();

    public String getDescription();

    public String getFileName();

    public String getLocalPath();

    public String getConfigType();

    public boolean isChanged();
    
    public IFile getIFile();

    public void setRepositoryPath(final String repositoryPath);

    public void setDescription(final String description);

    /**
     * Takes a relative revision; this interface offers no getter for it.
     */
    public void setRevision(final String relativeRevision);

    public void setChanged(final boolean isChanged);

    public void setConfigType(final String selectedConfigType);

    public String getOrigin();

}

package com.velvilia.api.treeview;

import com.velvilia.utils.eclipse.EclipseGetters;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Object that wraps all necessary informations for a ison folder.
 */
public class IsonFolderInfo extends IsonInfo implements Cloneable
{
    /**
     * Fields default to "" so the path methods get a non-null string unless null is set
     * explicitly.
     */
    private String repositoryPath   = "";
    private String image            = "";
    private String pluginLibName    = "";
    private String pluginType       = "";
    /**
     * data is not copied by the copy constructor and takes no part in equals or hashCode.
     */
    private Object data = null;

    public IsonFolderInfo()
    {
    }

    public IsonFolderInfo(String name, String repositoryPath)
    {
        super(name);
        setRepositoryPath(repositoryPath);
    }

    public IsonFolderInfo(String name, String repositoryPath, String image)
    {
        // Delegates so name and repository path are set before the image.
        this(name, repositoryPath);
        setImage(image);
    }

    /**
     * @return attached data
     */
    public Object getData(){
    	return data;
    }

    /**
     * @param data
     */
    public void setData(Object data){
    	this.data = data;
    }

    public String getPluginLibName()
    {
        return pluginLibName;
    }

    public void setPluginLibName(String pluginLibName)
    {
        this.pluginLibName = pluginLibName;
    }

    public String getPluginType()
    {
        return pluginType;
    }

    public void setPluginType(String pluginType)
    {
        this.pluginType = pluginType;
    }

    /**
     * Object that wraps all necessary informations for a ison folder.
     *
     * @param isonFolderInfo
     */
    public IsonFolderInfo(IsonFolderInfo isonFolderInfo)
    {
        super(isonFolderInfo);
        this.repositoryPath 	= isonFolderInfo.repositoryPath;
        this.image          	= isonFolderInfo.image;
        this.pluginLibName      = isonFolderInfo.pluginLibName;
        this.pluginType         = isonFolderInfo.pluginType;
    }

    /**
     * Object that wraps all necessary informations for a ison folder.
     *
     * @param isonInfo
     */
    public IsonFolderInfo(IsonInfo isonInfo)
    {
        // Only base fields are copied; repositoryPath stays "" and getLocalPath would then throw.
        super(isonInfo);
    }

    /**
     * @return Local path of folder or file
     */
    public String getLocalPath()
    {
        // Strips the fixed 24-character prefix "/pubserver/pluginconfig/" without checking that it
        // is there. Example: "/pubserver/pluginconfig/X/c/p/f.xml" gives ".X/c/p/f.xml". A shorter
        // path throws StringIndexOutOfBoundsException.
        return "." + getRepositoryPath().substring("/pubserver/pluginconfig/".length());
    }

    /**
     * @return Local path of folder or file relative to eclipse workspace directory
     */
    public String getWorkspaceRelativeLocalPath()
    {
        // Example: project "proj" and local path ".X/f.xml" give "proj/.X/f.xml".
        return getEclipseProjectName() + "/" + getLocalPath();
    }

    /**
     * @return Local path of folder or file
     */
    public String getAbsoluteLocalPath()
    {
        // Backslashes in the workspace path become '/' so Path.fromPortableString can read it. No
        // separator is inserted, so the workspace path must end with one.
        return EclipseGetters.getWorkspacePath().replace('\\', '/') + getWorkspaceRelativeLocalPath();
    }

    /**
     * @return Eclipse iPath of folder or file
     */
    public IPath getIPath()
    {
        return Path.fromPortableString(getWorkspaceRelativeLocalPath());
    }

    /**
     * @return Eclipse absolute iPath of folder or file
     */
    public IPath getAbsoluteIPath()
    {
        return Path.fromPortableString(getAbsoluteLocalPath());
    }

    /**
     * @return repository path of folder or file
     */
    public String getRepositoryPath()
    {
        return repositoryPath;
    }

    public void setRepositoryPath(String repositoryPath)
    {
        this.repositoryPath = repositoryPath;
    }

    public String getImage()
    {
        return image;
    }

    public void setImage(String image)
    {
        this.image = image;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object object)
    {
        if (object == null)
        {
            return false;
        }
        if (object == this)
        {
            return true;
        }
        if (getClass() != object.getClass())
        {
            return false;
        }

        IsonFolderInfo isonFolderInfo = (IsonFolderInfo) object;

        if (!super.equals(object))
        {
            return false;
        }
        if (!NullResistantCompare.compare(repositoryPath, isonFolderInfo.repositoryPath))
        {
            return false;
        }
        if (!NullResistantCompare.compare(image, isonFolderInfo.image))
        {
            return false;
        }
        if (!NullResistantCompare.compare(pluginLibName, isonFolderInfo.pluginLibName))
        {
            return false;
        }
        if (!NullResistantCompare.compare(pluginType, isonFolderInfo.pluginType))
        {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = getPrimeToHashCode();
        int value = super.hashCode();
        if (repositoryPath != null)
        {
            value = value * prime + repositoryPath.hashCode();
        }
        if (image != null)
        {
            value = value * prime + image.hashCode();
        }
        if (pluginLibName != null)
        {
            value = value * prime + pluginLibName.hashCode();
        }
        if (pluginLibName != null)
        {
            value = value * prime + pluginLibName.hashCode();
        }
        return value;
    }

	/* (non-Javadoc)
     * @see com.velvilia.api.treeview.IsonInfo#clone()
	 */
    @Override
    public IsonFolderInfo clone() {
        // The copy comes from the copy constructor, so data is not carried over.
        super.clone();
        return new IsonFolderInfo(this);
    }

    /**
     *  Calculate Value for clientName property via repositoryPath
     */
    public void calculateClientFromRepositoryPath() {
        // A leading '/' yields an empty first element, so index 4 is the fifth segment. Example:
        // "/pubserver/pluginconfig/T/client/p/f.xml" gives "client". Fewer than five segments
        // throws ArrayIndexOutOfBoundsException.
        String[] repositoryPathSplit = this.repositoryPath.split("/");
        setClientName(repositoryPathSplit[4]);
    }
}

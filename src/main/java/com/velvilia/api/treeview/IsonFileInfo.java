/*
 * Holds the state of one configuration file shown in the repository tree. On top of the inherited
 * name, project and path data, it keeps lock details, creation and update metadata, a revision and
 * a local change flag. A static map hands out one shared instance per name, repository path and
 * Eclipse project until removeSharedInstance drops it. refreshLockInfo gets the file's lock from
 * the server client, or takes one that is passed in, and copies it into the lock fields.
 * updateDecorator then looks up the locally tracked copy through IsonClientApi to pick a
 * ConfigStatusCache status and refresh the tree decorator. cleanLockInfo and unlock take the same
 * route with the lock fields emptied.
 */
package com.velvilia.api.treeview;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.DocumentLock;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonFileNotLocked;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object that wraps all necessary informations for a ison file 
 */
public class IsonFileInfo extends IsonFolderInfo implements IIsonFileInfo, Cloneable
{
    /**
     * changed and locked are boxed Booleans so equals and hashCode can treat them like the string
     * fields. They start as false and the setters take primitives, so the unboxing in isChanged
     * and isLocked always has a value.
     */
    private Boolean             changed       = false;
    private Boolean             locked        = false;
    private String              createdBy     = "";
    private String              createdOn     = "";
    private String              lockedBy      = "";
    private String              lockedOn      = "";
    /**
     * Filled from the DocumentLock in refreshLockInfo and reset to an empty string whenever the
     * lock is cleared.
     */
    private String              lockToken     = "";
    private String              remoteAddress = "";
    private String              updatedBy     = "";
    private String              updatedOn     = "";
    /**
     * Besides setRevision, this is overwritten in updateDecorator with the revision of the locally
     * tracked copy, whenever one is found.
     */
    private String              revision      = "";
    /**
     * invalid, description, configType, origin and originVersion are not part of equals, hashCode
     * or the copy constructor. A copy made by clone therefore starts with their default values.
     */
    private boolean             invalid       = false;
    private String              description   = "";
    private String              configType    = "";
    private String              origin        = "";
    private String              originVersion    = "";

    /**
     * lookupClass() resolves to this class, so log entries carry its name.
     */
    static final Logger  logger = LoggerFactory
                                    .getLogger(MethodHandles.lookup().lookupClass() );

    /**
     * @return true if invalid
     */
    public boolean isInvalid()
    {
        return invalid;
    }

    /** The cache. */
    private final static HashMap<String, IsonFileInfo> cache = new HashMap<String, IsonFileInfo>();

    /**
     * Gets the shared instance.
     *
     * @param name the name
     * @param repositoryPath the repository path
     * @param eclipseProjectName the eclipse project name
     * @return the shared instance
     */
    public final static IsonFileInfo getSharedInstance(String name, String repositoryPath, String eclipseProjectName)
    {
        // The cache key joins the three values with "|". For example, name "12.xml", path
        // "/a/12.xml" and project "P" give "12.xml|/a/12.xml|P". A null value is joined as the
        // text "null".
        String key = name + "|" + repositoryPath + "|" + eclipseProjectName;

        // A cached instance is returned as is, not as a copy. Every caller asking with the same
        // three values therefore shares one object and sees the others' changes to it.
        if (cache.containsKey(key))
        {
            return cache.get(key);
        }
        else
        {
            // A new instance is stored before it is returned, so the next call with the same key
            // gets this same object.
            IsonFileInfo result = new IsonFileInfo(name, repositoryPath, eclipseProjectName);
            cache.put(key, result);
            return result;
        }
    }

    /**
     * Removes the shared instance.
     *
     * @param name the name
     * @param repositoryPath the repository path
     * @param eclipseProjectName the eclipse project name
     */
    public final static void removeSharedInstance(String name, String repositoryPath, String eclipseProjectName)
    {
        // The key must be built exactly as in getSharedInstance, or the entry is not found and
        // stays cached.
        String key = name + "|" + repositoryPath + "|" + eclipseProjectName;

        if (cache.containsKey(key))
        {
            // Only the map entry goes away. Callers that already hold the instance keep using it,
            // and the next getSharedInstance call creates a fresh one.
            cache.remove(key);
        }
    }

    /**
     * Object that wraps all necessary informations for a ison file.
     */
    public IsonFileInfo()
    {
    }

    /**
     * Object that wraps all necessary informations for a ison file.
     *
     * @param name file name
     * @param repositoryPath path to the file
     */
    public IsonFileInfo(String name, String repositoryPath)
    {
        // The Eclipse project name stays an empty string here, so the path helpers that prepend it
        // produce a path without a project segment.
        super(name, repositoryPath);
    }

    /**
     * Object that wraps all necessary informations for a ison file.
     *
     * @param name the name
     * @param repositoryPath the repository path
     * @param eclipseProjectName the eclipse project name
     */
    public IsonFileInfo(String name, String repositoryPath, String eclipseProjectName)
    {
        super(name, repositoryPath);
        // The project name is needed by refreshLockInfo, updateDecorator and the local path
        // helpers, which all look up or build paths per project.
        setEclipseProjectName(eclipseProjectName);
    }

    /**
     * Object that wraps all necessary informations for a ison file.
     *
     * @param isonFileInfo the IsonFileInfo object to clone
     */
    public IsonFileInfo(IsonFileInfo isonFileInfo)
    {
        // The parent constructors copy the name, project, client, plugin, repository path, image
        // and plugin fields. The eleven lock, metadata and revision fields are copied below.
        super(isonFileInfo);
        changed = isonFileInfo.changed;
        locked = isonFileInfo.locked;
        createdBy = isonFileInfo.createdBy;
        createdOn = isonFileInfo.createdOn;
        lockedBy = isonFileInfo.lockedBy;
        lockedOn = isonFileInfo.lockedOn;
        lockToken = isonFileInfo.lockToken;
        remoteAddress = isonFileInfo.remoteAddress;
        updatedBy = isonFileInfo.updatedBy;
        updatedOn = isonFileInfo.updatedOn;
        revision = isonFileInfo.revision;
    }

    /**
     * Object that wraps all necessary informations for a ison file.
     *
     * @param isonFolderInfo the IsonFolderInfo obejct to clone
     */
    public IsonFileInfo(IsonFolderInfo isonFolderInfo)
    {
        // Only the folder and base fields come across; all lock and metadata fields keep their
        // empty defaults.
        super(isonFolderInfo);
    }

    /**
     * Object that wraps all necessary informations for a ison file.
     *
     * @param isonInfo the IsonInfo object to clone
     */
    public IsonFileInfo(IsonInfo isonInfo)
    {
        super(isonInfo);
    }

    /**
     * @return locked by
     */
    public String getLockedBy()
    {
        return lockedBy;
    }

    /**
     * @param lockedBy
     */
    public void setLockedBy(String lockedBy)
    {
        this.lockedBy = lockedBy;
    }

    /**
     * @return locked on
     */
    public String getLockedOn()
    {
        return lockedOn;
    }

    /**
     * @param lockedOn
     */
    public void setLockedOn(String lockedOn)
    {
        this.lockedOn = lockedOn;
    }

    /**
     * @return token
     */
    public String getLockToken()
    {
        return lockToken;
    }

    /**
     * @param lockToken
     */
    public void setLockToken(String lockToken)
    {
        this.lockToken = lockToken;
    }

    /**
     * @return address from where the file was locked
     */
    public String getRemoteAddress()
    {
        return remoteAddress;
    }

    /**
     * @param remoteAddress
     */
    public void setRemoteAddress(String remoteAddress)
    {
        this.remoteAddress = remoteAddress;
    }

    /**
     * @return true if changed
     */
    @Override
    public boolean isChanged()
    {
        return changed;
    }

    /**
     * @param changed
     */
    @Override
    public void setChanged(boolean changed)
    {
        this.changed = changed;
    }

    /**
     * @return true if locked
     */
    public boolean isLocked()
    {
        return locked;
    }

    /**
     * @param locked
     */
    public void setLocked(boolean locked)
    {
        this.locked = locked;
    }

    /**
     * @return filename of ison file - repository path without directory path
     */
    @Override
    public String getFileName()
    {
        // The text after the last '/' is returned: "/a/b/12.xml" gives "12.xml". With no slash,
        // lastIndexOf returns -1, and -1 + 1 = 0 yields the whole path.
        return getRepositoryPath().substring(getRepositoryPath().lastIndexOf( '/' ) + 1);
    }

    /**
     * @return who create
     */
    public String getCreatedBy()
    {
        return createdBy;
    }

    /**
     * @param createdBy
     */
    public void setCreatedBy(String createdBy)
    {
        this.createdBy = createdBy;
    }

    /**
     * @return when create
     */
    public String getCreatedOn()
    {
        return createdOn;
    }

    /**
     * @param createdOn
     */
    public void setCreatedOn(String createdOn)
    {
        this.createdOn = createdOn;
    }

    /**
     * unlock the file
     */
    public void unlock()
    {
        // This only clears the local lock fields and refreshes the status; no request goes to the
        // server.
        cleanLockInfo();
    }

    /**
     * @return who updated last
     */
    public String getUpdatedBy()
    {
        return updatedBy;
    }

    /**
     * @param updatedBy
     */
    public void setUpdatedBy(String updatedBy)
    {
        this.updatedBy = updatedBy;
    }

    /**
     * @return date of last update
     */
    public String getUpdatedOn()
    {
        return updatedOn;
    }

    /**
     * @param updatedOn
     */
    public void setUpdatedOn(String updatedOn)
    {
        this.updatedOn = updatedOn;
    }

    /**
     * @return file revision
     */
    public String getRevision()
    {
        return revision;
    }

    /**
     * updateDecorator also calls this to take the revision of the locally tracked copy.
     */
    @Override
    public void setRevision(String revision) {
        this.revision = revision;
    }

    /**
     * @return eclipse IFile
     */
    @Override
    public IFile getIFile()
    {
        // The workspace root resolves the project-relative path from getIPath into a file handle;
        // the file it names may not exist on disk.
        IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
        return workspaceRoot.getFile(getIPath());
    }

	/* (non-Javadoc)
     * @see com.velvilia.api.treeview.IsonFolderInfo#equals(java.lang.Object)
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
        // Comparing getClass() rather than using instanceof means a subclass instance never equals
        // an IsonFileInfo, even when every field matches.
        if (getClass() != object.getClass())
        {
            return false;
        }

        IsonFileInfo isonFileInfo = (IsonFileInfo) object;

        // The parent equals compares the folder fields and, through its own parent, the name,
        // project, client and plugin names.
        if (!super.equals(object))
        {
            return false;
        }
        // From here on, the change flag, lock fields, creation and update fields and revision are
        // compared pair by pair with NullResistantCompare.
        if (!NullResistantCompare.compare(changed, isonFileInfo.changed))
        {
            return false;
        }
        if (!NullResistantCompare.compare(locked, isonFileInfo.locked))
        {
            return false;
        }
        if (!NullResistantCompare.compare(createdBy, isonFileInfo.createdBy))
        {
            return false;
        }
        if (!NullResistantCompare.compare(createdOn, isonFileInfo.createdOn))
        {
            return false;
        }
        if (!NullResistantCompare.compare(lockedBy, isonFileInfo.lockedBy))
        {
            return false;
        }
        if (!NullResistantCompare.compare(lockedOn, isonFileInfo.lockedOn))
        {
            return false;
        }
        if (!NullResistantCompare.compare(lockToken, isonFileInfo.lockToken))
        {
            return false;
        }
        if (!NullResistantCompare.compare(remoteAddress, isonFileInfo.remoteAddress))
        {
            return false;
        }
        if (!NullResistantCompare.compare(updatedBy, isonFileInfo.updatedBy))
        {
            return false;
        }
        if (!NullResistantCompare.compare(updatedOn, isonFileInfo.updatedOn))
        {
            return false;
        }
        if (!NullResistantCompare.compare(revision, isonFileInfo.revision))
        {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
     * @see com.velvilia.api.treeview.IsonFolderInfo#hashCode()
     */
    @Override
    public int hashCode()
    {
        // Each non-null field folds in as value * prime + field hash, starting from the parent's
        // hash; the prime is 37 unless getPrimeToHashCode is overridden. For example, a parent
        // hash of 5 and a changed flag of false (hash 1237) give 5 * 37 + 1237 = 1422. Null fields
        // add nothing, and any overflow wraps in int arithmetic.
        final int prime = getPrimeToHashCode();
        int value = super.hashCode();
        if (changed != null)
        {
            value = value * prime + changed.hashCode();
        }
        if (locked != null)
        {
            value = value * prime + locked.hashCode();
        }
        if (createdBy != null)
        {
            value = value * prime + createdBy.hashCode();
        }
        if (createdOn != null)
        {
            value = value * prime + createdOn.hashCode();
        }
        if (lockedBy != null)
        {
            value = value * prime + lockedBy.hashCode();
        }
        if (lockedOn != null)
        {
            value = value * prime + lockedOn.hashCode();
        }
        if (lockToken != null)
        {
            value = value * prime + lockToken.hashCode();
        }
        if (remoteAddress != null)
        {
            value = value * prime + remoteAddress.hashCode();
        }
        if (updatedBy != null)
        {
            value = value * prime + updatedBy.hashCode();
        }
        if (updatedOn != null)
        {
            value = value * prime + updatedOn.hashCode();
        }
        if (revision != null)
        {
            value = value * prime + revision.hashCode();
        }

        return value;
    }

	/* (non-Javadoc)
     * @see com.velvilia.api.treeview.IsonFolderInfo#clone()
	 */
    @Override
    public IsonFileInfo clone() {
        // The object from super.clone() is not used. The returned copy comes from the copy
        // constructor, so only the fields that constructor copies carry over.
        super.clone();
        return new IsonFileInfo(this);
    }

    /**
     * Sets the invalid.
     *
     * @param b invalid
     */
    public void setInvalid(boolean b) {
        invalid = b;
    }

    /**
     * Refresh lock informations.
     */
    public void refreshLockInfo()
    {
        // Passing null makes the overload query the server for the current lock.
        refreshLockInfo(null);
    }

    /**
     * Refresh lock informations.
     *
     * @param lock the lock
     */
    public void refreshLockInfo(DocumentLock lock)
    {
        try
        {
            // The API is resolved per Eclipse project. Its creation errors are caught at the
            // bottom of this method, and they leave every field unchanged.
            final CometServer4Api api = CometServer4ApiUtils.getAPI(getEclipseProjectName(), true);
            final IsonCachedSOAPClient client = api.getClient();
            // With no client, no lock field changes and the decorator is not updated.
            if (client != null)
            {
                try
                {
                    // A lock passed in by the caller is used as is, with no server query.
                    if (lock == null) {
                        lock = client.getLock(getRepositoryPath());
                    }
                }
                catch (IsonFileNotExist e)
                {
                    // A missing file is logged, but processing goes on with lock still null, so
                    // the file is recorded as unlocked.
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }

                catch (IsonFileNotLocked e)
                {
                }
                catch (IsonClientNotConnectedException e)
                {
                    // On connection, web service or document errors, the method returns early. The
                    // previous lock state stays in place and the decorator is not refreshed.
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    return;
                }
                catch (WebServiceFaultException e)
                {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    return;
                }
                catch (DocumentManagerException e)
                {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    return;
                }

                // When the file is not locked, or does not exist on the server, lock stays null
                // and the file is recorded as unlocked.
                if (lock != null)
                {
                    // The lock's owner, time, token and address are copied as the server reported
                    // them.
                    setLocked(true);
                    setLockedBy(lock.getLockedBy());
                    setLockedOn(lock.getLockedOn());
                    setLockToken(lock.getLockToken());
                    setRemoteAddress(lock.getRemoteAddress());
                }
                else
                {
                    setLocked(false);
                    setLockedBy("");
                    setLockedOn("");
                    setLockToken("");
                    setRemoteAddress("");
                }

                // This runs after the lock fields are set, because the status it picks reads
                // isLocked and getLockedBy.
                updateDecorator();
            }
        }
        catch (CreateCometServer4ApiException | ProjectPropertyFileException e)
        {
            // The server API could not be created or the project properties could not be read, so
            // nothing is updated.
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
    }

    /**
     * Update decorator.
     */
    private void updateDecorator()
    {
        IsonFileInfo ifi = null;
        try {
            // This looks up the locally tracked copy of this file by repository path. SQL or
            // missing-server errors are logged and leave ifi null, which falls through to the
            // lock-based status.
            ifi = IsonClientApi.getApi(getEclipseProjectName()).getConfigFileInfoByRepositoryPath(getRepositoryPath());
        } catch (SQLException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        // When a local copy exists, the lock state is ignored. The copy's change flag decides
        // between CHANGED and EDITED, and its revision is taken over in both cases.
        if (ifi != null ) {
            if (ifi.isChanged()) {
                // The other instance's private field is read directly, not through getRevision.
                setRevision(ifi.revision);
                ConfigStatusCache.set(this, ConfigStatusCache.ConfigStatus.CHANGED);
            } else {
                setRevision(ifi.revision);
                ConfigStatusCache.set(this, ConfigStatusCache.ConfigStatus.EDITED);
            }
        } else {
            // With no local copy, the status depends on the lock alone: LOCKEDERR when locked with
            // an empty owner, LOCKED when locked with a known owner, and CLEAN when unlocked.
            if (isLocked()) {
                if (getLockedBy().equals("")) {
                    // file is locked, but the lock owner is unknown
                    ConfigStatusCache.set(this, ConfigStatusCache.ConfigStatus.LOCKEDERR);
                } else {
                    ConfigStatusCache.set(this, ConfigStatusCache.ConfigStatus.LOCKED);
                }
            } else {
                ConfigStatusCache.set(this, ConfigStatusCache.ConfigStatus.CLEAN);
            }
        }
        // The tree decorator is refreshed after every status change, whichever branch set it.
        IsonTreeDecorator.refresh();
    }

    /**
     * Clean lock info.
     */
    public void cleanLockInfo()
    {
        // Lock fields are cleared to empty strings, not null, which keeps the
        // getLockedBy().equals("") check in updateDecorator working.
        setLocked(false);
        setLockedBy("");
        setLockedOn("");
        setLockToken("");
        setRemoteAddress("");
        updateDecorator();
    }

    /**
     * @return description
     */
    @Override
    public String getDescription() {
        return description;
    }

    /**
     * @param description
     */
    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return configuration type
     */
    @Override
    public String getConfigType() {
        return configType;
    }

    /**
     * @param configType
     */
    @Override
    public void setConfigType(String configType) {
        this.configType = configType;
    }

    /**
     * @return origin where it is used from
     */
    @Override
    public String getOrigin() {
        return origin;
    }

    /**
     * @param origin
     */
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /**
     * @return origin version
     */
    public String getOriginVersion() {
        return originVersion;
    }

    /**
     * @param originVersion
     */
    public void setOriginVersion(String originVersion) {
        this.originVersion = originVersion;
    }

	/* (non-Javadoc)
     * @see com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo#getFile()
	 */
    @Override
	public File getFile() {
        // The absolute path is the workspace path with '/' separators, then the project name, then
        // the local path derived from the repository path. The returned File is not checked for
        // existence.
        String path = getAbsoluteLocalPath();

		File file = new File(path);

		return file;
	}
}

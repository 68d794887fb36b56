package com.velvilia.utils.pubserver;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonDataBase;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFileItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.exception.ConfigManagerCheckoutException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.IsonSOAPClient;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that keep the server lock, the local config file and the local database lock
 * record in step.
 */
public final class PubserverLocks
{
    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Checks out a config from the server.
     *
     * This method checks out the config on the server, saves it to its local path and marks it as locked
     * in the local database.
     *
     * @param eclipseProjectName the project name of the project that uses that config
     * @param repositoryPath the repository path of the config to checkout
     *
     * @throws PubserverLockException
     */
    public static void checkoutConfig(String eclipseProjectName, String repositoryPath)
            throws PubserverLockException
    {
        // The server checkout runs first. If it throws, nothing local is written or marked.
        String xmlData = PubserverLocks.downloadConfigFromServer(eclipseProjectName, repositoryPath);

        try
        {
            PubserverLocks.saveConfigToFile(eclipseProjectName, repositoryPath, xmlData);
        }
        finally
        {
            // Runs in finally, so the local lock record is written even when saving the file
            // fails, because the server lock is already held. Its checked failures are shown in a
            // dialog rather than thrown, so the caller still receives the save exception.
            PubserverLocks.lockRepositoryPathLocally(eclipseProjectName, repositoryPath);
        }
    }

    /**
     * Checks out a config on the server and returns its content.
     *
     * @param eclipseProjectName the project name of the project that uses that config
     * @param repositoryPath the repository path of the config to checkout
     * @return xmlData
     *
     * @throws PubserverLockException
     */
    private static String downloadConfigFromServer(String eclipseProjectName, String repositoryPath)
            throws PubserverLockException
    {
        try
        {
            CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
            IsonSOAPClient  isonSoapClient  = cometServer4Api.getClient();

            String xmlData = isonSoapClient.checkout(repositoryPath);

            // Logged only after a successful checkout.
            logger.info("lockConfig repositoryPath: " + repositoryPath);
            return xmlData;
        }
        catch (CreateCometServer4ApiException | ConfigManagerCheckoutException | IsonClientNotConnectedException |
               DocumentManagerException | IsonFileNotExist | IsonFileAlreadyLocked | WebServiceFaultException |
               ProjectPropertyFileException e)
        {
            // Every listed failure, including an already locked or missing file, becomes one
            // PubserverLockException with the original as its cause.
            throw new PubserverLockException("Cannot checkout config from server!", e);
        }
    }

    private static void saveConfigToFile(String eclipseProjectName, String repositoryPath, String xmlData)
            throws PubserverLockException
    {
        try
        {
            String absoluteLocalPath = PubserverPathUtils.calculateAbsoluteLocalPath(repositoryPath, eclipseProjectName);

            File localFile = new File(absoluteLocalPath);
            File parentDirectory = localFile.getParentFile();

            // Parent directories are created first because the local path may not exist yet.
            parentDirectory.mkdirs();

            FileUtils.saveTextToFile(localFile, xmlData);
        }
        catch (IOException e)
        {
            throw new PubserverLockException("Cannot save config to file!", e);
        }
    }


    private static void lockRepositoryPathLocally(String eclipseProjectName, String repositoryPath)
    {
        try
        {
            IsonFileInfo isonFileInfo = PubserverLocks.createIsonFileInfo(eclipseProjectName, repositoryPath);

            IsonClientApi isonClientApi = IsonClientApi.getApi(eclipseProjectName);
            isonClientApi.insertConfigInfo(isonFileInfo);
        }
        catch (CreateCometServer4ApiException | IsonClientNotConnectedException | DocumentManagerException |
               IsonFileNotExist | WebServiceFaultException | SQLException | IsonClientApi.NoServerException |
               ProjectPropertyFileException e)
        {
            // The original cause is logged and the wrapper is shown. Nothing is rethrown, so
            // checkoutConfig continues.
            PubserverLockException e2 = new PubserverLockException("Cannot mark config as locked!", e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e2);
        }
    }


    private static IsonFileInfo createIsonFileInfo(String eclipseProjectName, String repositoryPath)
            throws CreateCometServer4ApiException, IsonFileNotExist, IsonClientNotConnectedException,
                   WebServiceFaultException, DocumentManagerException, ProjectPropertyFileException
    {
        CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
        IsonSOAPClient  isonSoapClient  = cometServer4Api.getClient();

        // Properties are read from the server again to fill in revision, plugin and client for the
        // local record.
        ConfigFileProperties configFileProperties = isonSoapClient.getProperties(repositoryPath);

        String filename = configFileProperties.getFilename();
        IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(filename, repositoryPath, eclipseProjectName);

        isonFileInfo.setRevision(configFileProperties.getRevision());
        isonFileInfo.setPluginName(configFileProperties.getPluginName());
        isonFileInfo.setClientName(configFileProperties.getClient());
        // Marked unchanged because the local file was just written from the server copy.
        isonFileInfo.setChanged(false);

        return isonFileInfo;
    }


    /**
     * Unlocks a config.
     *
     * This method unlocks the config on the server. Then it releases the local lock
     * on the config synchronously and lets the decorator etc. know the config is now ready to load again.
     *
     * @param isonFileInfo information for the config
     *
     * @throws PubserverLockException
     */
    public static void unlockConfig(IsonFileInfo isonFileInfo)
            throws PubserverLockException
    {
        String eclipseProjectName = isonFileInfo.getEclipseProjectName();
        String repositoryPath     = isonFileInfo.getRepositoryPath();

        // The info's lock flag is cleared only after the server and local unlocks both succeed; an
        // exception from either leaves it set.
        PubserverLocks.unlockConfig(eclipseProjectName, repositoryPath);

        // Turn the lock off in the ISON file info as well.
        isonFileInfo.unlock();
    }

    /**
     * Unlocks a config.
     *
     * This method unlocks the config on the server. Then it releases the local lock
     * on the config synchronously and lets the decorator etc. know the config is now ready to load again.
     *
     * @param eclipseProjectName the name of the eclipse project
     * @param repositoryPath the absolute path to the config located on the server
     *
     * @throws PubserverLockException
     */
    public static void unlockConfig(String eclipseProjectName, String repositoryPath)
            throws PubserverLockException
    {
        // The server unlock runs first; if it fails, the local record and the tree decoration
        // still show the config as locked. If the local delete fails after that, the server is
        // already unlocked while the local record and decoration stay unchanged.
        PubserverLocks.unlockConfigOnServer(eclipseProjectName, repositoryPath);
        PubserverLocks.unlockConfigLocally(eclipseProjectName, repositoryPath);
        PubserverLocks.informDecoratorAboutUnlock(eclipseProjectName, repositoryPath);
    }

    private static void unlockConfigOnServer(String eclipseProjectName, String repositoryPath)
            throws PubserverLockException
    {
        try
        {
            CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

            logger.info("unlockConfig repositoryPath: " + repositoryPath);

            cometServer4Api.getClient().unLock(repositoryPath);
        }
        catch (IsonFileNotExist | IsonClientNotConnectedException | WebServiceFaultException |
               DocumentManagerException | CreateCometServer4ApiException | ProjectPropertyFileException e)
        {
            throw new PubserverLockException("Cannot unlock config on server!", e);
        }
    }
    private static void unlockConfigLocally(String eclipseProjectName, String repositoryPath)
            throws PubserverLockException
    {
        try
        {
            IsonClientApi isonClientApi = IsonClientApi.getApi(eclipseProjectName);
            // The shared info of the file (the one the trees and editors hold) no longer counts as
            // changed once its local record is gone.
            IsonFileInfo localIsonFileInfo = isonClientApi.getConfigFileInfoByRepositoryPath(repositoryPath);
            isonClientApi.deleteConfigInfoByRepositoryPath(repositoryPath);
            if (localIsonFileInfo != null)
            {
                localIsonFileInfo.setChanged(false);
            }
        }
        catch (SQLException | IsonClientApi.NoServerException e)
        {
            throw new PubserverLockException("Cannot mark config as unlocked!", e);
        }
    }
    private static void informDecoratorAboutUnlock(String eclipseProjectName, String repositoryPath)
    {
        // A folder info carrying only the project and path is used as the cache key. Its status is
        // set to CLEAN before the tree decorators are refreshed.
        IsonFolderInfo isonFolderInfo = new IsonFolderInfo();
        isonFolderInfo.setEclipseProjectName(eclipseProjectName);
        isonFolderInfo.setRepositoryPath(repositoryPath);

        ConfigStatusCache.set(isonFolderInfo, ConfigStatusCache.ConfigStatus.CLEAN);
        IsonTreeDecorator.refresh();
    }


    /**
     * Checks if the given file is locked.
     *
     * @param isonItem the item representing the file in the tree
     * @return true if locked, false if not locked
     */
    public static boolean isFileLocked(IsonItem isonItem)
    {
        try
        {
            // isonItem must be an IsonFileItem; any other item throws ClassCastException.
            IsonClientApi isonClientApi = IsonClientApi.getApi(((IsonFileItem) isonItem).getEclipseProjectName());
            IsonDataBase.LOCK_STATE lockState = isonClientApi
                                                .getLockState(((IsonFileItem)isonItem).getIsonFileInfo().getRepositoryPath());

            return !IsonClientApi.isAccessible(lockState);
        }
        catch (SQLException | IsonClientApi.NoServerException e)
        {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            // Database or server errors count as locked, so callers treat the file as not
            // accessible.
            return true;
        }
    }
}

/*
 * Tree node for a repository subfolder below a client; ClientNode creates it, and it creates
 * further FolderNodes for deeper levels. It inherits getChildren from ClientNode, which lists
 * subfolders before config files, each group sorted separately. getChilds(int) is a separate
 * method with a different signature, not an override. It fetches the same two lists from the
 * server but sorts folders and files together in one array. Each child copies the eclipse project,
 * plugin and client fields from this node's folder info.
 */
package com.velvilia.gui.views.isonprojectexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FolderNode extends ClientNode {

    public FolderNode(IsonItem parent, IsonFolderInfo isonFolderInfo) {
        super(parent, isonFolderInfo);
    }

    /**
     * Builds child nodes from the server for this folder's repository path. A failure to create
     * the API returns an empty array, while a connection or web service failure on one fetch
     * leaves that group out.
     */
    public IsonItem[] getChilds(int group) {
       
        String clientName = getIsonFolderInfo().getClientName();
        String pluginName = getIsonFolderInfo().getPluginName();
        try {
            CometServer4Api api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
            int i = 0;
            String repositoryFolderPath = getIsonFolderInfo().getRepositoryPath();
            List<String> subFolder = null;
            try {
                subFolder = api.getClient().getSubFolders(repositoryFolderPath);
            } catch (IsonClientNotConnectedException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (WebServiceFaultException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
            List<ConfigFileProperties> configFiles = null;
            try {
                configFiles = api.getPluginConfigDocuments(getIsonFolderInfo().getRepositoryPath());
            } catch (InvalidSessionException e1) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            } catch (IsonClientNotConnectedException e1) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            }
            int resultSize = 0;
            if (configFiles != null)
                resultSize += configFiles.size();
            if (subFolder != null)
                resultSize += subFolder.size();
            // Folders are written first and files after through the shared index i, and the whole
            // array is then sorted, so the two kinds interleave by name. Example: folder "b" and
            // file "a.xml" come back as a.xml, b.
            IsonItem[] result = new IsonItem[resultSize];
            if (subFolder != null) {
                for (String subFolderName : subFolder) {
                    // Appends the folder name and a slash to this folder's path, which is expected
                    // to end with a slash. For example, "/cfg/" and "sub" give "/cfg/sub/".
                    String repositoryPath = getIsonFolderInfo().getRepositoryPath() + subFolderName + "/"; //$NON-NLS-1$
                    IsonFolderInfo isonFolderInfo = new IsonFolderInfo(subFolderName, repositoryPath, "icons/folder_pending.gif"); //$NON-NLS-1$
                    isonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
                    isonFolderInfo.setPluginName(getIsonFolderInfo().getPluginName());
                    isonFolderInfo.setClientName(getIsonFolderInfo().getClientName());
                    isonFolderInfo.setPluginType(getIsonFolderInfo().getPluginType());
                    isonFolderInfo.setPluginLibName(getIsonFolderInfo().getPluginLibName());

                    result[i++] = new FolderNode(this, isonFolderInfo);
                }
            }
            if (configFiles != null) {
                for (ConfigFileProperties configFile : configFiles) {
                    // File paths are the folder path plus the document name, with no trailing
                    // slash.
                    String repositoryPath = getIsonFolderInfo().getRepositoryPath() + configFile.getName();
                    IsonFileInfo isonFileInfo = IsonFileInfo
                            .getSharedInstance(configFile.getName(), repositoryPath, getIsonInfo().getEclipseProjectName());
                    isonFileInfo.setPluginName(pluginName);
                    isonFileInfo.setPluginType(getIsonFolderInfo().getPluginType());
                    isonFileInfo.setPluginLibName(getIsonFolderInfo().getPluginLibName());
                    isonFileInfo.setClientName(clientName);
                    isonFileInfo.setCreatedBy(configFile.getCreatedBy());
                    isonFileInfo.setCreatedOn(configFile.getCreatedOn());
                    isonFileInfo.setUpdatedBy(configFile.getUpdatedBy());
                    isonFileInfo.setUpdatedOn(configFile.getUpdatedOn());
                    isonFileInfo.setRevision(configFile.getRevision());
                    isonFileInfo.setConfigType(configFile.getType());
                    // The lock state is refreshed from the server properties after the other
                    // metadata has been copied.
                    isonFileInfo.refreshLockInfo(configFile.getLock());

                    result[i++] = new ConfigItem(this, isonFileInfo,
                            Images.loadImage("icons/pending16/file_pending.gif")); //$NON-NLS-1$
                }
                return sortchildren(result);
            }
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return new IsonItem[] {};
        }
        return new IsonItem[] {};
    }

    /**
     * Same in-place sort as ClientNode's private one, which is not visible here: case-insensitive
     * ascending by name, returning null for a null or empty array. Example: c, A, b ends as A, b,
     * c.
     */
    private IsonItem[] sortchildren(IsonItem[] children) {
        if (children != null && children.length > 0) {
            for (int i = 0; i < children.length; i++) {
                for (int j = 0; j < children.length; j++) {
                    if (children[i].getName().compareToIgnoreCase(children[j].getName()) < 0) {
                        IsonItem cn = children[i];
                        children[i] = children[j];
                        children[j] = cn;
                    }
                }
            }
            return children;
        }
        return null;
    }

    /**
     * Resolves to FolderNode through the lookup class and hides the inherited ClientNode logger
     * within this class, so messages from getChilds are logged under FolderNode.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
}

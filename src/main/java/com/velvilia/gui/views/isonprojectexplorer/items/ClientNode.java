/*
 * Tree node for a client folder in the repository; its children are read from the server through
 * the project's CometServer4Api each time they are requested. getChildren fetches the subfolder
 * names and the config document properties for this node's repository path. It wraps subfolders as
 * FolderNode and documents as ConfigItem, and copies the plugin and client fields of its own
 * folder info into each child. Subfolders come first and config files after, each group sorted by
 * name. A failure to reach the server trims or empties the result instead of throwing.
 */
package com.velvilia.gui.views.isonprojectexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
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

import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientNode extends IsonFolderItem {

    public ClientNode(IsonItem parent, IsonFolderInfo isonFolderInfo) {
        super(parent, isonFolderInfo);
    }

    @Override
    public IsonItem[] getChildren() {
        String clientName = getIsonFolderInfo().getClientName();
        String pluginName = getIsonFolderInfo().getPluginName();
        String pluginLibName = getIsonFolderInfo().getPluginLibName();
        String pluginLibType = getIsonFolderInfo().getPluginType();
        try {
            // A failure to build the API, or to read the project properties, goes to the outer
            // catch and yields an empty child array.
            CometServer4Api api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(),true);
            int i = 0;
            String repositoryFolderPath = getIsonFolderInfo().getRepositoryPath();
            List<String> subFolder = null;
            try {
                // A connection or web service failure here leaves subFolder null, so only config
                // files are listed. A web service fault also shows an error dialog.
                subFolder = api.getClient().getSubFolders(repositoryFolderPath);
            } catch (IsonClientNotConnectedException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (WebServiceFaultException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
            List<ConfigFileProperties> configFiles = null;
            try {
                // Likewise, a session or connection failure leaves configFiles null, and only
                // folders are listed.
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
            // Sized for both groups. i is the shared write index, so folders fill the first slots
            // and config files follow. Example: subfolders "b" and "A" plus file "z.xml" give a
            // length of 3 and the order A, b, z.xml.
            IsonItem[] result = new IsonItem[resultSize];
            if (subFolder != null && !subFolder.isEmpty()) {
                IsonItem[] resultFolders = new IsonItem[subFolder.size()];
                int j = 0;
                for (String subFolderName : subFolder) {
                    // Child paths are built by plain concatenation, so this node's repository path
                    // is expected to end with a slash. Folder paths get a trailing slash here for
                    // their own children.
                    String abslotePath = getIsonFolderInfo().getRepositoryPath() + subFolderName + "/"; //$NON-NLS-1$
                    IsonFolderInfo isonFolderInfo = new IsonFolderInfo(subFolderName, abslotePath,
                            "icons/folder_pending.gif"); //$NON-NLS-1$
                    isonFolderInfo.setEclipseProjectName(getIsonInfo().getEclipseProjectName());
                    isonFolderInfo.setPluginName(getIsonFolderInfo().getPluginName());
                    isonFolderInfo.setClientName(clientName);
                    isonFolderInfo.setPluginType(getIsonFolderInfo().getPluginType());
                    isonFolderInfo.setPluginLibName(getIsonFolderInfo().getPluginLibName());

                    resultFolders[j++] = new FolderNode(this, isonFolderInfo);
                }
                resultFolders = sortchildren(resultFolders);
                for (IsonItem fn : resultFolders) {
                    result[i++] = fn;
                }
            }
            if (configFiles != null && !configFiles.isEmpty()) {
                IsonItem[] resultConfigs = new IsonItem[configFiles.size()];
                int j = 0;
                for (ConfigFileProperties configFile : configFiles) {
                    String repositoryPath = getIsonFolderInfo().getRepositoryPath() + configFile.getName();
                    // The fields set on the file info below are overwritten from the current
                    // server properties each time the children are built, including the lock
                    // state.
                    IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(configFile.getName(), repositoryPath, getIsonInfo().getEclipseProjectName());
                    isonFileInfo.setPluginName(pluginName);
                    // pluginLibType holds getPluginType() of this folder, so this copies the
                    // plugin type.
                    isonFileInfo.setPluginType(pluginLibType);
                    isonFileInfo.setPluginLibName(pluginLibName);
                    isonFileInfo.setClientName(clientName);
                    isonFileInfo.setConfigType(configFile.getType());
                    isonFileInfo.setCreatedBy(configFile.getCreatedBy());
                    isonFileInfo.setCreatedOn(configFile.getCreatedOn());
                    isonFileInfo.setUpdatedBy(configFile.getUpdatedBy());
                    isonFileInfo.setUpdatedOn(configFile.getUpdatedOn());
                    isonFileInfo.setRevision(configFile.getRevision());
                    isonFileInfo.refreshLockInfo(configFile.getLock());

                    ConfigItem configItem = new ConfigItem(this, isonFileInfo, Images.loadImage("icons/pending16/file_pending.gif")); //$NON-NLS-1$
                    resultConfigs[j++] = configItem;
                }
                resultConfigs = sortchildren(resultConfigs);
                for (IsonItem cn : resultConfigs) {
                    result[i++] = cn;
                }
            }
            return result;
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return new IsonItem[] {};
        }

    }

    /**
     * Sorts in place into case-insensitive ascending order by name. For each i, every j is
     * compared, and the pair is swapped when item i sorts before item j. Example: b, A becomes A,
     * b through the swap at i=1, j=0. It returns null for a null or empty array, which getChildren
     * avoids by sorting only non-empty groups.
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

    @Override
    protected void onRefresh(TreeItem item) {
        
    }

    @Override
    public IsonFolderItemDecorator<ClientNode> getDecorator() {
        // A new decorator instance is created on each call.
        return new IsonFolderItemDecorator<>();
    }
    
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
}

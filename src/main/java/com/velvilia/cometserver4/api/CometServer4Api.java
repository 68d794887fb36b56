/*
 * Wraps an IsonCachedSOAPClient for one Eclipse project. The constructor connects using a copy of
 * the project properties and moves document locks from the session id stored in the project
 * property file to the new session. It then fills a lock map keyed by repository path. Connection
 * failures are not thrown: they are logged, optionally shown in a dialog and stored for
 * getInitException, so callers should check that before using the client. The other methods build
 * repository paths under CONFIGURATION_FOLDER and forward to the client. Most of them catch
 * web-service and document-manager faults, show and log them, and return null or a partial list.
 */
package com.velvilia.cometserver4.api;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.projectproperties.ProjectProperties;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.DocumentLockInfo;
import com.velvilia.pubserver.webservices.ison.PluginInfo;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CometServer4Api {
    // ----------------- Variable Decalration --------------//
    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup()
            .lookupClass());
    String guiConfigPath = "/pubserver/pluginconfig/GUI/Translations/";
    /**
     * Client configurations live below this folder as <client>/custom/<project folder>/.
     */
    String CONFIGURATION_FOLDER = "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/";
    /**
     * Static, so one map is shared by every instance and refilled by each constructor and by
     * reloadDocumentLockInfoMap. A later lock for the same repository path replaces the earlier
     * entry.
     */
    private static final Map<String, DocumentLockInfo> documentLockInfoMap = new HashMap<String, DocumentLockInfo>();
    public IsonCachedSOAPClient getClient() {
        return isonSOAPClient;
    }

    private IsonCachedSOAPClient isonSOAPClient;
    private String user;

    public void setClient(IsonCachedSOAPClient isonSOAPClient) {
        this.isonSOAPClient = isonSOAPClient;
    }

    /**
     * Stays null when construction succeeded; otherwise it holds the exception the constructor
     * caught.
     */
    private Exception initException = null;
    public Exception getInitException() {
        return initException;
    }

    /**
     * @param eclipseProjectName used to load the relevant project configuration file.
     * @param projectProperties
     * @param showErrorMessage pop up a swt error dialog
     */
    public CometServer4Api(String eclipseProjectName,
            ProjectProperties projectProperties,
            boolean showErrorMessage) {
        // Read before the try, so getUser returns the name even when connecting fails.
        user = projectProperties.userName;
        try {
            ProjectProperties projectPropertiesCopy = new ProjectProperties(
                    projectProperties);// use copy, we don't want to change the parameters passed to the method, we need these params when we save them to the properties file
            // Appends the slash before the endpoint is derived; for example, "server:8080" becomes
            // "server:8080/". A null url throws NullPointerException here, which the final
            // catch-all handles.
            if (!projectPropertiesCopy.url.trim().endsWith("/"))
                projectPropertiesCopy.url = projectPropertiesCopy.url.trim() + "/";
            projectPropertiesCopy.url = IsonCachedSOAPClient
                    .createEndpointFromUrl(projectPropertiesCopy.url);

            isonSOAPClient = new IsonCachedSOAPClient(eclipseProjectName,
                    projectPropertiesCopy);

            //switch hashmap of locks to new session
            try{
                // This inner try only logs a missing or unreadable property file, and lock loading
                // still runs. The new session id is written before the switch, so the next
                // construction treats it as the old session.
                final ProjectPropertyFile projectPropertiesFile = ProjectPropertyFile.getExisting( eclipseProjectName );
                final String oldSessionId = projectPropertiesFile.getSessionId();
                projectPropertiesFile.setSessionId(isonSOAPClient.getSessionID());
                // Locks are moved only when an earlier session id was stored, so a first
                // connection skips this step.
                if( oldSessionId != null && !oldSessionId.isEmpty() ){
                    isonSOAPClient.switchLocksToNewSession(oldSessionId);
                }
            }catch(final ProjectPropertyFileException e ){
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }

            // Reads every lock from the repository root into the static map without clearing it
            // first. Entries left by earlier instances for paths that are no longer locked stay
            // until reloadDocumentLockInfoMap runs.
            for (DocumentLockInfo documentLock: isonSOAPClient.getAllLocks("/")) {
                documentLockInfoMap.put(documentLock.getRepositoryPath(), documentLock);
            }
        }
        catch (MalformedURLException e) {
            if (showErrorMessage) IsonDialogs.showError("Invalid URL ("
                    + projectProperties.url + "). Connection Failed! Project name "
                    + eclipseProjectName, e.getMessage());
            logger.error("caught exception:", e);
            setInitException(e);
        }
        catch (InvalidSessionException e) {
            if (showErrorMessage) IsonDialogs.showError("Connection Failed Project name "
                    + eclipseProjectName, e.getMessage());
            logger.error("caught exception:", e);
            setInitException(e);
        }
        catch (IsonClientNotConnectedException e) {
            if (showErrorMessage) IsonDialogs.showError(
                    "Connection Failed! Project name " + eclipseProjectName,
                    e.getMessage());
            logger.error("caught exception:", e);
            setInitException(e);
        }
        catch (Exception e) {
            logger.error("caught exception:", e);
            if (showErrorMessage) IsonDialogs.showError(
                    "Connection Failed! Project name " + eclipseProjectName,
                    e.getMessage());
            setInitException(e);
        }
        // Runs whatever the outcome. The password is masked as asterisks of the same length, so a
        // null password throws NullPointerException here, outside the try.
        logger.info(
                "SessionId: {}\nurl={}\nuser={}\npass={}\nthis.isonSOAPClient={}",
                isonSOAPClient != null ? isonSOAPClient.getSessionID() : "<INVALID>",
                projectProperties.url, user,
                        StringUtils.repeat('*', projectProperties.password.length()),
                        isonSOAPClient);
    }
    private void setInitException(Exception e) {
        initException = e;
    }

    /**
     * Every exception is shown and logged and then turns into a null result, so callers must
     * handle null.
     */
    public List<ConfigFileProperties> getConfigHistory(String absloutePath) {
        try {
            return isonSOAPClient.getRevisonHistoryList(absloutePath);
        }
        catch (Exception e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
        return null;
    }

    public List<String> getProjectList4Client(String clientName)
            throws InvalidSessionException, IsonClientNotConnectedException {
        // For client "clientA" this yields CONFIGURATION_FOLDER + "clientA/custom/". Only
        // web-service faults are caught, which return null; session and connection exceptions go
        // to the caller.
        String path = CONFIGURATION_FOLDER + clientName + "/" + "custom/";
        try {
            return isonSOAPClient.getSubFolders(path);
        }
        catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        return null;
    }

    public String getCometProjectConfig(String clientName,
            String projectFolderName) throws InvalidSessionException,
            IsonClientNotConnectedException, IsonFileNotExist {
        // For example, "clientA" and "proj1" give ".../clientA/custom/proj1/cometproject.xml".
        // IsonFileNotExist is left to the caller, while faults return null.
        String path = CONFIGURATION_FOLDER + clientName + "/" + "custom/"
                + projectFolderName + "/cometproject.xml";
        try {
            return isonSOAPClient.getConfigFile(path);
        }
        catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        catch (DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        return null;
    }

    /**
     * Fetches every plugin library and keeps those whose type text equals type, ignoring case.
     * Null libraries and null types are skipped. The result is never null and is empty after a
     * fault.
     */
    public List<PluginInfo> getPluginLibsForType(String type)
            throws IsonClientNotConnectedException, InvalidSessionException {

        List<PluginInfo> allPluginLibs = null;
        try {
            allPluginLibs = isonSOAPClient.getPluginLibs(true);
        }
        catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        List<PluginInfo> pluginLibsList = new ArrayList<PluginInfo>();
        if (allPluginLibs != null) {
            for (PluginInfo pluginLib : allPluginLibs) {
                if (pluginLib != null) {
                    if (pluginLib.getType() != null) {
                        if (pluginLib.getType().toString()
                                .equalsIgnoreCase(type)) pluginLibsList.add(pluginLib);
                    }
                }
            }
        }
        else {
            logger.error("isonSOAPClient.getPluginLibs(true) is null");
        }
        return pluginLibsList;
    }

    /**
     * Matches libraries on type (ignoring case) and on exact, case-sensitive name. It collects the
     * plugin names of each match without duplicates, in first-seen order. A library of matching
     * type with a null name throws NullPointerException.
     */
    public List<String> getPlugins(String type, String name)
            throws IsonClientNotConnectedException, InvalidSessionException {

        List<PluginInfo> allPluginLibs = null;
        try {
            allPluginLibs = isonSOAPClient.getPluginLibs(true);
        }
        catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        List<String> pluginsNameList = new ArrayList<String>();
        if (allPluginLibs != null) {
            for (PluginInfo pluginLib : allPluginLibs) {
                if (pluginLib != null) {
                    if (pluginLib.getType() != null) {
                        if (pluginLib
                                .getType()
                                .toString()
                                .equalsIgnoreCase(type)
                                && pluginLib.getName().equals(name)) {
                            List<PluginInfo> pluginsList = pluginLib.getPlugins();
                            if (pluginsList != null) {
                                for (PluginInfo plugin : pluginsList) {
                                    // List.contains keeps order but scans the list for each name.
                                    if (!pluginsNameList.contains(plugin.getName())) {
                                        pluginsNameList.add(plugin.getName());
                                    }
                                }
                            }
                            else {
                                logger.error("pluginLib.getPlugins is null");
                            }
                        }
                    }
                }
            }
        }
        else {
            logger.error("isonSOAPClient.getPluginLibs(true) is null");
        }
        return pluginsNameList;
    }

    /**
     * Looks up configs by full repository path; faults are shown and logged and return null.
     */
    public List<ConfigFileProperties> getPluginConfigDocuments(
            String absloutePath) throws InvalidSessionException,
            IsonClientNotConnectedException {
        try {
            return isonSOAPClient.getConfigList(absloutePath);
        }
        catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        catch (DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        return null;
    }

    public List<ConfigFileProperties> getPluginConfigDocuments(String pluginName,
            String clientName, String folderName)
                    throws InvalidSessionException, IsonClientNotConnectedException {
        try {
            // The client takes client, plugin and folder in that order, which differs from this
            // method's parameter order.
            return isonSOAPClient.getConfigList(clientName, pluginName, folderName);
        }
        catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        catch (DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        return null;
    }

    public List<PluginInfo> getPlugins(PluginInfo pluginLib) {
        return pluginLib.getPlugins();
    }

    /**
     * Gathers the configs of every plugin in every library, with an empty folder name. A fault
     * ends the loop, but the configs collected so far are still returned.
     */
    public List<ConfigFileProperties> getConfigFiles(String clientName)
            throws InvalidSessionException, IsonClientNotConnectedException {
        List<ConfigFileProperties> list = new ArrayList<ConfigFileProperties>();
        try {
            for (PluginInfo pluginLib : isonSOAPClient.getPluginLibs(true)) {
                List<PluginInfo> pluginList = pluginLib.getPlugins();
                if (pluginList != null) for (PluginInfo plugin : pluginList) {
                    list.addAll(isonSOAPClient.getConfigList(clientName,
                            plugin.getName(), ""));
                }
            }
        }
        catch (WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        catch (DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        return list;
    }

    public void createIsonProject(String projectLocation,
            String eclipseProjectName, ProjectProperties projectProperties)
                    throws IsonClientNotConnectedException,
                    InvalidSessionException, ParserConfigurationException,
                    TransformerException, JAXBException,
                    ProjectPropertyFileException {
        // mkdir creates only the last folder level and its result is not checked.
        File fProjectLocation = new File(projectLocation);
        if (fProjectLocation.exists() == false) fProjectLocation.mkdir();
        // The property file is written before the event is posted, so a failure in createNew means
        // no event is sent.
        ProjectPropertyFile.createNew(eclipseProjectName, projectProperties);
        EventsUtil.getInstance().post2broker("TOPIC_ISONPROJECT/NEW",
                new IsonEventInfo(eclipseProjectName, null));
    }
    /**
     * @return the documentLockInfoMap
     */
    public Map<String, DocumentLockInfo> getDocumentLockInfoMap() {
        return documentLockInfoMap;
    }

    public void reloadDocumentLockInfoMap() {
        // Cleared before loading, so after a failure the map is left empty or partly filled. A
        // not-connected exception is only logged, with no dialog.
        documentLockInfoMap.clear();

        try {
            for (final DocumentLockInfo documentLockInfo: isonSOAPClient.getAllLocks("/")) {
                documentLockInfoMap.put(documentLockInfo.getRepositoryPath(), documentLockInfo);
            }
        } catch (final IsonClientNotConnectedException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (final WebServiceFaultException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (final DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
    }

    public String getUser() {
        return user;
    }

    /**
     * Only changes what getUser returns; the connected client keeps the properties it was created
     * with.
     */
    public void setUser(String user) {
        this.user = user;
    }
}

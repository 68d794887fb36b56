package com.velvilia.api.treeview;

import com.velvilia.constants.IsonConstants;

/**
 * Configuration file whose repository path can be derived from id, client, project and
 * configuration path instead of being passed in.
 */
public class IsonConfigurationFileInfo extends IsonFileInfo
{

    /**
     * @param name name of the ISON configuration
     * @param repositoryPath repository path of the ISON configuration
     * @param localPath not used
     */
    public IsonConfigurationFileInfo(String name, String repositoryPath, String localPath)
    {
        super(name, repositoryPath);
    }

    /**
     * @param id id of the ISON configuration
     * @param name name of the ISON configuration
     * @param clientName parent client name of the ISON configuration
     * @param cometProjectName parent commet project name of the ISON configuration
     * @param configurationPath configuration path of the ISON configuration
     */
    public IsonConfigurationFileInfo(int id, String name, String clientName, String cometProjectName,
        IsonConstants.CONFIGURATION_PATH configurationPath)
    {
        // The repository path is built from the arguments before any field of this object is set,
        // so it cannot depend on object state.
        super(name, IsonConfigurationFileInfo.generateRepositoryPath(id, clientName, cometProjectName, configurationPath));

        setName(name);
        setClientName(clientName);
        setCometProjectName(cometProjectName);
        // Only this constructor sets configurationPath; with the other constructor it stays null.
        setConfigurationPath(configurationPath);
    }

    private String                             cometProjectName = "";
    private IsonConstants.CONFIGURATION_PATH   configurationPath;

    /* (non-Javadoc)
     * @see com.velvilia.api.treeview.IsonInfo#getCometProjectName()
     */
    @Override
    public String getCometProjectName()
    {
        return cometProjectName;
    }

    /* (non-Javadoc)
     * @see com.velvilia.api.treeview.IsonInfo#setCometProjectName(java.lang.String)
     */
    @Override
    public void setCometProjectName(String cometProjectName)
    {
        this.cometProjectName = cometProjectName;
    }

    public IsonConstants.CONFIGURATION_PATH getConfigurationPath()
    {
        return configurationPath;
    }

    public void setConfigurationPath(IsonConstants.CONFIGURATION_PATH configurationPath)
    {
        this.configurationPath = configurationPath;
    }

    /**
     * Example: client "c", project "p", file "f.xml" gives "." + PLUGINLIB_TYPE_CONFIGURATION +
     * "/c/p/" + configurationPath.getLocalPath() + "/f.xml". A null configurationPath throws
     * NullPointerException.
     */
    public static String generateLolcalPath(String name, String clientName, String cometProjectName,
        IsonConstants.CONFIGURATION_PATH configurationPath)
    {
        return "." + IsonConstants.PLUGINLIB_TYPE_CONFIGURATION +
                "/" +
                clientName +
                "/" +
                cometProjectName +
                "/" +
                configurationPath.getLocalPath() +
                "/" +
                name;
    }

    /**
     * Example: id 12, client "c", project "p" gives
     * "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/c/p" +
     * getFilePath() + "12.xml". No separators are added around getFilePath(), so it must carry its
     * own slashes.
     */
    public static String generateRepositoryPath(int id, String clientName, String cometProjectName,
        IsonConstants.CONFIGURATION_PATH configurationPath)
    {
        return "/pubserver/pluginconfig/" + "com.velvilia.pubserver.comet.config.CometConfiguration" + "/" + clientName + "/" +
                cometProjectName +
                configurationPath.getFilePath() +
                id +
                ".xml";
    }

}

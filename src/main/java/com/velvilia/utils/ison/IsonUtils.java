package com.velvilia.utils.ison;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplateElementPredefinedMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplatePredefinedMetadata;
import com.velvilia.pubserver.comet.entity.pagetemplate.MetadataPredefinedValues;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.PluginConfigDependencyRestriction;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.util.PubServerUtils;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

public final class IsonUtils
{
    private IsonUtils()
    {
    }

    /**
     * This method returns the entity model which belongs to the given Comet Config
     * File.
     * 
     * @param cometConfigIsonFileInfo The comet config if you want to get the entity
     *                                model from.
     * @return The entity model which belongs to the given Comet Config File.
     * @throws CreateCometServer4ApiException       If a comet server 4 api can't be
     *                                              created.
     * @throws IsonClientNotConnectedException
     * @throws DocumentManagerException
     * @throws ProjectPropertyFileException
     * @throws IsonFileNotExist
     * @throws WebServiceFaultException
     * @throws JAXBException
     * @throws IsonMissingThingException
     */
    public static EntityModel getEntityModel4CometConfig(final IsonFileInfo cometConfigIsonFileInfo)
            throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException,
            ProjectPropertyFileException, IsonFileNotExist, WebServiceFaultException, JAXBException,
            IsonMissingThingException
    {
        // The entity model is loaded with the client and Eclipse project of the config file
        // itself, so the model comes from the same server.
        final String entityModelId = getEntityModelId4CometConfig(cometConfigIsonFileInfo);
        return getEntityModelById(cometConfigIsonFileInfo, entityModelId);
    }

    /**
     * This method returns the entity model id which belongs to the given Comet
     * Config File.
     * 
     * @param cometConfigIsonFileInfo The comet config if you want to get the entity
     *                                model id from.
     * @return The entity model id which belongs to the given Comet Config File.
     * @throws CreateCometServer4ApiException       If a comet server 4 api can't be
     *                                              created.
     * @throws JAXBException
     * @throws WebServiceFaultException
     * @throws IsonFileNotExist
     * @throws DocumentManagerException
     * @throws IsonClientNotConnectedException
     * @throws ProjectPropertyFileException
     * @throws IsonMissingThingException
     */
    public static String getEntityModelId4CometConfig(final IsonFileInfo cometConfigIsonFileInfo)
            throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException,
            IsonFileNotExist, WebServiceFaultException, JAXBException, ProjectPropertyFileException,
            IsonMissingThingException
    {
        // The comet project xml lies in the project folder of the comet config.
        final String repositoryPathOfCometProjectXml4CometConfig = getRepositoryPathOfCometProjectXml4CometConfig(
                cometConfigIsonFileInfo.getRepositoryPath());

        // We read the comet project configuration to get the entity model id.
        final IsonCachedSOAPClient client = CometServer4ApiUtils
                .getAPI(cometConfigIsonFileInfo.getEclipseProjectName(), true).getClient();
        final String xmlString = client.getConfigFile(repositoryPathOfCometProjectXml4CometConfig);
        // The CometProject class is passed so that the custom config part can be unmarshalled and
        // cast to that type.
        final PluginConfig pluginConfig = PluginConfig.fromXML(xmlString, new Class[] { CometProject.class });
        final CometProject cometProject = pluginConfig.getCustomConfig(CometProject.class);

        // A null or empty entity model id is treated the same as a missing one.
        if (cometProject.getEntityModel() != null && !cometProject.getEntityModel().isEmpty())
        {
            return cometProject.getEntityModel();
        }
        throw new IsonMissingThingException("Comet project doesn't have an entity model.");
    }

    /**
     * This method returns the entity model with the given entityModelId from the
     * same server as the given object.
     * 
     * @param isonInfo      Any object with the same Client- and Eclipse project
     *                      name.
     * @param entityModelId The entity model id to get the entity model for.
     * @return The entity model.
     * @throws CreateCometServer4ApiException       If a comet server 4 api can't be
     *                                              created.
     * @throws ProjectPropertyFileException
     * @throws IsonClientNotConnectedException
     * @throws DocumentManagerException
     * @throws IsonFileNotExist
     * @throws WebServiceFaultException
     */
    public static EntityModel getEntityModelById(final IsonInfo isonInfo, final String entityModelId)
            throws CreateCometServer4ApiException, ProjectPropertyFileException, IsonClientNotConnectedException,
            DocumentManagerException, IsonFileNotExist, WebServiceFaultException
    {
        final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
        final IsonCachedSOAPClient client = cometServer4Api.getClient();
        // The entity model is requested by file name, so the id gets ".xml" appended; "Products"
        // is requested as "Products.xml".
        final EntityModel model = client.getEntityModel(isonInfo.getClientName(), entityModelId + ".xml");
        // Turns a missing model into a NullPointerException here rather than handing null to
        // callers.
        return Objects.requireNonNull(model);
    }

    public static String getRepositoryPathOfCometProjectXml4CometConfig(final String repositoryPathOfConfig)
    {
        // The project folder is made of the first seven segments of the config path.
        final String[] splitedRepositoryPathOfConfig = repositoryPathOfConfig.split("/");
        // Keeps the first seven segments as the project folder. A leading "/" yields an empty
        // first segment that counts as one of the seven, so "/a/b/c/d/e/f/g/x.xml" gives
        // "/a/b/c/d/e/f". With fewer than seven segments, copyOfRange pads with null and join
        // writes each as "null".
        final String[] splitedRepositoryPathOfProject = Arrays.copyOfRange(splitedRepositoryPathOfConfig, 0, 7);
        final String repositoryPathOfProject = String.join("/", splitedRepositoryPathOfProject);
        return repositoryPathOfProject + "/" + "cometproject.xml";
    }

    /**
     * Static for the class lifetime and never cleared, so a metadata file that is later moved or
     * removed keeps its old entry. Only found results are stored.
     */
    private static Map<String, IsonFileInfo> metadata4CometPageTemplateCache = new HashMap<>();

    public static Optional<IsonFileInfo> findMetadata4CometPageTemplate(final IsonFileInfo pageTemplateIsonFileInfo)
            throws CreateCometServer4ApiException, ProjectPropertyFileException, IsonClientNotConnectedException,
            DocumentManagerException, WebServiceFaultException, com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist,
            JAXBException, SQLException, IsonClientApi.NoServerException, IOException, WrongTypeOfConfigException,
            IsonFileNotExist
    {
        // The project name is part of the key so that the same repository path in two Eclipse
        // projects is cached separately.
        final String key = pageTemplateIsonFileInfo.getEclipseProjectName() + "|"
                + pageTemplateIsonFileInfo.getRepositoryPath();

        if (metadata4CometPageTemplateCache.containsKey(key))
        {
            // The stored value is never null because only present results are put into the map.
            return Optional.of(metadata4CometPageTemplateCache.get(key));
        }

        final String[] pageTemplatePathParts = pageTemplateIsonFileInfo.getRepositoryPath().split("/");
        // Replaces the file name with "metadata", so "p/templates/t.xml" becomes
        // "p/templates/metadata/". The trailing "/" keeps a sibling such as "metadata_old" from
        // matching the prefix test.
        pageTemplatePathParts[pageTemplatePathParts.length - 1] = "metadata";
        final String metadataRepositoryPath = String.join("/", pageTemplatePathParts) + "/";

        final PluginConfig pluginConfig = PluginConfigType.COMET_PAGE_TEMPLATE
                .getPluginConfig(pageTemplateIsonFileInfo, false);

        // Only CHILD dependencies inside the metadata folder qualify. If several do, the first in
        // dependency list order wins.
        final Optional<IsonFileInfo> metadataIsonFileInfo = pluginConfig.getDependencyList().stream()
                .filter(dependency -> dependency.getRestriction() == PluginConfigDependencyRestriction.CHILD)
                .map(PluginConfig.Dependencies.PluginDependency::getName)
                .filter(path -> path.startsWith(metadataRepositoryPath))
                .map(pageTemplateIsonFileInfo::makeIsonFileInfo)
                .findFirst();

        // An empty result is not cached, so a metadata file added later is found on the next call.
        if (metadataIsonFileInfo.isPresent())
        {
            metadata4CometPageTemplateCache.put(key, metadataIsonFileInfo.get());
        }

        return metadataIsonFileInfo;
    }

    /**
     * This method returns the children of the given parent if a parentId is
     * present, otherwise the root metadata tagged with the given tag.
     * 
     * @param pluginConfigTag the tag used by the plugin config type
     * @return a list of metadata entities
     */
    public static List<EntityContentMetaData> getMetaDataByTag(final PluginConfigTag pluginConfigTag,
            final EntityModel entityModel, final Optional<String> parentId)
    {
        if (parentId.isPresent())
        {
            return getChildMetaDataByTag(pluginConfigTag, entityModel, parentId.get());
        }

        return getRootMetaDataByTag(pluginConfigTag, entityModel);
    }

    /**
     * 
     * The method returns all meta data entities referenced by the meta data entity
     * with the given parentId.
     * 
     * @param pluginConfigTag the tag used by the plugin config type in its definion.
     * @param entityModel     the entity model.
     * @return a list with all children of the given parentId.
     */
    public static List<EntityContentMetaData> getChildMetaDataByTag(final PluginConfigTag pluginConfigTag,
            final EntityModel entityModel, final String parentId)
    {
        // Throws ClassCastException if the id names an entity that is not metadata. An unknown id
        // gives an empty list.
        EntityContentMetaData root = (EntityContentMetaData) entityModel.getEntity(parentId);

        if (root != null)
        {
            List<EntityDependency> children = root.getContentMetaDataEntities();

            if (children != null)
            {
                // Keeps the order of the parent's dependencies and drops children whose id is not
                // in the model.
                return children.stream().map(EntityDependency::getDestinationEntity)
                        .map(entityModel::getEntity)
                        .filter(Objects::nonNull)
                        .map(EntityContentMetaData.class::cast)
                        .collect(Collectors.toList());

            }
        }

        return Collections.emptyList();
    }

    /**
     * The method returns a list of all top-level (root) meta data entities.
     * 
     * @param pluginConfigTag the tag used by the plugin config type in its
     *                        definition.
     * @param entityModel     the entity model.
     * @return a list with root metadata entries.
     */
    public static List<EntityContentMetaData> getRootMetaDataByTag(final PluginConfigTag pluginConfigTag,
            final EntityModel entityModel)
    {
        Map<String, Entity> entityMap = entityModel.getEntities();
        Collection<Entity> entities = entityMap.values();

        // The order of the result follows the iteration order of the model's entity map.
        return entities.stream()
                // Filter all meta data entities
                .filter(EntityContentMetaData.class::isInstance).map(EntityContentMetaData.class::cast)
                // Filter the current result set by the given tag
                .filter(entity -> entity.getTags().contains(pluginConfigTag.getTag()))
                // Filter all root entries
                .filter(entity -> PubServerUtils.isRootMetaDataForVirtualEntities(entity, entityMap))
                .collect(Collectors.toList());
    }

    /**
     * This method returns a list of all dependencies which points to a cord (from
     * the perspective of the source entity bucket) that points to the given entity
     * bucket.
     * 
     * @param entityBucket The destination of the dependencies retuned from the
     *                     method.
     * @return A list of all dependencies which points to a cord (from the
     *         perspective of the source entity bucket) that points to the given
     *         entity bucket.
     */
    public static List<EntityDependency> getIncommingCordDependencies(final EntityBucket entityBucket)
    {
        final EntityModel entityModel = entityBucket.getEntityModel();
        final String destinationIdentifier = entityBucket.getIdentifier();
        // Cords whose source bucket is unset, unknown or not a bucket contribute nothing. The
        // result holds at most one dependency per cord.
        return entityModel.getEntities().values().stream()
                // Get only the cords.
                .filter(EntityCord.class::isInstance).map(EntityCord.class::cast)
                // Get only the cords which points to the destination bucket
                .filter(entityCord -> destinationIdentifier.equals(entityCord.getDestinationBucket()))
                // Convert the cord to the dependency in the source entity bucket.
                .map(IsonUtils::entityCordToSourceDependency)
                // Remove all empty options.
                .filter(Optional::isPresent)
                // Convert all optionals to their values.
                .map(Optional::get)
                .collect(Collectors.toList());
    }

    /**
     * This method searches for the corresponding {@link EntityDependency} object to
     * the given {@link EntityCord}. It returns an empty object if no
     * {@link EntityDependency} to the given {@link EntityCord} could be found.
     * 
     * @param entityCord The entity cord you want to search the entity dependency
     *                   for.
     * @return The entity dependency which corresponds to the given entity cord.
     */
    private static Optional<EntityDependency> entityCordToSourceDependency(final EntityCord entityCord)
    {
        // A cord without a source bucket cannot be traced back to a dependency.
        final String sourceBucketIdentifier = entityCord.getSourceBucket();

        if (sourceBucketIdentifier == null)
        {
            return Optional.empty();
        }

        final Entity sourceEntity = entityCord.getEntityModel().getEntity(sourceBucketIdentifier);

        if (!(sourceEntity instanceof EntityBucket))
        {
            return Optional.empty();
        }

        final EntityBucket sourceEntityBucket = (EntityBucket) sourceEntity;
        final String cordIdentifier = entityCord.getIdentifier();
        // If the source bucket lists the cord more than once, any one of those dependencies may be
        // returned.
        return sourceEntityBucket.getCordEntities().stream()
                .filter(entityDependency -> cordIdentifier.equals(entityDependency.getDestinationEntity()))
                .findAny();
    }

    public static List<MetadataPredefinedValues> getMetadataPredefinedValuesListForPageTemplateElements(
            final IsonFileInfo pageTemplateIsonFileInfo) throws Exception
    {
        /*
         * We know that the predefined metadata for the comet page template elements is
         * in the sub-folder "metadata/predefined_values" with the name
         * "page_template_elements.xml"
         */
        final String[] splittedRepositoryPath = pageTemplateIsonFileInfo.getRepositoryPath().split("/");
        // Replaces the page template file name with a fixed relative path, so "p/templates/t.xml"
        // becomes "p/templates/metadata/predefined_values/page_template_elements.xml".
        splittedRepositoryPath[splittedRepositoryPath.length - 1] = "metadata/predefined_values/page_template_elements.xml";
        final String predefinedValuesRepositoryPath = String.join("/", splittedRepositoryPath);

        final IsonFileInfo predefinedValueIsonFileInfo = pageTemplateIsonFileInfo
                .makeIsonFileInfo(predefinedValuesRepositoryPath);

        CometPageTemplateElementPredefinedMetadata cometPageTemplateElementPredefinedMetadata = (CometPageTemplateElementPredefinedMetadata) PluginConfigType.COMET_PAGE_TEMPLATE_ELEMENT_PREDEFINED_METADATA
                .getCustomConfig(predefinedValueIsonFileInfo, false);

        // The predefined values come from a file next to the template, not from the template
        // itself.
        return cometPageTemplateElementPredefinedMetadata.getMetadataPredefinedValues();
    }

    public static List<MetadataPredefinedValues> getMetadataPredefinedValuesListForPageTemplate(
            final IsonFileInfo pageTemplateIsonFileInfo) throws Exception
    {
        /*
         * We know that the predefined metadata for the comet page template is in the
         * sub-folder "metadata/predefined_values" with the name "page_templates.xml"
         */
        final String[] splittedRepositoryPath = pageTemplateIsonFileInfo.getRepositoryPath().split("/");
        // Same layout as for elements, so "p/templates/t.xml" becomes
        // "p/templates/metadata/predefined_values/page_templates.xml".
        splittedRepositoryPath[splittedRepositoryPath.length - 1] = "metadata/predefined_values/page_templates.xml";
        final String predefinedValuesRepositoryPath = String.join("/", splittedRepositoryPath);

        final IsonFileInfo predefinedValueIsonFileInfo = pageTemplateIsonFileInfo
                .makeIsonFileInfo(predefinedValuesRepositoryPath);

        CometPageTemplatePredefinedMetadata cometPageTemplatePredefinedMetadata = (CometPageTemplatePredefinedMetadata) PluginConfigType.COMET_PAGE_TEMPLATE_PREDEFINED_METADATA
                .getCustomConfig(predefinedValueIsonFileInfo, false);

        return cometPageTemplatePredefinedMetadata.getMetadataPredefinedValues();
    }

    /**
     * The absolute path is joined directly with each file name, so it has to end with "/" to form
     * a valid repository path.
     */
    public static List<DataProvider> getAllDataproviders(String eclipseProjectName, String absolutePath)
            throws CreateCometServer4ApiException, ProjectPropertyFileException, IsonClientNotConnectedException,
            DocumentManagerException, WebServiceFaultException, IOException, IsonFileNotExist, JAXBException,
            com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist, WrongTypeOfConfigException,
            IsonNoCustomConfigException, SQLException, IsonClientApi.NoServerException
    {
        ArrayList<DataProvider> result = new ArrayList<DataProvider>();
        CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

        List<ConfigFileProperties> confifiles = cometServer4Api.getClient().getConfigList(absolutePath);

        if (confifiles != null && !confifiles.isEmpty())
        {
            for (ConfigFileProperties configFile : confifiles)
            {
                // Null and deleted entries are skipped and never read.
                if (configFile != null && !configFile.isDeleted())
                {
                    // create an IsonFileInfo instance from a ConfigFileProperties instance for each
                    // config file
                    IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(configFile.getName(),
                            absolutePath + configFile.getName(), eclipseProjectName);

                    // Plugin name, type and client are only set when non-empty, so empty strings
                    // from the server never replace values already on the shared instance.
                    if (configFile.getPluginName() != null && configFile.getPluginName().length() > 0)
                        isonFileInfo.setPluginName(configFile.getPluginName());
                    if (configFile.getType() != null && configFile.getType().length() > 0)
                        isonFileInfo.setConfigType(configFile.getType());
                    if (configFile.getClient() != null && configFile.getClient().length() > 0)
                        isonFileInfo.setClientName(configFile.getClient());
                    isonFileInfo.setCreatedBy(configFile.getCreatedBy());
                    isonFileInfo.setCreatedOn(configFile.getCreatedOn());
                    isonFileInfo.setUpdatedBy(configFile.getUpdatedBy());
                    isonFileInfo.setUpdatedOn(configFile.getUpdatedOn());
                    isonFileInfo.setRevision(configFile.getRevision());
                    // Lock state comes from the listing so the info object matches the server
                    // without a further request.
                    isonFileInfo.refreshLockInfo(configFile.getLock());

                    // Only files whose type equals the data provider label are read. Other config
                    // types are listed but not loaded.
                    if (configFile.getType() != null
                            && configFile.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.DATA_PROVIDER.label))
                    {
                        DataProvider dataProvider = (DataProvider) PluginConfigType.DATA_PROVIDER.getCustomConfig(isonFileInfo, false);
                        result.add(dataProvider);
                    }
                }
            }
        }
        // Empty when the folder listing is null, empty or holds no data providers.
        return result;
    }

    public static List<EntityModel> getAllEntityModels(String eclipseProjectName, String clientName) throws IsonClientNotConnectedException, DocumentManagerException, CreateCometServer4ApiException, ProjectPropertyFileException, WebServiceFaultException, IsonFileNotExist
    {
        ArrayList<EntityModel> entityModels = new ArrayList<>();
        IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient();
        List<ConfigFileProperties> configFilePropertiesList = client.getEntityModels(clientName);
        // Makes one server call per listed model, and the result keeps the order of the server
        // listing.
        for (ConfigFileProperties configFileProperties : configFilePropertiesList)
        {
            // The model is requested by the listed file name, which already includes any
            // extension.
            EntityModel entityModel = client.getEntityModel(clientName, configFileProperties.getFilename());
            entityModels.add(entityModel);
        }
        return entityModels;
    }
}

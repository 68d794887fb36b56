/*
 * Static helpers that read plugin configurations, entity models and the server's user configs.
 * Entity relations work in both directions: parent lookup scans every entity in a model and checks
 * whether one of its dependency lists names the given identifier, and child lookup resolves a
 * bucket's subentity, content and cord dependencies through the bucket's model. User retrieval
 * lists the config files in one fixed server folder and keeps the non-deleted comet-user files as
 * file infos. It then parses each one into a PubServerUser, reading the local file when present
 * and the server copy otherwise. The single-argument user methods build their own API object and
 * delegate to the overloads that take one.
 */
package com.velvilia.utils.pubserver;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.PluginConfigDependencyRestriction;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.usermanager.PubServerUser;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PubserverGetters
{
    /**
     * The logger is named after the enclosing class, found through the method-handle lookup.
     */
    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Holds only static helpers, so no instances are made.
     */
    private PubserverGetters() { }

    /**
     * Returns the file name of the first dependency, in list order, that is a parent entity model.
     * An empty dependency list, or one with no match, throws EntityModelNotFoundException.
     */
    public static String getEntityModelFileNameFromPluginConfig(PluginConfig pluginConfig)
            throws EntityModelNotFoundException
    {
        PluginConfig.Dependencies dependencies = pluginConfig.getDependencies();
        List<PluginConfig.Dependencies.PluginDependency> pluginDependencies = dependencies.getPluginDependency();

        for (PluginConfig.Dependencies.PluginDependency pluginDependency : pluginDependencies)
        {
            if (PubserverGetters.isDependencyParentEntityModel(pluginDependency))
            {
                return PubserverGetters.getDependencyFileName(pluginDependency);
            }
        }

        throw new EntityModelNotFoundException(pluginConfig);
    }

    /**
     * Both conditions must hold. A name containing "/model/" with a restriction other than PARENT
     * does not count, and neither does a PARENT dependency outside "/model/".
     */
    private static boolean isDependencyParentEntityModel(PluginConfig.Dependencies.PluginDependency pluginDependency)
    {
        String pluginDependencyName = pluginDependency.getName();
        boolean dependencyIsEntityModel = pluginDependencyName.contains("/model/");

        PluginConfigDependencyRestriction pluginDependencyRestriction = pluginDependency.getRestriction();
        boolean dependencyIsParent = pluginDependencyRestriction.equals(PluginConfigDependencyRestriction.PARENT);

        return dependencyIsEntityModel && dependencyIsParent;
    }

    /**
     * Takes the text after the last "/"; for example "a/model/b.xml" splits into a, model, b.xml
     * and returns "b.xml". String.split drops trailing empty segments, so "a/b/" yields "b". A
     * name without "/" is returned whole.
     */
    public static String getDependencyFileName(PluginConfig.Dependencies.PluginDependency pluginDependency)
    {
        String pluginDependencyName = pluginDependency.getName();
        String[] pluginDependencyNameSegments = pluginDependencyName.split("/");

        int lastSegmentIndex = pluginDependencyNameSegments.length - 1;

        return pluginDependencyNameSegments[lastSegmentIndex];
    }

    /**
     * Tests every entity in the given entity's own model, the entity itself included, and keeps
     * those that reference its identifier. The order follows the model map's iteration, and the
     * result is empty when nothing matches.
     */
    public static List<Entity> getParentEntities(Entity entity)
    {
        String entityIdentifier = entity.getIdentifier();

        EntityModel entityModel = entity.getEntityModel();
        Map<String, Entity> allEntitiesInModel = entityModel.getEntities();

        List<Entity> parentEntities = new ArrayList<Entity>();

        for (Entity parentEntity : allEntitiesInModel.values())
        {
            if (PubserverGetters.isChildEntity(entityIdentifier, parentEntity))
            {
                parentEntities.add(parentEntity);
            }
        }

        return parentEntities;
    }

    /**
     * Because && binds tighter than ||, this reads as (bucket and child in bucket) or
     * content-metadata match. The content-metadata check therefore applies to every entity,
     * whether or not it is a bucket.
     */
    public static boolean isChildEntity(String childEntityIdentifier, Entity parentEntity)
    {
        return parentEntity instanceof EntityBucket &&
               PubserverGetters.isChildEntityInBucket(childEntityIdentifier, (EntityBucket) parentEntity)
               || PubserverGetters.isContentMetaDataEntityInEtity(childEntityIdentifier, parentEntity);
    }

    /**
     * True when any of the three dependency lists names the identifier. The lists are checked in
     * content, cord, subentity order, and the check stops at the first hit.
     */
    public static boolean isChildEntityInBucket(String childEntityIdentifier, EntityBucket entityBucket)
    {
        return PubserverGetters.isContentEntityInBucket(childEntityIdentifier, entityBucket) ||
               PubserverGetters.isCordInBucket(childEntityIdentifier, entityBucket) ||
               PubserverGetters.isSubentityInBucket(childEntityIdentifier, entityBucket);
    }

    /**
     * A null list is treated as having no content entities. The match is an exact, case-sensitive
     * String.equals on each dependency's destination identifier.
     */
    public static boolean isContentEntityInBucket(String contentEntityIdentifier, EntityBucket entityBucket)
    {
        List<EntityDependency> contents = entityBucket.getContentEntities();

        if (contents == null) return false;

        for (EntityDependency content : contents)
        {
            if (content.getDestinationEntity().equals(contentEntityIdentifier)) return true;
        }

        return false;
    }

    /**
     * Follows the same pattern as the content check, applied to the cord list.
     */
    public static boolean isCordInBucket(String cordEntityIdentifier, EntityBucket entityBucket)
    {
        List<EntityDependency> cords = entityBucket.getCordEntities();

        if (cords == null) return false;

        for (EntityDependency cord : cords)
        {
            if (cord.getDestinationEntity().equals(cordEntityIdentifier)) return true;
        }

        return false;
    }

    /**
     * Follows the same pattern, applied to the subentity list.
     */
    public static boolean isSubentityInBucket(String subentityIdentifier, EntityBucket entityBucket)
    {
        List<EntityDependency> subEntites = entityBucket.getSubEntities();

        if (subEntites == null) return false;

        for (EntityDependency subEntity : subEntites)
        {
            if (subEntity.getDestinationEntity().equals(subentityIdentifier)) return true;
        }

        return false;
    }


    /**
     * Reads the list from any Entity, not only buckets, which is why isChildEntity calls it
     * outside the bucket branch.
     */
    public static boolean isContentMetaDataEntityInEtity(String contentMetaDataEntityIdentifier, Entity parentEntity)
    {
        List<EntityDependency> contentMetaDataEntities = parentEntity.getContentMetaDataEntities();

        if (contentMetaDataEntities == null) return false;

        for (EntityDependency contentMetaDataEntity : contentMetaDataEntities)
        {
            if (contentMetaDataEntity.getDestinationEntity().equals(contentMetaDataEntityIdentifier)) return true;
        }

        return false;
    }

    /**
     * Concatenates the lists in subentity, content, cord order. An entity referenced from more
     * than one list appears once per reference.
     */
    public static List<Entity> getChildEntities(EntityBucket entityBucket)
    {
        List<Entity> subentities = PubserverGetters.getChildSubentities(entityBucket);
        List<Entity> contentEntities = PubserverGetters.getChildContentEntities(entityBucket);
        List<Entity> cordEntities = PubserverGetters.getChildCordEntities(entityBucket);

        List<Entity> childEntities = new ArrayList<Entity>();

        childEntities.addAll(subentities);
        childEntities.addAll(contentEntities);
        childEntities.addAll(cordEntities);

        return childEntities;
    }

    public static List<Entity> getChildSubentities(EntityBucket entityBucket)
    {
        EntityModel entityModel = entityBucket.getEntityModel();
        List<EntityDependency> entityDependencies = entityBucket.getSubEntities();

        return PubserverGetters.convertEntityDependenciesToEntities(entityModel, entityDependencies);
    }

    public static List<Entity> getChildContentEntities(EntityBucket entityBucket)
    {
        EntityModel entityModel = entityBucket.getEntityModel();
        List<EntityDependency> entityDependencies = entityBucket.getContentEntities();

        return PubserverGetters.convertEntityDependenciesToEntities(entityModel, entityDependencies);
    }

    public static List<Entity> getChildCordEntities(EntityBucket entityBucket)
    {
        EntityModel entityModel = entityBucket.getEntityModel();
        List<EntityDependency> entityDependencies = entityBucket.getCordEntities();

        return PubserverGetters.convertEntityDependenciesToEntities(entityModel, entityDependencies);
    }

    /**
     * Unlike the membership checks, this loop has no null guard, so it requires a non-null list.
     * The result keeps one element per dependency, in dependency order.
     */
    public static List<Entity> convertEntityDependenciesToEntities
    (EntityModel entityModel, List<EntityDependency> entityDependencies)
    {
        List<Entity> entities = new LinkedList<Entity>();

        for (EntityDependency dependency : entityDependencies)
        {
            Entity entity = PubserverGetters.convertEntityDependencyToEntity(entityModel, dependency);
            entities.add(entity);
        }

        return entities;
    }

    /**
     * Looks the dependency's destination identifier up in the supplied model.
     */
    public static Entity convertEntityDependencyToEntity(EntityModel entityModel, EntityDependency dependency)
    {
        String destinationEntity = dependency.getDestinationEntity();
        return entityModel.getEntity(destinationEntity);
    }

    /**
     * Get the PubServer user file information (filename, repositoryPath,  eclipseProjectName, local path, plugin name, ...)
     * @return List of the <code>IsonFileInfo</code> of the PUBSERVER users
     */
    public static List<IsonFileInfo> getPubServerUserFileInfos(CometServer4Api cometServer4Api,
                                                         String eclipseProjectName)
                                           throws IsonClientNotConnectedException, DocumentManagerException, WebServiceFaultException
    {
        List<IsonFileInfo> result = new LinkedList<>();
        List<ConfigFileProperties> configFiles = null;
        // Every user config lives in this one server folder, and the same path is reused below to
        // build each file's repository path.
        configFiles = cometServer4Api.getClient().
                        getConfigList("/pubserver/pluginconfig/com.velvilia.pubserver.usermanager/custom/users/");

        // A null or empty listing gives an empty result rather than an exception.
        if (configFiles != null && !configFiles.isEmpty() )
        {
           for ( ConfigFileProperties configFile : configFiles)
           {
              // Skips null entries, deleted files and files whose type is not the comet-user
              // label.
              if (configFile != null && !configFile.isDeleted()
                                     && configFile.getType() != null
                                     && configFile.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_USER.label))
              {
                  // The repository path is the folder path plus the file name. For example, a file
                  // named u.xml gets the folder path followed by u.xml.
                  IsonFileInfo isonFileInfo = IsonFileInfo
                        .getSharedInstance(configFile.getName(),
                                           "/pubserver/pluginconfig/com.velvilia.pubserver.usermanager/custom/users/" + configFile.getName(),
                                           eclipseProjectName);
                  // Plugin, type and client are set only when non-empty. The audit fields,
                  // revision and lock below are copied unconditionally.
                  if (configFile.getPluginName() != null && configFile.getPluginName().length() > 0)
                  {
                      isonFileInfo.setPluginName(configFile.getPluginName());
                  }
                  if (configFile.getType() != null && configFile.getType().length() > 0)
                  {
                        isonFileInfo.setConfigType(configFile.getType());
                  }

                  if (configFile.getClient() != null && configFile.getClient().length() > 0)
                  {
                      isonFileInfo.setClientName(configFile.getClient());
                  }
                  isonFileInfo.setCreatedBy(configFile.getCreatedBy());
                  isonFileInfo.setCreatedOn(configFile.getCreatedOn());
                  isonFileInfo.setUpdatedBy(configFile.getUpdatedBy());
                  isonFileInfo.setUpdatedOn(configFile.getUpdatedOn());
                  isonFileInfo.setRevision(configFile.getRevision());
                  isonFileInfo.refreshLockInfo(configFile.getLock());

                  result.add(isonFileInfo);
              }
           }
        }
        return result;
    }

    /**
     * Get PubServer User model object by IsonFileInfo.
     */
    public static PubServerUser getPubServerUser(CometServer4Api cometServer4Api,
                                                        IsonFileInfo isonFileInfo)
    {
        // Reads the local copy when the file exists and otherwise downloads it by repository path.
        // If either read fails, the error is logged, xml keeps its initial empty value, and the
        // parse below decides the outcome.
        File xmlFile = isonFileInfo.getFile();
        String xml = "";

        if(xmlFile.exists())
        {
            try
            {
                xml = FileUtils.loadTextFromFile(xmlFile);
            }
            catch (IOException e)
            {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
        }
        else
        {
            try
            {
                xml = cometServer4Api.getClient().getConfigFile(isonFileInfo.getRepositoryPath());
            }
            catch (Exception e)
            {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                // Download failures are also shown to the user in a dialog. Local read failures
                // are only logged.
                IsonDialogs.showException(e);
            }
        }
        // As a side effect, this ensures a "toEdit" folder exists beside the user's generated
        // local config path. It runs before parsing and whether or not the read succeeded, and the
        // result of mkdirs is not checked.
        File fileUser = new File(PubserverPathUtils.generateConfigPath(isonFileInfo.getEclipseProjectName(),
                                                                       isonFileInfo.getLocalPath()));
        File folderEdit = new File(fileUser.getParentFile().getAbsolutePath()+"/toEdit/" );
        if (!folderEdit.exists()) folderEdit.mkdirs();
        PubServerUser user = null;
        try
        {
            // Parses the XML as a PluginConfig with PubServerUser registered as the custom type,
            // then extracts that custom part.
            user = PluginConfig.fromXML(xml, new Class[] { PubServerUser.class }).getCustomConfig(PubServerUser.class);
        }
        catch (JAXBException e)
        {
            // JAXB failures are shown in a dialog and logged. Any other exception is only logged,
            // and user stays null in both cases.
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        catch (Exception ex)
        {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
        }

        // A null user here covers parse failures as well as configs without a custom part. The
        // caller receives null and no exception.
        if (user == null)
        {
            logger.error("The User Config ({}) has no any custom part.",isonFileInfo.getRepositoryPath());
        }
        return  user;
    }

    /**
     * Get the list of the MODELS for ISON users.
     */
    public static List<PubServerUser> getPubServerUsers(CometServer4Api cometServer4Api, String eclipseProjectName)
            throws IsonClientNotConnectedException, DocumentManagerException, WebServiceFaultException
    {
        // Loads each listed user file in listing order and drops those that returned null, so the
        // result can be shorter than the file list.
        return PubserverGetters.getPubServerUserFileInfos(cometServer4Api, eclipseProjectName)
                .stream()
                .map(userFileInfo -> PubserverGetters
                                            .getPubServerUser(cometServer4Api, userFileInfo))
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * DON'T USE THIS UNLESS YOU REALLY KNOW WHAT YOU'RE DOING!
     *
     * This method creates CometServer4 API objects by itself and passes something like a duplicated API object
     * down the chain. If you have the constructed API at your hand it's better to use the method
     * PubserverGetters#getPubServerUsers(CometServer4Api, String) instead of this.
     */
    public static List<PubServerUser> getPubServerUsers(String eclipseProjectName)
            throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException,
            WebServiceFaultException, ProjectPropertyFileException
    {
        // Builds a fresh API for the project on every call, then delegates to the overload that
        // takes an API.
        CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

        return PubserverGetters.getPubServerUsers(cometServer4Api, eclipseProjectName);
    }

    /**
     * Get the List of the USER NAMES for ISON users.
     * @return List of the USER NAMES for ISON users.
     */
    public static List<String> getPubServerUserNames(CometServer4Api cometServer4Api,
                                     String eclipseProjectName) throws IsonClientNotConnectedException, DocumentManagerException, WebServiceFaultException
    {
        // Returns login names in the same order as the loaded users, with duplicates kept.
        return PubserverGetters.getPubServerUsers(cometServer4Api, eclipseProjectName)
                               .stream()
                               .map(PubServerUser::getLoginName)
                               .collect(Collectors.toList());
    }

    /**
     * DON'T USE THIS UNLESS YOU REALLY KNOW WHAT YOU'RE DOING!
     *
     * This method creates CometServer4 API objects by itself and passes something like a duplicated API object
     * down the chain. If you have the constructed API at your hand it's better to use the method
     * PubserverGetters#getPubServerUserNames(CometServer4Api, String) instead of this.
     */
    public static List<String> getPubServerUserNames(String eclipseProjectName)
            throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException,
            WebServiceFaultException, ProjectPropertyFileException
    {
        // Builds a fresh API on every call, as in getPubServerUsers(String), before delegating.
        CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

        return PubserverGetters.getPubServerUserNames(cometServer4Api, eclipseProjectName);
    }
}

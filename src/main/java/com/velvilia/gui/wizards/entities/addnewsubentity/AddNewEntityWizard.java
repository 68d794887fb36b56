/*
 * Shared wizard flow for adding a new entity under a parent entity and storing both on the
 * publishing server. Subclasses choose the tab, build the concrete entity object and own the
 * parent's dependency list, and addPages uses the tab to decide which pages exist. On Finish, the
 * name is checked on the server and the entity is configured from the pages, saved as local XML
 * and added to the model. A dependency is then added to the parent, and parent and entity are
 * checked in together in one call. If that check-in does not complete, the model and the parent's
 * list are rolled back and the wizard stays open; otherwise events announce the new entity and the
 * changed parent.
 */
package com.velvilia.gui.wizards.entities.addnewsubentity;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.IsonIdentifiers;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entityeditor.EntityEditor;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.gui.wizards.entities.ENTITIES_IN_TABS;
import com.velvilia.gui.wizards.entities.NewEntityWizardDescriptionPage;
import com.velvilia.gui.wizards.entities.NewEntityWizardNewEntityPage;
import com.velvilia.gui.wizards.entities.NewEntityWizardSetTagsPage;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonBaseSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.Wizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * PARENT_ENTITY_CLASS is the entity that receives the dependency and NEW_ENTITY_CLASS is the type
 * the subclass creates; both are bounded by Entity so the shared code can configure and serialize
 * them.
 */
abstract class AddNewEntityWizard<PARENT_ENTITY_CLASS extends Entity, NEW_ENTITY_CLASS extends Entity> extends Wizard {
    private final String eclipseProjectName;
    private EntityModel entityModel;

    /**
     * The parent is changed in place: performFinish adds the dependency to it, serializes it and
     * checks it in.
     */
    protected PARENT_ENTITY_CLASS entity;
    /**
     * Pages are created in addPages. setTagsPage exists only for CONTENT_META_DATA and
     * cardinalityPage is null for CORDS, so code reading them has to respect the tab.
     */
    protected NewEntityWizardNewEntityPage newEntityPage;
    protected NewEntityWizardDescriptionPage descriptionPage;
    protected AddNewEntityWizardCardinalityPage cardinalityPage;
    protected NewEntityWizardSetTagsPage setTagsPage;
    private boolean openInEditor = Boolean.FALSE;
    /**
     * These are substrings searched for in the chosen connector name by
     * writeConConnectorIdentifier.
     */
    private static final String MUA_CONNECTOR = "MuaConnector";
    private static final String PUBLISHING_HUB_CONNECTOR = "PublishingHubDBConnector";

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Creates a new wizard for creating new entity files.
     *
     * @param eclipseProjectName the name of the eclipse project
     * @param entityModel        the entity model the new entity is added to
     * @param entity             the parent entity of the new entity
     */
    public AddNewEntityWizard(String eclipseProjectName, EntityModel entityModel, PARENT_ENTITY_CLASS entity) {
        this.eclipseProjectName = eclipseProjectName;
        this.entityModel = entityModel;
        this.entity = entity;
        setNeedsProgressMonitor(true);
        setWindowTitle(Messages.NewEntityWizard_Title);
    }

    /**
     * Pages are added in this order: new-entity, tags (meta-data only), description, then
     * cardinality (every tab but cords). For example, a CONTENT wizard shows three pages, a CORDS
     * wizard two and a CONTENT_META_DATA wizard four.
     */
    @Override
    public void addPages() {
        final ENTITIES_IN_TABS entitiesInTabs = getEntitiesInTabs();

        newEntityPage = new NewEntityWizardNewEntityPage(entitiesInTabs, entityModel, entity, eclipseProjectName, "");
        addPage(newEntityPage);

        if (entitiesInTabs == ENTITIES_IN_TABS.CONTENT_META_DATA) {
            this.setTagsPage = new NewEntityWizardSetTagsPage();
            addPage(setTagsPage);
        }

        // The description page receives true only for cords.
        descriptionPage = new NewEntityWizardDescriptionPage(entitiesInTabs == ENTITIES_IN_TABS.CORDS);
        addPage(descriptionPage);

        if (entitiesInTabs != ENTITIES_IN_TABS.CORDS) {
            cardinalityPage = new AddNewEntityWizardCardinalityPage();
            addPage(cardinalityPage);
        }
    }

    protected abstract NEW_ENTITY_CLASS createEntityObject();


    public boolean openInEditor() {
        return this.openInEditor;
    }

    /**
     * Releases the lock on the parent's repository configuration when the wizard is dismissed. A
     * failed unlock is logged and shown, and true is still returned so the dialog closes.
     */
    @Override
    public boolean performCancel() {
        try {
            String entityRespositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
            PubserverLocks.unlockConfig(eclipseProjectName, entityRespositoryPath);
        } catch (final PubserverLockException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }

        return true;
    }

    @Override
    public boolean performFinish() {
        // check if the entity name exists
        final String entityIdentifier = newEntityPage.getIdentifier().trim();

        final String clientName = entityModel.getClient().getLabel();
        final String fileName = PubserverPathUtils.generateEntityFileName(entityIdentifier);

        try {
            // If the EntityManager plugin already holds this file for the client, Finish is
            // refused and the wizard stays open. Exceptions from the check are logged, some are
            // also shown, and the flow goes on as if the name were free.
            if (CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().exist(clientName, "EntityManager",
                    "", fileName)) {
                IsonDialogs.showInformation(Messages.NewEntityWizard_NewEntity, Messages.NewEntityWizard_EntityExists);
                return false;
            }
        } catch (IsonClientNotConnectedException e1) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
        } catch (WebServiceFaultException | ProjectPropertyFileException e1) {
            IsonDialogs.showException(e1);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
        } catch (DocumentManagerException e1) {
            IsonDialogs.showException(e1);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
        } catch (CreateCometServer4ApiException e1) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
        }

        String xml = null;
        // The subclass builds the object and configureEntity then fills it from the pages;
        // subclass overrides of configureEntity add their own fields at this point.
        NEW_ENTITY_CLASS newEntity = createEntityObject();
        configureEntity(newEntity);
        logger.error("++++ entity: id={}", newEntity.getIdentifier());

        // A cord's source is the parent bucket, and its destination is the bucket the page maps
        // from the chosen destination label.
        if (newEntity instanceof EntityCord) {
            EntityCord cordEntity = (EntityCord) newEntity;
            cordEntity.setSourceBucket(entity);
            EntityBucket destinationBucket = (EntityBucket) newEntityPage.getEntityLabelsToEntities()
                    .get(newEntityPage.getDestinationEntity());
            cordEntity.setDestinationBucket(destinationBucket);
            try {
                xml = cordEntity.toPluginConfig().toXML(IsonBaseSOAPClient.getCustomConfigClasses());
            } catch (JAXBException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
            entityModel.addEntity(cordEntity);
        } else {
            try {
                // For other entity kinds, a failed serialization ends Finish before any file is
                // written.
                xml = newEntity.toPluginConfig().toXML(IsonBaseSOAPClient.getCustomConfigClasses());
            } catch (JAXBException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return false;
            }
            entityModel.addEntity(newEntity);
        }

        entityModel.getClient().setLabel(clientName);

        logger.info("New Entity XML {}", xml);

        // The new entity's repository path also fixes where its XML is saved locally inside the
        // Eclipse project.
        String entityRepositoryPath = PubserverPathUtils.generateEntityRepositoryPath(newEntity);
        String entityAbsoluteLocalPath = PubserverPathUtils.calculateAbsoluteLocalPath(entityRepositoryPath, eclipseProjectName);
        File xmlFile = new File(entityAbsoluteLocalPath);

        try {
            // A failed local write ends Finish with false.
            FileUtils.saveTextToFile(xmlFile, xml);
        } catch (IOException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return false;
        }

        // These are the server-side properties for the new file. They use the same client, plugin
        // name and file name as the existence check, mark the file active and point at the local
        // file just written.
        ConfigFileProperties cf = new ConfigFileProperties();
        cf.setLocalFilePath(xmlFile.getAbsolutePath());
        cf.setType(newEntityPage.getEntityType());
        cf.setActive(Boolean.TRUE);
        cf.setFilename(fileName);
        cf.setDescription(descriptionPage.getDescriptionText());
        cf.setClient(clientName);
        cf.setPluginName("EntityManager");
        cf.setPath(entityRepositoryPath);

        EntityDependency ed = new EntityDependency();
        // Only other entity kinds read a cardinality; the cords wizard has no cardinality page, so
        // cardinalityPage is null there.
        if (!(newEntity instanceof EntityCord)) {
            ed.setCardinality(cardinalityPage.getEntityCardinality());
        }

        ed.setType(newEntityPage.getEntityClass());
        ed.setDestinationEntity(entityIdentifier);

        // A parent without an identifier leaves the dependency's source unset.
        if (entity.getIdentifier() != null) {
            ed.setSourceEntity(entity.getIdentifier());
        }

        // The dependency is added before the parent is serialized below, so the parent XML that is
        // checked in already lists the new dependency.
        addToEntityDependencyList(ed);

        // This is the local file for the updated parent XML; it is written next and deleted after
        // a successful check-in.
        File tmp = new File(PubserverPathUtils.calculateAbsoluteLocalPath(
                PubserverPathUtils.generateEntityRepositoryPath(entity), eclipseProjectName));
        boolean checkedIn = false;
        try {
            String xmlConfig = entity.toPluginConfig().toXML(new Class[] { EntityBucket.class });
            String bucketRepositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
            // The parent's server properties are fetched, then their local path is redirected to
            // tmp, so the check-in uploads the updated parent.
            ConfigFileProperties cfpBucket = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient()
                    .getProperties(bucketRepositoryPath);

            FileUtils.saveTextToFile(tmp, xmlConfig);

            cfpBucket.setLocalFilePath(tmp.getAbsolutePath());

            // The new entity is put into the client's cache under its file name before the
            // check-in.
            CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().addEntity2Cache(clientName, fileName,
                    newEntity);
            
            List<ConfigFileProperties> cfps = new ArrayList<ConfigFileProperties>();
            cfps.add(cfpBucket);
            cfps.add(cf);
            // Parent and new file go in one call. checkedIn becomes true only if this returns
            // without an exception, and that flag decides the rollback below.
            CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient().checkinListOfFiles(cfps, true);
            checkedIn = true;

            // delete bucket entity from cache if checkins are done.
            IsonClientApi isonClientApi = IsonClientApi.getApi(eclipseProjectName);
            // After the check-in, the cached config info for the parent is dropped and its
            // temporary file is removed.
            isonClientApi.deleteConfigInfoByRepositoryPath(bucketRepositoryPath);
            tmp.delete();

            // The editor opens if either page's box is ticked; for cords only the description page
            // counts because cardinalityPage is null.
            if (cardinalityPage != null && cardinalityPage.getOpenInEditor() || descriptionPage.getOpenInEditor()) {
                IsonFileInfo isonFileInfo = IsonFileInfo.getSharedInstance(fileName, entityRepositoryPath,
                        eclipseProjectName);
                isonFileInfo.setClientName(clientName);
                EntityEditor.open(newEntity, isonFileInfo, Boolean.TRUE);
            }

            IsonFolderInfo bucketIsonFolderInfo = new IsonFolderInfo();
            bucketIsonFolderInfo.setEclipseProjectName(eclipseProjectName);
            bucketIsonFolderInfo.setRepositoryPath(bucketRepositoryPath);

            // The parent's folder is marked CLEAN, then the tree and file decorations are
            // refreshed to show it.
            ConfigStatusCache.set(bucketIsonFolderInfo, ConfigStatusCache.ConfigStatus.CLEAN);
            IsonTreeDecorator.refresh();
            Decorators.refreshFileDecoration(IsonIdentifiers.CONFIG_DECORATOR_ID);
        } catch (IsonInvalidConfigFileProperties e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        } catch (IsonFileAlreadyLocked e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        } catch (IsonCheckinFailed e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        } catch (IsonFileNotExist e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        } catch (IsonClientNotConnectedException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        } catch (WebServiceFaultException | ProjectPropertyFileException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (JAXBException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (SQLException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (IOException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (CreateCometServer4ApiException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        // The new entity's local XML is deleted whether or not the check-in succeeded.
        xmlFile.delete();
        if (!checkedIn) {
            // Nothing was checked in: the model and the parent drop the new entity and its
            // dependency again, so that a second Finish adds them once.
            entityModel.getEntities().values().remove(newEntity);
            removeFromEntityDependencyList(ed);
            return false;
        }

        // Events are posted only after a successful check-in: one for the new entity and one for
        // the changed parent.
        EventsUtil.getInstance().post2broker("TOPIC_ENTITY/NEW", new IsonEventInfo(eclipseProjectName, newEntity));
        EventsUtil.getInstance().post2broker("TOPIC_ENTITY/CHANGED", new IsonEventInfo(eclipseProjectName, entity));
        return true;
    }

    /**
     * Copies the page values onto the new entity. Overrides must call super so these fields and
     * the connector identifier are set.
     */
    protected void configureEntity(NEW_ENTITY_CLASS newEntity) {
        newEntity.setIdentifier(newEntityPage.getIdentifier().trim());
        newEntity.setLabel(newEntityPage.getLabel());
        newEntity.setEntityClass(newEntityPage.getEntityClass());
        newEntity.setEntityType(newEntityPage.getEntityType());
        newEntity.setEntityModel(entityModel);
        newEntity.setDescription(descriptionPage.getDescriptionText());
        newEntity.setConConnector(newEntityPage.getConnectorName());
        writeConConnectorIdentifier(newEntity);
    }

    /**
     * If the connector name contains either marker, the entity's connector identifier is its own
     * trimmed identifier. For example, "MyMuaConnector" matches, while "MuaConn" does not.
     */
    private void writeConConnectorIdentifier(Entity entity) {
        if (newEntityPage.getConnectorName().contains(MUA_CONNECTOR) || newEntityPage.getConnectorName()
                .contains(PUBLISHING_HUB_CONNECTOR)) {
            entity.setConConnectorEntity(newEntityPage.getIdentifier().trim());
        }
    }

    protected abstract ENTITIES_IN_TABS getEntitiesInTabs();

    /**
     * Each subclass picks which of the parent's lists gets the dependency and creates that list
     * when it is missing.
     */
    protected abstract void addToEntityDependencyList(EntityDependency dependency);

    /**
     * This is called only on rollback after a failed check-in, to undo addToEntityDependencyList.
     */
    protected abstract void removeFromEntityDependencyList(EntityDependency dependency);


}

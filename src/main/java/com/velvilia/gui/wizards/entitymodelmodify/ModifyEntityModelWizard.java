package com.velvilia.gui.wizards.entitymodelmodify;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.wizards.entitymodelmodify.treepage.Change;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityKeyValue;
import com.velvilia.pubserver.entity.EntityMediaAsset;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.entity.EntityPrice;
import com.velvilia.pubserver.entity.EntityTableData;
import com.velvilia.pubserver.entity.EntityText;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonDeletionFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.Wizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard for the Add and Remove Entities to/from Model GUI-Element out of the Entity Model Managers Right Click
 *
 */
public  class ModifyEntityModelWizard extends Wizard {

    /** slf4j Logger */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /** GUI Elements **/
    private final ModifyEntityModelWizardEntityTreePage entityTreePage;
    private final ModifyEntityModelWizardDescriptionPage descriptionPage;

    private final EntityModel entityModel;

    private final IsonInfo isonInfo;
    private boolean openInEditor = Boolean.FALSE;

    public ModifyEntityModelWizard(EntityModel entityModel, IsonInfo isonInfo) {

        this.setWindowTitle(Messages.NewEntityModelWizardOutOfConnector_WizardTitle);
        this.entityModel = entityModel;
        this.isonInfo = isonInfo;
        entityTreePage = new ModifyEntityModelWizardEntityTreePage(isonInfo.getEclipseProjectName(), entityModel);

        descriptionPage = new ModifyEntityModelWizardDescriptionPage();
    }

    public EntityModel getEntityModel() {
        return entityModel;
    }

    public boolean isForOpen() {
        return openInEditor;
    }

    @Override
    public void addPages() {
        addPage(entityTreePage);
        addPage(descriptionPage);
    }

    /**
     * Callback function when finish-button is pressed. After that all info of the Description Page is put together with the Tree information
     * so that it can be transformed to xml and send to the server
     * @return true if everything went good and the wizard can be closed, false otherwise
     */
    @Override
    public boolean performFinish() {
        // The description page counts as complete only once its text is non-empty, so Finish with
        // an empty description does nothing and keeps the wizard open.
        if(descriptionPage.isPageComplete()) {
            List<Change> changes = entityTreePage.getSelectedChanges();
            
            //split the entire list of changes into two lists: (1) the first part contains everything before the first create, assign or set-root action (2) the remaining changes follow
            int pos;
            for(pos = 0; pos != changes.size(); pos++) {
                Change.Action action = changes.get(pos).getAction();
                if((action == Change.Action.CREATE) || (action == Change.Action.ASSIGN) || (action == Change.Action.SET_ROOT)) {
                    break;
                }
            }
            
            // Both lists are subList views backed by the selected changes list.
            List<Change> changes1 = changes.subList(0, pos);
            List<Change> changes2 = changes.subList(pos, changes.size());
            
            //do the two lists of changes separately
            //so first the existing entities are deleted (or unassigned) and then new ones can be added
            try {
                // Each batch writes and checks in its own files. If the second batch fails, the
                // first batch stays checked in on the server.
                if(!doChanges(changes1)) {
                    return false;
                }
                if(!doChanges(changes2)) {
                    return false;
                }
            } catch (NullPointerException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return false;
            }

            // Read only on success, so isForOpen stays false after a failed finish.
            openInEditor = descriptionPage.getHasOpenInEditor();
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * looks up an entity from the entity model and ensures that the entity exists (shows an error otherwise)
     * @param identifier
     * @return entity associated with a given identifier
     * @throws NullPointerException if the given identifier does not exist in the entity model
     */
    private Entity getEntityFromModel(String identifier) throws NullPointerException {
        Entity result = entityModel.getEntity(identifier);
        if(result != null) {
            return result;
        }
        else {
            // The dialog is shown here, so callers only need to abort on the exception.
            IsonDialogs.showError("New entity", String.format("Entity \"%s\" does not exist!", identifier));
            throw new NullPointerException();
        }
    }

    /**
     * Does all the changes that are committed to the entity model
     * @param changes
     * @return true if the changes could be done successfully
     */
    private boolean doChanges(List<Change> changes) {
        // An empty batch returns true without rewriting the model file or contacting the server.
        if(changes.isEmpty()) {
            return true;
        }
        
        // Every entity created in this batch gets the same description.
        String description = descriptionPage.getDescriptionText().getText(); //Gets the description from the right wizard page

        String connectorIdentifier = entityTreePage.getOrigin();

        //List of all the Config files properties which are to be checked in
        LinkedList<ConfigFileProperties> cfps = new LinkedList<ConfigFileProperties>();
        LinkedList<Entity> entitiesToDelete = new LinkedList<Entity>();

        //iterate over all changes made
        for(Change change : changes) {

            Entity entity;
            //generate entities according to actions
            switch(change.getAction()) {
            //remove the root bucket stuff
            case REMOVE_ROOT:
                entity = getEntityFromModel(change.getEntityIdentifier());
                ((EntityBucket)entity).setRoot(false);
                break;
            //delete the entity from the selected (unassign it)
            case UNASSIGN:
                entity = getEntityFromModel(change.getParentIdentifier());
                if(entity instanceof EntityBucket) { //for buckets check the entity data class
                    Collection<EntityDependency> entityDependencies = null;
                    // BUCKET children are searched among the parent's sub-entities, CORD children
                    // among its cord entities. Every other data class is searched among its content entities.
                    if(change.getEntityDataClass() == Entity.DataClass.BUCKET) {
                        entityDependencies = ((EntityBucket)entity).getSubEntities();
                    }
                    else if(change.getEntityDataClass() == Entity.DataClass.CORD) {
                        entityDependencies = ((EntityBucket)entity).getCordEntities();
                    }
                    else {
                        entityDependencies = ((EntityBucket)entity).getContentEntities();
                    }
                    //delete the unassigned entity
                    for(Iterator<EntityDependency> it = entityDependencies.iterator(); it.hasNext(); ) {
                        EntityDependency entityDependency = it.next();
                        // Dependencies match on the destination identifier, so every dependency
                        // pointing at this child is removed.
                        if(entityDependency.getDestinationEntity().equals(change.getEntityIdentifier())) {
                            it.remove();
                        }
                    }
                }
                else { //source entity is cord
                    ((EntityCord)entity).setDestinationBucket((String)null);
                }
                break;
            //delete the entity from the model
            case DELETE:
                // Only the in-memory model drops the entity here. Its file is still written and
                // checked in below, and the repository copy is deleted only after the check-in
                // succeeds.
                entity = getEntityFromModel(change.getEntityIdentifier());
                entityModel.getEntities().values().remove(entity);
                entitiesToDelete.add(entity);
               break;
            case CREATE:
                //allocate memory for the entity type according to data class attribute
                switch(change.getEntityDataClass()) {
                case BUCKET:
                    entity = new EntityBucket();
                    entity.setIconName(Images.ENTITY_ICONS.BUCKET.iconPath);
                    break;
                case CORD:
                    entity = new EntityCord();
                    entity.setIconName(Images.ENTITY_ICONS.CORD.iconPath);
                    break;
                case TEXT:
                    entity = new EntityText();
                    entity.setIconName(Images.ENTITY_ICONS.TEXT.iconPath);
                    break;
                case MEDIAASSET:
                    entity = new EntityMediaAsset();
                    entity.setIconName(Images.ENTITY_ICONS.MEDIAASSET.iconPath);
                    break;
                case PRICE:
                    entity = new EntityPrice();
                    entity.setIconName(Images.ENTITY_ICONS.PRICE.iconPath);
                    break;
                case KEYVALUE:
                    entity = new EntityKeyValue();
                    entity.setIconName(Images.ENTITY_ICONS.KEYVALUE.iconPath);
                    break;
                case TABLEDATA:
                    entity = new EntityTableData();
                    entity.setIconName(Images.ENTITY_ICONS.TABLEDATA.iconPath);
                    break;
               // This returns before anything from the batch is saved or checked in. Edits already
               // applied to entityModel in this batch remain in memory.
               default:
                   IsonDialogs.showError("New entity", "\"" + change.getEntityDataClass().getXmlName() + "\" is not valid entity type!");
                   return false;
                }

                //set entity properties according to the model
                entity.setIdentifier(change.getEntityIdentifier());
                entity.setLabel(change.getEntityIdentifier());
                entity.setEntityDataClass(change.getEntityDataClass());
                entity.setEntityType("connector");
                entity.setEntityModel(entityModel);
                entity.setDescription(description);
                entity.setConConnector(connectorIdentifier);
                entity.setConConnectorEntity(change.getEntityIdentifier());

                //add the new entity into the model
                entityModel.addEntity(entity);
                break;
            //assign a new local entity to selected
            case ASSIGN:
                entity = getEntityFromModel(change.getParentIdentifier());
                if(entity instanceof EntityBucket) {
                    EntityDependency dependency = new EntityDependency();
                    String entityType = change.getEntityDataClass().getXmlName();
                    dependency.setType(entityType);
                    dependency.setDestinationEntity(change.getEntityIdentifier());
                    dependency.setSourceEntity(change.getParentIdentifier());
                    // The cardinality comes from the child's XML name. Bucket gives
                    // ONE_TO_NONE_OR_MANY as a sub-entity, Cord gives ONE_TO_ONE as a cord
                    // dependency, MediaAsset gives ONE_TO_ONE_OR_MANY, KeyValue gives
                    // ONE_TO_NONE_OR_MANY, and any other type gives ONE_TO_ONE as content.
                    if(entityType.equals("Bucket")) { //subentity of bucket
                        dependency.setCardinality(EntityDependency.EntityCardinality.ONE_TO_NONE_OR_MANY);
                        ((EntityBucket)entity).addSubEntitiesDependency(dependency);
                        // This break leaves the switch, not the loop, so the parent bucket is
                        // still written and queued for check-in below.
                        break;
                    }
                    if(entityType.equals("Cord")) { //cord within a bucket
                        dependency.setCardinality(EntityDependency.EntityCardinality.ONE_TO_ONE);
                        ((EntityBucket)entity).addCordEntitiesDependency(dependency);
                        break;
                    }
                    if(entityType.equals("MediaAsset")) { //for content entities, the cardinality depends on the entity type
                        dependency.setCardinality(EntityDependency.EntityCardinality.ONE_TO_ONE_OR_MANY);
                    }
                    else if(entityType.equals("KeyValue")) {
                        dependency.setCardinality(EntityDependency.EntityCardinality.ONE_TO_NONE_OR_MANY);
                    }
                    else {
                        dependency.setCardinality(EntityDependency.EntityCardinality.ONE_TO_ONE);
                    }
                    ((EntityBucket)entity).addContentEntitiesDependency(dependency);
                }
                else { //cord
                    ((EntityCord)entity).setDestinationBucket(change.getEntityIdentifier());
                }
                break;
            case SET_ROOT:
                entity = getEntityFromModel(change.getEntityIdentifier());
                ((EntityBucket)entity).setRoot(true);
                break;
            default:
                // An action not handled above produces no file and no check-in entry.
                continue;
            }
            String xml = null;
            try {
                // Serialised with the concrete entity class so JAXB includes the subclass fields.
                xml = entity.toPluginConfig().toXML(new Class[]{entity.getClass()}); //creates the XML-file representation from the entity
            } catch (JAXBException e) { //show error message if XML creation fails
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showError("New entity", String.format("Could not create XML (%s)." + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
                return false;
            }

            //create path for new Entity so that it can be saved in the right folder
            String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
            String absoluteLocalPath = PubserverPathUtils.calculateAbsoluteLocalPath(repositoryPath, isonInfo.getEclipseProjectName());

            File xmlFile = new File(absoluteLocalPath); //new XML-File

            //save the generated XML-string into this file
            try {
                FileUtils.saveTextToFile(xmlFile, xml);
            } catch (IOException e) { //show error message if converting the string into file fails
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showError("New entity", String.format("Could not create XML (%s)." + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
                return false;
            }

            //prepare application properties for checkin
            ConfigFileProperties cf = new ConfigFileProperties();
            cf.setLocalFilePath(absoluteLocalPath);
            cf.setType("Entity");
            cf.setActive(true);
            cf.setFilename(entity.getLabel());
            cf.setDescription(entity.getDescription());
            // Entities take the client of the model they belong to.
            cf.setClient(entityModel.getClient().getLabel()); //set client for default
            cf.setPluginName("EntityManager");
            cf.setPath(repositoryPath);
            cfps.add(cf);
        }

        //update the model which contains entities
        //generate XML
        String xml = null;
        // The model file is written once per batch, after all entity edits, so it reflects this
        // batch's additions, deletions and assignments.
        try {
            xml = entityModel.toPluginConfig().toXML(new Class[]{EntityModel.class});
        } catch (JAXBException e) { //show error message if XML creation fails
            logger.error("caught exception:", e);
            IsonDialogs.showError(Messages.NewModelActionHandler_ErrorTitle, String.format(Messages.NewModelActionHandler_CreatingXMLError + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
            return false;
        }

        //create path for model so that it can be saved in the right folder
        String repositoryPath = PubserverPathUtils.generateEntityModelRepositoryPath(entityModel);
        String absoluteLocalPath = PubserverPathUtils.calculateAbsoluteLocalPath(repositoryPath, isonInfo.getEclipseProjectName());
        File xmlFile = new File(absoluteLocalPath);

        //save the generated XML-string into this file
        try {
            FileUtils.saveTextToFile(xmlFile, xml);
        } catch (IOException e) { //show error message if converting the string into file fails
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showError(Messages.NewModelActionHandler_ErrorTitle,
                    String.format(Messages.NewModelActionHandler_CreatingXMLError + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
            return false;
        }

        //prepare application properties for checkin
        ConfigFileProperties cf = new ConfigFileProperties();
        cf.setLocalFilePath(absoluteLocalPath);
        cf.setType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY_MODEL.label);
        cf.setActive(true);
        cf.setFilename(entityModel.getLabel());
        cf.setDescription(entityModel.getDescription());
        cf.setClient(entityModel.getClient().getLabel());
        cf.setPluginName("EntityManager");
        cf.setPath(repositoryPath);
        cfps.add(cf);

        //remove entries with duplicate paths from the list of cfps
        HashSet<String> cfpsSet = new HashSet<String>(); //this hash set will not contain duplicates
        int i = 0;
        while(i < cfps.size()) {
            ConfigFileProperties configFileProperties = cfps.get(i);
            if(cfpsSet.contains(configFileProperties.getPath())) { //this cfp is already in the list -> remove it
                cfps.remove(i);
                continue;
            }
            cfpsSet.add(configFileProperties.getPath()); //add the entry to the list of known items in the cfps list
            i++; //only advance when nothing was removed: removing shifts all following elements to the current index
        }

        try { //try to check in the changes on the server
       	 	CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
            IsonCachedSOAPClient client = cometServer4Api.getClient();

            // The check-in happens before the deletions. If a deletion fails, the checked-in files
            // are already on the server.
            client.checkinListOfFiles(cfps, true); //this creates the checked-in-but-not-modified version of the finished Entity Changes
            
            for(Entity entity : entitiesToDelete) {
                //create path for Entity that should be deleted
                String repositoryPathOfEntity = PubserverPathUtils.generateEntityRepositoryPath(entity);
                // The path is recomputed from the removed entity, which still carries its
                // identifier.
                client.delete(repositoryPathOfEntity);
            }
            return true;
        } catch(IsonInvalidConfigFileProperties | IsonFileAlreadyLocked | IsonCheckinFailed | IsonFileNotExist | IsonClientNotConnectedException 
        		| DocumentManagerException | IsonDeletionFailed | ProjectPropertyFileException e) {
            logger.error("caught exception:", e);
            IsonDialogs.showError(Messages.NewModelActionHandler_ErrorTitle, String.format(Messages.NewModelActionHandler_ModelSaveError + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
            return false;
        } catch (WebServiceFaultException e) { //show exception
        	IsonDialogs.showException(e);
        	logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        	return false;
		} catch (CreateCometServer4ApiException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return false;
		}
    }
}

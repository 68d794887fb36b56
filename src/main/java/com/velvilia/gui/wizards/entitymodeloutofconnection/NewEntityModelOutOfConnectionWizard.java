/*
 * Builds a new entity model from the entities a connector proposes, writes the model and each
 * entity as XML files into the Eclipse project, and checks them all in to the server. Three pages
 * feed it in order: the basic page supplies label, identifier and connector; the entity-tree page
 * receives the model label when the user leaves the basic page and supplies the proposed entities;
 * the description page supplies the description and the open-in-editor choice. performFinish
 * builds the model and resolves its client, then has createEntitiesFromConfiguration write one
 * file per entity and return their file properties. It then writes the model file and checks in
 * the whole list in one call. Callers read getModel and isForOpen after the wizard closes.
 */
package com.velvilia.gui.wizards.entitymodeloutofconnection;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.wizards.entitymodeloutofconnection.NewEntityModelOutOfConnectionWizardEntityTreePage.ProposedEntityWithChildren;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.ConnectorOfEntityModel;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityDependency.EntityCardinality;
import com.velvilia.pubserver.entity.EntityKeyValue;
import com.velvilia.pubserver.entity.EntityMediaAsset;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.entity.EntityPrice;
import com.velvilia.pubserver.entity.EntityTableData;
import com.velvilia.pubserver.entity.EntityText;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.ClientNotFoundException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverClientUtils;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewEntityModelOutOfConnectionWizard extends Wizard {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());	

	private final NewEntityModelOutOfConnectionWizardBasicPage basicPage;
	private final NewEntityModelOutOfConnectionWizardEntityTreePage entityTreePage;
	private final NewEntityModelOutOfConnectionWizardDescriptionPage descriptionPage;

	private final IsonInfo isonInfo;
	/**
	 * Stays null until performFinish passes the description-page check, and is assigned before any
	 * later step can fail, so a failed finish can still leave a partly built model here.
	 */
	private EntityModel model = null;
	/**
	 * Set from the description page during performFinish; the Boolean.FALSE initializer is
	 * auto-unboxed to false.
	 */
	private boolean openInEditor = Boolean.FALSE;
	
	/**
	 * The known models go only to the basic page, for its duplicate checks. The pages are only
	 * constructed here; addPages registers them, and its order sets the navigation order.
	 */
	public NewEntityModelOutOfConnectionWizard(final List<EntityModel> knownEntityModel, IsonInfo isonInfo) {
		this.setWindowTitle(Messages.NewEntityModelWizardOutOfConnector_WizardTitle);
		
		this.isonInfo = isonInfo;		
		basicPage = new NewEntityModelOutOfConnectionWizardBasicPage(knownEntityModel, isonInfo.getEclipseProjectName());
		entityTreePage = new NewEntityModelOutOfConnectionWizardEntityTreePage( isonInfo.getEclipseProjectName());
		descriptionPage = new NewEntityModelOutOfConnectionWizardDescriptionPage();

		
	}

	public EntityModel getModel() {
		return model;
	}
	
	public boolean isForOpen() {
		return openInEditor;
	}
	
	@Override
	public void addPages() {
		addPage(basicPage);
		addPage(entityTreePage);
		addPage(descriptionPage);
	}

	@Override
	public IWizardPage getNextPage(final IWizardPage page) {
		// Pushes the current label to the tree page each time navigation leaves the basic page, so
		// a label edited after going back still reaches the tree page.
		if (page == basicPage) {
			entityTreePage.setModelName(basicPage.getLabelText());
		}
		
		return super.getNextPage(page);
	}

	@Override
	public boolean performFinish() {
		//only check the current page's completeness
		//the previous pages have performed the pageComplete checks when switching pages
		if (descriptionPage.isPageComplete()) {
			
			// The model is built from the page widgets before the client lookup, so it exists even
			// if that lookup fails.
			model = new EntityModel();
			model.setLabel(basicPage.getLabel().getText());
			model.setIdentifier(basicPage.getIdentifier().getText());
			
			List<ConnectorOfEntityModel> connectorlist = new ArrayList<>();
			ConnectorOfEntityModel connectorModel = new ConnectorOfEntityModel();
			// The combo item text gets ":default" appended, e.g. "Foo" becomes "Foo:default".
			// createEntitiesFromConfiguration builds the same string for each entity's connector
			// reference. The basic page only reaches complete with a connector selected, so the
			// selection is not empty here.
			connectorModel.setConnectorIdentifier(basicPage.getConnectorIdentifier() + ":default");
			connectorModel.setEntityModelIdentifier("");
			connectorModel.setQueryRootBuckets(true);
			connectorlist.add(connectorModel);
			model.setConnectorOfEntityModels(connectorlist);
			
			model.setPublicModel(true); //always set to "public" at this point
			model.setDescription(descriptionPage.getDescriptionText().getText());
			openInEditor = descriptionPage.getHasOpenInEditor();

			// The client must be set before createEntitiesFromConfiguration runs, because it and
			// the model's properties below both read model.getClient().getLabel().
			try {
				Client client = PubserverClientUtils.findClient(isonInfo.getEclipseProjectName(), isonInfo.getClientName());
				model.setClient(client);
			} catch (WebServiceFaultException | ProjectPropertyFileException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return false;
			} catch (CreateCometServer4ApiException | IsonClientNotConnectedException | ClientNotFoundException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
				return false;
			}
			
			// Entity files are written before the model file. Null means an error dialog has
			// already been shown; files written for earlier entities are not removed.
			List<ConfigFileProperties> cfps = createEntitiesFromConfiguration(model, descriptionPage.getDescriptionText().getText());
			
			if(cfps == null) {
				return false;
			}
			
			// save EntityModel
			// TODO: save model in another thread?
			String xml = null;
			try {
				xml = model.toPluginConfig().toXML(EntityModel.class);
			} catch (JAXBException e) {
				logger.error("caught exception:", e);
				IsonDialogs.showError(Messages.NewModelActionHandler_ErrorTitle, 
						String.format(Messages.NewModelActionHandler_CreatingXMLError + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
				return false;
			}
			
			// The repository path derived from the model is mapped to an absolute path inside the
			// Eclipse project; the file is written there, and both paths go into its properties.
			String repositoryPath = PubserverPathUtils.generateEntityModelRepositoryPath(model);
			String absoluteLocalPath = PubserverPathUtils.calculateAbsoluteLocalPath(repositoryPath, isonInfo.getEclipseProjectName());
			
			File xmlFile = new File(absoluteLocalPath); 
			try {
				FileUtils.saveTextToFile(xmlFile, xml);
			} catch (IOException e) {
				logger.error("caught exception:", e);
				IsonDialogs.showError(Messages.NewModelActionHandler_ErrorTitle, 
						String.format(Messages.NewModelActionHandler_CreatingXMLError + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
				return false;
			}
			
			// add ConfigFileProperties of new EntityModel
			ConfigFileProperties cf = new ConfigFileProperties();
			cf.setLocalFilePath(absoluteLocalPath);
			// The model uses the ENTITY_MODEL type label, while entity entries use the literal
			// "Entity".
			cf.setType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY_MODEL.label);
			cf.setActive(true);
			cf.setFilename(model.getLabel());
			cf.setDescription(model.getDescription());
			cf.setClient(model.getClient().getLabel());
			cf.setPluginName("EntityManager");
			cf.setPath(repositoryPath);
			
			// save ConfigFileProperties (EntityModel, Entities, Cords)
			// TODO: save in another thread as well?
			cfps.add(cf);
			
			// cfps now holds the entity entries followed by the model entry appended last. The
			// whole list is checked in with a single call, and only a completed check-in returns
			// true.
			try {
				CometServer4Api cometServer4Api= CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
				cometServer4Api.getClient().checkinListOfFiles(cfps, true);
				return true;
				
			} catch (CreateCometServer4ApiException | IsonInvalidConfigFileProperties | IsonFileAlreadyLocked | IsonCheckinFailed | IsonFileNotExist | IsonClientNotConnectedException | DocumentManagerException | ProjectPropertyFileException e) {
				logger.error("caught exception:", e);
				IsonDialogs.showError(Messages.NewModelActionHandler_ErrorTitle, 
						String.format(Messages.NewModelActionHandler_ModelSaveError + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
				return false;
			} catch (WebServiceFaultException e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				return false;
			}
			
			
		}		
		// Reached only when the description page is incomplete.
		return false;
	}

	/**
	 * For each proposed entity, creates the Entity subclass matching its type string, fills the
	 * common fields, writes its XML file, records its file properties, and adds it to entityModel.
	 * The same description is applied to every entity. Processing stops at the first unknown type
	 * or write failure and returns null after a dialog; entities handled before that stay added to
	 * entityModel.
	 */
	private List<ConfigFileProperties> createEntitiesFromConfiguration(EntityModel entityModel, String description) {

		String connectorIdentifier = basicPage.getConnectorIdentifier() + ":default";
		Map<String, ProposedEntityWithChildren> proposedEntities = entityTreePage.getProposedEntities();
		
		List<ConfigFileProperties> cfps = new ArrayList<>();
		
		// Entities are processed in the map's value order, which also sets the order of the
		// returned list.
		for (ProposedEntityWithChildren proposedEntity : proposedEntities.values()) {
			Entity entity = null;
			
			switch (proposedEntity.getProposedEntity().getEntityType()) {
				case "Bucket":
					EntityBucket bucket = new EntityBucket();
					bucket.setRoot(proposedEntity.isRoot());

					// Each child identifier must be a key of the same map. Dependencies run from
					// this bucket's entity id to the child's, and the child's type picks list and
					// cardinality. For example, a bucket with a Text child and a MediaAsset child
					// gets two content dependencies, ONE_TO_ONE and ONE_TO_ONE_OR_MANY.
					for (String childIdentifier : proposedEntity.getChildIdentifiers()) {
						ProposedEntityWithChildren child = proposedEntities.get(childIdentifier);
						EntityDependency dependency = new EntityDependency();
						String entityType = child.getProposedEntity().getEntityType();
						dependency.setType(entityType);
						dependency.setDestinationEntity(child.getProposedEntity().getEntityId());
						dependency.setSourceEntity(proposedEntity.getProposedEntity().getEntityId());

						if (entityType.equals("Bucket")) {
							dependency.setCardinality(EntityCardinality.ONE_TO_NONE_OR_MANY);
							bucket.addSubEntitiesDependency(dependency);

						} else if (entityType.equals("Cord")) {
							dependency.setCardinality(EntityCardinality.ONE_TO_ONE);
							bucket.addCordEntitiesDependency(dependency);

						} else {
							// TODO: how about other dependencies? Discuss cardinality...
							if (entityType.equals("MediaAsset")) {
								dependency.setCardinality(EntityCardinality.ONE_TO_ONE_OR_MANY);
							}  else if (entityType.equals("KeyValue")) {
								dependency.setCardinality(EntityCardinality.ONE_TO_NONE_OR_MANY);
							} else {
								dependency.setCardinality(EntityCardinality.ONE_TO_ONE);
							}

							bucket.addContentEntitiesDependency(dependency);
						}
					}

					entity = bucket;
					entity.setIconName(Images.ENTITY_ICONS.BUCKET.iconPath);
					break;

				case "Cord":
					EntityCord cord = new EntityCord();
					// A cord links its parent bucket (source) to its target entity (destination).
					cord.setSourceBucket(proposedEntity.getProposedEntity().getParentBucketEntityId());
					cord.setDestinationBucket(proposedEntity.getProposedEntity().getTargetEntityId());

					entity = cord;
					entity.setIconName(Images.ENTITY_ICONS.CORD.iconPath);
					break;

				case "Text":
					entity = new EntityText();
					entity.setIconName(Images.ENTITY_ICONS.TEXT.iconPath);
					break;

				case "MediaAsset":
					entity = new EntityMediaAsset();
					entity.setIconName(Images.ENTITY_ICONS.MEDIAASSET.iconPath);
					break;

				case "Price":
					entity = new EntityPrice();
					entity.setIconName(Images.ENTITY_ICONS.PRICE.iconPath);
					break;
					
				case "KeyValue":
					entity = new EntityKeyValue();
					entity.setIconName(Images.ENTITY_ICONS.KEYVALUE.iconPath);
					break;
					
				case "TableData":
					entity = new EntityTableData();
					entity.setIconName(Images.ENTITY_ICONS.TABLEDATA.iconPath);
					break;
					
				// Any other type string aborts the whole run, not just this entity.
				default:
					IsonDialogs.showError("New entity",
							"\"" + proposedEntity.getProposedEntity().getEntityType() + "\" is not valid entity type!");
					return null;
			}
			
			// set the common Entity properties
			entity.setIdentifier(proposedEntity.getProposedEntity().getEntityId());
			entity.setLabel(proposedEntity.getProposedEntity().getEntityId());
			entity.setEntityClass(proposedEntity.getProposedEntity().getEntityType());
			entity.setEntityType("connector");
			entity.setEntityModel(entityModel);
			entity.setDescription(description);

			// Points the entity back at the same "key:default" connector string stored on the
			// model.
			entity.setConConnector(connectorIdentifier);
			entity.setConConnectorEntity(proposedEntity.getProposedEntity().getEntityId());

			//save the Entity
			String xml = null;
			
			try {
				// The runtime class, such as EntityBucket, is passed to the serializer, so the
				// subclass built above is what gets bound.
				xml = entity.toPluginConfig().toXML(entity.getClass());
			} catch (JAXBException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showError("New entity",
						String.format("Could not create XML (%s)." + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
				return null;
			}

			// The path is derived from the entity only after its common fields are set, then
			// mapped into the project as for the model.
			String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
			String absoluteLocalPath = PubserverPathUtils.calculateAbsoluteLocalPath(repositoryPath, isonInfo.getEclipseProjectName());

			File xmlFile = new File(absoluteLocalPath); 
			try {
				FileUtils.saveTextToFile(xmlFile, xml);
			} catch (IOException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showError("New entity",
						String.format("Could not create XML (%s)." + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
				return null;
			}


			ConfigFileProperties cf = new ConfigFileProperties();
			cf.setLocalFilePath(absoluteLocalPath);
			cf.setType("Entity");
			cf.setActive(true);
			cf.setFilename(entity.getLabel());
			cf.setDescription(entity.getDescription());
			// Reads the client from the model field, which in performFinish is the same object as
			// entityModel.
			cf.setClient(model.getClient().getLabel());
			cf.setPluginName("EntityManager");
			cf.setPath(repositoryPath);

			cfps.add(cf);

			// The entity joins the model only after its file has been written.
			entityModel.addEntity(entity);
		}
		
		return cfps;
	}


}

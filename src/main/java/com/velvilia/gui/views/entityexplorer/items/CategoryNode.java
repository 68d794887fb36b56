/*
 * Adds three creation actions to a category node's popup menu: a new bucket, a new content entity
 * and a new cord entity. Each action checks that the entity model is unlocked and then opens a
 * modal JFace wizard. On OK the new entity gets revision "1", is attached to the node's model and
 * is persisted. The parent tree item is then refreshed and, if the wizard asked for it, the entity
 * opens in the editor. Buckets and content entities are stored through the inherited saveEntity. A
 * cord also changes its source bucket, so that bucket is checked out under a lock, checked in
 * together with the cord through the Comet server client, and unlocked after every handled failure
 * and after success.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entityeditor.EntityEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.entities.NewEntityBucketWizard;
import com.velvilia.gui.wizards.entities.NewEntityContentWizard;
import com.velvilia.gui.wizards.entities.NewEntityCordWizard;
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
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CategoryNode extends EntityNode {

    /**
     * Class logger resolved through the lookup class, so its name is CategoryNode; a subclass's
     * field of the same name hides this one inside that subclass.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public CategoryNode(
        IsonItem parent,
        IsonFileInfo isonFileInfo,
        EntityModel model,
        Images.IsonImageID imageName) {
        
    	super(parent, isonFileInfo,model,imageName);

    }

    /**
     * Builds the three creation items anew on each call and joins them with the inherited menu
     * items. Their getPosition values 1, 2 and 3 rank them bucket, content, cord within the NEW
     * category.
     */
    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
        AbstractIsonPopupItem newBucketEntityItem = new IsonSinglePopupItem<CategoryNode, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return "New bucket entity...";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<CategoryNode, IsonFileInfo> entry) {
                // The lock check runs when the item is chosen, not when the menu is built, because
                // isEnabled always returns true. On a locked model the choice does nothing.
                if (isEntityModelUnlocked()) {
                    newBucketEntity(parent, entry.treeItem);
                }
            }

            @Override
            public String getImage() {
                return "icons/new_con.gif";
            }

            // The item is offered for multiple selections too; the action works on the single tree
            // item carried by the entry.
            @Override
            public boolean showWhenMultiSelect() {
                return true;
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<CategoryNode, IsonFileInfo> entry) {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.NEW;
            }

            @Override
            public int getPosition() {
                return 1;
            }
        };
   
        AbstractIsonPopupItem newContentEntity = new IsonSinglePopupItem<CategoryNode, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return "New content entity...";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<CategoryNode, IsonFileInfo> entry) {
                // Same guard as the bucket item: the wizard opens only while the entity model is
                // unlocked.
                if (isEntityModelUnlocked()) {
                    newContentEntity(parent, entry.treeItem);
                }
            }

            @Override
            public String getImage() {
                return "icons/new_con.gif";
            }

            @Override
            public boolean showWhenMultiSelect() {
                return true;
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<CategoryNode, IsonFileInfo> entry) {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.NEW;
            }

            @Override
            public int getPosition() {
                return 2;
            }
        };
        
        AbstractIsonPopupItem newCordEntityItem = new IsonSinglePopupItem<CategoryNode, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return "New cord entity...";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<CategoryNode, IsonFileInfo> entry) {
                // Same guard again. The cord wizard also needs existing buckets, which
                // newCordEntity gathers from the model.
                if (isEntityModelUnlocked()) {
                    newCordEntity(parent, entry.treeItem);
                }
            }

            @Override
            public String getImage() {
                return "icons/new_con.gif";
            }

            @Override
            public boolean showWhenMultiSelect() {
                return true;
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<CategoryNode, IsonFileInfo> entry) {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.NEW;
            }

            @Override
            public int getPosition() {
                return 3;
            }
        };
        AbstractIsonPopupItem[] items = {newBucketEntityItem, newContentEntity, newCordEntityItem};
        // The order of the array given to join decides which entries come first in the result.
        return ArrayUtils.<AbstractIsonPopupItem>join(items, super.getMenuItems());
    }
    
    /**
     * Runs the bucket wizard and, on OK, persists the new bucket. It then refreshes the parent
     * tree item and can open the bucket in the entity editor. A save failure ends the method
     * before the refresh.
     */
    private void newBucketEntity(IsonTree isonTree, TreeItem treeItem) {
        EntityModel model = getEntityModel();

        NewEntityBucketWizard newBucketWizard = new NewEntityBucketWizard(model, getEclipseProjectName());
        // The wizard is parented to the shell of the active workbench window.
        WizardDialog bucketWizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), newBucketWizard);
        // JFace dialogs block on open by default, so the code below runs only after the wizard
        // closes. OK means it was finished rather than cancelled.
        int dialogResult = bucketWizardDialog.open();
        if (dialogResult == WizardDialog.OK) {

            EntityBucket bucket = newBucketWizard.getBucket();
            boolean openInEditor = newBucketWizard.isOpenInEditorSelected();
            // A newly created entity always starts at revision "1".
            bucket.setRevisionNumber("1");
            bucket.setEntityModel(model);
            // The bucket joins the model before the save. If the save throws, the method returns
            // without taking it out of the model again.
            model.addEntity(bucket);
            try {
                // saveEntity's checked exceptions are split into two groups, each with its own
                // dialog. Both groups return early, so neither the refresh nor the editor runs
                // after a failure.
                saveEntity(bucket);
            } catch (IOException | JAXBException
                | IsonInvalidConfigFileProperties | IsonFileAlreadyLocked
                | IsonCheckinFailed | IsonFileNotExist
                | IsonClientNotConnectedException | DocumentManagerException
                | CreateCometServer4ApiException e) {
                logger.error("caught exception:", e);
                IsonDialogs.showError(
                    Messages.NewBucketActionHandler_ErrorSavingBuckets,
                    Messages.NewBucketActionHandler_EntityCouldNotBeSaved
                        + "\n"
                        + Messages.NewBucketActionHandler_ErrorMessageWas
                        + e.toString()
                        + "\n"
                        + Messages.NewBucketActionHandler_SeeTheLogfile);
                return;
            } catch (WebServiceFaultException
                | ProjectPropertyFileException e) {
                // Project-property and web-service faults get the generic exception dialog instead
                // of the composed save-error text.
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return;
            }

            IsonItem parentItem = getParentItem();
            // The refresh is sent to the parent item, not to this node, and passes along the
            // clicked tree item and the tree.
            parentItem.refresh(treeItem, isonTree);

            if (openInEditor) {
                // The file info is cloned so that this node keeps its own repository path; only
                // the copy is pointed at the bucket's plugin config path.
                IsonFileInfo isonFileInfo = getIsonFileInfo().clone();
                isonFileInfo.setRepositoryPath(bucket.getPluginConfigPath());

                EntityEditor.open(bucket, isonFileInfo, true);
            }

        }

    }
    
    /**
     * Same flow as newBucketEntity, for an entity returned by the content wizard. Its error dialog
     * reuses the bucket handler's message texts.
     */
    private void newContentEntity(IsonTree isonTree, TreeItem treeItem) {
        EntityModel model = getEntityModel();
        
        NewEntityContentWizard newContentWizard = new NewEntityContentWizard(model, getEclipseProjectName());
        WizardDialog contentWizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), newContentWizard);
        int dialogResult = contentWizardDialog.open();
        if (dialogResult == WizardDialog.OK) {

            Entity entity = newContentWizard.getEntity();
            boolean openInEditor = newContentWizard.isOpenInEditorSelected();
            // The content entity also starts at revision "1" and is attached to the model before
            // saving.
            entity.setRevisionNumber("1");
            entity.setEntityModel(model);
            model.addEntity(entity);
            try {
                saveEntity(entity);
            } catch (IOException | JAXBException
                | IsonInvalidConfigFileProperties | IsonFileAlreadyLocked
                | IsonCheckinFailed | IsonFileNotExist
                | IsonClientNotConnectedException | DocumentManagerException
                | CreateCometServer4ApiException e) {
                logger.error("caught exception:", e);
                IsonDialogs.showError(
                    Messages.NewBucketActionHandler_ErrorSavingBuckets,
                    Messages.NewBucketActionHandler_EntityCouldNotBeSaved
                        + "\n"
                        + Messages.NewBucketActionHandler_ErrorMessageWas
                        + e.toString()
                        + "\n"
                        + Messages.NewBucketActionHandler_SeeTheLogfile);
                return;
            } catch (WebServiceFaultException
                | ProjectPropertyFileException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return;
            }

            
            IsonItem parentItem = getParentItem();
            parentItem.refresh(treeItem, isonTree);

            if (openInEditor) {
                // As with buckets, a clone of this node's file info is pointed at the new entity's
                // plugin config path before the editor opens.
                IsonFileInfo isonFileInfo = getIsonFileInfo().clone();
                isonFileInfo.setRepositoryPath(entity.getPluginConfigPath());

                EntityEditor.open(entity, isonFileInfo, true);
            }

        }

    }
    
    /**
     * Creates a cord between two existing buckets. It collects the model's buckets by label and
     * runs the cord wizard. On OK it locks the chosen source bucket, records the cord as a
     * dependency of that bucket and adds the cord to the model. It then checks in the bucket and
     * the cord together, unlocks the bucket, refreshes the tree and can open the cord in the
     * editor.
     */
    private void newCordEntity(IsonTree isonTree, TreeItem treeItem) {
        EntityModel model = getEntityModel();
        Map<String, Entity> entities = model.getEntities();
        // The map is sized for all entities of the model, but only buckets are put into it.
        Map<String, Entity> entityLabelsToEntities = new HashMap<String, Entity>(entities.size());

        // get all buckets from current Entity Model, add them to the list
        // having
        // the desription as label
        Set<String> entityLabelsBucket = new TreeSet<>();

        // Only EntityBucket instances take part, keyed by label. If two buckets share a label, the
        // later one in iteration order replaces the earlier in the map, and the sorted label set
        // holds that label once.
        for (Entity entity : entities.values()) {
            if (entity instanceof EntityBucket) {
                entityLabelsToEntities.put(entity.getLabel(), entity);
                entityLabelsBucket.add(entity.getLabel());
            }
        }

        NewEntityCordWizard newCordWizard =
        	new NewEntityCordWizard(entityLabelsToEntities, getEclipseProjectName(),  model);

        WizardDialog cordWizardDialog =
            new WizardDialog(
                PlatformUI
                    .getWorkbench().getActiveWorkbenchWindow().getShell(),
                newCordWizard);

        // Source and destination choices get the same sorted bucket labels. Both must be set
        // before open, because open blocks until the wizard is closed.
        newCordWizard.setSourceEntities(entityLabelsBucket);
        newCordWizard.setDestinationEntities(entityLabelsBucket);
        int dialogResult = cordWizardDialog.open();

        if (dialogResult == WizardDialog.OK) {
            EntityCord cord = newCordWizard.getCord();
            boolean openInEditor = newCordWizard.isOpenInEditorSelected();
            // The client label and project name are read once here and reused for the lock, the
            // cache entries and every unlock.
            String clientName = model.getClient().getLabel();
            String eclipseProjectName = getIsonFileInfo().getEclipseProjectName();

            // The cast holds because the label map contains only buckets.
            EntityBucket sourceBucket =
                (EntityBucket) entityLabelsToEntities
                    .get(newCordWizard.getSelectedSourceEntity());

            try {
            	String sourceBucketRespositoryPath=
            		PubserverPathUtils.generateEntityRepositoryPath(sourceBucket);

                // The source bucket is checked out because its cord dependencies change below. A
                // lock failure returns before the bucket or the model has been modified.
                PubserverLocks.checkoutConfig(eclipseProjectName,sourceBucketRespositoryPath);
            } catch (PubserverLockException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
                return;
            }
            // The new dependency of type CORD runs from the source bucket to the cord and is
            // stored on the bucket.
            EntityDependency dependencySourceCord = new EntityDependency();
            dependencySourceCord.setSourceEntity(sourceBucket);
            dependencySourceCord.setDestinationEntity(cord);
            dependencySourceCord.setType(EntityDependency.EntityDependencyType.CORD.getLabel());
            sourceBucket
                .addCordEntitiesDependency(dependencySourceCord);

            cord.setEntityModel(model);
            // Both ends of the cord are looked up by label in the same bucket map used for the
            // source bucket.
            cord
                .setSourceBucket(entityLabelsToEntities
                    .get(newCordWizard
                        .getSelectedSourceEntity()));
            cord
                .setDestinationBucket(entityLabelsToEntities
                    .get(newCordWizard
                        .getSelectedDestinationEntity()));

            model.addEntity(cord);

            List<ConfigFileProperties> configFilePropertiesToCheckIn =
                new LinkedList<ConfigFileProperties>();

            // finally: save all files

            try {
                // The config file properties of the bucket and of the cord go into one list, so a
                // single check-in call below sends both.
                addEntityToCheckInList(
                    sourceBucket,
                    configFilePropertiesToCheckIn);

                addEntityToCheckInList(
                    cord,
                    configFilePropertiesToCheckIn);
            } catch (IOException | JAXBException e) {
                logger.error("caught exception:", e);
                // Each failure after the checkout releases the bucket lock before reporting and
                // returning.
                unlockSourceBucket(eclipseProjectName, sourceBucket);
                IsonDialogs.showError(
                    Messages.NewCordActionHandler_ErrorSavingCoord,
                    Messages.NewBucketActionHandler_EntityCouldNotBeSaved
                        + "\n"
                        + Messages.NewBucketActionHandler_ErrorMessageWas
                        + e.toString()
                        + "\n"
                        + Messages.NewBucketActionHandler_SeeTheLogfile);
                return;
            }

            try {
                // The Comet server API is obtained for this project; its failure is handled in the
                // same way as a failed check-in.
                CometServer4Api comet4Api =
                    CometServer4ApiUtils.getAPI(
                        eclipseProjectName,
                        true);
                // Both changed entities are put into the client's cache under the client label and
                // their generated file names before the check-in.
                comet4Api.getClient().addEntity2Cache(
                    clientName,
                    PubserverPathUtils.generateEntityFileName(sourceBucket),
                    sourceBucket);
                comet4Api.getClient().addEntity2Cache(
                    clientName,
                    PubserverPathUtils.generateEntityFileName(cord),
                    cord);
                // The bucket and the cord are checked in with one call, from the list built above.
                comet4Api.getClient().checkinListOfFiles(
                    configFilePropertiesToCheckIn,
                    true);
            } catch (CreateCometServer4ApiException
                | IsonInvalidConfigFileProperties
                | IsonFileAlreadyLocked | IsonCheckinFailed
                | IsonFileNotExist | IsonClientNotConnectedException
                | DocumentManagerException e) {
                logger.error("caught exception:", e);
                unlockSourceBucket(eclipseProjectName, sourceBucket);
                IsonDialogs.showError(
                    Messages.NewCordActionHandler_ErrorCommitingCoord,
                    Messages.NewBucketActionHandler_EntityCouldNotBeSavedOnServer
                        + "\n"
                        + Messages.NewBucketActionHandler_ErrorMessageWas
                        + e.toString()
                        + "\n"
                        + Messages.NewBucketActionHandler_SeeTheLogfile);
                return;
            } catch (WebServiceFaultException
                | ProjectPropertyFileException e) {
                // This group also unlocks the bucket, but only after its dialog has been shown.
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                unlockSourceBucket(eclipseProjectName, sourceBucket);
                return;
            }


            // After a successful check-in, the lock on the source bucket is released here. If
            // unlocking fails, it is reported, but the refresh and the editor still follow.
            try {
                PubserverLocks.unlockConfig(eclipseProjectName,PubserverPathUtils.generateEntityRepositoryPath(sourceBucket));
            } catch (PubserverLockException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
            }
            

            IsonItem parentItem = getParentItem();
            parentItem.refresh(treeItem, isonTree);

            // now: open editor if checked
            if (openInEditor) {
            	// Only the cord opens in the editor; the changed source bucket does not.
            	IsonFileInfo isonFileInfo = getIsonFileInfo().clone();
                isonFileInfo.setRepositoryPath(cord.getPluginConfigPath());

                EntityEditor.open(cord, isonFileInfo, true);
            }
        }
    }

  
    
    /**
     * Releases the lock taken by the checkout, using the same repository path generated from the
     * bucket. A lock failure is logged and shown but not rethrown, so the caller's own error
     * handling and return still run.
     */
    private void unlockSourceBucket(String eclipseProjectName, EntityBucket sourceBucket) {
        try {
            PubserverLocks.unlockConfig(eclipseProjectName, PubserverPathUtils.generateEntityRepositoryPath(sourceBucket));
        } catch (PubserverLockException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
    }

    /**
     * Returns a new folder decorator on every call; no instance is kept on the node.
     */
    @Override
    public IsonFolderItemDecorator<CategoryNode> getDecorator() {
        return new IsonFolderItemDecorator<CategoryNode>();
    }

}

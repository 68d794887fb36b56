/*
 * Provides the shared behaviour of entity explorer tree nodes that carry an entity model: their
 * context menu, a lock check on that model, and the creation and check-in of entities. The menu's
 * new content meta data action first calls isEntityModelUnlocked, then newContentMetaDataEntity
 * runs a wizard, adds the result to the in-memory model and hands it to saveEntity. saveEntity
 * writes the entity's XML to its local path and checks it in at once through the CometServer4
 * client. addEntityToCheckInList writes the file but only queues its properties, so a caller can
 * check in several files together.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonDataBase;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entityeditor.EntityEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsPluginConfigItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsPluginConfigItem;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.entities.NewEntityContentMetaDataWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonBaseSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class EntityNode extends IsonItemWithEntityModel {
    /**
     * Shared by all subclasses; lookupClass() yields EntityNode itself, not the runtime subclass,
     * so every subclass logs under this class's name.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public EntityNode(IsonItem parentItem, IsonFileInfo isonFileInfo, EntityModel model, Images.IsonImageID imageName) {
        super(parentItem, isonFileInfo, model, imageName);
    }

    public EntityNode(IsonItem parentItem, IsonFileInfo isonFileInfo, EntityModel model, String pngName) {
        super(parentItem, isonFileInfo, model, pngName);
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
        // Anonymous menu action bound to this node, with a fixed label, icon, category and
        // position; it is enabled for every entry and is also shown when several items are
        // selected.
        @SuppressWarnings("unchecked")
        AbstractIsonPopupItem newContentMetaDataEntity = new IsonSinglePopupItem<EntityNode, IsonFileInfo>() {
            @Override
            public String getLabel() {
                return "New content meta data entity...";
            }

            @Override
            protected void executeAction(IsonTree isonTree, IsonPopupItemEntry<EntityNode, IsonFileInfo> itemEntry) {
                // The wizard opens only when the entity model is unlocked; otherwise the user sees
                // at most the dialog that isEntityModelUnlocked raised.
                if(isEntityModelUnlocked()) {
                    newContentMetaDataEntity(isonTree, itemEntry.treeItem);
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
            public boolean isEnabled(IsonPopupItemEntry<EntityNode, IsonFileInfo> entry) {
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

        // Both XML search items come from shared getInstance accessors rather than being built on
        // each call.
        AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsPluginConfigItem.getInstance();
        AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsPluginConfigItem.getInstance();
        AbstractIsonPopupItem[] items = new AbstractIsonPopupItem[] {newContentMetaDataEntity, searchXmlItem, recentXmlsItem};

        // The node-specific items are joined with the menu items inherited from the superclass.
        return ArrayUtils.join(new AbstractIsonPopupItem[][] {items, super.getMenuItems()});

    }

    @Override
    public boolean hasChildren() {
        // Always reports children, so the tree offers expansion even when the model turns out to
        // have no entities.
        return true;
    }

    /**
     * Returns true only when the server reports the entity model's repository path as UNLOCKED.
     * ERROR, LOCKED_LOCALLY and LOCKED_ON_SERVER each show an error dialog and return false, and
     * any other state returns false with no dialog. Database and server failures also show a
     * dialog and return false. The parent item must be an EntityModelNode, because the cast throws
     * ClassCastException otherwise; that node only supplies the name and lock details used in the
     * messages.
     */
    protected boolean isEntityModelUnlocked() {
        try {
            // precheck
            EntityModelNode emn = (EntityModelNode) getParentItem();
            String repositoryPath = PubserverPathUtils.generateEntityModelRepositoryPath(getEntityModel());
            IsonDataBase.LOCK_STATE lockState = IsonClientApi.getApi(this.getEclipseProjectName()).getLockState(repositoryPath);
            switch (lockState) {
                case ERROR:
                    IsonDialogs.showError(Messages.MessageDialog_Ison_ErrorTitle, Messages.IsonClientApi_EntityModelIsUnlockedOnServerAndLockedLocally);
                    return false;
                case LOCKED_LOCALLY:
                    // Chooses between two messages, a local lock with changed contents or one
                    // without; a missing file info counts as unchanged.
                    IsonFileInfo isonFileInfo = IsonClientApi.getApi(this.getEclipseProjectName()).getConfigFileInfoByRepositoryPath(repositoryPath);
                    if (isonFileInfo != null && isonFileInfo.isChanged()) {
                        IsonDialogs.showError(Messages.MessageDialog_Ison_ErrorTitle, String.format(Messages.IsonClientApi_EntityModelIsLockedLocallyWithChangesErrorMessage, emn.getName()));
                    } else {
                        IsonDialogs.showError(Messages.MessageDialog_Ison_ErrorTitle, String.format(Messages.IsonClientApi_EntityModelIsLockedLocallyWithoutChangesErrorMessage, emn.getName()));
                    }
                    return false;
                case LOCKED_ON_SERVER:
                    // Lock owner and lock time come from the parent node's file info; when it has
                    // none, both are formatted as empty strings.
                    IsonDialogs.showError(Messages.MessageDialog_Ison_ErrorTitle, String.format(Messages.IsonClientApi_EntityModelIsLockedOnServer, emn.getName(), emn.getIsonFileInfo() != null ? emn.getIsonFileInfo().getLockedBy() : "", emn.getIsonFileInfo() != null ? emn.getIsonFileInfo().getLockedOn() : ""));
                    return false;
                case UNLOCKED:
                    return true;
                default:
                    return false;
            }
        } catch (SQLException | IsonClientApi.NoServerException e) {
            IsonDialogs.showError("title", "text\n" + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * On Window.OK the new entity gets revision "1" and is linked to the model and added to it
     * before saving. A failed save shows an error and returns early, which skips both the tree
     * refresh and the editor.
     */
    protected void newContentMetaDataEntity(IsonTree isonTree, TreeItem treeItem) {
        EntityModel model = getEntityModel();
        NewEntityContentMetaDataWizard newContentMetaDataWizard = new NewEntityContentMetaDataWizard(model, getEclipseProjectName());
        WizardDialog contentMetaDataWizardDialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), newContentMetaDataWizard);
        int dialogResult = contentMetaDataWizardDialog.open();
        if (dialogResult == Window.OK) {
            EntityContentMetaData entity = newContentMetaDataWizard.getEntity();
            boolean openInEditor = newContentMetaDataWizard.isOpenInEditorSelected();
            entity.setRevisionNumber("1");
            entity.setEntityModel(model);
            model.addEntity(entity);
            try {
                saveEntity(entity);
            } catch (IOException | JAXBException | IsonInvalidConfigFileProperties | IsonFileAlreadyLocked | IsonCheckinFailed | IsonFileNotExist | IsonClientNotConnectedException | DocumentManagerException | CreateCometServer4ApiException e) {
                logger.error("caught exception:", e);
                IsonDialogs.showError(Messages.NewBucketActionHandler_ErrorSavingBuckets, Messages.NewBucketActionHandler_EntityCouldNotBeSaved + "\n" + Messages.NewBucketActionHandler_ErrorMessageWas + e.toString() + "\n" + Messages.NewBucketActionHandler_SeeTheLogfile);
                return;
            } catch (WebServiceFaultException | ProjectPropertyFileException e) {
                IsonDialogs.showException(e);
                EntityNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return;
            }
            // The parent item is refreshed so that its subtree can show the new entity.
            getParentItem().refresh(treeItem, isonTree);
            if (openInEditor) {
                // Works on a clone so this node's own file info keeps its repository path, while
                // the editor gets the entity's plugin config path.
                IsonFileInfo isonFileInfo = getIsonFileInfo().clone();
                isonFileInfo.setRepositoryPath(entity.getPluginConfigPath());
                EntityEditor.open(entity, isonFileInfo, true);
            }
        }
    }

    /**
     * Writes the entity's plugin config XML to the local file mapped from its repository path. It
     * then caches the entity in the CometServer4 client under the model's client label and the
     * generated file name, and checks in a one-element list holding that file. The file is written
     * before any server call, so it stays on disk if a later step throws; every failure propagates
     * to the caller.
     */
    protected void saveEntity(Entity entity) throws IOException, JAXBException, IsonInvalidConfigFileProperties, IsonFileAlreadyLocked, IsonCheckinFailed, IsonFileNotExist, IsonClientNotConnectedException, WebServiceFaultException, DocumentManagerException, CreateCometServer4ApiException, ProjectPropertyFileException {
        String eclipseProjectName = getIsonFileInfo().getEclipseProjectName();
        EntityModel model = getEntityModel();
        String xmlContent = entity.toPluginConfig().toXML(IsonBaseSOAPClient.getCustomConfigClasses());

        String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
        String localPath = PubserverPathUtils.calculateAbsoluteLocalPath(repositoryPath, eclipseProjectName);
        File xmlFile = new File(localPath);
        FileUtils.saveTextToFile(xmlFile, xmlContent);
        CometServer4Api comet4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);

        String clientName = model.getClient().getLabel();
        String fileName = PubserverPathUtils.generateEntityFileName(entity);
        String absPath = PubserverPathUtils.generateEntityRepositoryPath(entity);

        // The properties describe an inactive ENTITY file owned by the EntityManager plugin;
        // repositoryPath and absPath hold the same generated path.
        ConfigFileProperties cf = new ConfigFileProperties();
        cf.setLocalFilePath(xmlFile.getAbsolutePath());
        cf.setType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY.label);
        cf.setActive(false);
        cf.setFilename(fileName);
        cf.setDescription(entity.getDescription());
        cf.setClient(clientName);
        cf.setPluginName("EntityManager");
        cf.setPath(absPath);

        // The cache entry is added before the check-in, so it is present even when
        // checkinListOfFiles throws.
        comet4Api.getClient().addEntity2Cache(clientName, fileName, entity);
        List<ConfigFileProperties> cfps = new ArrayList<ConfigFileProperties>();
        cfps.add(cf);
        comet4Api.getClient().checkinListOfFiles(cfps, true);
    }

    /**
     * Writes the file the same way as saveEntity but only appends its properties to the caller's
     * list and contacts no server, so several entities can be checked in as one batch. Unlike
     * saveEntity, it takes the client name from this node's file info, uses the entity label as
     * the file name and adds nothing to the client cache.
     */
    protected void addEntityToCheckInList(Entity entity, List<ConfigFileProperties> configFilePropertiesToCheckIn) throws IOException, JAXBException {
        String xml = entity.toPluginConfig().toXML(IsonBaseSOAPClient.getCustomConfigClasses());
        String eclipseProjectName = getIsonFileInfo().getEclipseProjectName();

        String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
        String localPath = PubserverPathUtils.calculateAbsoluteLocalPath(repositoryPath, eclipseProjectName);
        String clientName = getIsonFileInfo().getClientName();
        File xmlFile = new File(localPath);
        FileUtils.saveTextToFile(xmlFile, xml);

        ConfigFileProperties cf = new ConfigFileProperties();
        cf.setLocalFilePath(xmlFile.getAbsolutePath());
        cf.setType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY.label);
        cf.setActive(false);
        cf.setFilename(entity.getLabel());
        cf.setDescription(entity.getDescription());
        cf.setClient(clientName);
        cf.setPluginName("EntityManager");
        cf.setPath(PubserverPathUtils.generateEntityRepositoryPath(entity));
        configFilePropertiesToCheckIn.add(cf);
    }

}

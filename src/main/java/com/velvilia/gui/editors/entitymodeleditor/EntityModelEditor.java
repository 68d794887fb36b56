/*
 * Editor part for an entity model. The static open methods decide whether to reuse or replace an
 * editor, fetch the config from the server, reload the model for editing, open the editor and set
 * the status icon. init checks the input type, subscribes to entity and project-deletion events,
 * and adds a part listener that unlocks an unchanged config when an editable editor closes.
 * createPartControl builds the composite, whose change notifications drive the dirty state. doSave
 * serializes the model to XML, writes it into the workspace, flags the config as changed through
 * the client API, updates cache, decorator and icon, and posts broker events. handleEvent closes
 * the editor when its project is deleted and merges changed entities into the shown model.
 */
package com.velvilia.gui.editors.entitymodeleditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.helpers.PartAdapter2;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityModelEditor extends EditorPart implements IDecoratedEditor, EventHandler {
    /**
     * Created in createPartControl; isDirty, doSave and setEditable dereference it without a null
     * check, while refreshEntityGrid tolerates the part control not yet existing.
     */
    private EntityModelEditorComposite entityModelComposite;
    /**
     * Set in init; getLabel4Editor builds the part name from its name.
     */
    private IEditorInput input;

    public IsonFileInfo getIsonPluginFileInfo() {
        return isonPluginFileInfo;
    }

    public void setIsonPluginFileInfo (IsonFileInfo isonPluginFileInfo) {
        this.isonPluginFileInfo = isonPluginFileInfo;
    }


    @Override
    public void setFocus() {
    }

    public void refreshEntityGrid () {
        if (entityModelComposite != null) {
            entityModelComposite.refreshEntityGrid();
        }
    }


    @Override
    public void setTitleToolTip(String toolTip) {

        if (toolTip == null) {
            toolTip = "";
        }
        super.setTitleToolTip(toolTip);
    }

    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
    /**
     * Returns the same message constant the other catch blocks use, wrapped in a method.
     */
    private static String LOGGER_ERROR_MESSAGE_FALLBACK() { return LoggerConstants.LOGGER_ERROR_MESSAGE; }
    /**
     * Taken from the editor input in init; its project name and repository path drive the save
     * path, the client API calls, the unlock on close and the project filter in handleEvent.
     */
    private IsonFileInfo isonPluginFileInfo;

    private EntityModel getEntityModel() {
        // The cast holds because init rejects any other input type; a null input yields a null
        // model.
        EntityModelEditorInput input = (EntityModelEditorInput) getEditorInput();
        if (input != null) {
            return input.getModel();
        } else {
            return null;
        }
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        logger.info("DO SAVE");
        // stop if the composite does not accept the changes
        if (!entityModelComposite.saveChanges())
            return;

        EntityModelEditorInput input = (EntityModelEditorInput) getEditorInput();
        EntityModel entityModel = input.getModel();

        // The path is a plain concatenation, so the workspace path must end with a separator:
        // workspace "/ws/", project "P" and local path "m/e.xml" give "/ws/P/m/e.xml".
        File file = new File(EclipseGetters
                .getWorkspacePath() + isonPluginFileInfo.getEclipseProjectName() + "/"
                + isonPluginFileInfo.getLocalPath());
        String xml;
        try {
            xml = entityModel.toPluginConfig().toXML(new Class[] {EntityModel.class});
        } catch (Exception e) {
            logger.error("caught exception:", e);
            IsonDialogs.showError(Messages.NewModelActionHandler_ErrorTitle,
                    String.format(Messages.NewModelActionHandler_CreatingXMLError + Messages.NewModelActionHandler_SeeLogfile,
                            e.getMessage()));
            return;
        }

        try {
            // An I/O failure returns before any server or cache status is changed.
            FileUtils.saveTextToFile(file, xml);
        } catch (IOException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
            return;
        }

        logger.error("path {}", file.getAbsolutePath());
        logger.error("xml {}", xml);

        // Clearing the composite's changed flag and firing PROP_DIRTY makes the workbench re-query
        // isDirty, which now answers false.
        if (!entityModelComposite.isDisposed()) {
            logger.error("EMEditor.doSave -> Composite {} is disposed! {}", entityModelComposite);

            entityModelComposite.clearChanged();

            firePropertyChange(PROP_DIRTY);
        }

        IsonClientApi isonClientApi = null;
        String eclipseProjectName = isonPluginFileInfo.getEclipseProjectName();
        try {
            // By this point the file is already written; if the client API cannot be obtained, the
            // status updates below are skipped.
            isonClientApi = IsonClientApi.getApi(eclipseProjectName);
        } catch (SQLException | IsonClientApi.NoServerException e1) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            IsonDialogs.showException(e1);
            return;
        }
        try {
            // Records in the client's store that the config at this repository path has local
            // changes.
            isonClientApi.updateConfigChanged(isonPluginFileInfo.getRepositoryPath(), true);

        } catch (SQLException e1) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            IsonDialogs.showException(e1);
            return;
        }

        // update editor label
        setPartName(getLabel4Editor(input.isEditable()));

        // mark file as changed
        if (input.getIsonFileInfo() != null) {
            input.getIsonFileInfo().setChanged(true);
        }
        // The cache status, the tree decorations and the editor icon all switch to CHANGED
        // together.
        ConfigStatusCache.set(isonPluginFileInfo, ConfigStatusCache.ConfigStatus.CHANGED);
        IsonTreeDecorator.refresh();
        setTitleImage(StateIcons.CHANGED.getImage());
        // Both events wrap the project name in IsonEventInfo so receivers can filter by project
        // the way handleEvent does; the first carries the repository path together with the new
        // XML, the second carries the model itself.
        EventsUtil.getInstance().post2broker("TOPIC_CACHE/XMLCHANGED",
                new IsonEventInfo(eclipseProjectName,
                        new String[] {(isonPluginFileInfo.getRepositoryPath()), xml}));
        EventsUtil.getInstance().post2broker("TOPIC_ENTITYMODEL/CHANGED", new IsonEventInfo(eclipseProjectName, entityModel));
    }

    /**
     * With showWarrning, nothing is closed unless the user answers Yes.
     * Without it, only this editor closes and unsaved changes are discarded.
     */
    public void close(boolean showWarrning) {
        IWorkbenchPage activePage = getSite().getPage();
        if(showWarrning) {
            int dialogResult = IsonDialogs.showQuestionWithCancel(
                    Messages.Warning,
                    Messages.DoYouWantToCloseEditor);
            if(dialogResult == IsonDialogs.YES) activePage.closeEditor(this, false);
        } else {
            activePage.closeEditor(this, false);
        }
    }

    @Override
    public void dispose() {
        // Unsubscribing stops the broker from delivering events to a disposed editor; the null
        // check covers the case where no broker is available.
        IEventBroker eventBroker = EventsUtil.getEventBroker();
        if (eventBroker != null) {
            eventBroker.unsubscribe(this);
        }
        super.dispose();
    }

    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Rejecting other input types here is what makes the unchecked casts to
        // EntityModelEditorInput elsewhere in this class hold.
        if (!(input instanceof EntityModelEditorInput)) {
            throw new PartInitException(
                    input.getClass().toString() + " is not instance of " + EntityModelEditorInput.class.toString());
        }

        this.input = input;

        setSite(site);
        setInput(input);
        // This initial label has no read-only suffix; setEditable and doSave later replace it with
        // getLabel4Editor.
        setPartName("Entity Model [" + input.getName() + "]");
        setTitleToolTip(input.getName());
        isonPluginFileInfo = ((EntityModelEditorInput)input).getIsonPluginFileInfo();

        // Inside the anonymous listener, "this" is the listener, so the editor is captured here
        // for comparing closed parts.
        EntityModelEditor editorInstance = this;

        // The wildcard delivers every TOPIC_ENTITY subtopic; handleEvent acts only on CHANGED and
        // on project deletion.
        EventsUtil.getInstance().subscribe("TOPIC_ENTITY/*", this);
        EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/DELETED", this);

        IPartListener2 pl = new PartAdapter2() {
            // unlock the unchanged config on the server when this editable editor is closed
            @Override
            public void partClosed(IWorkbenchPartReference partReference) {
                // The listener is registered on the whole page, so closings of other parts are
                // ignored.
                if (partReference.getPart(false) != editorInstance) return;
                // It removes itself on the first matching close, so it does not stay registered
                // after this editor is gone.
                partReference.getPage().removePartListener(this);
                // Only editable editors go on to the unlock step.
                if (!editorInstance.isEditable()) return;
                try {
                    IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonPluginFileInfo().getEclipseProjectName());
                    IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(getIsonPluginFileInfo().getRepositoryPath());
                    // The lock is released only when the client has a record for the config and it
                    // is not marked changed; changed configs stay locked. Errors are only logged,
                    // because the editor is already closing.
                    if(ifi != null && !ifi.isChanged())
                        PubserverLocks.unlockConfig(getIsonPluginFileInfo().getEclipseProjectName(),getIsonPluginFileInfo().getRepositoryPath());
                } catch (SQLException | IsonClientApi.NoServerException | PubserverLockException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }
            }
        };
        IWorkbenchPage page = this.getSite().getPage();
        page.addPartListener(pl);
    }

    @Override
    public boolean isDirty() {
        // The dirty state is simply the composite's changed flag, which createPartControl's
        // listener reports through PROP_DIRTY.
        return entityModelComposite.isChanged();
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {
        EntityModelEditorInput editorInput = (EntityModelEditorInput) getEditorInput();
        EntityModel model = editorInput.getModel();

        // The composite gets the model and the file info and then takes its editability from the
        // input.
        entityModelComposite = new EntityModelEditorComposite(parent, 1, model, isonPluginFileInfo);
        entityModelComposite.setEditable(editorInput.isEditable());
        // Each change in the composite fires PROP_DIRTY so the workbench refreshes the dirty
        // marker through isDirty.
        entityModelComposite.addChangedListener(() -> firePropertyChange(PROP_DIRTY));
    }


    public static boolean open(IsonFileInfo isonFileInfo, boolean editable) throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, WebServiceFaultException, ProjectPropertyFileException {

        CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);

        // The model file name is the last path segment: "models/client/entity.xml" yields
        // "entity.xml".
        String[] repositoryPathParts = isonFileInfo.getRepositoryPath().split("/");
        final String modelFileName = repositoryPathParts[repositoryPathParts.length - 1];

        // The model is fetched through the client name and file name, then handed to the other
        // open overload; failures here propagate to the caller as exceptions.
        final EntityModel model = cometServer4Api.getClient().getEntityModel(isonFileInfo.getClientName(), modelFileName);
        return open(model, isonFileInfo, editable);
    }


    /**
     * Opens or activates an entity editor with the entitymodel file.
     *
     * @param model        the entity model to use when editor creation
     * @param isonFileInfo the file info of the entity model file
     * @param editable     true to open the editor in edit mode
     * @return true if open was successful
     */
    public static boolean open(EntityModel model, IsonFileInfo isonFileInfo, boolean editable) {

        // Assumes an active workbench window exists.
        IWorkbenchPage activePage = PlatformUI
                .getWorkbench()
                .getActiveWorkbenchWindow().getActivePage();
        IsonClientApi isonClientApi = null;
        try {
            // Both lookup failures are handled the same way: log, show the exception and report
            // failure.
            isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
        } catch (SQLException e3) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e3);
            IsonDialogs.showException(e3);
            return false;
        } catch (IsonClientApi.NoServerException e3) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e3);
            IsonDialogs.showException(e3);
            return false;
        }

        // only 1 editor for one file
        EntityModelEditorInput entityModelEditorInput = null;
        // At most one entity model editor per file: only the first matching reference is examined.
        List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, EntityModelEditorInput.class, true);
        if (!editorReferences.isEmpty()) {
            IEditorReference editorReference = editorReferences.get(0);
            try {
                // A matching reference whose input is some other type makes the whole open fail.
                if (editorReference.getEditorInput() instanceof EntityModelEditorInput) {
                    entityModelEditorInput = (EntityModelEditorInput) editorReference.getEditorInput();
                } else {
                    return false;
                }
            } catch (PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return false;
            }
            // editor is already in EDIT mode: just activate it
            if (entityModelEditorInput.isEditable()) {
                try {
                    activePage.openEditor(entityModelEditorInput, EditorId.ENTITY_MODEL.id);
                    return true;
                } catch (PartInitException e) {
                    logger.error(LOGGER_ERROR_MESSAGE_FALLBACK(), e);
                }
            }
            // editor is in VIEW mode and we want to have EDIT mode:
            // close the editor and open it again in EDIT mode
            if (editable && !entityModelEditorInput.isEditable()) {
                // A view-mode editor is closed without saving so that a new editable one can be
                // opened further down.
                activePage.closeEditor(editorReference.getEditor(false), false);
            }
        }

        // editor of xml file is opend?
        List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);
        if (!ieInputs.isEmpty()) {
            IEditorReference ieInput = ieInputs.get(0);
            IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle,
                    Messages.EditConfigAction_EditorIsOpenedDialogMessage);
            try {
                activePage.openEditor(ieInput.getEditorInput(), EditorId.XML.id);
                return true;
            } catch (PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
                return false;
            }
        }

        // get file from server
        if (!isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editable)) {
            IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle,
                    Messages.EMEditor_ConfigurationFromServer_Error);
            return false;
        }

        // load the model from server for editing
        if (editable) {
            try {
                model = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient()
                        .getEntityModel(isonFileInfo.getClientName(), isonFileInfo.getFileName());
            } catch (IsonClientNotConnectedException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
                return false;
            } catch (IsonFileNotExist e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
                return false;
            } catch (WebServiceFaultException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return false;
            } catch (DocumentManagerException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return false;
            } catch (CreateCometServer4ApiException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
                return false;
            } catch (ProjectPropertyFileException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
                return false;
            }
        }

        // create a new entity model editor and set model
        EntityModelEditorInput editorInput = new EntityModelEditorInput(model, isonFileInfo, editable);

        EntityModelEditor entityModelEditor = null;
        try {
            entityModelEditor = (EntityModelEditor) activePage.openEditor(editorInput,
                    EditorId.ENTITY_MODEL.id);
            // setEditable updates the input, the composite and the label; in view mode it relabels
            // the part, so "m.xml" becomes "Entity Model [m.xml] - READ ONLY".
            if (!entityModelEditor.isEditable())
                entityModelEditor.setEditable(editable);
        } catch (PartInitException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return false;
        }

        // update config status and set title image
        if (editable) {
            IsonFileInfo ifi = null;
            try {
                ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
            } catch (SQLException e1) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            }
            if (ifi != null) {
                if (ifi.isChanged()) {
                    entityModelEditor.setTitleImage(StateIcons.CHANGED.getImage());
                } else {
                    ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
                    IsonTreeDecorator.refresh();
                    entityModelEditor.setTitleImage(StateIcons.EDIT.getImage());
                }

            } else {
                ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
                IsonTreeDecorator.refresh();
            }

        } else {
            // In view mode a changed config shows CHANGED and everything else shows OK; a database
            // error leaves the default title image.
            try {
                IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
                if (ifi != null && ifi.isChanged()) {
                    entityModelEditor.setTitleImage(StateIcons.CHANGED.getImage());
                } else {
                    entityModelEditor.setTitleImage(StateIcons.OK.getImage());
                }
            } catch (SQLException e1) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            }

        }

        return true;
    }

    public boolean isEditable() {
        return ((EntityModelEditorInput) getEditorInput()).isEditable();
    }

    /**
     * Requires the part control to exist, because the composite is updated directly.
     */
    public void setEditable(boolean editable) {
        ((EntityModelEditorInput) getEditorInput()).setEditable(editable);

        // Set Editor Composite
        entityModelComposite.setEditable(editable);

        // update label
        String label = getLabel4Editor(editable);
        setPartName(label);
    }

    /**
     * For input name "m.xml" this gives "Entity Model [m.xml]", with " - READ ONLY" appended when
     * not editable.
     */
    private String getLabel4Editor(boolean editable) {
        String label = "Entity Model [" + input.getName() + "]";
        if (!editable)
            label += " - READ ONLY";
        return label;
    }

    @Override
    public void handleEvent(Event e) {
        // The e4 broker stores the event payload under this key; an IsonEventInfo payload is
        // unwrapped into its project name and inner data.
        Object data = e.getProperty("org.eclipse.e4.data");
        String isonEclipseProject = null;
        if (data instanceof IsonEventInfo) {
            isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
            data = ((IsonEventInfo) data).data;
        }

        // Events for other projects are dropped, and so are payloads that are not IsonEventInfo,
        // because they leave the project name null and equals fails.
        if (isonPluginFileInfo != null && !isonPluginFileInfo.getEclipseProjectName().equals(isonEclipseProject)) return;
        if (isonPluginFileInfo == null) return;
        logger.info("---handleEvent {}, Topic: {} ----------------------------------------", this.getClass().getName(), e.getTopic());
        switch (e.getTopic()) {
            case "TOPIC_ISONPROJECT/DELETED":
                // Project deletion closes the editor without a prompt, discarding unsaved edits.
                this.close(false);
                break;
            // A changed entity is merged only when its model equals this editor's model. It is
            // stored under "modelId:entityId", so model "M" and entity "E" give key "M:E",
            // replacing any entity with that key, and then the grid is redrawn. Other entity
            // topics reach no case and do nothing.
            case "TOPIC_ENTITY/CHANGED":
                if(data instanceof Entity) {
                    Entity entity = (Entity) data;
                    EntityModel em = entity.getEntityModel();
                    if(em != null) {
                        EntityModel editorEM = getEntityModel();
                        if (editorEM != null && editorEM.equals(em)) {
                            logger.info("EMEditor event {} synch", e.getTopic());
                            editorEM.getEntities().put(editorEM.getIdentifier() + ":" + entity.getIdentifier(), entity);
                            refreshEntityGrid();
                        }
                    }
                }
                break;
        }
    }

}

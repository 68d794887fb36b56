/*
 * Multi-page workbench editor for a comet placeholder configuration stored as an XML plugin config
 * file. The static open methods choose one of three paths: reuse an open editor, send the user to
 * another editor already on the same file, or fetch the file from the server, parse it and open a
 * new editor. After opening, they set the title icon and status cache entry from the server's file
 * info. All editor state lives in its PlaceholderEditorInput, which every getter reads through,
 * and the PAGES enum builds one page object per constant. Saving writes the placeholder back to
 * the file, marks it changed locally and on the server, and posts a change event; in turn, the
 * editor listens for data-provider events for its own project and refreshes the overview page.
 */
package com.velvilia.gui.editors.placeholdereditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.isonmultipageeditor.IsonMultiPageEditor;
import com.velvilia.gui.editors.placeholdereditor.pages.DataProcessingLoadComposite;
import com.velvilia.gui.editors.placeholdereditor.pages.DataProcessingStoreComposite;
import com.velvilia.gui.editors.placeholdereditor.pages.LoadCScriptEditor;
import com.velvilia.gui.editors.placeholdereditor.pages.LoadCdtScriptEditor;
import com.velvilia.gui.editors.placeholdereditor.pages.OverviewComposite;
import com.velvilia.gui.editors.placeholdereditor.pages.StoreCScriptEditor;
import com.velvilia.gui.editors.placeholdereditor.pages.StoreCdtScriptEditor;
import com.velvilia.gui.editors.placeholdereditor.pages.SyncCScriptEditor;
import com.velvilia.gui.editors.placeholdereditor.pages.SyncCdtScriptEditor;
import com.velvilia.gui.widgets.contextcomposite.ContextComposite;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.ison.IsonMissingThingException;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements EventHandler so the broker can deliver the topic subscribed in init to handleEvent;
 * dispose removes that subscription again.
 */
public class PlaceholderEditor extends IsonMultiPageEditor implements IDecoratedEditor, EventHandler{

    /**
     * Page table for the editor: each constant carries a page id, tab title, page kind and a
     * factory that builds the page from this editor, its placeholder and its file info. getPages
     * hands all constants to the superclass in declaration order.
     */
    public enum PAGES implements IPage {
        /**
         * Composite pages are created on the editor's container with style 0; only the overview
         * and context pages also receive the editor itself.
         */
        OVERVIEW(0, Messages.Overview, PAGE_TYPE.COMPOSITE, (placeholderEditor, cometPlaceholder, isonFileInfo) -> new OverviewComposite(placeholderEditor.getContainer(), 0, placeholderEditor, cometPlaceholder, isonFileInfo)),
        CONTEXT(1, Messages.Context, PAGE_TYPE.COMPOSITE,  (placeholderEditor, cometPlaceholder, isonFileInfo) -> new ContextComposite(placeholderEditor.getContainer(), 0, placeholderEditor, cometPlaceholder, isonFileInfo)),
        DATA_PROCESSING_LOAD(2, Messages.PlaceholderEditor_dataProcessingLoadPageTitle, PAGE_TYPE.COMPOSITE, (placeholderEditor, cometPlaceholder, isonFileInfo) -> new DataProcessingLoadComposite(placeholderEditor.getContainer(), 0, cometPlaceholder, isonFileInfo)),
        DATA_PROCESSING_STORE(3, Messages.PlaceholderEditor_dataProcessingStorePageTitle, PAGE_TYPE.COMPOSITE,  (placeholderEditor, cometPlaceholder, isonFileInfo) -> new DataProcessingStoreComposite(placeholderEditor.getContainer(), 0, cometPlaceholder, isonFileInfo)),
        /**
         * Each of the three script pages picks its class at build time from
         * Editors.useCScriptEditor: the CScript editor when it returns true, the Cdt variant
         * otherwise.
         */
        LOAD_CSCRIPT(4, Messages.PlaceholderEditor_loadScriptPageTitle, PAGE_TYPE.EDITOR, (placeholderEditor, cometPlaceholder, isonFileInfo) -> {
                if (Editors.useCScriptEditor())
                    return new LoadCScriptEditor(cometPlaceholder, isonFileInfo);
                else
                    return new LoadCdtScriptEditor(cometPlaceholder, isonFileInfo);
        }),
        SYNC_CSCRIPT(5, Messages.PlaceholderEditor_syncScriptPageTitle, PAGE_TYPE.EDITOR, (placeholderEditor,cometPlaceholder, isonFileInfo) -> {
            if (Editors.useCScriptEditor())
                return new SyncCScriptEditor(cometPlaceholder, isonFileInfo);
            else
                return new SyncCdtScriptEditor(cometPlaceholder, isonFileInfo);
        }),
        STORE_CSCRIPT(6, Messages.PlaceholderEditor_storeScriptPageTitle, PAGE_TYPE.EDITOR, (placeholderEditor,cometPlaceholder, isonFileInfo) -> {
            if (Editors.useCScriptEditor())
                return new StoreCScriptEditor(cometPlaceholder, isonFileInfo);
            else
                return new StoreCdtScriptEditor(cometPlaceholder, isonFileInfo);
        });

        private final PAGE_TYPE pageType;
        private final String    title;
        private final int       id;
        /**
         * Factory run by getNewInstance; the lambda receives the editor plus the placeholder and
         * file info current at that moment.
         */
        private final CreateNewPage createNewInstance;

        PAGES(int id, String title, PAGE_TYPE pageType, CreateNewPage createNewInstance) {
            this.id = id;
            this.title = title;
            this.pageType = pageType;
            this.createNewInstance = createNewInstance;
        }

        @Override public int getId() { return id; }

        @Override public String getTitle() { return title; }

        @Override public PAGE_TYPE getPageType() { return pageType; }

        /**
         * Casts to PlaceholderEditor, so passing any other IsonMultiPageEditor throws
         * ClassCastException. The placeholder and file info are read from the editor input at call
         * time.
         */
        public Object getNewInstance(IsonMultiPageEditor isonMultiPageEditor) {
            PlaceholderEditor placeholderEditor = (PlaceholderEditor)isonMultiPageEditor;
            return createNewInstance.newPage(placeholderEditor, placeholderEditor.getCometPlaceholder(),placeholderEditor.getIsonFileInfo());
        }
    }

    /**
     * Factory signature shared by all PAGES constants; the returned Object is a composite or an
     * editor part, matching the PAGE_TYPE given beside it.
     */
    protected interface CreateNewPage {
        Object newPage(PlaceholderEditor placeholderEditor, CometPlaceholder cometPlaceholder, IsonFileInfo isonFileInfo);
    }

    // ======================================================================================
    // Constants
    // ======================================================================================

    final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    // ======================================================================================
    // JFace Methods
    // ======================================================================================

    @Override
    public void createPages() {
        // The part name is set before the pages are built; it reads the placeholder label and the
        // editable flag from the input.
        setPartName(generatePartName());
        super.createPages();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // Pages are saved before the placeholder is serialized below, so the written XML reflects
        // the state after savePages.
        savePages(monitor);

        File file = getIsonFileInfo().getFile();
        // generateXml returns null when JAXB serialization fails; that null and write errors are
        // logged and shown, and the save stops before the status updates below.
        String xmlData = generateXml(file);
        try {
            // requireNonNull turns a null from generateXml into a NullPointerException, so a
            // single catch handles both a failed serialization and a failed write.
            FileUtils.saveTextToFile(file, Objects.requireNonNull(xmlData));
        }
        catch (IOException | NullPointerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
            return;
        }

        // Fired only after a successful write, so listeners re-query the dirty state.
        firePropertyChange(IEditorPart.PROP_DIRTY); // saved after editing

        // Telling the server that the config changed is best effort: a database or no-server
        // failure is only logged, and the local status below is still set to changed.
        try {
            IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
            isonClientApi.updateConfigChanged(getIsonFileInfo().getRepositoryPath(), true);
        }
        catch (SQLException | IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        getIsonFileInfo().setChanged(true);
        // The status cache is set before IsonTreeDecorator.refresh, so the refresh runs against
        // the new CHANGED status.
        ConfigStatusCache.set(getIsonFileInfo(), ConfigStatusCache.ConfigStatus.CHANGED);

        IsonTreeDecorator.refresh();

        setTitleImage(StateIcons.CHANGED.getImage());
        setPartName(generatePartName());

        // The payload is wrapped in IsonEventInfo with the project name and an array of
        // placeholder and file info, the same wrapper handleEvent unwraps to filter by project.
        EventsUtil.getInstance().post2broker("TOPIC_PLACEHOLDER/CHANGED",
                new IsonEventInfo(getIsonFileInfo().getEclipseProjectName(), new Object[]{getCometPlaceholder(), getIsonFileInfo()}));
    }

    /**
     * Left empty because isSaveAsAllowed returns false.
     */
    @Override
    public void doSaveAs() {}

    @Override
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {

        // Rejecting every other input type here is what lets getPlaceholderEditorInput cast
        // without a check.
        if (!(editorInput instanceof PlaceholderEditorInput))
            throw new PartInitException("Invalid Input: Must be "+PlaceholderEditorInput.class.getSimpleName());

        // compatibility: if the CometPlaceholder category is not filled in, it is derived from the entity id
        updateCometPlaceholder((PlaceholderEditorInput)editorInput);

        // The placeholder is completed before super.init, so the editor is initialized with its
        // category already set.
        super.init(site, editorInput);

        // Events for this topic arrive in handleEvent; dispose unsubscribes.
        EventsUtil.getInstance().subscribe("TOPIC_PLACEHOLDER/DATAPROVIDER_CHANGED",this);
    }

    /**
     * Acts only when the category is null, so a stored category is never overwritten. A non-empty
     * entity id gives ENTITY, plus the entity's data class when the input's entity model knows
     * that id; otherwise the class stays unset. A null or empty id gives MISC. The placeholder
     * inside the input is changed in place.
     */
    private void updateCometPlaceholder(PlaceholderEditorInput editorInput)
    {
        CometPlaceholder cometPlaceholder = editorInput.getCometPlaceholder();
        if (cometPlaceholder.getCategory() == null)
        {
            String entityIdentifier = cometPlaceholder.getEntityId();
            if ((entityIdentifier != null) && (!entityIdentifier.isEmpty()))
            {
                cometPlaceholder.setCategory(CometEntity.Category.ENTITY);

                EntityModel entityModel = editorInput.getEntityModel();
                Entity entity = entityModel.getEntity(entityIdentifier);
                if (entity != null)
                {
                    Entity.DataClass entityClass = entity.getEntityDataClass();
                    cometPlaceholder.setEntityClass(entityClass);
                }
            }
            else
            {
                cometPlaceholder.setCategory(CometEntity.Category.MISC);
            }
        }
    }

    @Override public boolean isSaveAsAllowed() {
        return false;
    }

    // ======================================================================================
    // Private Methods
    // ======================================================================================

    private String generateXml(File file) {

        // Wraps the placeholder in a PluginConfig named after the file, with the COMET_PLACEHOLDER
        // type label and the placeholder's description.
        try {
            PluginConfig pc = new PluginConfig();
            pc.setName(file.getName());
            pc.setDescription(getCometPlaceholder().getDescription());
            pc.setType(PubserverConstants.CONFIG_FILE_TYPES.COMET_PLACEHOLDER.label);
            pc.setCustomConfig(getCometPlaceholder());

            // CometPlaceholder is passed as the extra class for serialization, the same array open
            // passes to fromXML when reading the file back.
            return pc.toXML(new Class[]{CometPlaceholder.class});
        } catch (JAXBException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
        }
        return null;
    }

    /**
     * Valid once init has accepted the input, since init rejects any other input type.
     */
    private PlaceholderEditorInput getPlaceholderEditorInput() {
        return (PlaceholderEditorInput) getEditorInput();
    }

    // ======================================================================================
    // Getters & Setters
    // ======================================================================================

    public CometPlaceholder getCometPlaceholder() {
        // Every getter reads through the current editor input; the editor keeps no copy of the
        // placeholder, file info or flag.
        return getPlaceholderEditorInput().getCometPlaceholder();
    }


    @Override
    public IsonFileInfo getIsonFileInfo() {
        return getPlaceholderEditorInput().getIsonFileInfo();
    }


    @Override
    public boolean isEditable() {
        return getPlaceholderEditorInput().isEditable();
    }

    /**
     * Sets the flag on the shared input, then rebuilds the part name, which gains or drops the
     * read-only suffix, and lets the superclass react through updateEditable.
     */
    public void setEditable(boolean editable) {
        getPlaceholderEditorInput().setEditable(editable);
        String label = generatePartName();
        setPartName(label);
        updateEditable();
    }

    // ======================================================================================
    // Public Methods
    // ======================================================================================

    /**
     * Open a configuration with the corresponding application.
     *
     * @param isonFileInfo The meta information of the file.
     * @param editable Should this editor be editable?
     * @return True, if the configuration was open successful. Otherwise, false.
     * @throws CreateCometServer4ApiException
     * @throws IsonClientNotConnectedException
     * @throws ProjectPropertyFileException
     * @throws WrongTypeOfConfigException
     * @throws SQLException
     * @throws IsonClientApi.NoServerException
     * @throws IOException
     * @throws IsonNoCustomConfigException
     * @throws IsonMissingThingException
     */
    public static boolean open(IsonFileInfo isonFileInfo, boolean editable) throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, WebServiceFaultException, JAXBException, ProjectPropertyFileException, WrongTypeOfConfigException, SQLException, IsonClientApi.NoServerException, IOException, IsonNoCustomConfigException, com.velvilia.pubserver.webclient.exception.IsonFileNotExist, IsonMissingThingException
    {
        // Loads the placeholder and the entity model for the file, then hands over to the
        // four-argument open.
        CometPlaceholder cometPlaceholder = (CometPlaceholder)PluginConfigType.COMET_PLACEHOLDER.getCustomConfig(isonFileInfo,editable);
        EntityModel model = IsonUtils.getEntityModel4CometConfig(isonFileInfo);
        return open(cometPlaceholder, isonFileInfo, editable, model);
    }

  
    /**
     * Returns true when an editor was shown, whether reused or newly opened, and false after a
     * failure that was already logged or shown in a dialog. It dereferences the active workbench
     * window without checking, so it needs one to exist.
     */
    public static boolean open(CometPlaceholder cometPlaceholder, IsonFileInfo isonFileInfo, boolean editable, EntityModel entityModel) {

        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        // A failure to get the API is only logged here; the resulting null is caught at the server
        // fetch below, which then shows an error and returns false.
        IsonClientApi isonClientApi = null;
        try {
            isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
        }
        catch (SQLException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        catch (IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        // First looks for a placeholder editor already on this file and reuses it if it is
        // editable.
        List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, PlaceholderEditorInput.class, true);
        if (!editorReferences.isEmpty()) {
            IEditorReference editorReference = editorReferences.get(0);
            PlaceholderEditorInput placeholderEditorInput = null;
            try {
                placeholderEditorInput = (PlaceholderEditorInput)editorReference.getEditorInput();
            } catch (PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return false;
            }

            if ( placeholderEditorInput.isEditable()) {

                try {
                    // openEditor with this same input activates the editor already holding it,
                    // because inputs compare equal by entity id and file info.
                    activePage.openEditor(placeholderEditorInput, EditorId.PLACEHOLDER.id);
                    return true;
                } catch (PartInitException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    IsonDialogs.showException(e);
                    //fall through
                }
            }

            // When edit mode is wanted, a read-only editor is closed without saving so that an
            // editable one can be opened below. When read-only is requested and the open editor is
            // read-only, it stays open and the search below runs next.
            if (editable && !placeholderEditorInput.isEditable())
                activePage.closeEditor(editorReference.getEditor(false), false);
        }


        // Any editor still open on the file, of any input type, blocks a new one: the user is
        // told, and that editor's input is opened with the XML editor id.
        List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);
        if (!ieInputs.isEmpty())
        {
            IEditorReference ieInput = ieInputs.get(0);
            IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle, Messages.EditConfigAction_EditorIsOpenedDialogMessage);
            try {
                activePage.openEditor(ieInput.getEditorInput(), EditorId.XML.id);
                return true;
            } catch (PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
            }
            return false;
        }

        // The file must be fetched from the server in the requested mode. The placeholder is then
        // parsed again from the fetched file, replacing the one passed in.
        if (isonClientApi == null || !isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editable))
        {
            IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle, Messages.ConfigurationFromServer_Error);
            return false;
        }
        else {
            try {
                String xmlData = FileUtils.loadTextFromFile(isonFileInfo.getFile());
                cometPlaceholder = PluginConfig.fromXML(xmlData, new Class[]{CometPlaceholder.class}).getCustomConfig(CometPlaceholder.class);
            }
            catch (IOException|JAXBException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
                return false;
            }
        }

        // Init Editor Input
        PlaceholderEditorInput editorInput = new PlaceholderEditorInput(cometPlaceholder, isonFileInfo, entityModel);

        // Open Editor
        PlaceholderEditor placeholderEditor = null;
        try {
            // A fresh input starts read-only, so this branch normally runs and applies the
            // requested mode; an editor that is already editable keeps its mode.
            placeholderEditor = (PlaceholderEditor)activePage.openEditor(editorInput, EditorId.PLACEHOLDER.id);
            if (!placeholderEditor.isEditable())
                placeholderEditor.setEditable(editable);
        } catch (PartInitException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
            return false;
        }

        // Update configuration status
        if (editable)
        {
            IsonFileInfo ifi = null;
            try {
                ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
            }
            catch (SQLException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
            }
            if (ifi != null) {
                if (ifi.isChanged()) {
                    placeholderEditor.setTitleImage(StateIcons.CHANGED.getImage());
                } else {
                    ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);

                    IsonTreeDecorator.refresh();

                    placeholderEditor.setTitleImage(StateIcons.EDIT.getImage());
                }
            } else {
                ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);

                IsonTreeDecorator.refresh();
            }
        }
        else {
            // Update title image of the label
            try {
                IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
                if (ifi != null && ifi.isChanged()) {
                    placeholderEditor.setTitleImage(StateIcons.CHANGED.getImage());
                } else {
                    placeholderEditor.setTitleImage(StateIcons.OK.getImage());
                }
            }
            catch (SQLException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
        }

        return true;
    }

    /**
     * Example: label Foo in read-only mode gives the Messages.Placeholder text followed by " [Foo]
     * - READ ONLY"; an editable editor drops the suffix.
     */
    private String generatePartName() {
        String label = Messages.Placeholder+" [" + getCometPlaceholder().getLabel() + "]";
        if (!isEditable())
            label += " - READ ONLY";
        return label;
    }

    /**
     * Inverted: sync counts as active when automatic sync is off.
     */
    public boolean isSyncActive() { return !getCometPlaceholder().getAutoSync(); }

    public boolean isStoreActive() { return getCometPlaceholder().getStoreAllowed(); }

    public boolean isUseProjectDefault() { return getCometPlaceholder().getUseProjectDefault(); }

    @Override
    public void updatePagesVisibility() {
        // The sync script page shows only without auto sync, both store pages only when storing is
        // allowed, and the context page only when the project default is not used; the superclass
        // then runs its own update.
        setPageVisiblity(PAGES.SYNC_CSCRIPT, this.isSyncActive());
        setPageVisiblity(PAGES.STORE_CSCRIPT, this.isStoreActive());
        setPageVisiblity(PAGES.CONTEXT, !this.isUseProjectDefault());
        setPageVisiblity(PAGES.DATA_PROCESSING_STORE, this.isStoreActive());

        super.updatePagesVisibility();
    }

    @Override
    public void handleEvent(Event e)
    {
        // The e4 broker puts the posted object under this property key.
        Object data = e.getProperty("org.eclipse.e4.data");
        // only update if event is from current project
        String isonEclipseProject = null;
        if (data instanceof IsonEventInfo)
        {
            isonEclipseProject = ((IsonEventInfo)data).isonEclipseProject;
            data = ((IsonEventInfo)data).data;
       }

        // An event whose data is not an IsonEventInfo leaves the project null, so it never matches
        // and is dropped whenever file info is present.
        if ((getIsonFileInfo() != null) && (!getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject)))//event is not for current project
            return;

        // Without file info there is nothing to compare against, so the event is ignored.
        if (getIsonFileInfo() == null)
            return;

        logger.info("---handleEvent {}, Topic: {} ----------------------------------------", this.getClass().getName(), e.getTopic());

        switch (e.getTopic())
        {
            // Project removal closes the editor at once, with no question and no save.
            case "TOPIC_ISONPROJECT/DELETED":
                close(false);
                break;
            case "TOPIC_PLACEHOLDER/DATAPROVIDER_CHANGED":
                // Only a file info with this editor's repository path triggers a refresh, and only
                // the overview page's data-provider controls are refilled.
                if (data instanceof IsonFileInfo) {
                    IsonFileInfo isonFileInfo = (IsonFileInfo)data;
                    if ((isonFileInfo != null) && (isonFileInfo.getRepositoryPath().equals(getIsonFileInfo().getRepositoryPath())))
                    {
                        Object pageObject = getPage(PAGES.OVERVIEW.getId());
                        // The refresh is skipped when the object found under the overview id is
                        // not an OverviewComposite.
                        if (pageObject instanceof OverviewComposite)
                        {
                            OverviewComposite overviewComposite = (OverviewComposite)pageObject;
                            overviewComposite.getDataProvider().fillControls();
                        }
                    }
                }
            break;
        }
    }

    /**
     * With the question, Yes closes only this editor; without it, only this editor closes
     * at once. Unsaved changes are dropped.
     */
    public void close(boolean showWarrning)
    {
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        if (showWarrning)
        {
            // No and Cancel both leave the editor open; only YES closes it.
            int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
            if (dialogResult == IsonDialogs.YES)
            {
                activePage.closeEditor(this, false);
            }
        }
        else
        {
            activePage.closeEditor(this, false);
        }
    }

    @Override
    public void dispose()
    {
        // Unsubscribing before super.dispose stops broker events from reaching the editor while it
        // is torn down; without a broker there is nothing to remove.
        IEventBroker eventBroker = EventsUtil.getEventBroker();
        if (eventBroker != null)
        {
            eventBroker.unsubscribe(this);
        }
        super.dispose();
    }

    @Override
    protected IPage[] getPages() { return PAGES.values(); }
}

/*
 * Runs a multi-page Eclipse editor for one planning configuration together with its
 * planned-records tree and briefing configuration, each held by a provider owned by
 * PlanningConfigEditorInput. The static open methods build the three repository paths from one
 * file, then reuse, replace or add an editor. They set the title icon and the ConfigStatusCache
 * state from the server's file info. Each PAGES constant builds its composite from this editor and
 * the three providers read from the input. init subscribes to project-deletion events, and dispose
 * clears the input's edit flag and unsubscribes.
 */
package com.velvilia.gui.editors.planningconfigeditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.isonmultipageeditor.IsonMultiPageEditor;
import com.velvilia.gui.editors.planningconfigeditor.defaultmetadatapage.MainDefaultMetadataComposite;
import com.velvilia.gui.editors.planningconfigeditor.overviewpage.MainPlanningAndBriefingComposite;
import com.velvilia.gui.editors.planningconfigeditor.planninggridpage.MainPlanningComposite;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pluginconfigprovider.providers.BriefingConfigProvider;
import com.velvilia.pluginconfigprovider.providers.PlannedRecordsTreeProvider;
import com.velvilia.pluginconfigprovider.providers.PlanningConfigProvider;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.widgets.Composite;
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

public class PlanningConfigEditor extends IsonMultiPageEditor implements IDecoratedEditor, EventHandler {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Override
    protected IsonMultiPageEditor.IPage[] getPages() {
        // The base class gets the constants in declaration order, which matches their ids 0, 1 and
        // 2.
        return PAGES.values();
    }

    /**
     * Each constant pairs a page id, tab title, page type and factory lambda; every lambda
     * receives all three providers even where its composite uses fewer.
     */
    public enum PAGES implements IsonMultiPageEditor.IPage {
        PLANNING_AND_BRIEFING(0, Messages.Overview, PAGE_TYPE.COMPOSITE,
                (planningConfigEditor, planningConfigProvider, plannedRecordsTreeProvider, briefingConfigProvider) -> new MainPlanningAndBriefingComposite(
                        planningConfigEditor.getContainer(), planningConfigProvider,
                        briefingConfigProvider, plannedRecordsTreeProvider)),
        PLANNING(1, Messages.PlanningGrid, PAGE_TYPE.COMPOSITE,
                (planningConfigEditor, planningConfigProvider, plannedRecordsTreeProvider, briefingConfigProvider) -> new MainPlanningComposite(
                        planningConfigEditor.getContainer(), planningConfigProvider, plannedRecordsTreeProvider)),
        /**
         * Unlike the other pages, this title is a literal string, not a Messages entry.
         */
        DEFAULT_METADATA(2, "Default metadata", PAGE_TYPE.COMPOSITE,
                (planningConfigEditor, planningConfigProvider, plannedRecordsTreeProvider, briefingConfigProvider) -> new MainDefaultMetadataComposite(
                        planningConfigEditor.getContainer(), planningConfigProvider));

        private final int id;
        private final String title;
        private final PAGE_TYPE pageType;
        private final CreateNewPage createNewInstance;

        PAGES(int id, String title, PAGE_TYPE pageType, CreateNewPage createNewInstance) {
            this.id = id;
            this.title = title;
            this.pageType = pageType;
            this.createNewInstance = createNewInstance;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public PAGE_TYPE getPageType() {
            return pageType;
        }

        @Override
        public Composite getNewInstance(IsonMultiPageEditor editor) {
            // The cast assumes the caller passes a PlanningConfigEditor; any other editor would
            // throw ClassCastException. Every page is handed the same provider objects owned by
            // the input, so edits made on one page act on the data the other pages use.
            var planningConfigEditor = (PlanningConfigEditor) editor;
            return createNewInstance.newPage(planningConfigEditor,
                    planningConfigEditor.getEditorInput().getPlanningConfigProvider(),
                    planningConfigEditor.getEditorInput().getPlannedRecordsTreeProvider(),
                    planningConfigEditor.getEditorInput().getBriefingConfigProvider());
        }
    }

    @Override
    public void setFocus() {
    }

    /**
     * Save.
     *
     * @param monitor the monitor
     */
    @Override
    public void doSave(IProgressMonitor monitor) {
        try {
            // When savePages reports false, the method returns before the providers are written,
            // so no dirty-state event is fired and the title icon is left as it was.
            if (!savePages(monitor))
                return;
            getEditorInput().save();
            // Fired after the providers are written so the workbench asks for the dirty state
            // again; the title icon then changes to CHANGED.
            firePropertyChange(IEditorPart.PROP_DIRTY);
            setTitleImage(StateIcons.CHANGED.getImage());
        } catch (Exception e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
    }

    /**
     * Save as.
     */
    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Rejecting every other input type here is what makes the cast in getEditorInput succeed
        // later.
        if (!(input instanceof PlanningConfigEditorInput)) {
            throw new PartInitException("Invalid editor input: It have to be " + PlanningConfigEditorInput.class.getSimpleName());
        }

        setSite(site);
        setInput(input);

        // This is the only topic handleEvent acts on; the subscription is removed in dispose.
        EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/DELETED", this);
    }

    /**
     * Is save as allowed.
     *
     * @return true, if is save as allowed
     */
    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    /**
     * Handle event.
     *
     * @param event the event
     */
    @Override
    public void handleEvent(Event event) {
        // The event broker puts the payload under this key; an IsonEventInfo wraps the project
        // name together with the real data.
        Object data = event.getProperty("org.eclipse.e4.data");
        String isonEclipseProject = null;
        if (data instanceof IsonEventInfo) {
            isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
            data = ((IsonEventInfo) data).data;
        }
        // If the payload is not an IsonEventInfo, the project stays null and equals returns false,
        // so the event is ignored, as are events for other projects.
        if (!getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject))
            return;

        logger.info("---handleEvent {}, Topic: {} ----------------------------------------",
                this.getClass().getName(), event.getTopic());

        switch (event.getTopic()) {
            case "TOPIC_ISONPROJECT/DELETED":
                // Closes without asking, because the project behind the editor has been deleted.
                close(false);
                break;
            default:
                break;
        }
    }

    /**
     * Derives the paths of all three files from the path of any one file in the same tree.
     * Segments 6 and 7 are replaced and anything after segment 7 is dropped, so the path needs at
     * least six segments ahead of the two that are swapped.
     */
    public static boolean open(IsonFileInfo isonFileInfo, boolean editable) throws Exception {
        String path = isonFileInfo.getRepositoryPath();
        String[] splitPath = path.split("/");
        // Example: "r/a/b/c/d/e/components/PlannedRecordsTree.xml" becomes
        // "r/a/b/c/d/e/planning_briefing/PlanningConfig.xml"; copyOf keeps or pads to exactly
        // eight segments.
        String[] splitPlanningConfig = Arrays.copyOf(splitPath, 8);
        splitPlanningConfig[6] = "planning_briefing";
        splitPlanningConfig[7] = "PlanningConfig.xml";
        String pathPlanningConfig = String.join("/", splitPlanningConfig);
        IsonFileInfo isonFileInfoPlanningConfig = isonFileInfo.makeIsonFileInfo(pathPlanningConfig);

        String[] splitPlannedRecordsTree = Arrays.copyOf(splitPath, 8);
        splitPlannedRecordsTree[6] = "components";
        splitPlannedRecordsTree[7] = "PlannedRecordsTree.xml";
        String pathPlannedRecordsTree = String.join("/", splitPlannedRecordsTree);
        IsonFileInfo isonFileInfoPlannedRecordsTree = isonFileInfo.makeIsonFileInfo(pathPlannedRecordsTree);

        String[] splitBriefingConfig = Arrays.copyOf(splitPath, 8);
        splitBriefingConfig[6] = "planning_briefing";
        splitBriefingConfig[7] = "BriefingConfig.xml";
        String pathBriefingConfig = String.join("/", splitBriefingConfig);
        IsonFileInfo isonFileInfoBriefingConfig = isonFileInfo.makeIsonFileInfo(pathBriefingConfig);

        return open(isonFileInfoPlanningConfig, isonFileInfoPlannedRecordsTree, isonFileInfoBriefingConfig, editable);
    }

    public static boolean open(IsonFileInfo isonFileInfoPlanningConfig, IsonFileInfo isonFileInfoPlannedRecordsTree,
                               IsonFileInfo isonFileInfoBriefingConfig, boolean editable) throws Exception {

        // Must run on the UI thread, since the active workbench window is read here.
        var activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IsonClientApi isonClientApi = null;
        try {
            // A failed lookup is only logged; isonClientApi stays null and the status lookups
            // below then give no file info.
            isonClientApi = IsonClientApi.getApi(isonFileInfoPlanningConfig.getEclipseProjectName());
        } catch (SQLException | IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        // Finds editors of this input type already showing the planning config; only the first one
        // found is used.
        List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(
                isonFileInfoPlanningConfig, PlanningConfigEditorInput.class, true);
        if (!editorReferences.isEmpty()) {
            IEditorReference editorReference = editorReferences.get(0);
            PlanningConfigEditorInput planningConfigEditorInput = null;
            try {
                planningConfigEditorInput = (PlanningConfigEditorInput) editorReference.getEditorInput();
            } catch (PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return false;
            }
            // An open editable editor is reactivated and reused whatever editable flag was
            // requested.
            if (planningConfigEditorInput.isEditable()) {
                // Editor with EditorId.PLANNING_CONFIG and this files is editable
                try {
                    activePage.openEditor(planningConfigEditorInput, EditorId.PLANNING_CONFIG.id);
                    return true;
                } catch (PartInitException e) {
                    // If reactivation fails, control continues; the check below is then false, so
                    // a new input is opened.
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }
            }
            // A read-only editor is closed without saving when editing is requested, so the
            // editable editor opened below replaces it.
            if (editable && !planningConfigEditorInput.isEditable()) {
                activePage.closeEditor(editorReference.getEditor(false), false);
            }
        }

        // The input's constructor can throw; that exception leaves open, since only
        // PartInitException is caught below.
        PlanningConfigEditorInput editorInput = new PlanningConfigEditorInput(isonFileInfoPlanningConfig,
                isonFileInfoPlannedRecordsTree, isonFileInfoBriefingConfig);
        PlanningConfigEditor planningConfigEditor = null;
        try {
            planningConfigEditor = (PlanningConfigEditor) activePage.openEditor(editorInput, EditorId.PLANNING_CONFIG.id);
            // Editability is only raised here; on a fresh input the flag starts false, so
            // setEditable(false) still runs and unlocks the providers.
            if (!planningConfigEditor.isEditable())
                planningConfigEditor.setEditable(editable);
        } catch (PartInitException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
            return false;
        }

        // With edit requested, server info decides the icon: changed files get CHANGED; otherwise
        // the cache marks the file EDITED, tree decorations are refreshed and the icon becomes
        // EDIT. Without info (no API, SQL error or unknown path) the cache marks it LOCKED and the
        // icon is left unchanged.
        if (editable) {
            // Change the state and title image.
            IsonFileInfo ifi = null;
            try {
                if (isonClientApi != null)
                    ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfoPlanningConfig.getRepositoryPath());
            } catch (SQLException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
            if (ifi != null) {
                if (ifi.isChanged())
                    planningConfigEditor.setTitleImage(StateIcons.CHANGED.getImage());
                else {
                    ConfigStatusCache.set(isonFileInfoPlanningConfig, ConfigStatusCache.ConfigStatus.EDITED);
                    IsonTreeDecorator.refresh();
                    planningConfigEditor.setTitleImage(StateIcons.EDIT.getImage());
                }
            } else {
                ConfigStatusCache.set(isonFileInfoPlanningConfig, ConfigStatusCache.ConfigStatus.LOCKED);
                IsonTreeDecorator.refresh();
            }
        } else {
            // Read-only: CHANGED only when the server reports changes, otherwise OK, including
            // when no API was obtained.
            try {
                IsonFileInfo ifi = isonClientApi == null ? null
                        : isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfoPlanningConfig.getRepositoryPath());
                if (ifi != null && ifi.isChanged()) {
                    planningConfigEditor.setTitleImage(StateIcons.CHANGED.getImage());
                } else {
                    planningConfigEditor.setTitleImage(StateIcons.OK.getImage());
                }
            } catch (SQLException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
        }
        return true;
    }

    /**
     * showWarrning asks first; on No or Cancel the editor stays open.
     */
    public void close(boolean showWarrning) {
        var activePage = getSite().getPage();
        if (showWarrning) {
            // Only Yes closes; in that case only this editor is closed.
            int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
            if (dialogResult == IsonDialogs.YES)
                activePage.closeEditor(this, false);
        } else {
            activePage.closeEditor(this, false);
        }
    }

    @Override
    public void dispose() {
        try {
            // Clearing the flag calls setLocked(false) on all providers; a failure is reported but
            // does not stop the unsubscribe or super.dispose.
            getEditorInput().setEditable(false);
        } catch (Exception e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
        IEventBroker eventBroker = EventsUtil.getEventBroker();
        // With no broker, the unsubscribe step is skipped.
        if (eventBroker != null) {
            eventBroker.unsubscribe(this);
        }
        super.dispose();
    }

    @Override
    public PlanningConfigEditorInput getEditorInput() {
        // The cast holds because init accepts only a PlanningConfigEditorInput.
        return (PlanningConfigEditorInput) super.getEditorInput();
    }

    @Override
    public IsonFileInfo getIsonFileInfo() {
        return getEditorInput().getIsonFileInfo();
    }

    @Override
    public boolean isEditable() {
        return getEditorInput().isEditable();
    }

    public void setEditable(boolean editable) {
        try {
            getEditorInput().setEditable(editable);
            // If the input throws, updateEditable is not reached and the pages keep their previous
            // editable state.
            updateEditable();
        } catch (Exception e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
    }

    /**
     * Factory signature used by the PAGES lambdas to build each page composite.
     */
    protected interface CreateNewPage {
        Composite newPage(PlanningConfigEditor planningConfigEditor,
                          PlanningConfigProvider planningConfigProvider,
                          PlannedRecordsTreeProvider plannedRecordsTreeProvider,
                          BriefingConfigProvider briefingConfigProvider);
    }
}

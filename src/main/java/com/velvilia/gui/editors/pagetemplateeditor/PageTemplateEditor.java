/*
 * Provides a three-tab Eclipse editor for a page-template configuration, and every tab is built
 * from state held by a PageTemplateEditorInput. The static open methods fetch the configuration
 * XML from the server. They then reuse or replace an editor already open on the same file,
 * download the config through the client API, open the editor and set its edit mode and title icon
 * from the stored config record. Saving first lets the input's metadata provider save, then writes
 * the configuration as XML to the local file and marks it changed in the client API, the status
 * cache and the tree decoration. While the editor is open, a page-wide part listener releases the
 * server lock on close if the config was not marked changed, and dispose removes that listener and
 * closes the input.
 */
package com.velvilia.gui.editors.pagetemplateeditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.helpers.PartAdapter2;
import com.velvilia.gui.editors.isonmultipageeditor.IsonMultiPageEditor;
import com.velvilia.gui.editors.pagetemplateeditor.tabs.ElementsComposite;
import com.velvilia.gui.editors.pagetemplateeditor.tabs.GeneralComposite;
import com.velvilia.gui.editors.pagetemplateeditor.tabs.RevisionComposite;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pluginconfigprovider.providers.CometPageTemplateMetadataProvider;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PageTemplateEditor extends IsonMultiPageEditor {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Kept as a field so dispose can remove the same listener instance that init registered.
     */
    private IPartListener2 partListener;

    /**
     * Tabs in display order; each constant carries its tab index, title, kind and a factory that
     * builds the tab's composite from the editor input's data.
     */
    public enum PAGES implements IPage {
        /**
         * Only this tab receives the plugin config; the revision tab gets neither the config nor
         * the metadata provider.
         */
        GENERAL(0, Messages.General, PAGE_TYPE.COMPOSITE,
                (editor, cometPageTemplate, isonFileInfo, pluginConfig,  provider) ->
                        new GeneralComposite(editor.getContainer(), 0, cometPageTemplate, isonFileInfo, pluginConfig, provider)),
        ELEMENTS(1, Messages.Elements, PAGE_TYPE.COMPOSITE,
                (editor, cometPageTemplate, isonFileInfo, pluginConfig, provider) ->
                        new ElementsComposite(editor.getContainer(), 0, cometPageTemplate, isonFileInfo, provider)),
        REVISION(2, Messages.Revision, PAGE_TYPE.COMPOSITE,
                (editor, cometPageTemplate, isonFileInfo, pluginConfig, provider) ->
                        new RevisionComposite(editor.getContainer(), 0, cometPageTemplate, isonFileInfo));

        private final int id;
        private final String title;
        private final PAGE_TYPE pageType;
        private final CreateNewPage createNewInstance;

        private PAGES(int id, String title, PAGE_TYPE pageType, CreateNewPage createNewInstance) {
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
        public Object getNewInstance(IsonMultiPageEditor isonMultiPageEditor) {
            // The cast expects the editor whose getPages returns these constants; the values are
            // read from the editor input at call time, so init must already have set the input.
            PageTemplateEditor pageTemplateEditor = ((PageTemplateEditor) isonMultiPageEditor);
            CometPageTemplate cometPageTemplate = pageTemplateEditor.getCometPageTemplate();
            IsonFileInfo isonFileInfo = pageTemplateEditor.getIsonFileInfo();
            PluginConfig pluginConfig = pageTemplateEditor.getPluginConfig();
            CometPageTemplateMetadataProvider provider = pageTemplateEditor.getCometPageTemplateMetadataProvider();

            return createNewInstance.newPage(pageTemplateEditor, cometPageTemplate, isonFileInfo, pluginConfig, provider);
        }
    }

    /**
     * Shared factory signature for all tabs; a lambda simply ignores the arguments its tab does
     * not use.
     */
    @FunctionalInterface
    protected interface CreateNewPage {
        Object newPage(PageTemplateEditor editor, CometPageTemplate cometPageTemplate, IsonFileInfo isonFileInfo,
                       PluginConfig pluginConfig, CometPageTemplateMetadataProvider provider);
    }

    @Override
    protected IPage[] getPages() {
        return PAGES.values();
    }

    @Override
    public PageTemplateEditorInput getEditorInput() {
        // init rejects every other input type, so this cast holds once the editor is initialised.
        return (PageTemplateEditorInput) super.getEditorInput();
    }

    @Override
    public IsonFileInfo getIsonFileInfo() {
        return getEditorInput().getIsonFileInfo();
    }

    protected CometPageTemplate getCometPageTemplate() {
        return getEditorInput().getCometPageTemplate();
    }

    protected PluginConfig getPluginConfig() {
        return getEditorInput().getPluginConfig();
    }

    protected CometPageTemplateMetadataProvider getCometPageTemplateMetadataProvider() {
        return getEditorInput().getCometPageTemplateMetadataProvider();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {

        // The provider save runs first and a failure there is only reported, so the XML file below
        // is still written.
        logger.info("DO SAVE");
        try {
            getEditorInput().save();

        } catch (Exception e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }


        PageTemplateEditorInput input = getEditorInput();

        IsonFileInfo isonFileInfo = input.getIsonFileInfo();
        // Without a file record there is nowhere to write, so the file write and every status
        // update are skipped.
        if (isonFileInfo == null)
            return;
        // save content to file
        PluginConfig pc = input.getPluginConfig();
        // Puts the template object back into the plugin config so the serialised XML reflects the
        // template held by the input.
        pc.setCustomConfig(input.getCometPageTemplate());
        String xmlConfig = null;
        try {
            xmlConfig = pc.toXML(CometPageTemplate.class);
        } catch (JAXBException e1) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            IsonDialogs.showException(e1);
            // On a serialisation error nothing is written and the file is not flagged as changed.
            return;
        }
        File file = isonFileInfo.getFile();
        try {
            FileUtils.saveTextToFile(file, xmlConfig);
        } catch (IOException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
            return;
        }

        // Makes the workbench query isDirty again, which asks the metadata provider after its
        // save.
        firePropertyChange(IEditorPart.PROP_DIRTY);

        isonFileInfo.setChanged(true);

        // update ison item
        try {
            // Failures to reach the client API are only logged, because the local file has already
            // been written at this point.
            IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
            isonClientApi.updateConfigChanged(isonFileInfo.getRepositoryPath(), true);
        } catch (SQLException | IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        // update icon In Ison Explorer
        ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.CHANGED);
        IsonTreeDecorator.refresh();
        setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
    }

    /**
     * Left empty because isSaveAsAllowed returns false.
     */
    public void doSaveAs() {

    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {

        // The type check comes before setSite and setInput, so every later getEditorInput cast
        // holds.
        if (!(input instanceof PageTemplateEditorInput))
            throw new PartInitException(input.getClass().toString() + " is not instance of " + PageTemplateEditorInput.class.toString());
        setSite(site);
        setInput(input);

        PageTemplateEditorInput templateInput = (PageTemplateEditorInput)input;

        // Only changes flagged as real refresh the dirty state; other notifications are ignored.
        templateInput.addDirtyListener((isDirty, isRealChange) -> {
            if (isRealChange) {
                firePropertyChange(IEditorPart.PROP_DIRTY);
            }
        });

        // For a template labelled Home the part reads Page Template [Home] - READ ONLY while the
        // input is not editable.
        setPartName("Page Template [" + input.getName() + "]" + (templateInput.isEditable() ? "" : " - READ ONLY"));

        // Captured so the anonymous listener can compare the closed part with this editor.
        PageTemplateEditor editorInstance = this;
        IPartListener2 pl = new PartAdapter2() {
            @Override
            public void partClosed(IWorkbenchPartReference ref) {
                // The listener is registered on the whole page and fires for every part, so parts
                // other than this editor are ignored.
                if (!(ref.getPart(false) == editorInstance))
                    return;
                // Only an editable editor tries to release the server lock.
                if (!editorInstance.isEditable())
                    return;
                try {
                    IsonFileInfo inputIsonFileInfo = templateInput.getIsonFileInfo();
                    String eclipseProjectName = inputIsonFileInfo.getEclipseProjectName();
                    String repositoryPath = inputIsonFileInfo.getRepositoryPath();
                    IsonClientApi isonClientApi = IsonClientApi.getApi(eclipseProjectName);
                    // Fresh file info decides: the lock is released only if the client API still
                    // knows the config and it is not marked changed, so a changed config keeps its
                    // lock.
                    IsonFileInfo isonFileInfo = isonClientApi.getConfigFileInfoByRepositoryPath(repositoryPath);
                    if (isonFileInfo != null && !isonFileInfo.isChanged()) {
                        PubserverLocks.unlockConfig(eclipseProjectName, repositoryPath);
                    }
                } catch (SQLException | IsonClientApi.NoServerException | PubserverLockException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }
            }
        };
        IWorkbenchPage page = getSite().getPage();
        partListener = pl;
        page.addPartListener(pl);
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void setFocus() {

    }

    @Override
    public boolean isEditable() {
        return getEditorInput().isEditable();
    }

    /**
     * Sets the input's mode and the provider's lock flag first, then calls updateEditable, then
     * rebuilds the part name in the same format init uses.
     */
    public void setEditable(boolean editable) throws Exception {
        getEditorInput().setEditable(editable);
        updateEditable();
        String label = "Page Template [" + getEditorInput().getName() + "]";
        if (!editable)
            label += " - READ ONLY";
        setPartName(label);
    }

    /**
     * Reads the config XML through the cached SOAP client and parses it as a plugin config
     * carrying a CometPageTemplate. requireNonNull throws a NullPointerException when no template
     * is present, before the other open is called.
     */
    public static boolean open(IsonFileInfo isonFileInfo, boolean editable) throws Exception {
        IsonCachedSOAPClient client = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient();
        String xmlString = client.getConfigFile(isonFileInfo.getRepositoryPath());
        PluginConfig pluginConfig = PluginConfig.fromXML(xmlString, CometPageTemplate.class);
        CometPageTemplate cometPageTemplate = pluginConfig.getCustomConfig(CometPageTemplate.class);
        Objects.requireNonNull(cometPageTemplate);
        return open(cometPageTemplate, isonFileInfo, pluginConfig, editable);
    }

    /**
     * Returns true when an editor for the file ends up shown, either this editor or the XML
     * editor, and false when opening fails or the config cannot be downloaded.
     */
    public static boolean open(CometPageTemplate cometPageTemplate, IsonFileInfo isonFileInfo, PluginConfig pluginConfig, boolean editable) throws Exception {
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // Left null if the client API cannot be obtained; the download check below then shows an
        // error and returns false.
        IsonClientApi isonClientApi = null;
        try {
            isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
        } catch (SQLException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (IsonClientApi.NoServerException e1) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
        }

        // Existing page-template editors on the file come first. An editable one is activated and
        // reused, and a read-only one is closed only when edit mode is requested, so that a fresh
        // editor can be opened further down.
        List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, PageTemplateEditorInput.class, true);
        if (!editorReferences.isEmpty()) {
            IEditorReference editorReference = editorReferences.get(0);
            // reuse an editable editor; a read-only one is closed when editing is requested
            PageTemplateEditorInput templateEditorInput = null;
            try {
                templateEditorInput = (PageTemplateEditorInput) editorReference.getEditorInput();
            } catch (PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return false;
            }
            if(templateEditorInput.isEditable()) {

                try {
                    // Opening with an equal input activates the editor that is already open
                    // instead of creating a second one.
                    activePage.openEditor(templateEditorInput, EditorId.PAGE_TEMPLATE.id);
                    return true;
                } catch (PartInitException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }
            }

            if (editable && !templateEditorInput.isEditable()) {
                activePage.closeEditor(editorReference.getEditor(false), false);
            }
        }

        // If an editor is still found on the file, the user sees an error and that editor's input
        // is opened under the XML editor id instead of a new page-template editor.
        List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);
        if (!ieInputs.isEmpty()) {
            IEditorReference ieInput = ieInputs.get(0);

            // show error dialog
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

        // The null check short-circuits, so getConfigFromServer is never called on a missing API.
        if (isonClientApi == null || !isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), false)) {

            IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle, Messages.ConfigurationFromServer_Error );
            return false;
        }
        // A new input always starts read-only, so setEditable then applies the requested mode,
        // which also sets the provider's lock flag.
        PageTemplateEditorInput editorInput = new PageTemplateEditorInput(cometPageTemplate, isonFileInfo, pluginConfig);
        PageTemplateEditor pageTempleteEditor = null;
        try {
            pageTempleteEditor = (PageTemplateEditor) activePage.openEditor(editorInput, EditorId.PAGE_TEMPLATE.id);
            if (!pageTempleteEditor.isEditable())
                pageTempleteEditor.setEditable(editable);
        } catch (PartInitException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
            return false;
        }

        // In edit mode, the stored record decides. A changed config shows the CHANGED icon, an
        // unchanged one is marked EDITED in the tree and shows the EDIT icon, and a missing record
        // is marked LOCKED.
        if (editable) {
            // Editor will be open in EDIT mode
            IsonFileInfo configFileInfo = null;
            try {
                // An SQL error leaves configFileInfo null, which leads to the LOCKED branch.
                configFileInfo = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
            } catch (SQLException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
            if (configFileInfo != null) {
                if (configFileInfo.isChanged()) {
                    pageTempleteEditor.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
                } else {
                    ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
                    IsonTreeDecorator.refresh();
                    pageTempleteEditor.setTitleImage(IDecoratedEditor.StateIcons.EDIT.getImage());
                }
            } else {
                ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
                IsonTreeDecorator.refresh();
            }
        } else {
            // In read-only mode the status cache is left alone: the icon is CHANGED for a changed
            // record, otherwise OK.
            try {
                IsonFileInfo configFileInfo = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
                if (configFileInfo != null && configFileInfo.isChanged()) {
                    pageTempleteEditor.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());

                } else {
                    pageTempleteEditor.setTitleImage(IDecoratedEditor.StateIcons.OK.getImage());
                }
            } catch (SQLException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
        }
        return true;
    }

    @Override
    public void dispose() {
        // Closing the input clears the provider's lock flag, and removing the listener stops it
        // firing for this disposed editor.
        getEditorInput().close();
        if (partListener != null)
            getSite().getPage().removePartListener(partListener);
        super.dispose();
    }

    @Override
    public boolean isDirty() {
        // Dirty state lives only in the metadata provider, not in the editor.
        return getEditorInput().isDirty();
    }
}

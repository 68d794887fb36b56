/*
 * Opens and edits a template configuration in an Eclipse editor. The first open method downloads
 * the XML, parses it into a PluginConfig and CometTemplate, and hands them to the second open
 * method. The second open method reuses an existing template editor, defers to another editor
 * already showing the file, asks the server for the config, then opens the editor and sets its
 * icon and status cache. On save, the template is written back to the local file and marked
 * CHANGED. When an editable editor closes, a part listener releases the server lock unless the
 * config is marked changed.
 */
package com.velvilia.gui.editors.templateeditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.helpers.PartAdapter2;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.template.CometTemplate;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.ison.IsonMissingThingException;
import com.velvilia.utils.ison.IsonUtils;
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
import java.util.Objects;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateEditor extends EditorPart {


    /**
     * The lookup class is TemplateEditor itself, so log output is attributed to this class.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Created in createPartControl; isDirty, doSave and setEditable dereference it, so they need
     * the part control to exist first.
     */
    private TemplateComposite templateComposite;

    /**
     * The same object that setInput stores; setEditable uses it for the part-name label.
     */
    private IEditorInput input;

    @Override
    public void doSave(IProgressMonitor monitor) {

        logger.info("DO SAVE");

        // If the composite refuses to save, nothing is written and the editor stays dirty.
        if (!templateComposite.saveChanges()) return;

        TemplateEditorInput input = (TemplateEditorInput) getEditorInput();
        IsonFileInfo isonFileInfo = input.getIsonFileInfo();

        // Without file info there is no target file, so the save stops and the dirty flag is kept.
        if (isonFileInfo == null) return;

        PluginConfig pc = input.getPluginConfig();
        // Puts the edited template back into the plugin config so that the XML serialization below
        // includes it.
        pc.setCustomConfig(input.getCometTemplate());


        String xmlConfig = null;
        try {
            xmlConfig = pc.toXML(CometTemplate.class);
        } catch (JAXBException e1) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            // A serialization failure is only logged; the editor remains dirty, so the user can
            // save again.
            return;
        }

        File file = isonFileInfo.getFile();
        try {
            FileUtils.saveTextToFile(file, xmlConfig);
        } catch (IOException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return;
        }

        // The dirty flag is cleared only after the file is written. Firing PROP_DIRTY makes the
        // workbench query isDirty again, which now returns false.
        templateComposite.clearChanged();
        firePropertyChange(PROP_DIRTY);

        // Marking the config changed here and in the client database makes partClosed keep the
        // lock, because it unlocks only unchanged configs. It also makes open show the CHANGED
        // icon.
        isonFileInfo.setChanged(true);
        try {
            // A database failure is only logged; the file is already saved, and the cache and
            // decorator updates below still run.
            IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
            isonClientApi.updateConfigChanged(isonFileInfo.getRepositoryPath(), true);
        } catch (SQLException | IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.CHANGED);
        IsonTreeDecorator.refresh();

        setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());

    }

    /**
     * Empty because isSaveAsAllowed returns false.
     */
    @Override
    public void doSaveAs() {
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {
        // Any other input type is rejected here, because the rest of the class casts
        // getEditorInput() to TemplateEditorInput without checking.
        if (!(input instanceof TemplateEditorInput)) {
            throw new PartInitException(input.getClass().toString() + " is not instance of "
                    + TemplateEditorInput.class.toString());
        }
        this.input = input;
        setSite(site);
        setInput(input);

        TemplateEditorInput templateInput = (TemplateEditorInput) input;


        // For example, a non-editable template labelled "Orders" gets the name "Template [Orders]
        // - READ ONLY".
        setPartName(
                "Template [" + input.getName() + "]" + (templateInput.isEditable() ? "" : " - READ ONLY"));

        // Captured because inside the anonymous listener, this refers to the listener, not the
        // editor.
        TemplateEditor editorInstance = this;

        IPartListener2 pl = new PartAdapter2() {
            @Override
            public void partClosed(IWorkbenchPartReference partReference) {
                // The listener is registered on the whole page, so it sees every part close; only
                // the close of this editor goes on.
                if (partReference.getPart(false) != editorInstance) return;

                // The listener removes itself, so the page does not keep it after this editor is
                // gone.
                partReference.getPage().removePartListener(this);

                // Only editable editors go on to release the server lock.
                if(!isEditable()) return;


                try {
                    IsonFileInfo isonFileInfo = templateInput.getIsonFileInfo();

                    String eclipseProjectName = isonFileInfo.getEclipseProjectName();
                    String repositoryPath = isonFileInfo.getRepositoryPath();
                    IsonClientApi isonClientApi = IsonClientApi.getApi(eclipseProjectName);
                    IsonFileInfo ifi =
                        isonClientApi.getConfigFileInfoByRepositoryPath(repositoryPath);
                    // The lock is released only when the database has a record for the path and
                    // that record is not marked changed; a changed config keeps its lock.
                    if (ifi != null && !ifi.isChanged()) {
                        PubserverLocks.unlockConfig(eclipseProjectName, repositoryPath);
                    }
                } catch (SQLException | IsonClientApi.NoServerException | PubserverLockException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }
            }
        };

        IWorkbenchPage page = getSite().getPage();
        page.addPartListener(pl);
    }

    @Override
    public boolean isDirty() {
        // Dirty state comes entirely from the composite's change tracking.
        return templateComposite.isChanged();
    }

    @Override
    public boolean isSaveAsAllowed() {
        return false;
    }

    @Override
    public void createPartControl(Composite parent) {

        TemplateEditorInput editorInput = (TemplateEditorInput) getEditorInput();

        CometTemplate cometTemplate = editorInput.getCometTemplate();
        IsonFileInfo isonFileInfo = editorInput.getIsonFileInfo();

        PluginConfig pluginConfig = editorInput.getPluginConfig();

        templateComposite =
            new TemplateComposite(parent, 1, cometTemplate, isonFileInfo, pluginConfig,
                    editorInput.getEntityModel());
        // Every new composite starts read-only; open then calls setEditable to switch it to
        // editable when that was requested.
        templateComposite.setEditable(false);

        // Each change in the composite makes the workbench read isDirty again, which updates the
        // dirty marker and the Save action.
        templateComposite.addChangedListener(() -> {
            firePropertyChange(PROP_DIRTY);
        });
    }

    @Override
    public void setFocus() {
    }



    /**
     * The flag is stored on the input rather than the editor, so open can read it from an editor
     * reference it finds.
     */
    public boolean isEditable() {
        return ((TemplateEditorInput) getEditorInput()).isEditable();
    }


    /**
     * The input flag, the composite and the part name are updated together, so a reused editor
     * reports the same state everywhere.
     */
    public void setEditable(boolean editable) {
        ((TemplateEditorInput) getEditorInput()).setEditable(editable);
        templateComposite.setEditable(editable);
        String label = "Template [" + input.getName() + "]";
        if (!editable) label += " - READ ONLY";
        setPartName(label);
    }



    /**
     * Loads the config from the server each time it is called and then delegates to the second
     * open method. The SOAP, parsing and lookup exceptions go to the caller rather than being
     * shown in a dialog.
     */
    public static boolean open(IsonFileInfo isonFileInfo, boolean editable)
            throws CreateCometServer4ApiException, IsonClientNotConnectedException,
            DocumentManagerException, WebServiceFaultException, JAXBException,
            ProjectPropertyFileException, IsonFileNotExist, IsonMissingThingException {

        IsonCachedSOAPClient client =
            CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true).getClient();

        String xmlString = client.getConfigFile(isonFileInfo.getRepositoryPath());
        PluginConfig pluginConfig = PluginConfig.fromXML(xmlString, CometTemplate.class);

        // A config that holds no CometTemplate fails here with a NullPointerException instead of
        // opening an empty editor.
        CometTemplate cometTemplate =
            Objects.requireNonNull(pluginConfig.getCustomConfig(CometTemplate.class));

        EntityModel model = IsonUtils.getEntityModel4CometConfig(isonFileInfo);
        return open(cometTemplate, isonFileInfo, pluginConfig, editable, model);
    }

    /**
     *
     * @param cometTemplate
     * @param isonFileInfo
     * @param pluginConfig
     * @param editable
     * @param entityModel
     * @return true - jeżeli otworzenie okna edytora się udało, false w przeciwnym razie
     */
    public static boolean open(CometTemplate cometTemplate, IsonFileInfo isonFileInfo,
            PluginConfig pluginConfig, boolean editable, EntityModel entityModel) {

        // getActiveWorkbenchWindow returns null outside the UI thread, so this method must be
        // called from it.
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();


        // A failure to get the API is only logged. The reuse checks below still run, and the
        // method returns false before contacting the server.
        IsonClientApi isonClientApi = null;
        try {
            isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
        } catch (SQLException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        List<IEditorReference> editorReferences =
            Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, TemplateEditorInput.class,
                    true);
        // Only the first matching template editor is considered.
        if (!editorReferences.isEmpty()) {
            IEditorReference editorReference = editorReferences.get(0);
            TemplateEditorInput templateEditorInput = null;
            try {
                templateEditorInput = (TemplateEditorInput) editorReference.getEditorInput();
            } catch (PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return false;
            }


            // An editable editor is reused as it is, even when read-only access was requested. If
            // activating it fails, the method falls through to the checks below.
            if (templateEditorInput.isEditable()) {
                try {
                    activePage.openEditor(templateEditorInput, EditorId.TEMPLATE.id);
                    return true;
                } catch (PartInitException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                }
            }


            // When editable access is requested, an open read-only editor is closed without
            // saving, so that an editable one is opened below.
            if (editable && !templateEditorInput.isEditable()) {
                activePage.closeEditor(editorReference.getEditor(false), false);
            }


        }

        // sprawdzenie czy nie jest otwarty edytor XML
        List<IEditorReference> ieInputs =
            Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);
        // If any other editor already has this file open, the user is told and that editor is
        // brought forward under the XML editor id. No template editor is opened in that case.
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

        // Without the API the server cannot be asked for the config, so nothing opens.
        if (isonClientApi == null) return false;

        // The editable argument is passed along with the request. A false result shows an error
        // dialog, and no editor is opened.
        if (!isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editable)) {
            IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle,
                    Messages.ConfigurationFromServer_Error);
            return false;
        }

        TemplateEditorInput editorInput =
            new TemplateEditorInput(cometTemplate, isonFileInfo, pluginConfig, entityModel);

        TemplateEditor templeteEditor = null;
        try {
            // The workbench reuses an open editor whose input equals this one, meaning the same
            // template and file info.
            templeteEditor = (TemplateEditor) activePage.openEditor(editorInput, EditorId.TEMPLATE.id);

            // A new input always starts read-only, so this applies the requested mode; an editor
            // that is already editable stays editable.
            if (!templeteEditor.isEditable()) templeteEditor.setEditable(editable);

        } catch (PartInitException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
            return false;
        }

        // For editable opens, the title icon and status cache follow the database record. With no
        // record, the config is cached as LOCKED and the icon is left as it is.
        if (editable) {
            IsonFileInfo ifi = null;
            try {
                ifi =
                    isonClientApi
                            .getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
            } catch (SQLException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }

            if (ifi != null) {
                // A config that is already marked changed shows CHANGED. Otherwise it is recorded
                // as EDITED and shows the edit icon.
                if (ifi.isChanged()) {
                    templeteEditor.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
                } else {
                    ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
                    IsonTreeDecorator.refresh();
                    templeteEditor.setTitleImage(IDecoratedEditor.StateIcons.EDIT.getImage());
                }
            } else {
                ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
                IsonTreeDecorator.refresh();
            }
        } else {
            // Read-only opens only choose the icon and leave the status cache unchanged.
            try {
                IsonFileInfo ifi =
                    isonClientApi
                            .getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
                if (ifi != null && ifi.isChanged()) {
                    templeteEditor.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
                } else {
                    templeteEditor.setTitleImage(IDecoratedEditor.StateIcons.OK.getImage());
                }
            } catch (SQLException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
        }

        // Returns true even when the database lookup for the icon failed, since the editor is
        // already open.
        return true;
    }
}

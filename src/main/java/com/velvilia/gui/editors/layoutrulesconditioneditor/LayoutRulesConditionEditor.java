/*
 * Provides a multi-page Eclipse editor for a CometParameterizedScript carried by a
 * LayoutRulesConditionEditorInput. The PAGES enum builds an overview page, a parameter page, a
 * main script editor and four parameter-script editors. The four parameter-script pages are shown
 * only while the matching parameter has SCRIPT type. The static open methods reuse or redirect to
 * an already open editor, or they reload the configuration from the server, parse the file and
 * open a new editor, then set the title icon and the tree status. doSave has the pages write back
 * into the shared script, serializes it as PluginConfig XML to the file, flags the configuration
 * as changed on the server and in the status cache, and posts a change event.
 */
package com.velvilia.gui.editors.layoutrulesconditioneditor;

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
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.CScriptLayoutRulesConditionEditor;
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.CdtScriptLayoutRulesConditionEditor;
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.OverviewComposite;
import com.velvilia.gui.editors.layoutrulesconditioneditor.pages.ParameterComposite;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LayoutRulesConditionEditor extends IsonMultiPageEditor {

    /**
     * Factory signature that each PAGES constant supplies as a lambda; it receives the editor
     * together with its script and file info, although most of the shown lambdas use only the
     * editor.
     */
    private interface ICreatePage {
        Object create(LayoutRulesConditionEditor editor, CometParameterizedScript cometParameterizedScript, IsonFileInfo isonFileInfo);
    }



    /**
     * The page ids run 0 to 6 in declaration order, and getPages hands over values() in that same
     * order.
     */
    public enum PAGES implements IsonMultiPageEditor.IPage {
        OVERVIEW(0, "Overview", PAGE_TYPE.COMPOSITE, (editor, cometParameterizedScript, isonFileInfo) -> {
            return new OverviewComposite(editor.getContainer(), SWT.NONE, editor);
        }),
        PARAMETER(1, "Parameter", PAGE_TYPE.COMPOSITE, (editor, cometParameterizedScript, isonFileInfo) -> {
            return new ParameterComposite(editor.getContainer(),editor, SWT.NONE);
        }),
        // second argument selects the script: 0 is the main script, 1-4 the parameter scripts
        CSCRIPT(2, Messages.CScript, PAGE_TYPE.EDITOR, (editor, cometParameterizedScript, isonFileInfo) -> {
            // Editors.useCScriptEditor picks between the two script editor implementations; only
            // the CScript variant receives the file info.
            if (Editors.useCScriptEditor()){
                return new CScriptLayoutRulesConditionEditor(editor, 0, isonFileInfo);
            }else{
                return new CdtScriptLayoutRulesConditionEditor(editor, 0);
            }
        }),
        /**
         * This page and the three after it are hidden by updatePagesVisibility unless their
         * parameter has SCRIPT type.
         */
        CSCRIPT_PARAM1(3, "Parameter " + Messages.CScript + " 1", PAGE_TYPE.EDITOR, (editor, cometParameterizedScript, isonFileInfo) -> {
            if (Editors.useCScriptEditor()){
                return new CScriptLayoutRulesConditionEditor(editor, 1, isonFileInfo);
            }else{
                return new CdtScriptLayoutRulesConditionEditor(editor, 1);
            }
        }),
        CSCRIPT_PARAM2(4, "Parameter " + Messages.CScript + " 2", PAGE_TYPE.EDITOR, (editor, cometParameterizedScript, isonFileInfo) -> {
            if (Editors.useCScriptEditor()){
                return new CScriptLayoutRulesConditionEditor(editor, 2, isonFileInfo);
            }else{
                return new CdtScriptLayoutRulesConditionEditor(editor, 2);
            }
        }),
        CSCRIPT_PARAM3(5, "Parameter " + Messages.CScript + " 3", PAGE_TYPE.EDITOR, (editor, cometParameterizedScript, isonFileInfo) -> {
            if (Editors.useCScriptEditor()){
                return new CScriptLayoutRulesConditionEditor(editor, 3, isonFileInfo);
            }else{
                return new CdtScriptLayoutRulesConditionEditor(editor, 3);
            }
        }),
        CSCRIPT_PARAM4(6, "Parameter " + Messages.CScript + " 4", PAGE_TYPE.EDITOR, (editor, cometParameterizedScript, isonFileInfo) -> {
            if (Editors.useCScriptEditor()){
                return new CScriptLayoutRulesConditionEditor(editor, 4, isonFileInfo);
            }else{
                return new CdtScriptLayoutRulesConditionEditor(editor, 4);
            }
        }),
        ;


        private final int id;
        private final String title;



        private final PAGE_TYPE pageType;
        private final ICreatePage pageCreator;

        PAGES(int id, String title, PAGE_TYPE pageType, ICreatePage pageCreator) {
            this.id = id;
            this.title = title;
            this.pageType = pageType;
            this.pageCreator = pageCreator;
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

        /**
         * The cast assumes these pages are only requested by a LayoutRulesConditionEditor; any
         * other editor causes a ClassCastException. The script and file info are read from the
         * editor input at creation time, so init must have run first.
         */
        @Override
        public Object getNewInstance(IsonMultiPageEditor isonMultiPageEditor) {
            LayoutRulesConditionEditor layoutRulesConditionEditor = (LayoutRulesConditionEditor) isonMultiPageEditor;
            return pageCreator.create(layoutRulesConditionEditor, layoutRulesConditionEditor.getCometParameterizedScript(), layoutRulesConditionEditor.getIsonFileInfo());
        }
    }

    /**
     * Parameter index i drives page CSCRIPT_PARAM(i+1); for example, a SCRIPT-typed parameter at
     * index 1 makes CSCRIPT_PARAM2 visible. Indexes 0 to 3 are read, so the script must hold at
     * least four parameters or get(3) throws IndexOutOfBoundsException. The flags are set before
     * super applies visibility.
     */
    @Override
    public void updatePagesVisibility() {
        setPageVisiblity(PAGES.CSCRIPT_PARAM1, this.getCometParameterizedScript().getParameters().get(0).getType().equals(CometParameterizedScript.ParameterType.SCRIPT));
        setPageVisiblity(PAGES.CSCRIPT_PARAM2, this.getCometParameterizedScript().getParameters().get(1).getType().equals(CometParameterizedScript.ParameterType.SCRIPT));
        setPageVisiblity(PAGES.CSCRIPT_PARAM3, this.getCometParameterizedScript().getParameters().get(2).getType().equals(CometParameterizedScript.ParameterType.SCRIPT));
        setPageVisiblity(PAGES.CSCRIPT_PARAM4, this.getCometParameterizedScript().getParameters().get(3).getType().equals(CometParameterizedScript.ParameterType.SCRIPT));
        super.updatePagesVisibility();
    }

    /**
     * The lookup class resolves to LayoutRulesConditionEditor, so log entries are attributed to
     * this class.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    @Override
    public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
        // Rejecting other input types here is what makes the unchecked casts to
        // LayoutRulesConditionEditorInput elsewhere in this class hold.
        if (!(editorInput instanceof LayoutRulesConditionEditorInput)) {
            throw new PartInitException("Invalid Input: Must be " + LayoutRulesConditionEditorInput.class.getSimpleName());
        }
        super.init(site, editorInput);
    }



    @Override
    protected IsonMultiPageEditor.IPage[] getPages() {
        return PAGES.values();
    }



    @Override
    public boolean isEditable() {
        return ((LayoutRulesConditionEditorInput) getEditorInput()).isEditable();
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // Pages must write their edits into the shared script before it is serialized, or the
        // saved XML would miss the latest changes.
        savePages(monitor);

        File file = getIsonFileInfo().getFile();

        String xmlData = generateXml(file);
        // If XML generation failed, the save stops here: the file is untouched, no dirty
        // notification is sent and the server is not flagged.
        if (xmlData == null) {
            return;
        }
        try {
            FileUtils.saveTextToFile(file, xmlData);
        } catch (IOException | NullPointerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
        }
        // Makes the workbench re-query the dirty state after the pages were saved.
        firePropertyChange(IEditorPart.PROP_DIRTY);

        try {
            final IsonClientApi isonClientApi = IsonClientApi.getApi(this.getIsonFileInfo().getEclipseProjectName());
            isonClientApi.updateConfigChanged(this.getIsonFileInfo().getRepositoryPath(), true);
        } catch (SQLException | IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
        getIsonFileInfo().setChanged(true);

        // The status cache and the tree decorator refresh make the project tree show the changed
        // state.
        ConfigStatusCache.set(getIsonFileInfo(), ConfigStatusCache.ConfigStatus.CHANGED);
        IsonTreeDecorator.refresh();

        setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());

        // Subscribers receive the project name with a payload of the script and its file info.
        EventsUtil.getInstance().post2broker("TOPIC_LAYOUT_RULES_CONDITION/CHANGED", new IsonEventInfo(this.getIsonFileInfo().getEclipseProjectName(), new Object[]{getCometParameterizedScript(), getIsonFileInfo()}));
    }

    /**
     * Wraps the script in a PluginConfig named after the file, with the script's simple class name
     * as the type. The script class is passed to toXML so JAXB can bind the custom config. Returns
     * null on JAXBException, and doSave treats null as a failed save.
     */
    private String generateXml(File file) {
        String xmlData;
        try {
            PluginConfig pc = new PluginConfig();
            pc.setName(file.getName());
            pc.setType(getCometParameterizedScript().getClass().getSimpleName());
            pc.setCustomConfig(getCometParameterizedScript());
            xmlData = pc.toXML(new Class[]{getCometParameterizedScript().getClass()});
        } catch (JAXBException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            xmlData = null;
        }
        return xmlData;
    }

    /**
     * Left empty because isSaveAsAllowed returns false, so Save As is never offered.
     */
    public void doSaveAs() {
    }

    public boolean isSaveAsAllowed() {
        return false;
    }

    private LayoutRulesConditionEditorInput getLayoutRulesConditionEditorInput() {
        // The cast is backed by the type check in init.
        return (LayoutRulesConditionEditorInput) getEditorInput();
    }

    public CometParameterizedScript getCometParameterizedScript() {
        return getLayoutRulesConditionEditorInput().getCometParameterizedScript();
    }

    public IsonFileInfo getIsonFileInfo() {
        return getLayoutRulesConditionEditorInput().getIsonFileInfo();
    }

    @Override
    public void createPages() {

        // The part name must be set before super builds the pages.
        setPartName(generatePartName());
        super.createPages();
    }

    /**
     * For a script labelled X in a read-only editor, the result is the editor title followed by "
     * [X] - READ ONLY".
     */
    private String generatePartName() {
        String label = Messages.LayoutRulesConditionEditor_editorTitle + " [" + getCometParameterizedScript().getLabel() + "]";
        if (!isEditable()) {
            label += " - READ ONLY";
        }
        return label;
    }

    /**
     * Obtains the script through the config type and casts it; every failure propagates to the
     * caller. The overload below reloads the script from the file anyway.
     */
    public static boolean open(IsonFileInfo isonFileInfo, PluginConfigType pluginConfigType, boolean editable) throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, WebServiceFaultException, JAXBException, ProjectPropertyFileException, WrongTypeOfConfigException, SQLException, IsonClientApi.NoServerException, IOException, IsonNoCustomConfigException {
        CometParameterizedScript cometParameterizedScript = (CometParameterizedScript) pluginConfigType.getCustomConfig(isonFileInfo, editable);
        return open(cometParameterizedScript, isonFileInfo, editable);
    }

    /**
     * Returns true once an editor is shown, whether an existing one, an XML editor or a new one,
     * and false on any failure. Order matters: existing editors are checked before the server is
     * contacted, so reopening an open file needs no download.
     */
    public static boolean open(CometParameterizedScript cometParameterizedScript, IsonFileInfo isonFileInfo, boolean editable) {
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

        IsonClientApi isonClientApi = null;
        try {
            // On failure the api stays null, and the check before the download then returns false.
            // This is why later calls on isonClientApi only run with a non-null value.
            isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
        } catch (SQLException | IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }

        //Try to find open LayoutRulesConditionEditor
        List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, LayoutRulesConditionEditorInput.class, true);
        if (!editorReferences.isEmpty()) {
            // Only the first matching editor is considered.
            IEditorReference editorReference = editorReferences.get(0);
            LayoutRulesConditionEditorInput editorInput = null;
            try {
                editorInput = (LayoutRulesConditionEditorInput) editorReference.getEditorInput();
            } catch (PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                return false;
            }
            // An already open editable editor is simply reactivated by opening the same input
            // again. If that fails, the code falls through to create a new editor.
            if (editorInput.isEditable()) {
                try {
                    activePage.openEditor(editorInput, EditorId.LAYOUT_RULES_CONDITION.id);
                    return true;//activate already opened editor
                } catch (PartInitException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    IsonDialogs.showException(e);
                    //continue page creation
                }
            }
            // An open read-only editor is closed without saving when editing is requested, so that
            // an editable one can be created below.
            if (editable && !editorInput.isEditable()) {
                activePage.closeEditor(editorReference.getEditor(false), false);
                //continue page creation
            }
        }

        // Any other editor still open on the same file, without an input-type filter, blocks a new
        // editor. The user is told, and that editor's input is opened under the XML editor id
        // instead.
        List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);
        if (!ieInputs.isEmpty()) {
            IEditorReference ieInput = ieInputs.get(0);
            IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle, Messages.EditConfigAction_EditorIsOpenedDialogMessage);
            try {
                activePage.openEditor(ieInput.getEditorInput(), EditorId.XML.id);
                return true;
            } catch (PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                IsonDialogs.showException(e);
                return false;
            }
        }

        //load the actual version from the server again
        if (isonClientApi == null || !isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editable)) {
            IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle, Messages.ConfigurationFromServer_Error);
            return false;
        }

        try {
            // The parameter is replaced by the freshly downloaded file contents, so the new editor
            // never receives the caller's object.
            String xmlData = FileUtils.loadTextFromFile(isonFileInfo.getFile());
            cometParameterizedScript = PluginConfig.fromXML(xmlData, new Class[]{CometParameterizedScript.class}).getCustomConfig(CometParameterizedScript.class);
        } catch (IOException | JAXBException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
            return false;
        }

        //Create new Editor
        LayoutRulesConditionEditorInput editorInput = new LayoutRulesConditionEditorInput(cometParameterizedScript, isonFileInfo, editable);
        LayoutRulesConditionEditor layoutRulesConditionEditor = null;
        try {
            // If the returned editor is read-only, setEditable applies the requested mode, which
            // also refreshes its part name.
            layoutRulesConditionEditor = (LayoutRulesConditionEditor) activePage.openEditor(editorInput, EditorId.LAYOUT_RULES_CONDITION.id);
            if (!layoutRulesConditionEditor.isEditable()) {
                layoutRulesConditionEditor.setEditable(editable);
            }

        } catch (PartInitException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showException(e);
            return false;
        }

        if (editable) {
            // An SQLException leaves ifi null, which is then treated like a missing entry and sets
            // the LOCKED status.
            IsonFileInfo ifi = null;
            try {
                ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
            } catch (SQLException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }

            if (ifi != null) {
                // Already changed on the server, so the CHANGED icon is kept and the status cache
                // is not touched; otherwise the file is marked EDITED.
                if (ifi.isChanged()) {
                    layoutRulesConditionEditor.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
                } else {
                    ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
                    IsonTreeDecorator.refresh();
                    layoutRulesConditionEditor.setTitleImage(IDecoratedEditor.StateIcons.EDIT.getImage());
                }
            } else {
                ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
                IsonTreeDecorator.refresh();
            }

        } else {
            try {
                // Read-only mode only sets the icon: CHANGED if the server reports changes,
                // otherwise OK. On SQLException the icon is left as it was.
                IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
                if (ifi != null && ifi.isChanged()) {
                    layoutRulesConditionEditor.setTitleImage(IDecoratedEditor.StateIcons.CHANGED.getImage());
                } else {
                    layoutRulesConditionEditor.setTitleImage(IDecoratedEditor.StateIcons.OK.getImage());
                }
            } catch (SQLException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
        }

        return true;
    }

    /**
     * Updates the shared input flag first, because generatePartName reads it to add or drop the
     * READ ONLY suffix. Only then does the base class apply the new editability.
     */
    public void setEditable(boolean editable) {
        getLayoutRulesConditionEditorInput().setEditable(editable);
        String label = generatePartName();
        setPartName(label);
        updateEditable();
    }


}

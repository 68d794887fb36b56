/*
 * Provides an Eclipse editor for a data provider configuration, and a static entry point that
 * opens it in read-only or editable mode. open() first reuses a matching open data provider
 * editor, or refuses when another editor already has the config open. Otherwise it fetches the
 * config, loads its XML from the local file or from the server, parses it into a DataProvider and
 * opens the editor on a DataProviderEditorInput. doSave writes the edited provider back into the
 * plugin config file, flags the config as changed on the server, posts change events and updates
 * the status cache and tree decoration. When an editable editor closes, a part listener releases
 * the config lock, but only if the server does not mark the config as changed.
 */
package com.velvilia.gui.editors.dataprovidereditor;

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
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.dataprovider.DataProvider;
import com.velvilia.pubserver.webservice.init.ConfigData;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;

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
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the edit mode on the DataProviderEditorInput rather than in this part, so isEditable and
 * setEditable both cast getEditorInput() and expect that input type, which init enforces.
 */
public class DataProviderEditor extends EditorPart implements IDecoratedEditor, EventHandler {

    
    /**
     * Created only in createPartControl, so isDirty, doSave and setEditable need the part control
     * to exist before they are called.
     */
    private DataProviderEditorComposite editorComposite;
    /**
     * Set in init and read by getLabel4Editor to build the part name from the input's name.
     */
    private IEditorInput input;
    
    /**
     * @return the isonPluginFileInfo
     */
    public IsonFileInfo getIsonPluginFileInfo() {
        return isonPluginFileInfo;
    }

    
    /**
     * @param isonPluginFileInfo the isonPluginFileInfo to set
     */
    public void setIsonPluginFileInfo(IsonFileInfo isonPluginFileInfo) {
        this.isonPluginFileInfo = isonPluginFileInfo;
    }


    @Override
    public void setFocus() {
            
    }
    
    @Override
    public void setTitleToolTip(String toolTip) {
        // A null tooltip is replaced with an empty string before it is passed to the superclass.
        if (toolTip == null) {
            toolTip = "";
        }
        super.setTitleToolTip(toolTip);
    }

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    
    /**
     * The isonPluginFileInfo of the root element being edited.
     */
    private IsonFileInfo isonPluginFileInfo;
    
    /**
     * Saves the contents of this editor.
     * <p>
     * The edited data provider is written back into the plugin config file
     * and the config is marked as changed.
     * </p>
     */
    @Override
    public void doSave(IProgressMonitor monitor){
        
        // The monitor is started with an unknown amount of work, and only the task name is set.
        monitor.beginTask(Messages.XMLEditor_ValidatingXML, IProgressMonitor.UNKNOWN);
        // If the composite cannot commit its pending changes, the save stops before anything is
        // written.
        if (!editorComposite.saveChanges()) {
            return;
        }
        DataProviderEditorInput input = (DataProviderEditorInput)getEditorInput();
        DataProvider dataProvider = input.getDataProvider();
        // Builds the file path by concatenating the workspace path, the project name, "/" and the
        // local path, so workspace "/ws/", project "P" and local path "cfg/dp.xml" give
        // "/ws/P/cfg/dp.xml".
        File file = new File(EclipseGetters.getWorkspacePath() + isonPluginFileInfo.getEclipseProjectName()+"/"+ this.isonPluginFileInfo.getLocalPath());
        String xmlConfig = "";
        try{
            // The current file content is read so that the name, description and type of the
            // existing plugin config can be carried over.
            xmlConfig = FileUtils.loadTextFromFile(file);
        }
        catch(UnsupportedEncodingException ex){
            IsonDialogs.showException(ex);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,ex);
        }
        catch(IOException e1){
            e1.printStackTrace();
        }
        String pcXML=null;
        try {
            PluginConfig config = PluginConfig.fromXML(xmlConfig,ConfigData.class);
            // A fresh PluginConfig keeps only the name, description and type of the loaded one,
            // and the edited DataProvider becomes its custom config.
            PluginConfig pc = new PluginConfig();
            pc.setName(config.getName());
            pc.setDescription(config.getDescription());
            pc.setType(config.getType());
            pc.setCustomConfig(dataProvider);
            pcXML = pc.toXML(DataProvider.class);
            // The file is overwritten before the server is told. If a later step fails, the new
            // XML stays on disk even though the changed flag and the events are not sent.
            FileUtils.saveTextToFile(file, pcXML);
        }
        catch (IOException|JAXBException jae) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,jae);
            IsonDialogs.showException(jae);
            return;
        }
        // Clearing the changed state and firing PROP_DIRTY makes isDirty report false, so the
        // workbench removes its unsaved marker.
        editorComposite.clearChanged();
        firePropertyChange(PROP_DIRTY);
        IsonClientApi isonClientApi = null;
        String projectName = isonPluginFileInfo.getEclipseProjectName();
        try {
            isonClientApi = IsonClientApi.getApi(projectName);
        } 
        catch (SQLException | IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
            IsonDialogs.showException(e);
            return;
        }
        try {
            // Marks the config as changed on the server for its repository path. Because of this
            // flag, unlockConfig keeps the lock when the editor closes.
            isonClientApi.updateConfigChanged(isonPluginFileInfo.getRepositoryPath(), true);
        } 
        catch (SQLException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
            IsonDialogs.showException(e);
            return;
        }
        // The XML-changed event carries the repository path and the newly written XML. The second
        // event carries the DataProvider object itself; both are scoped to the project name.
        EventsUtil.getInstance().post2broker("TOPIC_CACHE/XMLCHANGED", new IsonEventInfo(projectName, new String[]{isonPluginFileInfo.getRepositoryPath(),pcXML}));
        EventsUtil.getInstance().post2broker("TOPIC_DATAPROVIDER/CHANGED", new IsonEventInfo(projectName, dataProvider));
        
        ConfigStatusCache.set(isonPluginFileInfo, ConfigStatusCache.ConfigStatus.CHANGED);
        IsonTreeDecorator.refresh();
        setTitleImage(StateIcons.CHANGED.getImage());
        // The part name is rebuilt from the input's edit mode, so a read-only editor keeps its " -
        // READ ONLY" suffix.
        setPartName(getLabel4Editor(input.isEditable()));
    }

    // Not implemented
    @Override
    public void doSaveAs(){
        
    }

    
    
    @Override
    public void close(final boolean showWarrning){
        // The editor is always closed without the workbench's own save prompt, because false is
        // passed as the save flag.
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        if (showWarrning) {
            int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
            // Only Yes closes; any other answer leaves everything open.
            if (dialogResult == IsonDialogs.YES) {
                activePage.closeEditor(this, false);
            } 
        } 
        else {
            activePage.closeEditor(this, false);
        }
    }
    

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException{
        // Rejects any other input type, because the rest of the class casts getEditorInput() to
        // DataProviderEditorInput without checking.
        if (!(input instanceof DataProviderEditorInput)) {
            throw new PartInitException(input.getClass().toString() + " is not instance of " + DataProviderEditorInput.class.toString());
        }
        this.input = input;
        setSite(site);
        setInput(input);
        setPartName("Data Provider [" + input.getName() + "]");
        setTitleToolTip(input.getName());
        // The file info is copied from the input so that createPartControl, doSave and the close
        // listener can use it.
        this.isonPluginFileInfo = ((DataProviderEditorInput)input).getIsonPluginFileInfo();
        // release the config lock when this editable editor is closed
        final DataProviderEditor editorInstance = this; 
        // The listener is registered on the whole page, so it sees every closed part and ignores
        // all parts except this editor.
        final IPartListener2 pl = new PartAdapter2() {
            @Override
            public void partClosed(IWorkbenchPartReference partReference) {
                if (partReference.getPart(false) != editorInstance) {
                    return;
                }
                // The listener removes itself first, so it runs once, even for a read-only editor
                // that needs no unlock.
                partReference.getPage().removePartListener(this);
                if (!editorInstance.isEditable()) {
                    return;
                }
                unlockConfig(isonPluginFileInfo);
            }
        };
        IWorkbenchPage page = getSite().getPage();
        page.addPartListener(pl); 
    }
    
    /**
     * Asks the server for the current record of the config. It unlocks only when that record
     * exists and is not marked changed, so a saved but unpublished config stays locked. Errors are
     * logged only and never shown to the user.
     */
    private static final void unlockConfig(IsonFileInfo isonFileInfo) {
        try {
            final IsonClientApi isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
            final IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
            if ((ifi != null) && (!ifi.isChanged())) {
                PubserverLocks.unlockConfig(isonFileInfo.getEclipseProjectName(), isonFileInfo.getRepositoryPath());
                return;
            }
        } 
        catch (SQLException | IsonClientApi.NoServerException | PubserverLockException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
        }
    }

    
    @Override
    public boolean isDirty(){
        // Dirty state comes entirely from the composite, whose changed listener fires PROP_DIRTY
        // whenever it changes.
        return editorComposite.isChanged();
    }

    @Override
    public boolean isSaveAsAllowed(){
        return false;
    }
 

    @Override
    public void createPartControl(Composite parent){
        DataProviderEditorInput editorInput = ((DataProviderEditorInput)getEditorInput());
        DataProvider model = editorInput.getDataProvider();
        // The composite is built from the DataProvider held by the input, the project name and the
        // file name of the config.
        editorComposite = new DataProviderEditorComposite(parent, 1,model,isonPluginFileInfo.getEclipseProjectName(),isonPluginFileInfo.getFileName());
        // The editor always starts read-only. open() calls setEditable afterwards with the
        // requested mode.
        editorComposite.setEditable(false);
        editorComposite.addChangedListener(() -> firePropertyChange(PROP_DIRTY));
    }
    
    
    
    /**
     * Returns true when an editor ends up active for the config. That is also the case when an
     * existing editor is reactivated or another editor is shown after the error dialog. Most
     * failure paths release the config lock before returning false.
     */
    public static boolean open(IsonFileInfo isonFileInfo, boolean editable){
        /** 
         * If a data provider editor is already open for that config, it is reused,
         * unless an editable editor is requested and the open one is read only;
         * then the open one is closed and a new one is opened.
         * If another editor is open for that config, an error is shown and that editor is activated.
         */
        IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        IsonClientApi isonClientApi = null;
        try {
            isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
        } 
        catch (SQLException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
            IsonDialogs.showException(e);
            return false;
        }  
        catch (IsonClientApi.NoServerException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
            IsonDialogs.showException(e);
            return false;
        } 
        // get a data provider editor opened with that config
        List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, DataProviderEditorInput.class,true);
        if (!editorReferences.isEmpty()){  
            IEditorReference editorReference = editorReferences.get(0);
            DataProviderEditorInput editorInput = null;
            try {
                editorInput = (DataProviderEditorInput)editorReference.getEditorInput();
            } 
            catch (PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
                unlockConfig(isonFileInfo);
                return false;
            }
            boolean editorWasClosed = false;
            // A read-only editor cannot be turned into an editable one in place. It is closed, and
            // the code falls through to the other-editor check and then to a fresh open.
            if (editable && !editorInput.isEditable()) {
                activePage.closeEditor(editorReference.getEditor(false), false);
                editorWasClosed = true;
            }
            if (!editorWasClosed) {
                try {
                    // Opening with the existing input brings the open editor to the front. Any
                    // failure is logged, and true is still returned.
                    activePage.openEditor(editorInput, EditorId.DATA_PROVIDER.id);
                } 
                catch (PartInitException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
                } 
                return true;
            }
        }
        List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo,true);
        if (!ieInputs.isEmpty()){  
            IEditorReference ieInput = ieInputs.get(0);
            // A non data-provider editor already has this config. The user is told, and that
            // editor is activated with the XML editor id.
            IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle, Messages.EditConfigAction_EditorIsOpenedDialogMessage);
            try {
                activePage.openEditor(ieInput.getEditorInput(), EditorId.XML.id);
            } 
            catch (PartInitException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
                IsonDialogs.showException(e);
                return false;
            }
            return true;
        }
        
        // open an editor with the corresponding data
        
        if (!isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(),editable)){
            unlockConfig(isonFileInfo);
            return false;
        }
        
        File xmlFile = isonFileInfo.getFile();
        String xml = "";
        // The local file takes priority. Only when it does not exist is the XML downloaded from
        // the server. If either read fails, xml stays empty and parsing goes on with it.
        if(xmlFile.exists()){
            try {
                xml = FileUtils.loadTextFromFile(xmlFile);
            } catch (IOException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
            }
        }else{
            try {
                CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
                xml = cometServer4Api.getClient().getConfigFile(isonFileInfo.getRepositoryPath());
            } catch(Exception e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
                IsonDialogs.showException(e);
            }
        }
        File fileDataProvider = new File(PubserverPathUtils.generateConfigPath(isonFileInfo.getEclipseProjectName(), isonFileInfo.getLocalPath()));
        // Ensures a "toEdit" folder exists beside the generated config path.
        File folderEdit = new File(fileDataProvider.getParentFile().getAbsolutePath() + "/toEdit/");
        if (!folderEdit.exists()){
            folderEdit.mkdirs();
        }
    
        DataProvider dp = null;
        try {
            // Parses the plugin config XML and takes its custom config as a DataProvider. A null
            // result falls to the error branch at the end.
            dp = PluginConfig.fromXML(xml, DataProvider.class).getCustomConfig(DataProvider.class);
        } 
        catch (JAXBException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
            unlockConfig(isonFileInfo);
            return false;
        }
        DataProviderEditor editor = null;
        if (dp != null) {
            DataProviderEditorInput editorInput = new DataProviderEditorInput(dp,isonFileInfo,editable);
            try {
                // openEditor runs init and createPartControl. setEditable then switches the new
                // editor out of the read-only start that createPartControl gives it.
                editor = (DataProviderEditor)activePage.openEditor(editorInput, EditorId.DATA_PROVIDER.id);
                editorInput.setEditable(editable);
                editor.setEditable(editable);
            } 
            catch (Exception e) {
                IsonDialogs.showError("ISON", "It was not possible to open the editor.\n\n" + e.getLocalizedMessage());
                // The editor variable is still null if openEditor itself threw, so only an editor
                // that was opened gets closed here.
                if ((activePage != null) && (editor != null)) {
                    activePage.closeEditor(editor, false);
                }
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
                unlockConfig(isonFileInfo);
                return false;
            }
            // For editable opens, a record marked changed gets the changed icon. An unchanged
            // record sets the EDITED status and the edit icon. A missing record sets LOCKED status
            // and leaves the icon alone.
            if (editable) {
                IsonFileInfo ifi = null;
                try {
                    ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
                } 
                catch (SQLException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
                }
                if (ifi != null) {
                    if (ifi.isChanged()) {
                        editor.setTitleImage(StateIcons.CHANGED.getImage());
                    } else {
                        ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
                        IsonTreeDecorator.refresh();
                        editor.setTitleImage(StateIcons.EDIT.getImage());
                    }
                } else {
                    ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
                    IsonTreeDecorator.refresh();
                }
            } else {
                try {
                    IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
                    // Read-only editors show the changed icon when the server marks the config as
                    // changed, and the OK icon otherwise.
                    if((ifi != null) && ifi.isChanged()) {
                        editor.setTitleImage(StateIcons.CHANGED.getImage());
                    } else {
                        editor.setTitleImage(StateIcons.OK.getImage());						
                    }
                } 
                catch (SQLException e) {
                    logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
                }
            }
            return true;
        } else {
            // Newlines are removed from the XML before it is appended to the error message.
            IsonDialogs.showError("ISON", "It was not possible to open the editor.\n\nThe DataProvider is null.\n\n" + xml.replace("\n", ""));
            unlockConfig(isonFileInfo);
            return false;
        }              
    }


    @Override
    public boolean isEditable() {
        // The edit mode is read from the input, not from the composite.
        return ((DataProviderEditorInput)getEditorInput()).isEditable();
    }


    @Override
    public void setEditable(boolean editable) {
        ((DataProviderEditorInput)getEditorInput()).setEditable(editable);
        // Both the input flag and the composite are updated, so isEditable and the widgets agree.
        // The part name is then rebuilt with or without the read-only suffix.
        editorComposite.setEditable(editable);
        String label = getLabel4Editor(editable);
        setPartName(label);
    }
    
    private String getLabel4Editor(boolean editable) {
        // For an input named "orders" this gives "Data Provider [orders]", and "Data Provider
        // [orders] - READ ONLY" when not editable.
        String label = "Data Provider [" + input.getName() + "]";
        if (!editable) {
            label += " - READ ONLY";
        }
        return label;
    }

    
    @Override
    public void handleEvent(Event e){
        // The payload is read from the "org.eclipse.e4.data" property. Events without an
        // IsonEventInfo payload are ignored.
        Object data = e.getProperty("org.eclipse.e4.data");
        if (!(data instanceof IsonEventInfo)) {
            return;
        } 
        String isonEclipseProject = ((IsonEventInfo)data).isonEclipseProject;

        IsonFileInfo isonFileInfo = ((DataProviderEditorInput)getEditorInput()).getIsonFileInfo();
        // Only events for the project that owns this editor's config are acted on.
        if ((isonFileInfo == null) || 
                !isonFileInfo.getEclipseProjectName().equals(isonEclipseProject)) {
            return;
        }
        
        logger.info("---handleEvent {} Topic: {} ----------------------------------------",getClass().getName(),e.getTopic());
        
        switch (e.getTopic()) {
            // Deleting the project closes this editor without asking the user. Other topics are
            // only logged.
            case "TOPIC_ISONPROJECT/DELETED":
                close(false);
                break;
        }
    }

}

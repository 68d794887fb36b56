/*
 * Edits a comet ID script config in a two-page multi-page editor, an overview composite and a
 * script page, and keeps all its state in the IDScriptEditorInput: the script object, the file
 * info and the editable flag. The static open methods decide whether to reuse an open editor,
 * defer to an XML editor already on the file, or fetch the config from the server and parse the
 * local file into a new input. They then set the title icon and the tree status cache. doSave
 * serializes the script back into PluginConfig XML, writes the file, marks the config changed on
 * the server, in the cache and in the tree, and posts a change event. init subscribes to project
 * deletion, handleEvent closes the editor for its own project, and dispose unsubscribes.
 */
package com.velvilia.gui.editors.idscripteditor;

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
import com.velvilia.gui.editors.idscripteditor.pages.CdtScriptEditor;
import com.velvilia.gui.editors.idscripteditor.pages.OverviewComposite;
import com.velvilia.gui.editors.idscripteditor.pages.ScriptEditor;
import com.velvilia.gui.editors.isonmultipageeditor.IsonMultiPageEditor;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.template.CometTemplateIdScript;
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
import java.util.Objects;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.ui.IEditorInput;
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
 * <b>application class: IDScriptEditor.java</b>
 * <p>
 * This class implements editor for editing CometTemplateIdScript configuration.
 * </p>
 */
@SuppressWarnings("javadoc")
public class IDScriptEditor extends IsonMultiPageEditor implements IDecoratedEditor, EventHandler {
  /**
   * Pages names for IDScript editor
   */
  public static enum PAGES implements IPage {
    /**
    * Overview is first page of IDScript editor
    */
    OVERVIEW(0, Messages.Overview, PAGE_TYPE.COMPOSITE,
            (IDScriptEditor idScriptyEditor, CometTemplateIdScript cometTemplateIdScript, IsonFileInfo isonFileInfo) -> new OverviewComposite(idScriptyEditor.getContainer(), 0,
                    cometTemplateIdScript, isonFileInfo)),

    /**
    * Script is second page of IDScript editor
    */
    SCRIPT(1, Messages.CScript, PAGE_TYPE.EDITOR,
            (IDScriptEditor idScriptyEditor, CometTemplateIdScript cometTemplateIdScript, IsonFileInfo isonFileInfo) -> {
              // The page type is chosen each time a page instance is built, so the setting read by
              // Editors.useCScriptEditor decides between ScriptEditor and CdtScriptEditor per
              // opened editor.
              if (Editors.useCScriptEditor()) {
                return new ScriptEditor(cometTemplateIdScript, isonFileInfo);
              }
              return new CdtScriptEditor(cometTemplateIdScript, isonFileInfo);
            });

    /**
     * Page index given to the base editor: OVERVIEW is 0 and SCRIPT is 1, matching declaration
     * order.
     */
    private final int id;
    private final String title;
    private final PAGE_TYPE pageType;
    /**
     * Factory called by getNewInstance with the editor's current script and file info.
     */
    private final CreateNewPage createNewInstance;

    PAGES(int id, String title, PAGE_TYPE pageType, CreateNewPage createNewPage) {
      this.id = id;
      this.title = title;
      this.pageType = pageType;
      this.createNewInstance = createNewPage;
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
      // The cast holds because these pages are only returned by IDScriptEditor.getPages; any other
      // multi-page editor passing them here would throw ClassCastException.
      IDScriptEditor idScriptyEditor = (IDScriptEditor) isonMultiPageEditor;
      return createNewInstance.newPage(//
              idScriptyEditor, //
              idScriptyEditor.getCometTemplateIdScript(), //
              idScriptyEditor.getIsonFileInfo()//
      );
    }
  }

  /**
   * Builds a page (composite or editor) from the owning editor and the data that the input shares
   * with all pages.
   */
  protected static interface CreateNewPage {
    Object newPage(IDScriptEditor idScriptEditor, CometTemplateIdScript cometTemplateIdScript, IsonFileInfo isonFileInfo);
  }

  final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  /**
   * Creates the pages of the multi-page editor.
   */
  @Override
  public void createPages() {
    // The part name reads the script label and editable flag from the editor input, so init must
    // already have set the input; it is set before the pages are built.
    setPartName(generatePartName());
    super.createPages();
  }

  /**
   * Save the multi-page editor's document.
   */
  @Override
  public void doSave(IProgressMonitor monitor) {
    // Pages are saved before the XML is generated from the script object that the input shares
    // with them.
    savePages(monitor);
    File file = getIsonFileInfo().getFile();
    String xmkTxt = generateXml(file);
    try {
      // generateXml returns null when JAXB fails; requireNonNull turns that into a
      // NullPointerException caught below. The error is then shown and the method returns before
      // the dirty notification and any changed marking.
      FileUtils.saveTextToFile(file, Objects.requireNonNull(xmkTxt));
    } catch (IOException | NullPointerException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
      return;
    }
    // The dirty-state change is announced only after the file was written.
    firePropertyChange(PROP_DIRTY);
    try {
      // A missing server or a database error is only logged; the local file stays saved and the
      // changed markings below still run.
      IsonClientApi isonClientApi = IsonClientApi.getApi(getIsonFileInfo().getEclipseProjectName());
      isonClientApi.updateConfigChanged(getIsonFileInfo().getRepositoryPath(), true);
    } catch (SQLException | IsonClientApi.NoServerException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    // The file info, the status cache, the tree decorations and the title icon all move to
    // CHANGED, and listeners get the script and file info tagged with the project name.
    getIsonFileInfo().setChanged(true);
    ConfigStatusCache.set(getIsonFileInfo(), ConfigStatusCache.ConfigStatus.CHANGED);
    IsonTreeDecorator.refresh();
    setTitleImage(StateIcons.CHANGED.getImage());
    EventsUtil.getInstance().post2broker("TOPIC_ID_SCRIPT/CHANGED",
            new IsonEventInfo(getIsonFileInfo().getEclipseProjectName(), new Object[] { getCometTemplateIdScript(), getIsonFileInfo() }));
  }

  /**
   * Save As is not possible.
   */
  @Override
  public void doSaveAs() {
  }

  @Override
  public void init(IEditorSite site, IEditorInput editorInput) throws PartInitException {
    // Rejecting other inputs lets getIdScriptEditorInput and the getters below cast without
    // checks.
    if (!(editorInput instanceof IDScriptEditorInput)) {
      throw new PartInitException("Invalid Input: Must be " + IDScriptEditorInput.class.getSimpleName());
    }
    super.init(site, editorInput);
    // Matched by handleEvent; removed again in dispose.
    EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/DELETED", this);
  }

  @Override
  public void dispose() {
    IEventBroker eventBroker = EventsUtil.getEventBroker();
    // The broker can be null, and unsubscribing is then skipped.
    if (eventBroker != null) {
      eventBroker.unsubscribe(this);
    }
    super.dispose();
  }

  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }

  /**
   * Wraps the script as the custom config of a PluginConfig named after the file and typed
   * COMET_ID_SCRIPT, and returns its XML, or null if JAXB fails.
   */
  private String generateXml(File file) {
    try {
      PluginConfig pluginConfig = new PluginConfig();
      pluginConfig.setName(file.getName());
      pluginConfig.setDescription(getCometTemplateIdScript().getDescription());
      pluginConfig.setType(PubserverConstants.CONFIG_FILE_TYPES.COMET_ID_SCRIPT.label);
      pluginConfig.setCustomConfig(getCometTemplateIdScript());
      // The class array tells JAXB the concrete type of the custom config.
      return pluginConfig.toXML(new Class[] { CometTemplateIdScript.class });
    } catch (javax.xml.bind.JAXBException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      return null;
    }
  }

  private IDScriptEditorInput getIdScriptEditorInput() {
    return (IDScriptEditorInput) getEditorInput();
  }

  public CometTemplateIdScript getCometTemplateIdScript() {
    return getIdScriptEditorInput().getCometTemplateIdScript();
  }

  @Override
  public IsonFileInfo getIsonFileInfo() {
    return getIdScriptEditorInput().getIsonFileInfo();
  }

  @Override
  public boolean isEditable() {
    return getIdScriptEditorInput().isEditable();
  }

  /**
   * Toggling the flag recomputes the part name, which adds or drops the read-only suffix, before
   * updateEditable runs.
   */
  public void setEditable(boolean editable) {
    getIdScriptEditorInput().setEditable(editable);
    String label = generatePartName();
    setPartName(label);
    updateEditable();
  }

  public static boolean open(//
          final IsonFileInfo isonFileInfo, //
          final boolean editable//
  ) //
          throws CreateCometServer4ApiException, IsonClientNotConnectedException, DocumentManagerException, IsonFileNotExist, WebServiceFaultException, JAXBException,
          ProjectPropertyFileException, WrongTypeOfConfigException, SQLException, IsonClientApi.NoServerException, IOException, IsonNoCustomConfigException {
    // Loads the custom config for the file with the requested editable flag and delegates. The
    // delegate re-reads the file after fetching from the server, so this object is replaced when a
    // new editor is opened.
    CometTemplateIdScript cometTemplateIdScript = (CometTemplateIdScript) PluginConfigType.COMET_TEMPLATE_ID_SCRIPT.getCustomConfig(isonFileInfo, editable);
    return open(cometTemplateIdScript, isonFileInfo, editable);
  }

  public static boolean open(//
          CometTemplateIdScript cometTemplateIdScript, //
          final IsonFileInfo isonFileInfo, //
          final boolean editable//
  ) {
    // Assumes an active workbench window, so open must run on the UI thread.
    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    // The client stays null if the project has no server or the database fails; the server fetch
    // below then reports an error.
    IsonClientApi isonClientApi = null;
    try {
      isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
    } catch (SQLException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (IsonClientApi.NoServerException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    // Only the first ID script editor already open on the file is considered.
    List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, IDScriptEditorInput.class, true);
    if (!editorReferences.isEmpty()) {
      IEditorReference editorReference = editorReferences.get(0);
      IDScriptEditorInput idScriptEditorInput = null;
      try {
        idScriptEditorInput = (IDScriptEditorInput) editorReference.getEditorInput();
      } catch (PartInitException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        return false;
      }
      // An editable editor is reused whatever was requested: it is activated and true is returned.
      // If activation fails, the error is shown and the method falls through.
      if (idScriptEditorInput.isEditable()) {
        try {
          activePage.openEditor(idScriptEditorInput, EditorId.ID_SCRIPT.id);
          return true;
        } catch (PartInitException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
          IsonDialogs.showException(e);
        }
      }
      // A read-only editor is closed without saving when edit access is asked for, so that a new
      // editable one can be opened below.
      if (editable && !idScriptEditorInput.isEditable()) {
        activePage.closeEditor(editorReference.getEditor(false), false);
      }
    }
    // check if file does not have XML Editor opened
    List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);
    if (!ieInputs.isEmpty()) {
      // The user is told an editor is already open and that editor is activated instead, so no ID
      // script editor is opened.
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
    // get config from server
    if (isonClientApi == null || !isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editable)) {
      // A missing client and a failed fetch both end here with the same error.
      IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle, Messages.ConfigurationFromServer_Error);
      return false;
    }
    try {
      // The file fetched from the server is parsed, replacing the script passed in by the caller.
      String xmlData = FileUtils.loadTextFromFile(isonFileInfo.getFile());
      cometTemplateIdScript = PluginConfig.fromXML(xmlData, new Class[] { CometTemplateIdScript.class }).getCustomConfig(CometTemplateIdScript.class);
    } catch (IOException | JAXBException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
      return false;
    }
    // The new input starts read-only; the requested flag is applied after opening.
    IDScriptEditorInput editorInput = new IDScriptEditorInput(cometTemplateIdScript, isonFileInfo);
    IDScriptEditor editor = null;
    try {
      editor = (IDScriptEditor) activePage.openEditor(editorInput, EditorId.ID_SCRIPT.id);
      // openEditor returns an existing editor whose input is equal (same file info), and an editor
      // that is already editable is left as it is.
      if (!editor.isEditable()) {
        editor.setEditable(editable);
      }
    } catch (PartInitException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
      return false;
    }
    // isonClientApi is non-null here, since a null client returned false above. A changed config
    // keeps the CHANGED icon; an unchanged one is cached as EDITED with the edit icon; no server
    // record caches LOCKED and keeps the default icon.
    if (editable) {
      IsonFileInfo ifi = null;
      try {
        ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
      } catch (SQLException e1) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
      }
      if (ifi != null) {
        if (ifi.isChanged()) {
          editor.setTitleImage(StateIcons.CHANGED.getImage());
        }
        else {
          ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
          IsonTreeDecorator.refresh();
          editor.setTitleImage(StateIcons.EDIT.getImage());
        }
      }
      else {
        ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
        IsonTreeDecorator.refresh();
      }
    }
    else {
      try {
        // Read-only opens show CHANGED or OK; on a database error the title icon is left unset.
        IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
        if (ifi != null && ifi.isChanged())
          editor.setTitleImage(StateIcons.CHANGED.getImage());
        else
          editor.setTitleImage(StateIcons.OK.getImage());
      } catch (SQLException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }
    }
    return true;
  }

  private String generatePartName() {
    // For a script labelled "A" that is not editable, the result is the title text followed by "
    // [A] - READ ONLY".
    String label = Messages.TemplateIDScript_editorTitle + " [" + getCometTemplateIdScript().getLabel() + "]";
    if (!isEditable())
      label += " - READ ONLY";
    return label;
  }

  @Override
  public void handleEvent(Event e) {
    // The e4 broker stores the posted object under this key; IsonEventInfo payloads are unwrapped
    // into project name and data.
    Object data = e.getProperty("org.eclipse.e4.data");
    String isonEclipseProject = null;
    if (data instanceof IsonEventInfo) {
      isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
      data = ((IsonEventInfo) data).data;
    }
    if (getIsonFileInfo() == null)
      return;
    // Events without an IsonEventInfo leave the project null, so equals fails and they are
    // ignored; only events for this editor's project reach the switch.
    if (getIsonFileInfo() != null && !getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject))
      return;
    logger.info("---handleEvent {}, Topic: {} ----------------------------------------", this.getClass().getName(), e.getTopic());
    switch (e.getTopic()) {
      case "TOPIC_ISONPROJECT/DELETED":
        // Closes without a prompt and without saving.
        close(false);
        break;
    }
  }

  public void close(boolean showWarrning) {
    IWorkbenchPage activePage = getSite().getPage();
    // On Yes, or without the warning, only this editor closes, without a save
    // prompt.
    if (showWarrning) {
      int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
      // Any answer other than YES leaves the editor open.
      if (dialogResult == IsonDialogs.YES) {
        activePage.closeEditor(this, false);
      }
    }
    else
      activePage.closeEditor(this, false);
  }

  @Override
  protected IPage[] getPages() {
    // Pages are created in enum declaration order: overview first, then script.
    return PAGES.values();
  }
}

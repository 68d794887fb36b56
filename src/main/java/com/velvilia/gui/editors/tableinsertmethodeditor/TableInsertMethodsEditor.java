/*
 * Edits one table-insert-method configuration in a multi-page workbench editor whose input holds
 * the parsed method, its file info and an editable flag. The PAGES constants give the base class
 * each page's title, type and a factory lambda that builds the page from this editor's method and
 * file info. The static open methods find any editor already open on the file, fetch the config
 * from the server, parse the local file and open the editor in the requested mode. Saving
 * serializes the method to XML, writes it and spreads the changed state to the server API, status
 * cache, tree decorator and event broker. The editor subscribes to project-deleted events in init
 * and unsubscribes in dispose.
 */
package com.velvilia.gui.editors.tableinsertmethodeditor;

import static com.velvilia.constants.LoggerConstants.LOGGER_ERROR_MESSAGE;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonClientApi.NoServerException;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.cache.ConfigStatusCache.ConfigStatus;
import com.velvilia.constants.PubserverConstants.CONFIG_FILE_TYPES;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.editors.isonmultipageeditor.IsonMultiPageEditor;
import com.velvilia.gui.editors.tableinsertmethodeditor.pages.CdtScriptEditor;
import com.velvilia.gui.editors.tableinsertmethodeditor.pages.OverviewComposite;
import com.velvilia.gui.editors.tableinsertmethodeditor.pages.ScriptEditor;
import com.velvilia.gui.widgets.contextcomposite.ContextComposite;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.pluginconfigtype.exceptions.IsonFileNotExist;
import com.velvilia.pluginconfigtype.exceptions.IsonNoCustomConfigException;
import com.velvilia.pluginconfigtype.exceptions.WrongTypeOfConfigException;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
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

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("restriction")
public class TableInsertMethodsEditor extends IsonMultiPageEditor
    implements IDecoratedEditor, EventHandler
{
  /**
   * Factory used by each PAGES constant to build its page. The result is returned as Object
   * because a page may be an SWT composite or a nested editor, depending on the constant's page
   * type.
   */
  protected interface CreateNewPage {
    Object newPage(final TableInsertMethodsEditor tableInsertMethodsEditor, final CometTableInsertMethod cometTableInsertMethod, final IsonFileInfo isonFileInfo);
  }

  /**
   * Page set handed to the base class by getPages, carrying ids 0, 1 and 2. Each constant's lambda
   * runs only when the base class asks for a new instance, through getNewInstance.
   */
  public enum PAGES
      implements IsonMultiPageEditor.IPage {
    OVERVIEW(0, Messages.Overview, IsonMultiPageEditor.PAGE_TYPE.COMPOSITE, (tableInsertMethodsEditor, cometTableInsertMethod, isonFileInfo) -> {
      return new OverviewComposite(tableInsertMethodsEditor.getContainer(), SWT.NONE, tableInsertMethodsEditor, cometTableInsertMethod, isonFileInfo);
    }),
    CONTEXT(1, Messages.Context, IsonMultiPageEditor.PAGE_TYPE.COMPOSITE, (tableInsertMethodsEditor, cometTableInsertMethod, isonFileInfo) -> {
        return new ContextComposite(tableInsertMethodsEditor.getContainer(), SWT.NONE, tableInsertMethodsEditor, cometTableInsertMethod, isonFileInfo);
      }), SCRIPT(
        2,
        Messages.CScript,
        IsonMultiPageEditor.PAGE_TYPE.EDITOR,
      (tableInsertMethodsEditor, cometTableInsertMethod, isonFileInfo) -> {
    // The choice between the two script editors is made each time this page is created, so it
    // follows the current result of Editors.useCScriptEditor().
    if (Editors.useCScriptEditor()) {
      return new ScriptEditor(cometTableInsertMethod, isonFileInfo);
    } else {
      return new CdtScriptEditor(cometTableInsertMethod, isonFileInfo);
    }
  });

    private final int id;
    private final String title;
    private final IsonMultiPageEditor.PAGE_TYPE pageType;
    private final CreateNewPage createNewInstance;

    PAGES(final int id, final String title, final IsonMultiPageEditor.PAGE_TYPE pageType, final CreateNewPage createNewInstance)
    {
      this.id = id;
      this.title = title;
      this.pageType = pageType;
      this.createNewInstance = createNewInstance;
    }

    @Override
    public int getId()
    {
      return this.id;
    }

    @Override
    public String getTitle()
    {
      return this.title;
    }

    @Override
    public PAGE_TYPE getPageType()
    {
      return this.pageType;
    }

    @Override
    public Object getNewInstance(final IsonMultiPageEditor isonMultiPageEditor)
    {
      // The cast holds because only this editor returns PAGES from getPages. Any other
      // IsonMultiPageEditor passed in would raise a ClassCastException.
      final TableInsertMethodsEditor tableInsertMethodsEditor = (TableInsertMethodsEditor)isonMultiPageEditor;
      return this.createNewInstance.newPage(
        tableInsertMethodsEditor,
        tableInsertMethodsEditor.getCometTableInsertMethod(),
        tableInsertMethodsEditor.getIsonFileInfo()
      );
    }
  }

  /**
   * lookupClass resolves to TableInsertMethodsEditor, so log lines carry this class's name.
   */
  static final Logger logger = LoggerFactory.getLogger( MethodHandles.lookup().lookupClass() );

  @Override
  public void createPages()
  {
    // The title must exist before the base class builds the pages. It comes from the method label
    // plus the read-only suffix.
    setPartName(generatePartName());
    super.createPages();
  }

  @Override
  public void doSave(final IProgressMonitor monitor)
  {
    // Pages save first so their pending edits reach the shared CometTableInsertMethod before it is
    // serialized below.
    savePages(monitor);

    final File file = this.getIsonFileInfo().getFile();
    final String xmlData = generateXml(file);
    // Null means serialization failed and was already logged. Nothing is written, the dirty state
    // is not refired and the server is not notified.
    if (xmlData == null)
      return;

    try {
      FileUtils.saveTextToFile(file, xmlData);
    } catch (final IOException | NullPointerException e) {
      logger.error(LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
      return;
    }

    // Fired only after a successful write, so the workbench re-reads the dirty state once the file
    // matches the model.
    firePropertyChange(IWorkbenchPartConstants.PROP_DIRTY);

    try {
      // A failure to report the change to the server is only logged. The local changed flag, cache
      // entry, icon and event below are still applied.
      final IsonClientApi isonClientApi = IsonClientApi.getApi(this.getIsonFileInfo().getEclipseProjectName());
      isonClientApi.updateConfigChanged(this.getIsonFileInfo().getRepositoryPath(), true);
    } catch (SQLException | NoServerException e) {
      logger.error(LOGGER_ERROR_MESSAGE, e);
    }

    this.getIsonFileInfo().setChanged(true);
    ConfigStatusCache.set(this.getIsonFileInfo(), ConfigStatus.CHANGED);
    IsonTreeDecorator.refresh();

    this.setTitleImage(StateIcons.CHANGED.getImage());

    // Listeners on this topic get the project name and a two-element array: the saved method, then
    // its file info.
    EventsUtil.getInstance().post2broker("TOPIC_TABLE_INSERT_METHODE/CHANGED",
      new IsonEventInfo(this.getIsonFileInfo().getEclipseProjectName(), new Object[] {
          this.getCometTableInsertMethod(), this.getIsonFileInfo() }));
  }

  /**
   * Left empty because isSaveAsAllowed returns false, so the workbench never offers Save As.
   */
  @Override
  public void doSaveAs()
  {
  }

  @Override
  public void init(final IEditorSite site, final IEditorInput editorInput)
    throws PartInitException
  {
    // Rejecting other inputs before super.init keeps every later cast in
    // getTableInsertMethodsEditorInput from failing.
    if (!(editorInput instanceof TableInsertMethodsEditorInput))
      throw new PartInitException("Invalid Input: Must be " + TableInsertMethodsEditorInput.class.getSimpleName());

    super.init(site, editorInput);

    // Handled in handleEvent, which closes this editor when its project is deleted. dispose
    // removes the subscription.
    EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/DELETED", this);
  }

  @Override
  public boolean isSaveAsAllowed()
  {
    return false;
  }

  /**
   * Wraps the method in a PluginConfig named after the target file, typed with the
   * table-insert-method label, and marshals it. Returns null if marshalling throws a
   * JAXBException.
   */
  private String generateXml(final File file)
  {
    try {
      final PluginConfig pc = new PluginConfig();
      pc.setName(file.getName());
      pc.setDescription(this.getCometTableInsertMethod().getDescription());
      pc.setType(CONFIG_FILE_TYPES.COMET_TABLE_INSERT_METHOD.label);
      pc.setCustomConfig(this.getCometTableInsertMethod());

      return pc.toXML(CometTableInsertMethod.class);
    } catch (final JAXBException e) {
      logger.error(LOGGER_ERROR_MESSAGE, e);
    }

    return null;
  }

  private TableInsertMethodsEditorInput getTableInsertMethodsEditorInput() {
    return (TableInsertMethodsEditorInput)getEditorInput();
  }

  public CometTableInsertMethod getCometTableInsertMethod()
  {
    return getTableInsertMethodsEditorInput().getCometTableInsertMethod();
  }

  @Override
  public IsonFileInfo getIsonFileInfo()
  {
    return getTableInsertMethodsEditorInput().getIsonFileInfo();
  }

  @Override
  public boolean isEditable() {
    return getTableInsertMethodsEditorInput().isEditable();
  }

  /**
   * The input's flag changes first because generatePartName and updateEditable both read it
   * through isEditable. For example, switching to false appends " - READ ONLY" to the title.
   */
  public void setEditable(final boolean editable) {
    getTableInsertMethodsEditorInput().setEditable(editable);
    final String label = generatePartName();
    setPartName(label);
    updateEditable();
  }

  /**
   * Loads the custom config and entity model for the file, then hands off to the full open. Any
   * load failure is thrown to the caller instead of being shown in a dialog.
   */
  public static boolean open(final IsonFileInfo isonFileInfo, boolean editable)
      throws CreateCometServer4ApiException,
      IsonClientNotConnectedException, DocumentManagerException,
      IsonFileNotExist, WebServiceFaultException,
      JAXBException, ProjectPropertyFileException,
      WrongTypeOfConfigException, SQLException,
      NoServerException, IOException,
      IsonNoCustomConfigException, com.velvilia.pubserver.webclient.exception.IsonFileNotExist, IsonMissingThingException
  {
    final CometTableInsertMethod cometTableInsertMethod = (CometTableInsertMethod)PluginConfigType.COMET_TABLE_INSERT_METHOD.getCustomConfig(isonFileInfo, editable);
    final EntityModel model = IsonUtils.getEntityModel4CometConfig(isonFileInfo);
    return open(model, cometTableInsertMethod, isonFileInfo, editable);

  }

  /**
   * Returns true when an editor for the file ends up active and false after any failure, each of
   * which is logged and most of which are shown in a dialog.
   */
  public static boolean open(final EntityModel entityModel, CometTableInsertMethod cometTableInsertMethod, final IsonFileInfo isonFileInfo, final boolean editable) {

    final IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    // Without the project's client API nothing is opened or closed.
    IsonClientApi isonClientApi = null;
    try {
      isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
    } catch (SQLException | NoServerException e) {
      logger.error(LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
      return false;
    }

    // An editable editor of this type already open on the file is simply reactivated. If
    // reactivation fails, the flow falls through to the checks below.
    final List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo,
        TableInsertMethodsEditorInput.class, true);
    if (!editorReferences.isEmpty()) {
      final IEditorReference editorReference = editorReferences.get(0);
      TableInsertMethodsEditorInput tableInsertMethodsEditorInput = null;
      try {
        tableInsertMethodsEditorInput = (TableInsertMethodsEditorInput)editorReference.getEditorInput();
      } catch (final PartInitException e) {
        logger.error(LOGGER_ERROR_MESSAGE, e);
        return false;
      }

      if (tableInsertMethodsEditorInput.isEditable()) {
        try {
          activePage.openEditor(tableInsertMethodsEditorInput, EditorId.TABLE_INSERT_METHOD.id);
          return true;
        } catch (final PartInitException e) {
          logger.error(LOGGER_ERROR_MESSAGE, e);
          IsonDialogs.showException(e);
        }
      }

      // A read-only editor is closed without saving when an editable one is wanted, so a new
      // editor can open in editable mode.
      if (editable && !tableInsertMethodsEditorInput.isEditable()) {
        activePage.closeEditor(editorReference.getEditor(false), false);
      }
    }

    // Any editor still open on this file, as found by the helper, produces a warning. That
    // editor's input is then opened under the XML editor id instead.
    final List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);
    if (!ieInputs.isEmpty()) {
      final IEditorReference ieInput = ieInputs.get(0);
      IsonDialogs.showError(Messages.EditConfigAction_EditorIsOpenedDialogTitle,
          Messages.EditConfigAction_EditorIsOpenedDialogMessage);
      try {
        activePage.openEditor(ieInput.getEditorInput(), EditorId.XML.id);
        return true;
      } catch (final PartInitException e) {
        logger.error(LOGGER_ERROR_MESSAGE, e);
        IsonDialogs.showException(e);
        return false;
      }
    }

    // Fetches the config from the server into the local file, passing the editable flag.
    if (!isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), editable)) {
      IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle,
          Messages.ConfigurationFromServer_Error);
      return false;
    }

    // The method is re-read from the file just fetched, so the editor shows the server's copy
    // rather than the one passed in.
    try {
        final String xmlData = FileUtils.loadTextFromFile(isonFileInfo.getFile());
        cometTableInsertMethod = PluginConfig.fromXML(xmlData, CometTableInsertMethod.class).getCustomConfig(CometTableInsertMethod.class);
    } catch (final IOException | JAXBException e) {
      logger.error(LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
      return false;
    }

    final TableInsertMethodsEditorInput editorInput = new TableInsertMethodsEditorInput(entityModel, cometTableInsertMethod, isonFileInfo);
    TableInsertMethodsEditor tableInsertMethodsEditor = null;

    try {
      // When the workbench returns an editor that is not editable, the requested mode is applied,
      // which also updates its title.
      tableInsertMethodsEditor = (TableInsertMethodsEditor)activePage.openEditor(editorInput, EditorId.TABLE_INSERT_METHOD.id);
      if (!tableInsertMethodsEditor.isEditable())
        tableInsertMethodsEditor.setEditable(editable);
    } catch (final PartInitException e) {
      logger.error(LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
      return false;
    }

    // Sets the title icon and cache status from the server's file info. When editable: a found,
    // changed file gets the CHANGED icon; a found, unchanged file gets cache EDITED and the EDIT
    // icon; a missing file, including one lost to an SQLException, gets cache LOCKED and keeps its
    // icon.
    if (editable) {
      IsonFileInfo ifi = null;
      try {
        ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
      } catch (final SQLException e) {
        logger.error(LOGGER_ERROR_MESSAGE, e);
      }
      if (ifi != null) {
        if (ifi.isChanged())
          tableInsertMethodsEditor.setTitleImage(StateIcons.CHANGED.getImage());
        else {
          ConfigStatusCache.set(isonFileInfo, ConfigStatus.EDITED);
          IsonTreeDecorator.refresh();
          tableInsertMethodsEditor.setTitleImage(StateIcons.EDIT.getImage());
        }
      }
      else {
        ConfigStatusCache.set(isonFileInfo, ConfigStatus.LOCKED);
        IsonTreeDecorator.refresh();
      }
    }
    else {
      // Read-only opens touch only the icon. A changed file shows CHANGED, anything else shows OK,
      // and an SQLException leaves the icon as it was.
      try {
        final IsonFileInfo ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
        if ((ifi != null) && (ifi.isChanged()))
          tableInsertMethodsEditor.setTitleImage(StateIcons.CHANGED.getImage());
        else
          tableInsertMethodsEditor.setTitleImage(StateIcons.OK.getImage());
      }
      catch (final SQLException e) {
        logger.error(LOGGER_ERROR_MESSAGE, e);
      }

    }

    return true;
  }

  private String generatePartName() {
    // For example, a method labelled "Foo" in a read-only editor gives Messages.TableInsertMethod
    // + " [Foo] - READ ONLY".
    String label =  Messages.TableInsertMethod + " [" + getCometTableInsertMethod().getLabel() + "]";
    if (!isEditable()) {
      label += " - READ ONLY";
    }
    return label;
  }

  @Override
  public void handleEvent(final Event e) {
    // Events posted through the broker carry their payload under this key. An IsonEventInfo is
    // unwrapped into its project name and inner data.
    Object data = e.getProperty("org.eclipse.e4.data");

    String isonEclipseProject = null;
    if ((data instanceof IsonEventInfo)) {
      isonEclipseProject = ((IsonEventInfo)data).isonEclipseProject;
      data = ((IsonEventInfo)data).data;
    }
    // Events for other projects are ignored. A payload that is not an IsonEventInfo leaves the
    // project null, so equals fails and the event is ignored as well.
    if ((this.getIsonFileInfo() != null) && (!this.getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject))) {
      return;
    }

    // Reached with null file info only when the check above was skipped. Returning here avoids
    // acting on an editor with no file.
    if (this.getIsonFileInfo() == null) {
      return;
    }
    logger.info("---handleEvent {}, Topic: {} ----------------------------------------", getClass().getName(), e.getTopic());
    switch (e.getTopic()) {
    case "TOPIC_ISONPROJECT/DELETED":
      // Project deletion closes the editor with no prompt and without saving.
      close(false);
      break;
    default:
    }
  }

  /**
   * With a warning, only a YES answer closes the editor; any other answer leaves it open. Without
   * a warning, the editor closes at once, discarding unsaved edits.
   */
  public void close(final boolean showWarrning) {
    final IWorkbenchPage activePage = getSite().getPage();
    if (showWarrning) {
      final int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);

      // Yes closes only this editor, without saving.
      if (dialogResult == IsonDialogs.YES)
        activePage.closeEditor(this, false);
    }
    else
    {
      activePage.closeEditor(this, false);
    }
  }

  @Override
  public void dispose() {
    // Removes every subscription this handler holds before the base class disposes. The
    // unsubscribe is skipped when no broker is available.
    final IEventBroker eventBroker = EventsUtil.getEventBroker();
    if (eventBroker != null) {
      eventBroker.unsubscribe(this);
    }
    super.dispose();
  }

  @Override
  protected IPage[] getPages() {
    return PAGES.values();
  }

  public boolean isUseProjectDefault()
  {
    return this.getCometTableInsertMethod().getUseProjectDefault(); }

  @Override
  public void updatePagesVisibility()
  {
    // The Context page is hidden while the method uses the project default and shown otherwise.
    // The base class is then asked to apply the change.
    setPageVisiblity(PAGES.CONTEXT, !isUseProjectDefault());
    super.updatePagesVisibility();
  }
}

/*
 * An Eclipse multi-page editor for a comet project accepts only a CometProjectEditorInput, whose
 * provider holds the project data. Its two pages come from the PAGES enum, the overview form and a
 * context page, each built by a CreateNewPage lambda that gets the editor and its provider. The
 * static open method either reuses an open comet editor, redirects to another editor already open
 * on the file, or fetches the configuration from the server and opens a new editor. It then
 * records the lock status and sets the title icon. init subscribes to project deletion events, and
 * dispose unlocks the provider and unsubscribes.
 */
package com.velvilia.gui.editors.cometprojecteditor;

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
import com.velvilia.gui.widgets.contextcomposite.ContextComposite;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.pluginconfigprovider.providers.CometProjectProvider;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class CometProjectEditor.
 */
public class CometProjectEditor extends IsonMultiPageEditor implements IDecoratedEditor, EventHandler {
  static final Logger	logger	= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.EditorPart#setFocus()
   */
  @Override
  public void setFocus() {
  
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.MultiPageEditorPart#doSave(org.eclipse.core.runtime.IProgressMonitor)
   */
  @Override
  public void doSave(final IProgressMonitor monitor) {
    
    // Runs before the provider's save, so the pages are handled before the project is persisted.
    savePages(monitor);
    
    try {
      getEditorInput().getProvider().save();
      // Fires the dirty property so the workbench rereads the dirty state, and marks the title as
      // changed. If save throws, the error is logged and shown and neither step runs.
      firePropertyChange(IEditorPart.PROP_DIRTY);
      setTitleImage(StateIcons.CHANGED.getImage());
    } catch (Exception e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
    }
    
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.MultiPageEditorPart#doSaveAs()
   */
  @Override
  public void doSaveAs() {
  
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.MultiPageEditorPart#init(org.eclipse.ui.IEditorSite, org.eclipse.ui.IEditorInput)
   */
  @Override
  public void init(IEditorSite site, IEditorInput input) throws PartInitException {
    // Rejecting other inputs before super.init is what lets getEditorInput and the page factory
    // cast without checks.
    if (!(input instanceof CometProjectEditorInput)) {
      throw new PartInitException("Invalid Input: Must be " + CometProjectEditorInput.class.getSimpleName());
    }
    
    super.init(site, input);
    // Undone in dispose through the event broker's unsubscribe.
    EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/DELETED", this);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.MultiPageEditorPart#isSaveAsAllowed()
   */
  @Override
  public boolean isSaveAsAllowed() {
    return false;
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see org.osgi.service.event.EventHandler#handleEvent(org.osgi.service.event.Event)
   */
  @Override
  public void handleEvent(final Event event) {
    // Data published through the e4 event broker travels under this property key. An IsonEventInfo
    // wrapper is unwrapped into the project name and the inner data.
    Object data = event.getProperty("org.eclipse.e4.data"); //$NON-NLS-1$
    String isonEclipseProject = null;
    if (data instanceof IsonEventInfo) {
      isonEclipseProject = ((IsonEventInfo)data).isonEclipseProject;
      data = ((IsonEventInfo)data).data;
    }
    // When the payload is not an IsonEventInfo, isonEclipseProject stays null and equals returns
    // false, so the event is ignored.
    if (!this.getIsonFileInfo().getEclipseProjectName().equals(isonEclipseProject)) {
      // we are not interested in this event and leave
      return;
    }
    logger.info("---handleEvent {}, Topic: {} ----------------------------------------", getClass().getName(), event.getTopic()); //$NON-NLS-1$
    switch (event.getTopic()) {
      case "TOPIC_ISONPROJECT/DELETED":
        // Closes at once without asking and without saving, since the project is gone.
        this.close(false);
        break;
      default:
        // do nothing
        break;
        
    }
  }
  
  /**
   * Open.
   *
   * @param isonFileInfo
   *          the ison file info
   * @param editable
   *          the editable
   * @return true, if successful
   * @throws Exception
   *           the exception
   */
  public static boolean open(final IsonFileInfo isonFileInfo, final boolean editable) throws Exception {
    IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
    IWorkbenchPage activePage = window.getActivePage();
    IsonClientApi isonClientApi = null;
    try {
      // A failure here is only logged. isonClientApi stays null, and the server check further down
      // then stops the opening of a new editor with an error dialog.
      isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
    } catch (SQLException | IsonClientApi.NoServerException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    // First looks for a comet project editor already showing this file.
    List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, CometProjectEditorInput.class, true);
    
    if (!editorReferences.isEmpty()) {
      IEditorReference editorReference = editorReferences.get(0);
      CometProjectEditorInput cometProjectEditorInput = null;
      try {
        cometProjectEditorInput = (CometProjectEditorInput)editorReference.getEditorInput();
      } catch (PartInitException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        return false;
      }
      
      // An editable editor that is already open is brought up and reused, whatever mode was
      // requested.
      if (cometProjectEditorInput.isEditable()) {
        try {
          activePage.openEditor(cometProjectEditorInput, EditorId.COMET_PROJECT.id);
          return true;
        } catch (PartInitException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
      }
      // A read-only editor is closed without saving when editing is wanted, so that a new one can
      // be opened in edit mode below.
      if (editable && !cometProjectEditorInput.isEditable()) {
        // open in editable
        activePage.closeEditor(editorReference.getEditor(false), false);
      }
    }
    // This second lookup has no input-class filter. If any editor is still open on the file, the
    // user gets an error and that input is opened with the XML editor id instead of a new comet
    // editor.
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
      }
      return false;
    }
    
    // The configuration must be fetched from the server before a new editor opens. A missing API
    // or a false result aborts with an error dialog.
    if (isonClientApi == null || !isonClientApi.getConfigFromServer(isonFileInfo.getRepositoryPath(), false)) {
      IsonDialogs.showError(Messages.MessageDialog_IsonEclipsePlugins_ErrorTitle, Messages.ConfigurationFromServer_Error);
      return false;
    }
    
    // The input is always created read-only. Edit mode is applied afterwards through setEditable,
    // which also locks the provider.
    CometProjectEditorInput editorInput = new CometProjectEditorInput(isonFileInfo, false);
    CometProjectEditor cometProjectEditor = null;
    try {
      cometProjectEditor = (CometProjectEditor)activePage.openEditor(editorInput, EditorId.COMET_PROJECT.id);
      // Only called on a read-only editor, so an editor that is already editable is never switched
      // back to read-only here.
      if (!cometProjectEditor.isEditable()) {
        cometProjectEditor.setEditable(editable);
      }
    } catch (PartInitException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
      return false;
    }
    
    // In edit mode a local file record that is changed gives the CHANGED icon. An unchanged one is
    // marked EDITED in the status cache and gets the EDIT icon. With no record the file is marked
    // LOCKED. Read-only mode shows CHANGED or OK, and an SQL error leaves the icon as it was.
    if (editable) {
      
      IsonFileInfo ifi = null;
      try {
        // isonClientApi is non-null here, because a null API already returned false at the server
        // check.
        ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
      } catch (SQLException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }
      if (ifi != null) {
        if (ifi.isChanged()) {
          cometProjectEditor.setTitleImage(StateIcons.CHANGED.getImage());
        } else {
          ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
          IsonTreeDecorator.refresh();
          cometProjectEditor.setTitleImage(StateIcons.EDIT.getImage());
        }
      } else {
        ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
        IsonTreeDecorator.refresh();
      }
    } else {
      IsonFileInfo ifi;
      try {
        ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
        if (ifi != null && ifi.isChanged()) {
          cometProjectEditor.setTitleImage(StateIcons.CHANGED.getImage());
        } else {
          cometProjectEditor.setTitleImage(StateIcons.OK.getImage());
        }
      } catch (SQLException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }
    }
    
    return true;
  }
  
  /**
   * closeEditor is called with save set to false, so any unsaved changes are discarded on close.
   */
  public void close(final boolean showWarrning) {
    IWorkbenchPage activePage = getSite().getPage();
    // Only Yes closes, and it closes just this editor.
    if (showWarrning) {
      int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
      if (dialogResult == IsonDialogs.YES) {
        activePage.closeEditor(this, false);
      }
    } else {
      activePage.closeEditor(this, false);
    }
    
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.ui.part.WorkbenchPart#dispose()
   */
  @Override
  public void dispose() {
    try {
      // Unlocks whether or not the editor was editable. A failure is logged and shown, but
      // disposal goes on.
      getEditorInput().getProvider().setLocked(false);
    } catch (Exception e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
    }
    IEventBroker eventBroker = EventsUtil.getEventBroker();
    // The broker may be unavailable, and then the unsubscribe is skipped.
    if (eventBroker != null) {
      eventBroker.unsubscribe(this);
    }
    super.dispose();
  }
  
  @Override
  public CometProjectEditorInput getEditorInput() {
    return (CometProjectEditorInput)super.getEditorInput();
  }
  
  @Override
  public boolean isEditable() {
    return getEditorInput().isEditable();
  }
  
  @Override
  public void setEditable(final boolean editable) {
    try {
      getEditorInput().setEditable(editable);
      updateEditable();
    } catch (Exception e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
    }
    
  }
  
  @Override
  protected IPage[] getPages() {
    // Pages appear in enum declaration order, which matches their ids 0 and 1.
    return CometProjectEditor.PAGES.values();
  }
  
  /**
   * The Enum PAGES.
   */
  public enum PAGES implements IPage {
    OVERVIEW(0, Messages.Overview, PAGE_TYPE.COMPOSITE, (editor, provider) -> new CometProjectComposite(editor.getContainer(), SWT.NONE, provider)),
    CONTEXT(1, Messages.Context, PAGE_TYPE.COMPOSITE, (editor, provider) -> new ContextComposite(editor.getContainer(), SWT.NONE, editor, provider.get(), provider.getIsonFileInfo()));
    
    private final int					id;
    private final String				title;
    private final PAGE_TYPE				pageType;
    private final CreateNewPage			createNewInstance;
    
    PAGES(final int id, final String title, final PAGE_TYPE pageType, final CreateNewPage createNewInstance) {
      this.id = id;
      this.title = title;
      this.pageType = pageType;
      this.createNewInstance = createNewInstance;
    }
    
    @Override
    public int getId() {
      return this.id;
    }
    
    @Override
    public String getTitle() {
      return this.title;
    }
    
    @Override
    public PAGE_TYPE getPageType() {
      return this.pageType;
    }
    
    @Override
    public Object getNewInstance(final IsonMultiPageEditor isonMultiPageEditor) {
      // The cast holds because these pages are created only for a CometProjectEditor, and the
      // provider passed on is the one held by its input.
      CometProjectEditor cometProjectEditor = (CometProjectEditor)isonMultiPageEditor;
      return this.createNewInstance.newPage(cometProjectEditor, cometProjectEditor.getEditorInput().getProvider());
    }
    
  }
  
  /**
   * The Interface CreateNewPage.
   */
  @FunctionalInterface
  protected interface CreateNewPage {
    /**
     * New page.
     * 
     * @param editor
     *          the editor
     * @param provider
     *          the provider
     * @return the object
     */
    Object newPage(final CometProjectEditor editor, final CometProjectProvider provider);
  }
  
  @Override
  public IsonFileInfo getIsonFileInfo() {
    return getEditorInput().getIsonFileInfo();
  }
  
}

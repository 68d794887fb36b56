/*
 * Eclipse editor part that hosts a TranslationEditorComposite for the translations carried by a
 * TranslationEditorInput, and takes its dirty state from that composite. The static open method
 * decides how a file is shown. It first reuses an editable translation editor already open on the
 * file. Failing that, it redirects to any other editor open on the file, with an error dialog.
 * Only then does it open a new translation editor and record the file's status in
 * ConfigStatusCache. Saving goes through the input's provider and then clears the composite's
 * change flag, so isDirty turns false.
 */
package com.velvilia.gui.editors.translationeditor;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cache.ConfigStatusCache;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.EditorId;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.IDecoratedEditor;
import com.velvilia.gui.widgets.isontree.decorators.IsonTreeDecorator;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranslationEditor extends EditorPart implements IDecoratedEditor, EventHandler {

  static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  private TranslationEditorComposite translationEditorComposite;

  @Override
  public void init(IEditorSite site, IEditorInput input) {
    setSite(site);
    setInput(input);
    // The cast assumes the input is a TranslationEditorInput; any other input type throws
    // ClassCastException.
    setPartName(((TranslationEditorInput) input).getIsonFileInfo().getName());
  }

  @Override
  public void createPartControl(Composite parent) {

    TranslationEditorInput editorInput = getEditorInput();
    translationEditorComposite = new TranslationEditorComposite(editorInput.getTranslations(), parent, SWT.NONE, editorInput.getIsonFileInfo());
    translationEditorComposite.setEditable(true);
    // Each change in the composite fires PROP_DIRTY, so the workbench queries isDirty again and
    // updates its save state.
    translationEditorComposite.addChangedListener(() -> firePropertyChange(PROP_DIRTY));
  }

  /**
   * Closes the editor, asking for confirmation first if a warning is requested.
   * 
   * @param showWarrning
   */
  @Override
  public void close(boolean showWarrning) {
    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    if (showWarrning) {
      int dialogResult = IsonDialogs.showQuestionWithCancel(Messages.Warning, Messages.DoYouWantToCloseEditor);
      // Only Yes closes; any other answer leaves everything open. This path
      // closes only this editor, without saving.
      if (dialogResult == IsonDialogs.YES) {
        activePage.closeEditor(this, false);
      }
    } else {
      activePage.closeEditor(this, false);
    }
  }

  public static boolean open(IsonFileInfo isonFileInfo) throws Exception {
    IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

    // A failure to get the client API is only logged; open still proceeds, skips the status lookup
    // later and ends in the LOCKED branch.
    IsonClientApi isonClientApi = null;
    try {
      isonClientApi = IsonClientApi.getApi(isonFileInfo.getEclipseProjectName());
    } catch (SQLException | IsonClientApi.NoServerException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }

    // Check if an ison editor is already opened for the isonFileInfo
    List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, TranslationEditorInput.class, true);
    if (!editorReferences.isEmpty()) {
      // Only the first matching editor is considered.
      IEditorReference editorReference = editorReferences.get(0);
      TranslationEditorInput translationEditorInput = null;
      try {
        translationEditorInput = (TranslationEditorInput) editorReference.getEditorInput();
      } catch (PartInitException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        return false;
      }
      // A non-editable existing translation editor is not reused; that case, like a failed reopen
      // below, falls through to the general check for other editors.
      if (translationEditorInput.isEditable()) {
        try {
          activePage.openEditor(translationEditorInput, EditorId.TRANSLATION_EDITOR.id);
          return true;
        } catch (PartInitException e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
      }
    }

    List<IEditorReference> ieInputs = Editors.findIsonEditorReferencesOpeningFile(isonFileInfo, true);
    // Any other editor already open on the file causes an error dialog, after which that editor's
    // input is opened with the XML editor id instead of creating a translation editor.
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

    TranslationEditorInput editorInput = new TranslationEditorInput(isonFileInfo);
    TranslationEditor translationEditor = null;
    // Open a new editor
    try {
      // The cast assumes the TRANSLATION_EDITOR id is bound to this class.
      translationEditor = (TranslationEditor) activePage.openEditor(editorInput, EditorId.TRANSLATION_EDITOR.id);
    } catch (PartInitException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
      return false;
    }

    IsonFileInfo ifi = null;
    try {
      if (isonClientApi != null) {
        ifi = isonClientApi.getConfigFileInfoByRepositoryPath(isonFileInfo.getRepositoryPath());
      }
    } catch (SQLException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    // A known file that is already changed only gets the changed icon; a known unchanged file is
    // marked EDITED; an unknown file, or a missing API, is marked LOCKED. The tree decorator is
    // refreshed after each cache update.
    if (ifi != null) {
      if (ifi.isChanged()) {
        translationEditor.setTitleImage(StateIcons.CHANGED.getImage());
      } else {
        ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.EDITED);
        IsonTreeDecorator.refresh();
        translationEditor.setTitleImage(StateIcons.EDIT.getImage());
      }
    } else {
      // Add config as locked to the cache
      ConfigStatusCache.set(isonFileInfo, ConfigStatusCache.ConfigStatus.LOCKED);
      IsonTreeDecorator.refresh();
    }

    return true;
  }

  @Override
  public void handleEvent(Event arg0) {
  }

  @Override
  public void doSave(IProgressMonitor monitor) {
    try {
      // On any failure the change flag and title icon stay as they were, so the editor remains
      // dirty and the user can retry.
      getEditorInput().getProvider().save();
      translationEditorComposite.clearChanged();
      firePropertyChange(PROP_DIRTY);
      // After a successful save the title shows the same changed icon that open uses for files
      // already reported as changed.
      setTitleImage(StateIcons.CHANGED.getImage());
    } catch (Exception e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
    }

  }

  @Override
  public void doSaveAs() {
  }

  @Override
  public boolean isDirty() {
    // Dirty state comes only from the composite's change flag, which doSave clears.
    return translationEditorComposite.isChanged();
  }

  @Override
  public boolean isSaveAsAllowed() {
    /* No saving as for translation editor */
    return false;
  }

  @Override
  public void setFocus() {
  }

  @Override
  public TranslationEditorInput getEditorInput() {
    // Narrowing the return type lets open, init and doSave use the translation input without
    // casting it again.
    return (TranslationEditorInput) super.getEditorInput();
  }

}

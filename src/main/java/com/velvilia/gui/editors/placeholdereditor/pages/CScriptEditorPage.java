/*
 * Holds one C script of a placeholder in a text editor page. createEditorInput fills the document
 * with the text from loadScript, getScript and setScript read and replace that document through
 * the document provider, and doSave hands the current text to saveScript. An editable flag, true
 * until setEditable changes it, goes into each new input and gates the modifiable, read-only and
 * dirty answers, so a locked page never reports unsaved changes.
 */
package com.velvilia.gui.editors.placeholdereditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.pluginids.MarkerTypeId;
import com.velvilia.gui.editors.cscripteditor.CScriptEditor;
import com.velvilia.gui.editors.cscripteditor.CScriptEditorInput;
import com.velvilia.gui.editors.isonmultipageeditor.IEditorPage;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base editor page for a C script of a placeholder.
 */
public abstract class CScriptEditorPage extends CScriptEditor implements IEditorPage {

  static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  private final IsonFileInfo isonFileInfo;

  private final CometPlaceholder cometPlaceholder;

  private boolean editable = true;

  public CScriptEditorPage(CometPlaceholder cometPlaceholder, IsonFileInfo isonFileInfo) {
    super();
    this.isonFileInfo = isonFileInfo;
    this.cometPlaceholder = cometPlaceholder;
  }

  @Override
  public void doSave(final IProgressMonitor progressMonitor) {
    // The inherited save runs first; only after it is the document text passed to the subclass for
    // storing in the placeholder.
    super.doSave(progressMonitor);

    final String script = getScript();

    saveScript(cometPlaceholder, script);
  }

  @Override
  public void setEditable(final boolean editable) {
    this.editable = editable;

    getSourceViewer().setEditable(editable);
  }

  protected abstract String getName();

  protected abstract String loadScript(CometPlaceholder cometPlaceholder);

  protected abstract void saveScript(CometPlaceholder cometPlaceholder, String script);

  public CScriptEditorInput createEditorInput(MarkerTypeId problemMarkerTypeId) {
    // The script is loaded afresh on each call, and the editable state at that moment is copied
    // into the new input.
    return new CScriptEditorInput(isonFileInfo, loadScript(cometPlaceholder), problemMarkerTypeId, isEditable());
  }

  @Override
  public String getScript() {
    final CScriptEditorInput input = getEditorInput();
    final IDocumentProvider provider = getDocumentProvider();
    final IDocument document = provider.getDocument(input);

    return document.get();
  }

  @Override
  public void setScript(final String script) {
    final CScriptEditorInput input = getEditorInput();
    final IDocumentProvider provider = getDocumentProvider();
    final IDocument document = provider.getDocument(input);

    document.set(script);
  }

  @Override
  public boolean isEditable() {
    return editable;
  }

  @Override
  public boolean isEditorInputModifiable() {
    // While the page is locked this is false whatever the superclass says; otherwise the
    // superclass decides.
    return isEditable() && super.isEditorInputModifiable();
  }

  @Override
  public boolean isEditorInputReadOnly() {
    // A locked page always counts as read-only; an editable one defers to the superclass.
    return !isEditable() || super.isEditorInputReadOnly();
  }

  @Override
  public boolean isDirty() {
    // A locked page is never dirty, so edits made while locked do not show as unsaved.
    return isEditable() && super.isDirty();
  }

}

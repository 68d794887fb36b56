/*
 * Carries one ID script config into the editor: the script object, its file info and an editable
 * flag, which starts false. Two inputs are equal when their file infos are equal, so the workbench
 * treats any input for the same file as the same editor. isTheSameInputBase matches tree items by
 * project name and repository path.
 */
package com.velvilia.gui.editors.idscripteditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.comet.entity.template.CometTemplateIdScript;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class IDScriptEditorInput implements IEditorInput, IIsonEditorInput {
  /**
   * Shared with the editor pages and serialized on save; it can be replaced through the setter.
   */
  private CometTemplateIdScript cometTemplateIdScript;

  /**
   * CometTemplateIdScript of this {@code IDScriptEditorInput} object.
   *
   * @return CometTemplateIdScript This {@code IDScriptEditorInput} object's CometTemplateIdScript
   */
  public CometTemplateIdScript getCometTemplateIdScript() {
    return cometTemplateIdScript;
  }

  /**
   * Set CometTemplateIdScript of this {@code IDScriptEditorInput} object.
   *
   * @param cometIdScript New {@code  IDScriptEditorInput} object's CometTemplateIdScript
   */
  public void setCometTemplateIdScript(CometTemplateIdScript cometIdScript) {
    this.cometTemplateIdScript = cometIdScript;
  }

  private final IsonFileInfo isonFileInfo;

  public IDScriptEditorInput(CometTemplateIdScript cometTemplateIdScript, IsonFileInfo isonFileInfo) {
    this.cometTemplateIdScript = cometTemplateIdScript;
    this.isonFileInfo = isonFileInfo;
    // Every input starts read-only; IDScriptEditor.open raises the flag after the editor opens.
    setEditable(false);
  }

  @Override
  public <T> T getAdapter(Class<T> arg0) {
    return null;
  }

  @Override
  public boolean exists() {
    // Returning false keeps the input out of the workbench's recently used list, and the null
    // persistable means it is not restored on restart.
    return false;
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return null;
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public IPersistableElement getPersistable() {
    return null;
  }

  @Override
  public String getToolTipText() {
    return null;
  }

  @Override
  public IsonFileInfo getIsonFileInfo() {
    return isonFileInfo;
  }

  private boolean editable;

  @Override
  public boolean isEditable() {
    return editable;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Only the file info counts, as in equals, so inputs for the same file hash alike whatever
    // script they hold; a null file info counts as 0.
    result = prime * result + ((isonFileInfo == null) ? 0 : isonFileInfo.hashCode());
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    IDScriptEditorInput input = (IDScriptEditorInput) obj;
    // The script and the editable flag are ignored, so a new input for an open file matches the
    // existing editor.
    if (!isonFileInfo.equals(input.isonFileInfo))
      return false;
    return true;
  }

  @Override
  public boolean isTheSameInputBase(Object thing) {
    if (thing instanceof IIsonFileInfo) {
      IIsonFileInfo otherIsonFileInfo = (IIsonFileInfo) thing;
      // Compares by project name and repository path rather than object identity, so any
      // IIsonFileInfo for the same repository file matches.
      return otherIsonFileInfo.getEclipseProjectName().equals(isonFileInfo.getEclipseProjectName()) && otherIsonFileInfo.getRepositoryPath().equals(isonFileInfo.getRepositoryPath());
    }
    return false;
  }
}

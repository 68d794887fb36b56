package com.velvilia.gui.editors.layoutruleseditor;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.helpers.IIsonEditorInput;
import com.velvilia.gui.widgets.isontree.isonitem.IIsonFileInfo;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

/**
 * This class is a wrapper around a {@link CometLayoutRule}
 * to use it in {@link LayoutRulesEditor}
 * 
 *
 */
public class LayoutRulesEditorInput implements IEditorInput, IIsonEditorInput {

  /**
   * Fixed per input. The rule itself can be replaced through setCometLayoutRule.
   */
  private final IsonFileInfo isonFileInfo;
  private CometLayoutRule cometLayoutRule;
  private boolean editable;

  /**
   * Construct a {@link LayoutRulesEditorInput} object.
   * 
   * @param cometLayoutRule the {@link CometLayoutRule} to edit
   * @param isonFileInfo {@link IsonFileInfo} the opened ison inputfile 
   * @param editable if {@code true} the editor is editable, else it is read only
   * 
   */
  public LayoutRulesEditorInput(CometLayoutRule cometLayoutRule, IsonFileInfo isonFileInfo, boolean editable) {
    this.isonFileInfo = isonFileInfo;
    this.editable = editable;
    setCometLayoutRule(cometLayoutRule);
  }

  @Override
  public <T> T getAdapter(Class<T> adapter) {
    return null;
  }

  @Override
  public IsonFileInfo getIsonFileInfo() {
    return isonFileInfo;
  }

  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  @Override
  public boolean isEditable() {
    return this.editable;
  }

  /**
   * The input is never persisted (getPersistable returns null), so this only affects how the
   * workbench lists it.
   */
  @Override
  public boolean exists() {
    // The ison file always exist
    return true;
  }

  @Override
  public ImageDescriptor getImageDescriptor() {
    return null;
  }

  @Override
  public String getName() {
    // almost anything (except null) is ok...
    return "any name";
  }

  @Override
  public IPersistableElement getPersistable() {
    return null;
  }

  @Override
  public String getToolTipText() {
    return null;
  }

  /**
   * Returns the layout rule wrapped by this input.
   * 
   * @return the wrapped {@link CometLayoutRule}
   */
  public CometLayoutRule getCometLayoutRule() {
    return cometLayoutRule;
  }

  /**
   * Set the {@link CometLayoutRule} wrapped by this input.
   * 
   * @param cometLayoutRule the layout rule to wrap
   */
  public void setCometLayoutRule(CometLayoutRule cometLayoutRule) {
    this.cometLayoutRule = cometLayoutRule;
  }

  @Override
  public boolean isTheSameInputBase(Object obj) {
    // Inputs match by project name and repository path alone. The rule and the editable flag are
    // ignored, so view and edit inputs of one file are the same base.
    if (obj instanceof IIsonFileInfo) {
      IIsonFileInfo ifi = (IIsonFileInfo) obj;
      return ifi.getEclipseProjectName().equals(isonFileInfo.getEclipseProjectName()) && ifi.getRepositoryPath().equals(isonFileInfo.getRepositoryPath());
    }
    return false;
  }
}

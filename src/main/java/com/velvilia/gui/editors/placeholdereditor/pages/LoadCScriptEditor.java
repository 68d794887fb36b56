/*
 * Ties the script page to the placeholder's load method: the page is named load, reads and writes
 * getLoadMethod and setLoadMethod, and builds its input with the load-script problem marker type.
 */
package com.velvilia.gui.editors.placeholdereditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.pluginids.MarkerTypeId;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;

import org.eclipse.ui.IEditorInput;

/**
 * Edit the load method of a placeholder.
 */
public class LoadCScriptEditor extends CScriptEditorPage {

  public LoadCScriptEditor(CometPlaceholder cometPlaceholder, IsonFileInfo isonFileInfo) {
    super(cometPlaceholder, isonFileInfo);
  }

  @Override
  protected String getName() {
    return "load";
  }

  @Override
  protected String loadScript(CometPlaceholder cometPlaceholder) {
    return cometPlaceholder.getLoadMethod();
  }

  @Override
  protected void saveScript(CometPlaceholder cometPlaceholder, String script) {
    // Blank text, such as three spaces, is stored as null, so no whitespace-only load method is
    // kept.
    if (EmptyCScriptCodeDetector.isEmpty(script)) {
      script = null;
    }
    cometPlaceholder.setLoadMethod(script);
  }

  @Override
  public IEditorInput createEditorInput() {
    return createEditorInput(MarkerTypeId.LOAD_CSCRIPT_PROBLEM);
  }
}

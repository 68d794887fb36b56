/*
 * Edits the placeholder's load method on top of CdtScriptEditor, naming the page load and reading
 * and writing getLoadMethod and setLoadMethod.
 */
package com.velvilia.gui.editors.placeholdereditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.cdtscripteditor.CdtScriptEditor;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;

/**
 * Edit the load method of a placeholder.
 */
public class LoadCdtScriptEditor extends CdtScriptEditor {

  public LoadCdtScriptEditor(CometPlaceholder cometPlaceholder, IsonFileInfo isonFileInfo) {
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
    // As in the other load editor, an empty or whitespace-only script is saved as null rather than
    // as blank text.
    if (EmptyCScriptCodeDetector.isEmpty(script)) {
      script = null;
    }
    cometPlaceholder.setLoadMethod(script);
  }
}

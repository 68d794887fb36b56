/*
 * Binds the CDT-based script editor to the placeholder's sync method, reading the script from the
 * entity and writing it back. Unlike the C script page, it does not override the editor input.
 */
package com.velvilia.gui.editors.placeholdereditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.cdtscripteditor.CdtScriptEditor;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;

public class SyncCdtScriptEditor extends CdtScriptEditor {

    public SyncCdtScriptEditor(final CometPlaceholder cometPlaceholder, final IsonFileInfo isonFileInfo) {
        super(cometPlaceholder, isonFileInfo);
    }

    @Override
    protected String getName() {
        return "sync";
    }

    @Override
    protected String loadScript(final CometPlaceholder cometPlaceholder) {
        return cometPlaceholder.getSyncMethod();
    }

    @Override
    protected void saveScript(final CometPlaceholder cometPlaceholder, String script) {
        // When the detector reports the script as empty, null is saved in place of its text.
        if (EmptyCScriptCodeDetector.isEmpty(script)) {
            script = null;
        }
        cometPlaceholder.setSyncMethod(script);
    }

}

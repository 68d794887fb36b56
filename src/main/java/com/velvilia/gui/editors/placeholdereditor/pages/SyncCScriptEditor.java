/*
 * Binds the generic C script editor page to the placeholder's sync method. The script is read from
 * and written back to the entity, and its problems are tagged with the sync-script marker type.
 */
package com.velvilia.gui.editors.placeholdereditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.pluginids.MarkerTypeId;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;

import org.eclipse.ui.IEditorInput;

public class SyncCScriptEditor extends CScriptEditorPage {

    public SyncCScriptEditor(final CometPlaceholder cometPlaceholder, final IsonFileInfo isonFileInfo) {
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
        // A script that the detector reports as empty is stored as null instead of as its text,
        // which clears the sync method on the entity.
        if (EmptyCScriptCodeDetector.isEmpty(script)) {
            script = null;
        }
        cometPlaceholder.setSyncMethod(script);
    }

    @Override
    public IEditorInput createEditorInput() {
        return createEditorInput(MarkerTypeId.SYNC_CSCRIPT_PROBLEM);
    }
}

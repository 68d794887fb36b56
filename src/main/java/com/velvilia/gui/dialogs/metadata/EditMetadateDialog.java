/*
 * Dialog for editing an existing content metadata entry. It passes the entry's identifier and
 * entity id to MetadataDialog. After the base builds its widgets, it fills in the entry's key,
 * value and sequence.
 */
package com.velvilia.gui.dialogs.metadata;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class EditMetadateDialog extends MetadataDialog {

    private final ContentMetaData contentMetaData;

    public EditMetadateDialog(Shell parentShell, IsonFileInfo isonFileInfo, ContentMetaData contentMetaData) {
        super(parentShell, isonFileInfo, contentMetaData.getIdentifier(), contentMetaData.getEntityContentMetaDataId());
        this.contentMetaData = contentMetaData;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Control control = super.createDialogArea(parent);

        // Setting the key text fires the combo's modify listener, which picks the editor type for
        // this key. This must happen before setValue, so the stored value lands in the matching
        // widget.
        comboKey.setText(this.contentMetaData.getKey());

        // setValue switches on the editor type chosen by the line above. For a combo editor, a
        // stored id that is not in the choice list leaves nothing selected.
        setValue(this.contentMetaData.getValue());

        spinnerSequence.setSelection(this.contentMetaData.getSequence());

        return control;
    }

    @Override
    protected String getWindowTitle() {
        return Messages.EditMetadata;
    }

}

/*
 * Dialog for creating a new metadata entry. It gives the base dialog a fresh random UUID string as
 * the identifier, so each new entry gets its own id.
 */
package com.velvilia.gui.dialogs.metadata;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;

import java.util.UUID;

import org.eclipse.swt.widgets.Shell;

public class NewMetadateDialog extends MetadataDialog {

    public NewMetadateDialog(Shell parentShell, IsonFileInfo isonFileInfo, String entityContentMetaDataId) {
        super(parentShell, isonFileInfo, UUID.randomUUID().toString(), entityContentMetaDataId);
    }

    @Override
    protected String getWindowTitle() {
        return Messages.NewMetadata;
    }

}

/*
 * Contract for a CScript page in a multi-page editor, whose script text survives hiding.
 */
package com.velvilia.gui.editors.isonmultipageeditor;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

public interface IEditorPage extends IEditorPart {

    IEditorInput createEditorInput();
    void setEditable(boolean editable);
    /**
     * Hiding the page stores this text; showing it again restores it through setScript.
     */
    String getScript();
    void setScript(String script);

}

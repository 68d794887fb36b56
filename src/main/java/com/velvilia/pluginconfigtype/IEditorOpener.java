package com.velvilia.pluginconfigtype;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.editors.paneleditor.PanelEditor;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeInDesignDesktopPanels;

/**
 * Function interface for opening editors. Editor obtained from files can be multiple and for
 * different type of files. This interface can open editor for specified file and configuration type.
 * Use simpleOpener() or panel() to create concrete opener.
 */
public interface IEditorOpener {
    /**
     * This function will open the editor.
     *
     * @param fileInfo      - File info.
     * @param pluginConfig  - Plugin config.
     * @param openInProject - open in the simulation project or outside
     *
     * @return true on success, false otherwise.
     *
     * @throws Exception - on problems.
     */
    boolean openEditor(IsonFileInfo fileInfo, PluginConfigType pluginConfig, boolean openInProject)
            throws Exception;

    /**
     * Function to open editor from simple functions that has just two arguments:
     * IsonFileInfo, boolean as temporary or not
     *
     * @param simpleOpener - Simple editor opener
     *
     * @return Function for opening editor.
     */
    static IEditorOpener simpleOpener(final ISimpleEditorOpener simpleOpener) {
        // The plugin config is dropped, and openInProject is passed unchanged as the simple
        // opener's temporary argument.
        return (IsonFileInfo fileInfo, PluginConfigType plugin, boolean openInProject) -> {
            return simpleOpener.openEditor(fileInfo, openInProject);
        };
    }

    /**
     * Function that always opens specified panel
     *
     * @param panelToOpen - Panel to open of the desktop.
     *
     * @return Function for opening editor.
     */
    static IEditorOpener panel(PanelNodeInDesignDesktopPanels.PANEL_TYPE panelToOpen) {
        // The panel type is fixed when the opener is made, so every call opens that same panel.
        // File info, plugin config and flag go through unchanged.
        return (IsonFileInfo fileInfo, PluginConfigType plugin, boolean openInProject) -> {
            return PanelEditor.open(fileInfo, plugin, openInProject, panelToOpen);
        };
    }

    /**
     * Function interface to open a file in Eclipse Editor.
     */
    public interface ISimpleEditorOpener {
        /**
         * Opens a file in Eclipse Editor.
         *
         * @param fileInfo  - The file info to open.
         * @param temporary - true for a temporary file
         *
         * @return true if the file could be opened, false otherwise.
         *
         * @throws Exception - on problems during opening of an editor
         */
        boolean openEditor(IsonFileInfo fileInfo, boolean temporary) throws Exception;
    }
}

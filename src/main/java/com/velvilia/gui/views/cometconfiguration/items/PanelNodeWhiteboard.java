/*
 * Tree node for the whiteboard panels, with ACTIONS as its single panel type; the constructor only
 * forwards to PanelNode, and getPanelTypes returns that one type.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

public class PanelNodeWhiteboard extends PanelNode {

    /**
     * Enum for types
     */
    public enum PANEL_TYPE implements PanelNode.IPanelType {
        /**
         * The only constant, so every whiteboard node has this label, path and example type.
         */
        ACTIONS(Messages.CONFIGURATION_STRUCTURE_ACTIONS_PANEL, "/whiteboard/document/", ScriptExamplesNode.SCRIPT_TYPE.PANEL_WHITEBOARD);

        private final String label;
        private final String path;
        private final ScriptExamplesNode.SCRIPT_TYPE scriptType;

        /**
         * Stores the three values once; the getters below return them unchanged.
         */
        PANEL_TYPE(String label, String path, ScriptExamplesNode.SCRIPT_TYPE scriptType) {
            this.label = label;
            this.path = path;
            this.scriptType = scriptType;
        }

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public String getPath() {
            return path;
        }

        /**
         * @return The script TypeProperty for the example view
         */
        @Override
        public ScriptExamplesNode.SCRIPT_TYPE getScriptExampleType() {
            return scriptType;
        }
    }

    /**
     * Used for the PanelNode Node
     *
     * @param parent
     * @param isonFileInfo
     * @param image
     * @param panelType
     */
    public PanelNodeWhiteboard(IsonItem parent, IsonFileInfo isonFileInfo, String image, PANEL_TYPE panelType) {
        // The parameter type limits a whiteboard node to the ACTIONS type.
        super(parent, isonFileInfo, image, panelType);
    }

    /**
     * @return Array with corresponding panelTypes
     */
    @Override
    public PanelNode.IPanelType[] getPanelTypes() {
        // Always an array of length one, holding ACTIONS.
        return PANEL_TYPE.values();
    }
}

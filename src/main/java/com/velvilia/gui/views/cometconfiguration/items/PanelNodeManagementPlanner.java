/*
 * Tree node for the management planner panels. Its PANEL_TYPE enum lists three panel kinds with
 * label, path fragment and script example type, and getPanelTypes returns all of them. The
 * constructor only passes its arguments to PanelNode.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;

public class PanelNodeManagementPlanner extends PanelNode {

    /**
     * Enum for types
     */
    public enum PANEL_TYPE implements PanelNode.IPanelType {
        /**
         * Each path starts with /planner/ and ends with a slash, as the paths in the other panel
         * type enums also end with one.
         */
        DOCUMENT_PLANING(Messages.CONFIGURATION_STRUCTURE_DOCUMENT_PLANING_PANEL, "/planner/document/", ScriptExamplesNode.SCRIPT_TYPE
                .PANEL_DOCUMENT_PLANING),
        PUBLICATION_TREE(Messages.CONFIGURATION_STRUCTURE_PUBLICATION_TREE_PANEL, "/planner/publication/", ScriptExamplesNode.SCRIPT_TYPE
                .PANEL_PUBLISHING_TREE),
        BOOKS(Messages.CONFIGURATION_STRUCTURE_PUBLICATION_BOOKS_PANEL, "/planner/book/", ScriptExamplesNode.SCRIPT_TYPE.PANEL_BOOKS);

        private final String label;
        private final String path;
        private final ScriptExamplesNode.SCRIPT_TYPE scriptType;

        /**
         * Values are fixed when each constant is created and never change afterwards.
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
    public PanelNodeManagementPlanner(IsonItem parent, IsonFileInfo isonFileInfo, String image, PANEL_TYPE panelType) {
        // Accepts only this class's PANEL_TYPE, so a planner node cannot be given a design desktop
        // or whiteboard type.
        super(parent, isonFileInfo, image, panelType);
    }

    /**
     * @return Array with corresponding panelTypes
     */
    @Override
    public PanelNode.IPanelType[] getPanelTypes() {
        // Returns all three constants in declaration order.
        return PANEL_TYPE.values();
    }
}

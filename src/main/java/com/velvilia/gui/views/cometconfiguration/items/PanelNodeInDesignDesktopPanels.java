/*
 * Tree node for the design desktop panels. Its PANEL_TYPE enum lists the panel kinds, each with a
 * display label, a path fragment ending in a slash, and a script example type. For PRODUCT_POOL
 * only, the constructor also reads config.xml from the Comet server and uses the local copy
 * instead when the file is marked changed. It parses the XML into a CometProductPanelConfig and
 * attaches it as a ProductPanelConfigItem. Failures in that load are only logged, so the node
 * still exists without that item.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelConfig;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;

import java.io.File;
import java.io.IOException;

import javax.xml.bind.JAXBException;

public class PanelNodeInDesignDesktopPanels extends PanelNode {

    /**
     * Enum for types
     */
    public enum PANEL_TYPE implements PanelNode.IPanelType {
        /**
         * PRODUCT_POOL_MAIN holds the product pool root path used to locate config.xml, and its
         * script example type is ALL; the paths of PRODUCT_POOL and PRODUCT_POOL_SELECTION lie
         * below it.
         */
        PRODUCT_POOL_MAIN(Messages.ProductPool, "/panel/productpool/", ScriptExamplesNode.SCRIPT_TYPE.ALL),
        PRODUCT_POOL(Messages.ProductPool, "/panel/productpool/panelaction/", ScriptExamplesNode.SCRIPT_TYPE.PANEL_PRODUCT_POOL),
        PUBLICATIONS(Messages.CONFIGURATION_STRUCTURE_PUBLICATION_PANEL, "/panel/publication/panelaction/", ScriptExamplesNode
                .SCRIPT_TYPE.PANEL_PUBLICATIONS),
        PREVIEW(Messages.Preview, "/panel/preview/panelaction/", ScriptExamplesNode.SCRIPT_TYPE.PANEL_PREVIEWE),
        SETTING(Messages.CONFIGURATION_STRUCTURE_SETTINGS_PANEL, "/panel/setting/panelaction/", ScriptExamplesNode.SCRIPT_TYPE.PANEL_SETTING),
        PRODUCT_POOL_SELECTION(Messages.CONFIGURATION_STRUCTURE_DIALOG_PRODUCT_SELECTION_PANEL, "/panel/productpool/selection/",
                ScriptExamplesNode.SCRIPT_TYPE.PANEL_PRODUCT_POOL_SELECTION),
        // Template
        BUILD_SUPPORT(Messages.CONFIGURATION_STRUCTURE_TEMPLATES_BUILD_SUPPORT, "/template/buildsupport/", ScriptExamplesNode.SCRIPT_TYPE
                .TEMP_TEMPLATE_BUILD_SUPPORT),
        TEMPLATE_TEXT_PREFIX(Messages.CONFIGURATION_STRUCTURE_TEMPLATES_TEXT_PREFIX, "/template/prefix/", ScriptExamplesNode.SCRIPT_TYPE
                .TEMP_TEMPLATE_TEXT_PREFIX),
        // Placeholder
        PLACEHOLDER_PREFIX_SUFFIX(Messages.CONFIGURATION_STRUCTURE_PLACEHOLDER_PREFIX_SUFFIX_SCRIPT, "/panel/placeholder/prepostfix/",
                ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_PREFIX_SUFFIX),
        PLACEHOLDER_COMPARE(Messages.CONFIGURATION_STRUCTURE_PLACEHOLDER_COMPARE_SCRIPT, "/panel/placeholder/compare/", ScriptExamplesNode
                .SCRIPT_TYPE.TEMP_PLACEHOLDER_COMPARE),
        TEMPLATES(Messages.Template, "/panel/template/panelaction/", ScriptExamplesNode.SCRIPT_TYPE.PANEL_TEMPALTE),
        PAGE_TEMPLATES("PAGETEmlpates panfhsdkjfhskdh", "/panel/pagetemplate/panelaction/", ScriptExamplesNode.SCRIPT_TYPE.PANEL_PAGE_TEMPALTE),
        INSERT_SCRIPTS(Messages.CONFIGURATION_STRUCTURE_INSERT_SCRIPT, "/panel/pagetemplate/insert/", ScriptExamplesNode.SCRIPT_TYPE
                .INSERT_SCRIPTS),
        LINK_SCRIPTS(Messages.CONFIGURATION_STRUCTURE_LINK_SCRIPT, "/panel/preview/linkscript/", ScriptExamplesNode.SCRIPT_TYPE
                .LINK_SCRIPTS);

        /**
         * Set once per constant by the constructor and read through the IPanelType getters.
         */
        private final String label;
        private final String path;
        private final ScriptExamplesNode.SCRIPT_TYPE scriptType;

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
     * Creates the node; for the product pool type the product panel config is loaded as well
     *
     * @param parent
     * @param isonFileInfo
     * @param image
     * @param panelType
     */
    public PanelNodeInDesignDesktopPanels(IsonItem parent, IsonFileInfo isonFileInfo, String image, PANEL_TYPE panelType) {
        super(parent, isonFileInfo, image, panelType);
        // Enum constants are compared by identity; every other type gets no product config item.
        if(panelType == PANEL_TYPE.PRODUCT_POOL) {
            try {
                CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
                // Server copy of config.xml from the client's CometConfiguration tree, under
                // "custom/" plus the Comet project name plus the PRODUCT_POOL_MAIN path; for a
                // project named demo the folder is custom/demo/panel/productpool/.
                String xmlData = cometServer4Api.getClient().getConfigFile(getIsonInfo().getClientName(),
                        "com.velvilia.pubserver.comet.config.CometConfiguration",
                        "custom/" + getIsonInfo().getCometProjectName() + PANEL_TYPE.PRODUCT_POOL_MAIN.getPath(),
                        "config.xml");
                // File properties are looked up by this node's own repository path plus
                // config.xml, not by the path used for the download above.
                String absolutePath = isonFileInfo.getRepositoryPath() + "config.xml";
                ConfigFileProperties file = cometServer4Api.getClient().getProperties(absolutePath);
                // A separate IsonFileInfo built from the node's info, so the config item carries
                // the path, revision, lock and type of config.xml without altering this node's own
                // file info.
                IsonFileInfo newIsonFileInfo = new IsonFileInfo(getIsonInfo());
                newIsonFileInfo.setRepositoryPath(file.getPath());
                newIsonFileInfo.setRevision(file.getRevision());
                newIsonFileInfo.refreshLockInfo(file.getLock());
                newIsonFileInfo.setConfigType(file.getType());
                // check for changed
                if(newIsonFileInfo.isChanged()) {
                    // When the file is marked changed, text read from this local file replaces the
                    // server copy; if the file does not exist, the server text is kept.
                    File xmlFile = newIsonFileInfo.getFile();
                    if(xmlFile.exists()) {
                        xmlData = FileUtils.loadTextFromFile(xmlFile);
                    }
                }
                // The item is created under the node's parent, not under this node, from the
                // CometProductPanelConfig part of the parsed PluginConfig.
                ProductPanelConfigItem productPanelConfigItem = new ProductPanelConfigItem(parent, newIsonFileInfo,
                        PluginConfig.fromXML(xmlData, new Class[]{CometProductPanelConfig.class})
                                .getCustomConfig(CometProductPanelConfig.class));
                setProductPanelConfigItem(productPanelConfigItem);
            } catch (CreateCometServer4ApiException | DocumentManagerException | IsonFileNotExist |
                    IsonClientNotConnectedException | WebServiceFaultException | JAXBException | IOException | ProjectPropertyFileException e) {
                // Only logging happens here: setProductPanelConfigItem is not reached, so the node
                // has no product config item from this constructor.
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
        }
    }

    /**
     * @return Array with corresponding panelTypes
     */
    @Override
    public PanelNode.IPanelType[] getPanelTypes() {
        // Returns every constant, including PRODUCT_POOL_MAIN.
        return PANEL_TYPE.values();
    }

    /**
     * Show ProductPanelConfig
     */
    public class ProductPanelConfigItem extends CometConfigurationItem {

        /**
         * Parsed product panel configuration; the same object is also passed to the superclass.
         */
        private CometProductPanelConfig cometProductPanelConfig;

        /**
         * Inner, non-static class, so each instance is tied to the PanelNodeInDesignDesktopPanels
         * that created it.
         */
        public ProductPanelConfigItem(IsonItem parent, IsonFileInfo isonFileInfo, CometProductPanelConfig cometProductPanelConfig) {
            super(parent, isonFileInfo, cometProductPanelConfig);
            setCometProductPanelConfig(cometProductPanelConfig);
        }

        public CometProductPanelConfig getCometProductPanelConfig() {
            return cometProductPanelConfig;
        }

        public void setCometProductPanelConfig(CometProductPanelConfig cometProductPanelConfig) {
            this.cometProductPanelConfig = cometProductPanelConfig;
        }
    }
}

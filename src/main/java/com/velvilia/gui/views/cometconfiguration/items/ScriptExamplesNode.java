/*
 * Folder of script examples for one SCRIPT_TYPE. getChildren lists the server directory for that
 * type under the Comet configuration "custom" area, downloads each file except index.xml, parses
 * it as a ScriptExample and wraps it in a ScriptExampleItem. A listing failure yields an empty
 * folder, while a file that cannot be read or parsed is logged and left out and the rest still
 * appear. The context menu adds a New entry that runs NewScriptExampleWizard for the same script
 * type and can open the result straight in ScriptExampleEditor.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.scriptexampleeditor.ScriptExampleEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.cometconfiguration.NewScriptExampleWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.example.ScriptExample;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScriptExamplesNode extends CometConfigurationNode {

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Each constant pairs a repository sub-path with a root type string. Every path starts with
     * "/ScriptExample/" and ends with a slash, and it is appended to the
     * ".../CometConfiguration/custom" base. For example, EVENT_LOGIN lists
     * ".../CometConfiguration/custom/ScriptExample/events/login/". Several constants share a root
     * type, and ALL uses the empty string.
     */
    public enum SCRIPT_TYPE {
        ALL("/ScriptExample/",""),
        EVENTS("/ScriptExample/events/", "events"),
        EVENT_DOCUMENT("/ScriptExample/events/document/", "events"),
        EVENT_URLDROP("/ScriptExample/events/urldrop/", "events"),
        EVENT_PREVIEW("/ScriptExample/events/preview/", "events"),
        EVENT_PRODUCTPOOL("/ScriptExample/events/productpool/", "events"),
        EVENT_PUBLICATION("/ScriptExample/events/publication/", "events"),
        EVENT_LOGIN("/ScriptExample/events/login/", "events"),
        INSERT_SCRIPTS("/ScriptExample/panels/pagetemplate/insert/","templating"),
        LINK_SCRIPTS("/ScriptExample/panel/preview/linkscript/","templating"),
        PANELS("/ScriptExample/panels/", "panelaction"),
        PANEL_PRODUCT_POOL("/ScriptExample/productpool/", "panelaction"),
        PANEL_PRODUCT_POOL_SELECTION("/ScriptExample/productpool/selection/", "panelaction"),
        PANEL_PUBLICATIONS("/ScriptExample/panels/publication/", "panelaction"),
        PANEL_TEMPALTE("/ScriptExample/panels/template/", "panelaction"),
        PANEL_PAGE_TEMPALTE("/ScriptExample/panels/pagetemplate/", "panelaction"),
        PANEL_PREVIEWE("/ScriptExample/panels/preview/", "panelaction"),
        PANEL_SETTING("/ScriptExample/panels/setting/", "panelaction"),
        PANEL_DOCUMENT_PLANING("/ScriptExample/panels/planner/document/", "panelaction"),
        PANEL_PUBLISHING_TREE("/ScriptExample/panels/planner/publication/", "panelaction"),
        PANEL_BOOKS("/ScriptExample/panels/planner/book/", "panelaction"),
        PANEL_WHITEBOARD("/ScriptExample/panels/whiteboard/document/", "panelaction"),
        SCRIPT_LIBRARY("/ScriptExample/scriptLibrary/", "scriptLibrary"),
        TEMPLATING("/ScriptExample/templating/", "templating"),
        TEMP_PLACEHOLDER_LOAD_IMAGE_FRAME("/ScriptExample/templating/placeholder/load/imageFrame/", "templating"),
        TEMP_PLACEHOLDER_LOAD_TEXT("/ScriptExample/templating/placeholder/load/text/", "templating"),
        TEMP_PLACEHOLDER_LOAD_TEXT_FRAME("/ScriptExample/templating/placeholder/load/textFrame/", "templating"),
        TEMP_PLACEHOLDER_LOAD_TABLE("/ScriptExample/templating/placeholder/load/table/", "templating"),
        TEMP_PLACEHOLDER_SYNC_IMAGE_FRAME("/ScriptExample/templating/placeholder/sync/imageFrame/", "templating"),
        TEMP_PLACEHOLDER_SYNC_TEXT("/ScriptExample/templating/placeholder/sync/text/", "templating"),
        TEMP_PLACEHOLDER_SYNC_TEXT_FRAME("/ScriptExample/templating/placeholder/sync/textFrame/", "templating"),
        TEMP_PLACEHOLDER_SYNC_TABLE("/ScriptExample/templating/placeholder/sync/table/", "templating"),
        TEMP_PLACEHOLDER_PREFIX_SUFFIX("/ScriptExample/templating/placeholder/prepostfix/", "templating"),
        TEMP_PLACEHOLDER_COMPARE("/ScriptExample/templating/placeholder/compare/", "templating"),
        TEMP_TEMPLATE_BUILD_SUPPORT("/ScriptExample/templating/templates/buildsupport/","templating"),
        TEMP_TEMPLATE_TEXT_PREFIX("/ScriptExample/templating/templates/prefix/","templating"),
        LAYOUT_RULES_FRAME_CONDITION("/ScriptExample/templating/layoutRules/Frame/Condition/","templating"),
        LAYOUT_RULES_FRAME_RULES("/ScriptExample/templating/layoutRules/Frame/Rules/","templating"),
        LAYOUT_RULES_TEXT_CONDITION("/ScriptExample/templating/layoutRules/Text/Condition/","templating"),
        LAYOUT_RULES_TEXT_RULES("/ScriptExample/templating/layoutRules/Text/Rules/","templating"),

        LAYOUT_RULES_TABLE_RULES("/ScriptExample/templating/layoutRules/Table/Rules/","templating"),
        TABLEINSERTMETHOD("/ScriptExample/templating/tableinsertmethod/","templating");


        /**
         * The trailing slash lets a file name be appended directly to form a file path.
         */
        public String getPath() {
            return path;
        }
        public String getRootType() {
            return rootType;
        }


        final String path;
        final String rootType;

        private SCRIPT_TYPE(String path, String rootType) {
            this.path = path;
            this.rootType = rootType;
        }
    }


    /**
     * Set at construction; it selects the directory listed by getChildren and is also handed to
     * the New wizard.
     */
    private SCRIPT_TYPE scriptType;
    /**
     * Passed to the wizard by the New menu item.
     */
    private IsonFileInfo isonFileInfo;

    public ScriptExamplesNode(IsonItem parent, IsonFileInfo ison,  String image, SCRIPT_TYPE scriptType) {
        super(parent, ison,  image);
        this.scriptType = scriptType;
        this.isonFileInfo = ison;

    }



    @Override
    public AbstractIsonPopupItem[] getMenuItems() {

        final AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[] {

            new IsonSinglePopupItem<ScriptExamplesNode, IsonFileInfo>() {

                @Override
                public String getLabel() {
                    return "New " + Messages.CScriptExample;
                }

                @Override
                protected void executeAction(IsonTree parent, IsonPopupItemEntry<ScriptExamplesNode, IsonFileInfo> entry) {
                    // The wizard receives this folder's file info and script type.
                    NewScriptExampleWizard wizard = new NewScriptExampleWizard(isonFileInfo, scriptType);
                    wizard.getStartingPage();

                    // show the wizard dialog
                    WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);

                    // Cancelling does nothing. On OK, the editor opens only if the wizard's
                    // open-in-editor option is set.
                    if (wd.open() == Window.OK) {
                        if (wizard.getOpenInEditor() == true) {

                            String repositoryPath = wizard.getRepositoryPath();
                            ScriptExample scriptExample = wizard.getScriptExample();
                            // Cloned so that setting the new repository path leaves this folder
                            // node's own info unchanged.
                            final IsonFileInfo newIsonFileInfo = getIsonFileInfo().clone();
                            newIsonFileInfo.setRepositoryPath(repositoryPath);

                            // true opens the new example in edit mode.
                            ScriptExampleEditor.open(scriptExample, newIsonFileInfo, true);
                        }
                    }
                }

                @Override
                public String getImage() {
                    return "icons/new_con.gif";
                }

                @Override
                public boolean showWhenMultiSelect() {
                    return true;
                }

                @Override
                public boolean isEnabled(IsonPopupItemEntry<ScriptExamplesNode, IsonFileInfo> entry) {
                    return true;
                }

                @Override
                public IsonPopupItemCategory getCategory() {
                    return IsonPopupItemCategory.NEW;
                }

                @Override
                public int getPosition() {
                    return 1;
                }
            }
        };

        // The inherited items are passed first, then the New entry.
        return com.velvilia.utils.others.ArrayUtils.join(new AbstractIsonPopupItem[][] {super.getMenuItems(), menuItems});
    }

    @Override
    public IsonItem[] getChildren() {
        try {
            // If the API cannot be created or the project properties fail, the outer catch logs
            // the error and the folder is empty.
            final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(this.getIsonInfo().getEclipseProjectName(), true);

            // Stays null when listing fails. A not-connected error is only logged, while server
            // faults and document manager errors are also shown in a dialog.
            List<ConfigFileProperties> files = null;
            try {
                files = cometServer4Api.getClient().getConfigList("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom" + scriptType.getPath());
            } catch (IsonClientNotConnectedException e1) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);

            } catch (com.velvilia.pubserver.webclients.ison.WebServiceFaultException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (DocumentManagerException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }

            if (files != null) {
                List<IsonItem> resList = new ArrayList<>();

                for (ConfigFileProperties file : files) {
                    // The index file is skipped in any letter case, so "INDEX.XML" is excluded
                    // too.
                    if (file.getFilename().equalsIgnoreCase("index.xml")) {
                    	continue;
                    }

                    // Stays null if fetching fails, and the null still goes to parsing below;
                    // anything that throws there is caught by the catch-all for this file.
                    String xmlData = null;
                    try {
                        xmlData = cometServer4Api.getClient().getConfigFile("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom" + scriptType.getPath() + file.getName());
                    } catch (IsonFileNotExist e1) {
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
                    } catch (IsonClientNotConnectedException e1) {
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
                    } catch (com.velvilia.pubserver.webclients.ison.WebServiceFaultException e) {
                        IsonDialogs.showException(e);
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    } catch (DocumentManagerException e) {
                        IsonDialogs.showException(e);
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    }

                    try {
                        PluginConfig pluginConfig = new PluginConfig();
                        // Only ScriptExample is registered as a custom config class, and the
                        // parsed PluginConfig replaces the empty one created above.
                        pluginConfig = PluginConfig.fromXML(xmlData , new Class[] {ScriptExample.class});

                        final ScriptExample cometScript = pluginConfig.getCustomConfig(ScriptExample.class);

                        // Each child gets its own file info built from this folder's. It is then
                        // given the script's label as its name, the listed revision and its full
                        // repository path, for example ".../custom/ScriptExample/events/login/"
                        // followed by the file name.
                        final IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
                        isonFileInfo.setName(cometScript.getLabel());
                        isonFileInfo.setRevision(file.getRevision());
                        isonFileInfo.setRepositoryPath("/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/custom" + scriptType.getPath() + file.getName());

                        ScriptExampleItem item = new ScriptExampleItem(this, isonFileInfo, cometScript);
                        resList.add(item);
                    }
                    catch (Exception e) {
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
                    }
                }
                // An empty list gives an empty array, for example a directory that holds only
                // index.xml.
                if (resList != null && !resList.isEmpty()) {
                    IsonItem[] result = resList.toArray(new IsonItem[resList.size()]);
                    return result;
                } else {
                    return new IsonItem[0];
                }
            } else {
                return new IsonItem[0];
            }
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return new IsonItem[0];
        }
    }

    @Override
    public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
        // A fresh decorator is created on each call.
        return new IsonFolderItemDecorator<>();
    }
}

/*
 * A folder node in the configuration tree that lists the layout rule files of one rule type from
 * the server and turns each into a LayouRulesRuleItem. getChildren builds the folder "custom/" +
 * Comet project name + the rule type's path, and asks the server client for the file list. It then
 * fetches each file's XML; for files flagged as changed, it uses the local file's text instead.
 * Each XML is parsed into a CometLayoutRule, and the items are sorted. The node's RULE_TYPE
 * chooses both that server folder and the rule type handed to NewLayoutRuleWizard from the "New
 * Layout Rule" menu entry.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.views.cometconfiguration.wizards.layoutrule.rule.NewLayoutRuleWizard;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LayouRulesRuleNode extends CometConfigurationNode {
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Each constant carries a label, a type name and a folder suffix. In this class only path is
     * read, and it is appended to "custom/<Comet project>". For example, TEXT with Comet project
     * "P" lists "custom/P/layout/text/rule/". The whole constant is passed to the wizard.
     */
    public enum RULE_TYPE {
        FRAME("Frame", "CometFrameLayoutRule", "/layout/frame/rule/"),
        TEXT("Text", "CometTextLayoutRule", "/layout/text/rule/"),
        TABLE("Table", "CometTableLayoutRule", "/layout/table/rule/");

        public final String label;
        public final String type;
        public final String path;

        private RULE_TYPE(String label, String type, String path) {
            this.label = label;
            this.type = type;
            this.path = path;
        }
    }

    private RULE_TYPE ruleType;
    /**
     * The file info is kept here as well as passed to the superclass. The wizard gets this field,
     * while getChildren reads getIsonInfo().
     */
    private IsonFileInfo isonFileInfo;
    private EntityModel em;

    public LayouRulesRuleNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, RULE_TYPE ruleType,EntityModel em) {
        super(parent, isonFileInfo, image);
        this.ruleType = ruleType;
        this.isonFileInfo = isonFileInfo;
        this.em = em;
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {

        AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[1];
        
        menuItems[0] = new IsonSinglePopupItem<LayouRulesRuleNode, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return "New Layout Rule";
            }

            @Override
            protected void executeAction(IsonTree parent, IsonPopupItemEntry<LayouRulesRuleNode, IsonFileInfo> entry) {
                // The wizard receives this node's file info and rule type, so a new rule is
                // created for the same folder kind this node lists.
                Wizard layoutRulesRuleWizard = new NewLayoutRuleWizard(isonFileInfo, ruleType);
                layoutRulesRuleWizard.getStartingPage();
                WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), layoutRulesRuleWizard);
                // JFace dialogs block on open by default, so this call returns once the wizard is
                // closed.
                wd.open();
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
            public boolean isEnabled(IsonPopupItemEntry<LayouRulesRuleNode, IsonFileInfo> entry) {
                return true;
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.NEW;
            }

            @Override
            public int getPosition() {
                return 2;
            }
        };

        // Unlike the item classes, this node puts its own entry before the superclass entries.
        return ArrayUtils.join(menuItems, super.getMenuItems());
    }

    @Override
    public IsonItem[] getChildren() {

        try {
            // Only failures to create this API, or to read project properties, reach the outer
            // catch. They yield an empty child list.
            CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo()
                    .getEclipseProjectName(), true);
            // This stays null if listing fails. The loop is then skipped and an empty array is
            // returned.
            List<ConfigFileProperties> files = null;

            try {
                files = cometServer4Api.getClient()
                        .getConfigList(getIsonInfo().getClientName(),
                                "com.velvilia.pubserver.comet.config.CometConfiguration",
                                "custom/" + getIsonInfo().getCometProjectName() + ruleType.path);
            } catch (IsonClientNotConnectedException e1) {
                // A missing connection is only logged. Web service and document manager faults are
                // also shown in a dialog.
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            } catch (WebServiceFaultException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (DocumentManagerException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }

            List<IsonItem> isonItems = new ArrayList<>();
            if (files != null) {
                for (ConfigFileProperties file : files) {
                    // This stays null when fetching fails. The only later replacement is the local
                    // file's text for changed entries.
                    String xmlData = null;

                    try {
                        // Content is fetched for every listed name, including index.xml, which the
                        // check below then drops.
                        xmlData = cometServer4Api.getClient()
                                .getConfigFile(getIsonInfo().getClientName(),
                                        "com.velvilia.pubserver.comet.config.CometConfiguration",
                                        "custom/" + getIsonInfo().getCometProjectName()
                                                + ruleType.path,
                                        file.getName());
                    } catch (IsonFileNotExist e1) {
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);

                    } catch (IsonClientNotConnectedException e1) {
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);

                    } catch (WebServiceFaultException e) {
                        IsonDialogs.showException(e);
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

                    } catch (DocumentManagerException e) {
                        IsonDialogs.showException(e);
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    }
                    // index.xml is skipped, so it never becomes a tree item.
                    if (!file.getName().equals("index.xml")) {
                        try {
                            // Each child starts as a copy of this node's info. It is then given
                            // the listed file's repository path, revision, lock state and config
                            // type.
                            IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
                            isonFileInfo.setRepositoryPath(file.getPath());
                            isonFileInfo.setRevision(file.getRevision());
                            isonFileInfo.refreshLockInfo(file.getLock());
                            isonFileInfo.setConfigType(file.getType());

                            // check if there is an own xmlData string (if changes were made to a not checked
                            // in file)
                            if (isonFileInfo.isChanged()) {
                                File xmlFile = isonFileInfo.getFile();
                                if (xmlFile.exists()) {
                                    xmlData = FileUtils.loadTextFromFile(xmlFile);
                                }
                            }

                            // The XML is parsed as a plugin config, and the CometLayoutRule is
                            // extracted as its custom config.
                            CometLayoutRule cometLayoutRule = PluginConfig.fromXML(
                                    xmlData,
                                    CometLayoutRule.class).getCustomConfig(CometLayoutRule.class);
                            // The rule's label names both the file info and the tree item.
                            isonFileInfo.setName(cometLayoutRule.getLabel());
                            IsonItem isonItem = new LayouRulesRuleItem(this, isonFileInfo, cometLayoutRule);
                            isonItem.setName(cometLayoutRule.getLabel());
                            isonItems.add(isonItem);
                        } catch (Exception e) {
                            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                        }
                    }

                }
            }
            // Every element added above is a LayouRulesRuleItem, which the comparator relies on.
            // It sorts the items by the CometScript each returns; here that is the layout rule
            // itself.
            Collections.sort(isonItems, new IsonItemsComparator<LayouRulesRuleItem>() {
                @Override
                protected CometScript getCometScript(LayouRulesRuleItem item) {
                    return item.getCometLayoutRule();
                }
            });

            IsonItem[] result = (isonItems.toArray(new IsonItem[isonItems.size()]));
            return result;
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return new IsonItem[0];
        }
    }

    @Override
    public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
        // A new decorator instance is returned on each call.
        return new IsonFolderItemDecorator<>();
    }
}

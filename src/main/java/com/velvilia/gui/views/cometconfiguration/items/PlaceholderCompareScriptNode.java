/*
 * Builds the tree folder that lists placeholder compare scripts for one Comet project and offers a
 * context-menu action to create a new one. getChildren asks the server for the config files in the
 * project's placeholder compare folder, downloads each, uses a locally changed copy instead where
 * one exists, parses it into a CometPlaceholderCompareScript and wraps it in a PanelItem sorted by
 * sequence. The "New Compare Script" action runs NewPanelActionWizard limited to the
 * PLACEHOLDER_COMPARE type and can open the result in PanelEditor. Failures are logged, and some
 * server faults are also shown in a dialog.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.editors.paneleditor.PanelEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.cometconfiguration.NewPanelActionWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholderCompareScript;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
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
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaceholderCompareScriptNode extends CometConfigurationNode {

    private EntityModel                           entityModel;

    static final Logger                           logger = LoggerFactory
            .getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Kept alongside the copy given to the superclass; the wizard uses it as the starting location
     * for the new script, and the open-in-editor path clones it.
     */
    private IsonFileInfo isonFileInfo;

    /**
     * The same IsonFileInfo goes both to the superclass and to this node's own field.
     */
    public PlaceholderCompareScriptNode(IsonItem parent, IsonFileInfo isonFileInfo, String image,
            EntityModel entityModel) {
        super(parent, isonFileInfo, image);
        this.entityModel = entityModel;
        this.isonFileInfo = isonFileInfo;
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
        // A new array is built on every call, so the anonymous item is never shared between menus.
        AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[] {
                new IsonSinglePopupItem<PlaceholderCompareScriptNode, IsonFileInfo>() {
                    @Override
                    public String getLabel() {
                        return "New Compare Script";
                    }

                    @Override
                    protected void executeAction(IsonTree parent,
                            IsonPopupItemEntry<PlaceholderCompareScriptNode, IsonFileInfo> entry) {
                            // Both the preselected Optional and the allowed-types array hold only
                            // PLACEHOLDER_COMPARE, so the wizard cannot create any other panel
                            // type from here.
                            NewPanelActionWizard wizard = new NewPanelActionWizard(
                                    PlaceholderCompareScriptNode.this.isonFileInfo, Optional.of(PanelNodeInDesignDesktopPanels.PANEL_TYPE.PLACEHOLDER_COMPARE),
                                    new PanelNode.IPanelType[] { PanelNodeInDesignDesktopPanels.PANEL_TYPE.PLACEHOLDER_COMPARE });
                            wizard.getStartingPage();
                            WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);
                            // Cancelling the dialog does nothing; the editor step runs only after
                            // OK and only if the user asked to open the result.
                            if (wd.open() == Window.OK) {
                                if (wizard.getOpenInEditor()) {
                                    String repositoryPath = wizard.getRepositoryPath();
                                    try {
                                        // The new script is read back from the server by the
                                        // repository path the wizard reports, then parsed as a
                                        // CometScript before the editor opens.
                                        IsonCachedSOAPClient client = CometServer4ApiUtils
                                                .getAPI(PlaceholderCompareScriptNode.this.getEclipseProjectName(), true).getClient();
                                        String xmlString = client.getConfigFile(repositoryPath);
                                        CometScript cometScript =
                                                PluginConfig.fromXML(xmlString, CometScript.class)
                                                        .getCustomConfig(CometScript.class);
                                        // The clone carries the node's project settings, while the
                                        // repository path set next points it at the newly created
                                        // script.
                                        IsonFileInfo newIsonFileInfo = PlaceholderCompareScriptNode.this.getIsonFileInfo().clone();
                                        newIsonFileInfo.setRepositoryPath(repositoryPath);
                                        PanelEditor.open(cometScript, newIsonFileInfo, true, PanelNodeInDesignDesktopPanels.PANEL_TYPE.PLACEHOLDER_COMPARE);
                                    } catch (CreateCometServer4ApiException
                                            | IsonClientNotConnectedException
                                            | DocumentManagerException | IsonFileNotExist
                                            | WebServiceFaultException
                                            | ProjectPropertyFileException e1) {
                                        // Failures here are only logged; no dialog is shown and
                                        // the editor does not open.
                                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
                                    } catch (JAXBException e) {
                                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                                    }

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

                    // The item is enabled for every entry, and it also shows when several nodes
                    // are selected.
                    @Override
                    public boolean isEnabled(IsonPopupItemEntry<PlaceholderCompareScriptNode, IsonFileInfo> entry) {
                        return true;
                    }

                    @Override
                    public IsonPopupItemCategory getCategory() {
                        return IsonPopupItemCategory.NEW;
                    }

                    @Override
                    public int getPosition() {
                        // Places the item at position 2 within the NEW category.
                        return 2;
                    }
                },
        };
        // This node's own item comes first, followed by the items inherited from the superclass.
        return ArrayUtils.join(menuItems, super.getMenuItems());
    }

    @Override
    public IsonItem[] getChildren() {
        try {
            // If the API cannot be created or the project property file fails, the outer catches
            // log it and return an empty array, so the folder just shows no children.
            CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
            // Stays null when the listing call fails, which skips the loop and yields an empty
            // child array.
            List<ConfigFileProperties> files = null;
            try {
                // The folder path is built from the Comet project name; for a project named demo
                // it is custom/demo/panel/placeholder/compare.
                files = cometServer4Api.getClient().getConfigList(getIsonInfo().getClientName(),
                        "com.velvilia.pubserver.comet.config.CometConfiguration",
                        "custom/"+ getIsonInfo().getCometProjectName() +  "/panel/placeholder/compare");
            } catch (IsonClientNotConnectedException e1) {
                // A lost connection is only logged, while the two server-side faults below are
                // also shown to the user.
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            } catch (WebServiceFaultException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (DocumentManagerException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }

            List<IsonItem> isonItems = new ArrayList<IsonItem>();
            if (files != null) {
                for (ConfigFileProperties file : files) {

                    // Stays null if the download fails; only a local changed copy found below can
                    // replace it, otherwise parsing fails and the generic catch skips this file.
                    String xmlData = null;
                    try {
                        // The content is downloaded for every listed file before its type is
                        // checked against the compare-script label.
                        xmlData = cometServer4Api.getClient().getConfigFile(getIsonInfo().getClientName(),
                                "com.velvilia.pubserver.comet.config.CometConfiguration",
                                "custom/"+ getIsonInfo().getCometProjectName() + "/panel/placeholder/compare",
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


                    // Only files typed as placeholder compare scripts become children; files of
                    // any other type in the folder are passed over.
                    if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PLACEHOLDER_COMPARE_SCRIPT.label)) {
                        try {
                            // Each child gets its own info object from the node's info, then its
                            // own path, revision and lock state.
                            IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
                            isonFileInfo.setRepositoryPath(file.getPath());
                            isonFileInfo.setRevision(file.getRevision());
                            isonFileInfo.refreshLockInfo(file.getLock());
                            // check whether there is a local modification (override the remote version)
                            if (isonFileInfo.isChanged()) {
                                File xmlFile = isonFileInfo.getFile();
                                // If the file is marked changed but the local copy is missing, the
                                // server content fetched above is used.
                                if (xmlFile.exists()) {
                                    xmlData = FileUtils.loadTextFromFile(xmlFile);
                                }
                            }
                            CometPlaceholderCompareScript cometPlaceholderCompareScript =  PluginConfig.fromXML(xmlData,  CometPlaceholderCompareScript.class)
                                    .getCustomConfig(CometPlaceholderCompareScript.class);
                            // A null or empty label falls back to the id as text, so a script with
                            // id 7 and no label is shown as 7.
                            final String label = ((cometPlaceholderCompareScript.getLabel() != null) && !cometPlaceholderCompareScript.getLabel().isEmpty()) ?
                                        cometPlaceholderCompareScript.getLabel() : "" + cometPlaceholderCompareScript.getId();

                            isonFileInfo.setName(label);
                            final PanelItem isonItem = new PanelItem(this, isonFileInfo, cometPlaceholderCompareScript, PanelNodeInDesignDesktopPanels.PANEL_TYPE.PLACEHOLDER_COMPARE);
                            isonItems.add(isonItem);
                        } catch (Exception e) {
                            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                        }
                    }
                }
            }
            // Now order the items, according to their sequence value (missing sequence counts as 0)
            Collections.sort(isonItems, new Comparator<IsonItem>() {
                @Override
                public int compare(IsonItem o1, IsonItem o2) {
                    // The cast holds because the loop above adds only PanelItem objects to the
                    // list.
                    Integer sequence1 = ((PanelItem) o1).getCometPanelScript().getSequence();
                    Integer sequence2 = ((PanelItem) o2).getCometPanelScript().getSequence();
                    // A missing sequence counts as 0, so sequences 5, null and 2 end up in the
                    // order null, 2, 5; Collections.sort is stable, so items with equal values
                    // keep the server's listing order.
                    int value1 = sequence1 != null ? sequence1.intValue() : 0;
                    int value2 = sequence2 != null ? sequence2.intValue() : 0;
                    if (value2 > value1)
                        return -1;
                    if (value2 < value1)
                        return 1;
                    return 0;
                }
            });
            // Returns an empty array when nothing matched or nothing could be parsed.
            return isonItems.toArray(new IsonItem[isonItems.size()]);
        } catch (CreateCometServer4ApiException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return new IsonItem[0];
        } catch (ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return new IsonItem[0];
        }
    }

    @Override
    public IsonFolderItemDecorator<PlaceholderCompareScriptNode> getDecorator() {
        // A new decorator is created each time it is asked for; none is cached on the node.
        return new IsonFolderItemDecorator<PlaceholderCompareScriptNode>();
    }
}

/*
 * Shows the table templates of a comet project as a tree folder and lets the user create new ones.
 * getChildren asks the server for the config list under custom/<comet project>/table/template and
 * fetches each entry. Each entry of the table template type is parsed and wrapped in a
 * TableTemplateItem named after the template's label, and the items are returned sorted by that
 * name. The context menu adds a "New Table Template" entry in front of the inherited entries. It
 * asks for a label, has the server create the config, and then refreshes the tree item. Server and
 * parse errors are logged, and some are also shown in a dialog, so a failure shrinks the listing
 * instead of breaking the tree.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.exceptions.IsonException;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.NameDialog;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pluginconfigtype.PluginConfigType;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.table.CometTableTemplate;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.window.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 
 * Nodeelement for table template
 * 
 * 
 */
public class TableTemplateNode extends CometConfigurationNode {

    /**
     * Shared by the menu action and getChildren; every catch block in this class logs through it
     * with the same constant message.
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Passes parent, file info and image path straight to the base node; this class keeps no state
     * of its own beyond the shared logger.
     */
    public TableTemplateNode(final IsonItem parent, final IsonFileInfo isonFileInfo,
                             final String image) {
        super(parent, isonFileInfo, image);
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
        // Built anew on each call as an anonymous popup item bound to TableTemplateNode entries.
        final AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[] {

            new IsonSinglePopupItem<TableTemplateNode, IsonFileInfo>() {

                @Override
                public String getLabel() {
                    return "New Table Template";
                }

                @Override
                protected void executeAction(final IsonTree parent,
                                             final IsonPopupItemEntry<TableTemplateNode, IsonFileInfo> entry) {
                    // The server creates the table template under table/template/ of the comet project; the
                    // node then lists it with the others.
                    final NameDialog nameDialog = new NameDialog(EclipseGetters.getShell(), Messages.Label, "",
                            Arrays.stream(getAndCashChildren()).map(IsonItem::getName).collect(Collectors.toList()));
                    // Cancel or an empty name ends the action without any server call or refresh.
                    if (nameDialog.open() == Window.OK && !nameDialog.getName().isEmpty()) {
                        // The name is sent as the only initial value, under the key "label";
                        // getChildren later names each item by the parsed template's label.
                        final StringKeyValueData label = new StringKeyValueData();
                        label.setKey("label");
                        label.setValue(nameDialog.getName());
                        try {
                            // On any of the three caught failures the error is logged and shown in
                            // a dialog, and the refresh below still runs.
                            PluginConfigType.COMET_TABLE_TEMPLATE.createConfig(getIsonInfo(),
                                    "com.velvilia.pubserver.comet.config.CometConfiguration", new ArrayList<>(Arrays.asList(label)));
                        } catch (IsonClientNotConnectedException | WebServiceFaultException | IsonException e) {
                            TableTemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                            IsonDialogs.showException(e);
                        }
                        // Runs after success and failure alike, so the tree item is refreshed
                        // either way.
                        refresh(entry.treeItem, parent);
                    }
                }

                @Override
                public String getImage() {
                    return "icons/new_con.gif";
                }

                // Stays offered when several nodes are selected, and isEnabled never disables it.
                @Override
                public boolean showWhenMultiSelect() {
                    return true;
                }

                @Override
                public boolean isEnabled(IsonPopupItemEntry<TableTemplateNode, IsonFileInfo> entry) {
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

            } };

        // ArrayUtils.join puts this node's entry first and the base class entries after it.
        return ArrayUtils.join(menuItems, super.getMenuItems());
    }

    @Override
    public IsonItem[] getChildren() {
        try {
            // Failures to build the API for the Eclipse project land in the outer catch, which
            // returns an empty array.
            final CometServer4Api cometServer4Api =
                    CometServer4ApiUtils.getAPI(this.getIsonInfo().getEclipseProjectName(), true);
            // Stays null when the listing call fails; the loop is then skipped and the result is
            // empty.
            List<ConfigFileProperties> files = null;
            try {
                files = cometServer4Api.getClient().getConfigList(
                        this.getIsonInfo().getClientName(),
                        "com.velvilia.pubserver.comet.config.CometConfiguration",
                        "custom/" + this.getIsonInfo().getCometProjectName() + "/table/template");
            } catch (final IsonClientNotConnectedException e1) {
                // A lost connection is only logged, while the two other failures are also shown to
                // the user in a dialog.
                TableTemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            } catch (final WebServiceFaultException e) {
                IsonDialogs.showException(e);
                TableTemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (final DocumentManagerException e) {
                IsonDialogs.showException(e);
                TableTemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }

            List<IsonItem> isonItems = new ArrayList<>();

            if (files != null) {
                for (final ConfigFileProperties file : files) {

                    String xmlData = null;

                    // Each listed file is fetched on its own, whatever its type; xmlData stays
                    // null if that fetch fails.
                    try {
                        xmlData = cometServer4Api.getClient().getConfigFile(
                                this.getIsonInfo().getClientName(),
                                "com.velvilia.pubserver.comet.config.CometConfiguration",
                                "custom/" + this.getIsonInfo().getCometProjectName() + "/table/template/", file.getName());
                    } catch (final IsonFileNotExist e1) {
                        TableTemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
                    } catch (final IsonClientNotConnectedException e1) {
                        TableTemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
                    } catch (final WebServiceFaultException e) {
                        IsonDialogs.showException(e);
                        TableTemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    } catch (final DocumentManagerException e) {
                        IsonDialogs.showException(e);
                        TableTemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    }

                    // Only entries whose type equals the table template label become children;
                    // other files in the folder are dropped.
                    if (file.getType().equals(
                            PubserverConstants.CONFIG_FILE_TYPES.COMET_TABLE_TEMPLATE.label)) {
                        try {
                            // Any exception from parsing or from building the item is caught
                            // below, logged, and skips only this entry, so one bad file does not
                            // empty the folder.
                            final CometTableTemplate cometTableTemplate =
                                    PluginConfig.fromXML(xmlData, CometTableTemplate.class)
                                            .getCustomConfig(CometTableTemplate.class);

                            // Built from this node's info, then given the template's label as tree
                            // name and the path, revision and lock from the server listing.
                            final IsonFileInfo isonFileInfo =
                                    new IsonFileInfo(this.getIsonInfo());

                            isonFileInfo.setName(cometTableTemplate.getLabel());
                            isonFileInfo.setRepositoryPath(file.getPath());
                            isonFileInfo.setRevision(file.getRevision());
                            isonFileInfo.refreshLockInfo(file.getLock());
                            isonItems.add(new TableTemplateItem(this, isonFileInfo,
                                    cometTableTemplate));
                        } catch (final Exception e) {
                            TableTemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                        }
                    }
                }
            }

            // Orders by tree name with String.compareTo, which is case-sensitive: "Zeta" sorts
            // before "alpha" because uppercase letters come first.
            Collections.sort(isonItems, new Comparator<IsonItem>() {

                @Override
                public int compare(final IsonItem o1, final IsonItem o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });

            final IsonItem[] result = isonItems.toArray(new IsonItem[isonItems.size()]);

            return result;
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            TableTemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return new IsonItem[0];
        }
    }

    /**
     * A fresh folder decorator is returned on every call.
     */
    @Override
    public IsonFolderItemDecorator<TableTemplateNode> getDecorator() {
        return new IsonFolderItemDecorator<>();
    }
}

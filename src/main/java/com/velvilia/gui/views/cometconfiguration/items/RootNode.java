/*
 * Builds the top level of the Comet configuration tree for one Eclipse project. getChildren asks
 * the server API for the client list and turns each client into a child node, then appends one
 * script-examples node at the end. Connection and server failures are logged, and server faults
 * are also shown in a dialog; in those cases there are no children. The context menu puts the
 * project check-in entry ahead of the inherited entries.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.predefineditems.CheckInProjectItem;
import com.velvilia.gui.views.cometconfiguration.structure.COMET_CONFIGURATION_STRUCTURE;
import com.velvilia.gui.widgets.isontree.decorators.IsonProjectItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RootNode extends CometConfigurationNode {

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public RootNode(IsonFileInfo isonFileInfo, String image) {
        // A root has no parent, so null is passed up.
        super(null, isonFileInfo, image);
    }
    @Override
    public IsonItem[] getChildren() {

        try {
            // If the API cannot be created or the project properties fail, control falls through
            // to the outer catch, which logs the error and returns an empty array.
            final CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(this.getIsonInfo().getEclipseProjectName(), true);

            // Stays null if either call below fails, and that null is what selects the empty
            // result further down.
            List<Client> clientList = null;
            try {
                clientList = cometServer4Api.getClient().getClientList();
            } catch (IsonClientNotConnectedException e) {
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (com.velvilia.pubserver.webclients.ison.WebServiceFaultException e) {
                IsonDialogs.showException(e);
                logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }

            if (clientList != null) {
                // One extra slot is reserved for the script-examples node. With 3 clients the
                // array has 4 entries: the clients at 0..2 and the examples node at 3. An empty
                // client list still yields one child, the examples node.
                IsonItem[] childs = new IsonItem[clientList.size() + 1];
                for (int i = 0; i != clientList.size(); i++) {
                    childs[i] = COMET_CONFIGURATION_STRUCTURE.CLIENT.create(this, clientList.get(i).getLabel(), null, null);
                }
                childs[childs.length-1] = COMET_CONFIGURATION_STRUCTURE.SCRIPT_EXAMPLE.create(this, "Script examples", null, null);
                return childs;
            } else {
                // Reached only when fetching the client list failed, so the examples node is not
                // shown then either.
                return new IsonItem[0];
            }
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return new IsonItem[0];
        }
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
        AbstractIsonPopupItem checkInProjectItem = CheckInProjectItem.get();
        AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[] {checkInProjectItem};
        // The check-in array is passed to join before the inherited menu items.
        menuItems = com.velvilia.utils.others.ArrayUtils.join(new AbstractIsonPopupItem[][] {menuItems, super.getMenuItems()});
        return menuItems;
     }

    public String getRepositoryPath() {
        // Fixed repository location of the Comet configuration plugin; ScriptExamplesNode builds
        // its script-example paths from this same prefix followed by "custom".
        return "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/";
    }

    @Override
    public IsonProjectItemDecorator getDecorator() {
        // A fresh decorator is created on each call.
        return new IsonProjectItemDecorator();
    }
}

/*
 * Represents a tree folder that lists the placeholder configurations of a comet project and offers
 * New Placeholder and Search actions for it. When the tree asks for its children, the node lists
 * the project's placeholder folder on the server and loads each file's XML. It uses the local copy
 * instead when the file has been changed locally. It then parses each file into a
 * CometPlaceholder, wraps it in a PlaceholderItem and optionally filters by placeholder type. The
 * resulting items are sorted by name, ignoring case. The stored EntityModel is handed to every
 * child item, the search dialog and the new-placeholder wizard.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.dialogs.SearchPlaceholder;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.views.cometconfiguration.wizards.placeholders.PlaceholderNewWizard;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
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
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaceholderNode extends CometConfigurationNode {

    /**
     * A null type means no filter, so getChildren lists placeholders of every type.
     */
    private CometPlaceholder.PlaceholderType placeholderType;
    private EntityModel entityModel;

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public PlaceholderNode(IsonItem parent, IsonFileInfo isonFileInfo, String image,
            CometPlaceholder.PlaceholderType placeholderType, EntityModel entityModel) {
        super(parent, isonFileInfo, image);
        this.setEntityModel(entityModel);
        this.placeholderType = placeholderType;
    }

    @Override
    public AbstractIsonPopupItem[] getMenuItems() {
        // The node's own New and Search items are passed ahead of the superclass's menu items.
        return ArrayUtils
                .join(new AbstractIsonPopupItem[]{newPlaceholderMenuItem(), searchPlaceholderItem()},
                        super.getMenuItems());
    }

    private AbstractIsonPopupItem searchPlaceholderItem() {
        return new IsonSinglePopupItem<PlaceholderNode, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return "Search";
            }

            @Override
            public boolean showWhenMultiSelect() {
                return true;
            }

            @Override
            public boolean isEnabled(IsonPopupItemEntry<PlaceholderNode, IsonFileInfo> entry) {
                return true;
            }

            @Override
            protected void executeAction(IsonTree parent,
                    IsonPopupItemEntry<PlaceholderNode, IsonFileInfo> entry) {
                // The search dialog opens on the currently active shell and is given this node's
                // folder info and the entity model.
                SearchPlaceholder searchPlaceholder = new SearchPlaceholder(Display.getCurrent().getActiveShell(),
                        PlaceholderNode.this.getIsonFolderInfo(), entityModel);

                searchPlaceholder.open();
            }

            @Override
            public String getImage() {
                return "icons/search.gif";
            }

            @Override
            public IsonPopupItemCategory getCategory() {
                return IsonPopupItemCategory.SEARCH;
            }

            @Override
            public int getPosition() {
                return 0;
            }
        };
    }

    private AbstractIsonPopupItem newPlaceholderMenuItem() {
        return new IsonSinglePopupItem<PlaceholderNode, IsonFileInfo>() {

            @Override
            public String getLabel() {
                return "New Placeholder";
            }

            @Override
            protected void executeAction(IsonTree parent,
                    IsonPopupItemEntry<PlaceholderNode, IsonFileInfo> entry) {
                // The wizard receives the node's configured placeholder type, which may be null,
                // and the comet project name from the file info.
                Wizard wizard = new PlaceholderNewWizard(getIsonInfo(), placeholderType, getEntityModel(),
                        getIsonFileInfo().getCometProjectName());
                wizard.getStartingPage();
                WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);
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
            public boolean isEnabled(IsonPopupItemEntry<PlaceholderNode, IsonFileInfo> entry) {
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
    }

    /**
     * Failures are handled at three levels. If the server API cannot be created, an empty array is
     * returned. If listing fails, no children are returned. If reading or parsing a single file
     * fails, only that placeholder is left out.
     */
    @Override
    public IsonItem[] getChildren() {
        try {
            CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);

            List<ConfigFileProperties> files = null;
            try {
                // The folder path is built from the comet project name, so project "demo" is
                // listed under "custom/demo/placeholder".
                files = cometServer4Api.getClient().getConfigList(getIsonInfo().getClientName(),
                        "com.velvilia.pubserver.comet.config.CometConfiguration",
                        "custom/" + (getIsonInfo().getCometProjectName()) + "/placeholder");
            } catch (IsonClientNotConnectedException e1) {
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
                    String xmlData = null;
                    try {
                        // The XML is fetched from the same folder for every listed file, before
                        // the type check below. If the fetch fails, xmlData stays null and is used
                        // as is unless a local copy replaces it.
                        xmlData = cometServer4Api.getClient().getConfigFile(getIsonInfo().getClientName(),
                                "com.velvilia.pubserver.comet.config.CometConfiguration",
                                "custom/" + (getIsonInfo().getCometProjectName()) + "/placeholder",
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
                    // Only entries whose type matches the comet placeholder label become tree
                    // items. Any other file in the folder is ignored.
                    if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_PLACEHOLDER.label)) {
                        try {
                            // The file info is copied from the folder's info and then given this
                            // file's path, revision, lock and type. isChanged is asked only after
                            // these have been set.
                            IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
                            isonFileInfo.setRepositoryPath(file.getPath());
                            isonFileInfo.setRevision(file.getRevision());
                            isonFileInfo.refreshLockInfo(file.getLock());
                            isonFileInfo.setConfigType(file.getType());

                            // A locally changed file is shown with its local content when the
                            // local file exists, so unsaved edits appear in the tree. If the local
                            // file is missing, the server XML is used.
                            if (isonFileInfo.isChanged()) {
                                File xmlFile = isonFileInfo.getFile();
                                if (xmlFile.exists()) {
                                    xmlData = FileUtils.loadTextFromFile(xmlFile);
                                }
                            }

                            // Any exception from parsing or from null XML reaches the generic
                            // catch below. The entry is then logged and skipped.
                            CometPlaceholder cometPlaceholder = PluginConfig
                                    .fromXML(xmlData, CometPlaceholder.class).getCustomConfig(CometPlaceholder.class);
                            // The placeholder's label becomes both the file info name and the item
                            // name. The sort below reads that name.
                            isonFileInfo.setName(cometPlaceholder.getLabel());
                            IsonItem isonItem = new PlaceholderItem(this, isonFileInfo, cometPlaceholder, entityModel);
                            isonItem.setName(cometPlaceholder.getLabel());

                            if (placeholderType == null) {
                                isonItems.add(isonItem);
                            } else {
                                // With a type filter set, only placeholders whose type equals it
                                // are added, although every matching file is still downloaded and
                                // parsed.
                                if (cometPlaceholder.getType().equals(placeholderType)) {
                                    isonItems.add(isonItem);
                                }
                            }
                        } catch (Exception e) {
                            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                        }
                    }
                }
            }
            // The comparison uses lowercase names, so "beta" and "Alpha" are ordered "Alpha",
            // "beta".
            Collections.sort(isonItems, (o1, o2) -> o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase()));
            return isonItems.toArray(new IsonItem[isonItems.size()]);
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return new IsonItem[0];
        }
    }

    public EntityModel getEntityModel() {
        return entityModel;
    }

    public void setEntityModel(EntityModel entityModel) {
        this.entityModel = entityModel;
    }

    public CometPlaceholder.PlaceholderType getPlaceholderType() {
        return placeholderType;
    }

    @Override
    public IsonFolderItemDecorator<PlaceholderNode> getDecorator() {
        // A new decorator is created on every call.
        return new IsonFolderItemDecorator<>();
    }
}

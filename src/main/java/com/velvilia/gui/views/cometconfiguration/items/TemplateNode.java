/*
 * Builds the template folder of a comet project's configuration tree. getChildren lists the
 * configs under custom/<comet project>/template on the server and fetches each comet template,
 * preferring the workspace copy for locally changed files. Each template is parsed twice: once
 * into a CometTemplate and once into a PluginConfig. Only items whose template is among
 * CometTemplate.getTopTemplates of all parsed templates are kept. They are sorted by name and
 * preceded by three script folders for build support, ID scripts and text prefixes. The
 * EntityModel given to the constructor is passed unchanged to every child item and script folder.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.template.CometTemplate;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.PluginConfigDataHandler;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TemplateNode extends CometConfigurationNode {

    /**
     * Handed to each TemplateItem and script folder that getChildren creates.
     */
    private EntityModel entityModel;
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    public TemplateNode(final IsonItem parent, final IsonFileInfo isonFileInfo, final String image,
                        EntityModel entityModel) {
        super(parent, isonFileInfo, image);
        this.entityModel = entityModel;
    }

    @Override
    public IsonItem[] getChildren() {
        try {
            // Failures creating the API or reading project properties jump to the outer catch and
            // give an empty folder, without even the script folders.
            final CometServer4Api cometServer4Api =
                    CometServer4ApiUtils.getAPI(this.getIsonInfo().getEclipseProjectName(), true);
            // Stays null if the listing fails, which leaves only the three script folders in the
            // result.
            List<ConfigFileProperties> files = null;
            try {
                files = cometServer4Api.getClient().getConfigList(
                        this.getIsonInfo().getClientName(),
                        "com.velvilia.pubserver.comet.config.CometConfiguration",
                        "custom/" + this.getIsonInfo().getCometProjectName() + "/template");
            } catch (final IsonClientNotConnectedException e1) {
                TemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
            } catch (final WebServiceFaultException e) {
                IsonDialogs.showException(e);
                TemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (final DocumentManagerException e) {
                IsonDialogs.showException(e);
                TemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
            List<IsonItem> isonItems = new ArrayList<>();

            List<CometTemplate> allTemplates = new ArrayList<>();

            if (files != null) {
                for (final ConfigFileProperties file : files) {

                    String xmlData = null;

                    try {
                        // Every listed file is fetched, whatever its type; on failure xmlData
                        // stays null unless the workspace copy below replaces it.
                        xmlData = cometServer4Api.getClient().getConfigFile(
                                this.getIsonInfo().getClientName(),
                                "com.velvilia.pubserver.comet.config.CometConfiguration",
                                "custom/" + this.getIsonInfo().getCometProjectName() + "/template", file.getName());
                    } catch (final IsonFileNotExist e1) {
                        TemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
                    } catch (final IsonClientNotConnectedException e1) {
                        TemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
                    } catch (final WebServiceFaultException e) {
                        IsonDialogs.showException(e);
                        TemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    } catch (final DocumentManagerException e) {
                        IsonDialogs.showException(e);
                        TemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                    }

                    // Only comet template entries are turned into items; other file types are
                    // fetched but ignored.
                    if (file.getType().equals(
                            PubserverConstants.CONFIG_FILE_TYPES.COMET_TEMPLATE.label)) {
                        try {

                            final IsonFileInfo isonFileInfo =
                                    new IsonFileInfo(this.getIsonInfo());

                            // Path, revision and lock from the listing are set before the
                            // isChanged() check below.
                            isonFileInfo.setRepositoryPath(file.getPath());
                            isonFileInfo.setRevision(file.getRevision());
                            isonFileInfo.refreshLockInfo(file.getLock());
                            // locally changed templates are read from the workspace file instead of the server copy
                            if (isonFileInfo.isChanged()) {
                                // If the workspace file is missing, the server copy fetched above
                                // is used.
                                final File xmlFile = isonFileInfo.getFile();
                                if (xmlFile.exists()) {
                                    xmlData = FileUtils.loadTextFromFile(xmlFile);
                                }
                            }
                            CometTemplate cometTemplate = PluginConfig.fromXML(xmlData, CometTemplate.class).getCustomConfig(CometTemplate.class);

                            // Added right after parsing, so a template still counts in the
                            // top-template selection below even if building its item then fails.
                            allTemplates.add(cometTemplate);

                            // The same XML is parsed a second time through PluginConfigDataHandler
                            // to get the PluginConfig the editor needs next to the template.
                            PluginConfigDataHandler data = new PluginConfigDataHandler(xmlData, CometTemplate.class);
                            PluginConfig pluginConfig = data.readConfig();

                            // Falls back to the id when the label is null or empty; string
                            // concatenation turns the id into text, for example an id of 42 gives
                            // the name "42".
                            String label = "";
                            if (cometTemplate.getLabel() != null && !cometTemplate.getLabel().isEmpty())
                                label = cometTemplate.getLabel();
                            else
                                label += cometTemplate.getId();

                            isonFileInfo.setName(label);

                            isonItems.add(new TemplateItem(this, isonFileInfo, cometTemplate, pluginConfig, entityModel));
                        } catch (final Exception e) {
                            TemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                        }
                    }
                }
            }

            // The result of getTopTemplates replaces the full list and is cast back to a List of
            // CometTemplate for the contains checks below.
            allTemplates = (List<CometTemplate>) CometTemplate.getTopTemplates(allTemplates);

            List<IsonItem> filteredItems = new ArrayList<>();

            // Every element is still a TemplateItem at this point, so the cast holds; an item
            // survives only if CometTemplate.contains finds its template among the top templates.
            for (IsonItem tmp : isonItems) {
                if (CometTemplate.contains(allTemplates, ((TemplateItem) tmp).getCometTemplate()))
                    filteredItems.add(tmp);
            }

            isonItems = filteredItems;

            // Sorting happens before the script folders are added, so those stay at the top
            // whatever their names.
            Collections.sort(isonItems, new Comparator<IsonItem>() {

                @Override
                public int compare(final IsonItem o1, final IsonItem o2) {
                    return o1.getName().compareTo(o2.getName());
                }
            });


            {
                // Each folder takes this node's file info with a suffix on the repository path,
                // for example t/ becomes t/prefix/. Each is inserted at index 0, so the last one
                // added ends up first: Build Support, ID scripts, Text Prefix, then the sorted
                // templates.
                final IsonFileInfo isonFileInfo = new IsonFileInfo(this.getIsonFileInfo());

                isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "prefix/");
                isonFileInfo.setName("Text Prefix ");
                isonItems.add(0, new TemplateTextPrefixScriptNode(this, isonFileInfo,
                        "icons/icon_folder.gif", entityModel));
            }

            {
                final IsonFileInfo isonFileInfo = new IsonFileInfo(this.getIsonFileInfo());

                isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "idscript/");
                isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_ID_SCRIPTS);
                isonItems.add(0, new IDScriptNode(this, isonFileInfo, "icons/icon_folder.gif", entityModel));
            }

            {
                final IsonFileInfo isonFileInfo = new IsonFileInfo(this.getIsonFileInfo());

                isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "buildsupport/");
                isonFileInfo.setName("Build Support");
                isonItems.add(0, new BuildSupportScriptNode(this, isonFileInfo,
                        "icons/icon_folder.gif", entityModel));
            }

            final IsonItem[] result = isonItems.toArray(new IsonItem[isonItems.size()]);

            return result;
        } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
            // Only logged, with no dialog.
            TemplateNode.logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            return new IsonItem[0];
        }
    }

    /**
     * A new folder decorator on each call, typed for IsonFolderItem unlike the one in
     * TableTemplateNode.
     */
    @Override
    public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
        return new IsonFolderItemDecorator<>();
    }
}

/*
 * Lists the page template configs of one comet project as folder children. getChildren asks the
 * server for the config list under custom/<project>/pagetemplate and downloads each file's XML. It
 * keeps only entries typed CometPageTemplate, and where the file has local changes it uses the
 * local copy's text instead. Each kept file is parsed into a CometPageTemplate and a PluginConfig
 * and wrapped in a PageTemplateItem. The items are then sorted by name. A failure for one file
 * skips only that file, and a failure to list or connect leaves the folder empty.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.pagetemplate.CometPageTemplate;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.config.PluginConfigDataHandler;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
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

/**
 * IsonFolderItem which shows all page template configs for a comet project.
 * 
 */
public class PageTemplateNode extends CometConfigurationNode {

  /**
   * Category named after PageTemplateNode through the lookup class.
   */
  final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  /**
   * Extension of IsonFolderItem for a user defined comet project.
   * 
   * @param parent The parent item of the item
   * @param isonFileInfo defines the comet project
   * @param image defines the icon which should be shown
   */
  public PageTemplateNode(IsonItem parent, IsonFileInfo isonFileInfo,
      String image) {

    // Only forwards to the superclass; this node keeps no state of its own and rebuilds its
    // children on each getChildren call.
    super(parent, isonFileInfo, image);
  }

  /**
   * Get all page template items of the comet project.
   * 
   * @return page template items, sorted by name.
   */
  @Override
  @SuppressWarnings("null")
  public IsonItem[] getChildren() {

    try {

      // If creating the API fails with either of the two exceptions caught at the end, an empty
      // array is returned.
      CometServer4Api cometServer4Api =
          CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);

      // Stays null if listing fails, which gives an empty result. Web service and document errors
      // show a dialog, while a lost connection is only logged.
      List<ConfigFileProperties> files = null;
      try {
        files = cometServer4Api.getClient().getConfigList(getIsonInfo().getClientName(),
            "com.velvilia.pubserver.comet.config.CometConfiguration",
            "custom/" + getIsonInfo().getCometProjectName() + "/pagetemplate");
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

          // If the download fails, xmlData stays null and is still passed to parsing below unless
          // a local copy replaces it.
          String xmlData = null;
          try {
            xmlData = cometServer4Api.getClient().getConfigFile(getIsonInfo().getClientName(),
                "com.velvilia.pubserver.comet.config.CometConfiguration",
                "custom/" + getIsonInfo().getCometProjectName() + "/pagetemplate", file.getName());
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

          // The download above happens before this type check, so every listed file is fetched,
          // including ones that are skipped here.
          if (file.getType().equals("CometPageTemplate")) {
            try {
              // Starts from a copy of the folder's info, then sets this file's path, revision and
              // lock state.
              IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonInfo());
              isonFileInfo.setRepositoryPath(file.getPath());
              isonFileInfo.setRevision(file.getRevision());
              isonFileInfo.refreshLockInfo(file.getLock());

              // Local edits take precedence: when the file is marked changed and the local file
              // exists, its text replaces the server XML.
              if (isonFileInfo.isChanged()) {
                File xmlFile = isonFileInfo.getFile();
                if (xmlFile.exists()) {
                  xmlData = FileUtils.loadTextFromFile(xmlFile);
                }
              }

              // The same XML is parsed twice, once for the custom page template and once through
              // the data handler for the whole PluginConfig.
              CometPageTemplate cometPageTemplate =
                  PluginConfig.fromXML(xmlData, CometPageTemplate.class)
                      .getCustomConfig(CometPageTemplate.class);

              PluginConfigDataHandler data =
                  new PluginConfigDataHandler(xmlData, CometPageTemplate.class);
              PluginConfig pluginConfig = data.readConfig();

              // Falls back to the id when the label is null or empty; for example, a blank label
              // with id 7 gives "7".
              String label = cometPageTemplate.getLabel() != null
                  && !cometPageTemplate.getLabel().isEmpty() ? cometPageTemplate.getLabel() : ""
                      + cometPageTemplate.getId();

              // This name is what the sort below compares.
              isonFileInfo.setName(label);

              isonItems.add(new PageTemplateItem(this, isonFileInfo, cometPageTemplate,
                  pluginConfig));

            } catch (Exception e) {
              // Any failure while building one item is logged and that file is left out; the loop
              // goes on with the rest.
              logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
          }
        }
      }

      // Sort the items
      Collections.sort(isonItems, new Comparator<IsonItem>() {
        @Override
        public int compare(IsonItem o1, IsonItem o2) {
          // Uses String.compareTo, which is case-sensitive, so "B" sorts before "a".
          return o1.getName().compareTo(o2.getName());
        }
      });

      IsonItem[] result = isonItems.toArray(new IsonItem[isonItems.size()]);
      return result;

    } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
      // Only API-creation failures reach here; the folder then shows no children.
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      return new IsonItem[0];
    }
  }

  @Override
  public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
    // A new default folder decorator is returned on each call.
    return new IsonFolderItemDecorator<>();
  }
}

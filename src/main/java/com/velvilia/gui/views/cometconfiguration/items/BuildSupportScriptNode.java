/*
 * Shows the build support scripts of one Comet project as tree children, and adds a context-menu
 * entry that creates a new script. getChildren lists the server folder
 * custom/<project>/template/buildsupport and downloads each entry. It keeps only entries typed as
 * build support scripts. When a local copy is reported as changed and exists, that copy is used
 * instead of the download. Each script is parsed and wrapped in a PanelItem whose label is the
 * script label, or its id if the label is empty, and the items are then sorted. The menu action
 * runs NewPanelActionWizard and opens the new script in PanelEditor. Failures are logged, and some
 * are also shown in a dialog, so the node yields fewer children or none.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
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
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.cometconfiguration.NewPanelActionWizard;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.comet.entity.template.CometBuildSupportScript;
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
import java.util.List;
import java.util.Optional;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuildSupportScriptNode extends CometConfigurationNode {

   private EntityModel entityModel;
   final static Logger  logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
   /**
    * Kept so the menu action can hand this node's location to the wizard.
    */
   private IsonFileInfo isonFileInfo;

   /**
    * The image string is a path that the CometConfigurationNode constructor loads through
    * Images.loadImage.
    */
   public BuildSupportScriptNode(IsonItem parent, IsonFileInfo isonFileInfo, String image, EntityModel entityModel) {
      super(parent, isonFileInfo, image);
      this.entityModel = entityModel;
      this.isonFileInfo = isonFileInfo;
   }

   @Override
   public AbstractIsonPopupItem[] getMenuItems() {
      final AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[] {new IsonSinglePopupItem<BuildSupportScriptNode, IsonFolderInfo>() {

         @Override
         public String getLabel() {
            return "New Build Support Script";
         }

         @Override
         protected void executeAction(IsonTree parent, IsonPopupItemEntry<BuildSupportScriptNode, IsonFolderInfo> entry) {

            // BUILD_SUPPORT is the only panel type offered, and it is also preselected through
            // Optional.of.
            final PanelNode.IPanelType[] panelTypes = new PanelNode.IPanelType[] {PanelNodeInDesignDesktopPanels.PANEL_TYPE.BUILD_SUPPORT};
            final NewPanelActionWizard wizard = new NewPanelActionWizard(BuildSupportScriptNode.this.isonFileInfo,
                     Optional.of(PanelNodeInDesignDesktopPanels.PANEL_TYPE.BUILD_SUPPORT), panelTypes);
            wizard.getStartingPage();

            final WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);

            // Work continues only when the dialog ends with OK and the user asked to open the
            // result in the editor; a cancel leaves nothing more to do.
            if (wd.open() == Window.OK && wizard.getOpenInEditor()) {
               String repositoryPath = wizard.getRepositoryPath();
               try {
                  CometServer4Api cometApi = CometServer4ApiUtils.getAPI(BuildSupportScriptNode.this.getEclipseProjectName(), true);
                  IsonCachedSOAPClient isonCachedClient = cometApi.getClient();
                  // The new script is read back from the server by the repository path the wizard
                  // reports, so the editor shows the stored content.
                  String xmlString = isonCachedClient.getConfigFile(repositoryPath);

                  // CometScript is the only custom class registered for parsing, and the result is
                  // taken from the config as that type.
                  final CometScript cometScript = PluginConfig.fromXML(xmlString, new Class[] {CometScript.class}).getCustomConfig(CometScript.class);

                  // The node's file info is cloned, and only the clone is pointed at the new
                  // repository path before it goes to the editor.
                  IsonFileInfo newIsonFileInfo = BuildSupportScriptNode.this.getIsonFileInfo().clone();
                  newIsonFileInfo.setRepositoryPath(repositoryPath);
                  PanelEditor.open(cometScript, newIsonFileInfo, true, PanelNodeInDesignDesktopPanels.PANEL_TYPE.BUILD_SUPPORT);
               } catch (CreateCometServer4ApiException | IsonClientNotConnectedException | DocumentManagerException | IsonFileNotExist
                        | WebServiceFaultException | ProjectPropertyFileException e1) {
                  // Failures are shown to the user; the script may already exist on the server, but no
                  // editor opens.
                  IsonDialogs.showException(e1);
                  logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
               } catch (JAXBException e) {
                  IsonDialogs.showException(e);
                  logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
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
         public boolean isEnabled(IsonPopupItemEntry<BuildSupportScriptNode, IsonFolderInfo> entry) {
            return true;
         }

         @Override
         public IsonPopupItemCategory getCategory() {
            return IsonPopupItemCategory.NEW;
         }

         @Override
         public int getPosition() {
            // Sets this entry's place within the NEW category; ClientNode's "New project" uses 1.
            return 2;
         }
      }};

      // Order is this node's entry, then what CometConfigurationNode returns, which ends with the
      // two XML search entries.
      return ArrayUtils.join(new AbstractIsonPopupItem[][] {menuItems, super.getMenuItems()});
   }

   @Override
   public IsonItem[] getChildren() {

      try {
         CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(getIsonInfo().getEclipseProjectName(), true);
         // Stays null when listing fails, so the loop is skipped and an empty, sorted array is
         // returned; a lost connection is only logged, while other failures also raise a dialog.
         List<ConfigFileProperties> files = null;
         try {
            // For a Comet project named demo the folder is "custom/demo/template/buildsupport".
            files = cometServer4Api.getClient().getConfigList(getIsonInfo().getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration",
                     "custom/" + getIsonInfo().getCometProjectName() + "/template/buildsupport");
         } catch (IsonClientNotConnectedException e1) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
         } catch (WebServiceFaultException | DocumentManagerException e) {
            IsonDialogs.showException(e);
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
         }

         List<IsonItem> isonItems = new ArrayList<IsonItem>();
         String xmlData;
         PanelItem isonItem;
         if (files != null) {
            for (ConfigFileProperties file : files) {
               // Reset for each file so that a failed download cannot reuse the XML of the
               // previous file.
               xmlData = null;

               try {
                  xmlData = cometServer4Api.getClient().getConfigFile(getIsonInfo().getClientName(), "com.velvilia.pubserver.comet.config.CometConfiguration",
                        "custom/" + getIsonInfo().getCometProjectName() + "/template/buildsupport", file.getName());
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
               // Entries of any other type are skipped, although their content was already fetched
               // above.
               if (file.getType().equals(PubserverConstants.CONFIG_FILE_TYPES.COMET_BUILD_SUPPORT_SCRIPT.label)) {
                  try {
                     // Each child gets its own file info, built from this node's info, and then
                     // given the listed file's path, revision and lock.
                     IsonFileInfo isonFileInfo = new IsonFileInfo(this.getIsonInfo());
                     isonFileInfo.setRepositoryPath(file.getPath());
                     isonFileInfo.setRevision(file.getRevision());
                     isonFileInfo.refreshLockInfo(file.getLock());

                     // The local file replaces the server text only when the info reports a change
                     // and the file is present on disk; otherwise the download stays.
                     if (isonFileInfo.isChanged()) {
                        File xmlFile = isonFileInfo.getFile();
                        if (xmlFile.exists()) {
                           xmlData = FileUtils.loadTextFromFile(xmlFile);
                        }
                     }

                     // Any exception from parsing or building the item, including XML left null by
                     // a failed download, reaches the generic catch and drops only this file.
                     CometBuildSupportScript cometBuildSupportScript = PluginConfig
                           .fromXML(xmlData,
                                    new Class[] {CometBuildSupportScript.class})
                     .getCustomConfig(CometBuildSupportScript.class);
                     // A null or empty label falls back to the id as text; for example, id 17
                     // gives the name "17".
                     final String label = (cometBuildSupportScript.getLabel() != null && !cometBuildSupportScript.getLabel().isEmpty())
                        ? cometBuildSupportScript.getLabel() : ("" + cometBuildSupportScript.getId());

                     isonFileInfo.setName(label);
                     isonItem = new PanelItem(BuildSupportScriptNode.this, isonFileInfo, cometBuildSupportScript,
                              PanelNodeInDesignDesktopPanels.PANEL_TYPE.BUILD_SUPPORT);
                     isonItems.add(isonItem);
                  } catch (Exception e) {
                     logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                  }
               }
            }
         }
         // IsonItemsComparator decides the order, using the CometScript that each PanelItem
         // returns from getCometPanelScript.
         Collections.sort(isonItems, new IsonItemsComparator<PanelItem>() {

            @Override
            protected CometScript getCometScript(PanelItem item) {
               return item.getCometPanelScript();
            }

         });

         IsonItem[] result = isonItems.toArray(new IsonItem[isonItems.size()]);
         return result;
      } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
         logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }
      return new IsonItem[0];

   }

   @Override
   public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
      // A new decorator is created on each call.
      return new IsonFolderItemDecorator<IsonFolderItem>();
   }

}

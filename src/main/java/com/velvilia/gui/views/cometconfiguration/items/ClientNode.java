/*
 * Tree node for one client that lists the client's Comet projects as children and offers a "New
 * project" menu entry. getChildren asks the server for the client's project names. For each name
 * it fetches and parses the project config. If that project's entity model file exists in the
 * repository, it loads the model. It then creates a PROJECT child through
 * COMET_CONFIGURATION_STRUCTURE. The children are sorted by name, ignoring case. A failure for one
 * project is logged, and for some errors also shown, and only that project is left out. If the API
 * cannot be created, the node has no children.
 */
package com.velvilia.gui.views.cometconfiguration.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.views.cometconfiguration.structure.COMET_CONFIGURATION_STRUCTURE;
import com.velvilia.gui.views.cometconfiguration.wizards.projects.NewProjectWizard;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFolderItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonFolderItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.WizardDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientNode extends CometConfigurationNode {

   final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

   public ClientNode(IsonItem parent, IsonFileInfo isonFileInfo, String image) {
      super(parent, isonFileInfo, image);
   }

   @Override
   public AbstractIsonPopupItem[] getMenuItems() {
      // The single own entry is placed ahead of the inherited menu entries.
      AbstractIsonPopupItem newProjectItem = createNewProjectItem();
      AbstractIsonPopupItem[] menuItems = new AbstractIsonPopupItem[] { newProjectItem };
      return ArrayUtils.join(new AbstractIsonPopupItem[][] { menuItems, super.getMenuItems() });
   }

   @Override
   public IsonItem[] getChildren() {
      try {
         // Failure to create the API or to read the project properties ends in the outer catch and
         // returns an empty array.
         CometServer4Api cometServer4Api = CometServer4ApiUtils
                  .getAPI(getIsonInfo().getEclipseProjectName(), true);
         // Stays null after a session or connection error, which produces an empty result.
         List<String> projectNames = null;

         try {
            projectNames = cometServer4Api.getProjectList4Client(getIsonInfo().getClientName());
         } catch (InvalidSessionException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
         } catch (IsonClientNotConnectedException e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
         }

         ArrayList<IsonItem> childs = new ArrayList<IsonItem>();
         if (projectNames != null) {
            for (int i = 0; i != projectNames.size(); i++) {
               EntityModel entityModel = null;

               try {
                  String configXML = cometServer4Api.getCometProjectConfig(getIsonInfo().getClientName(),
                           projectNames.get(i));
                  // A project whose config comes back null gets no child and no log entry.
                  if (configXML != null) {
                     try {
                        CometProject cometProject = PluginConfig
                                 .fromXML(configXML, new Class[] { CometProject.class })
                                 .getCustomConfig(CometProject.class);

                        // For client c1 and entity model m this gives
                        // "/pubserver/pluginconfig/EntityManager/c1/custom/m/model/m.xml".
                        String modelRepositoryPath = "/pubserver/pluginconfig/EntityManager/"
                                 + getIsonInfo().getClientName() + "/" + "custom/" + cometProject.getEntityModel()
                                 + "/model/" + cometProject.getEntityModel() + ".xml";

                        // The existence check lets a project without a model file still appear,
                        // with a null entity model, instead of failing.
                        if (cometServer4Api.getClient().exist(modelRepositoryPath)) {

                           // The model is requested by client name and "<model>.xml", not by the
                           // full repository path built above.
                           entityModel = cometServer4Api.getClient().getEntityModel(getIsonInfo().getClientName(),
                                    cometProject.getEntityModel() + ".xml");
                        }
                        else {
                           entityModel = null;
                        }

                        childs.add(
                                 COMET_CONFIGURATION_STRUCTURE.PROJECT.create(this, projectNames.get(i), null, entityModel));

                     } catch (WebServiceFaultException e) {
                        IsonDialogs.showException(e);
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                     } catch (DocumentManagerException e) {
                        IsonDialogs.showException(e);
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                     } catch (JAXBException e) {
                        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
                     }
                  }
               } catch (IsonClientNotConnectedException | InvalidSessionException | IsonFileNotExist e) {
                  logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
               }
            }
         }

         IsonItem[] result = childs.toArray(new IsonItem[childs.size()]);
         // Names are compared in lower case; plain compareTo would put "Gamma" before "beta"
         // because 'G' sorts before 'b', but here "beta" comes first.
         Arrays.sort(result, new Comparator<IsonItem>() {

            @Override
            public int compare(IsonItem item1, IsonItem item2) {
               return item1.getName().toLowerCase().compareTo(item2.getName().toLowerCase());
            }
         });
         return result;
      } catch (CreateCometServer4ApiException | ProjectPropertyFileException e) {
         logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }

      return new IsonItem[0];

   }

   private AbstractIsonPopupItem createNewProjectItem() {
      return new IsonSinglePopupItem<ClientNode, IsonFolderInfo>() {

         @Override
         public String getLabel() {
            return "New project";
         }

         @Override
         protected void executeAction(IsonTree parent, IsonPopupItemEntry<ClientNode, IsonFolderInfo> entry) {
            // The wizard gets this client node's info, and the dialog result is not used to
            // refresh the tree here.
            NewProjectWizard wizard = new NewProjectWizard(ClientNode.this.getIsonInfo());
            wizard.getStartingPage();
            WizardDialog wizardDialog = new WizardDialog(EclipseGetters.getShell(), wizard);
            wizardDialog.open();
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
         public boolean isEnabled(IsonPopupItemEntry<ClientNode, IsonFolderInfo> entry) {
            return true;
         }

         @Override
         public IsonPopupItemCategory getCategory() {
            return IsonPopupItemCategory.NEW;
         }

         @Override
         public int getPosition() {
            // This entry comes first in the NEW category; BuildSupportScriptNode's entry uses 2.
            return 1;
         }
      };
   }

   @Override
   public IsonFolderItemDecorator<IsonFolderItem> getDecorator() {
      return new IsonFolderItemDecorator<IsonFolderItem>();
   }

}

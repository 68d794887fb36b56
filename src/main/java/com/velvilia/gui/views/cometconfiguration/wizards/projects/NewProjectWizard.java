/*
 * Builds a one-page JFace wizard that creates a Comet project configuration on the server from the
 * values entered on NewProjectWizardPage1. performFinish turns the page's values into a list of
 * key/value pairs and sends them to createConfiguration. It stores the returned repository path in
 * a field and then posts a TOPIC_ISONPROJECT/NEW event. getRepositoryPath reads that field, so it
 * stays null until a finish succeeds. The same IsonInfo is shared with the page, which uses it to
 * reach the server for its model list and its validation.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.projects;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.Messages;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.StringKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.wizard.Wizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewProjectWizard extends Wizard {

   /**
    * The logger is named after this class through a lookup of the class that holds this code.
    */
   final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

   private final IsonInfo isonInfo;
   private final NewProjectWizardPage1 page1;
   /**
    * Only a successful createConfiguration call in performFinish sets this. It stays null after a
    * cancel or a failed finish.
    */
   private String newProjectRespositoryPath = null;

   public NewProjectWizard(IsonInfo isonInfo) {
      super();
      this.setWindowTitle(Messages.NewCometProjectWizard_title);
      this.isonInfo = isonInfo;

      // The page's widgets exist only after JFace calls its createControl, and the getters used in
      // performFinish read those widgets.
      page1 = new NewProjectWizardPage1(isonInfo);
      addPage(page1);
   }

   /**
    * Any failure is logged, returns false and keeps the wizard open. The new-project event is
    * posted only after the project was created.
    */
   @Override
   public boolean performFinish() {
      // define the initial values
      List<StringKeyValueData> initialValues = new LinkedList<StringKeyValueData>();

      // The client name is sent under two keys, one with the "cometConfiguration::" prefix and one
      // plain. The identifier is sent the same way, under "cometConfiguration::project" and
      // "identifier".
      StringKeyValueData cometConfigurationClient = new StringKeyValueData();
      cometConfigurationClient.setKey("cometConfiguration::client");
      cometConfigurationClient.setValue(isonInfo.getClientName());
      initialValues.add(cometConfigurationClient);

      StringKeyValueData clientEntry = new StringKeyValueData();
      clientEntry.setKey("client");
      clientEntry.setValue(isonInfo.getClientName());
      initialValues.add(clientEntry);

      StringKeyValueData projectName = new StringKeyValueData();
      projectName.setKey("cometConfiguration::project");
      projectName.setValue(page1.getIdentifier());
      initialValues.add(projectName);

      StringKeyValueData identifier = new StringKeyValueData();
      identifier.setKey("identifier");
      identifier.setValue(page1.getIdentifier());
      initialValues.add(identifier);

      StringKeyValueData label = new StringKeyValueData();
      label.setKey("label");
      // Only the display name goes under "label". Keys that name the project elsewhere carry the
      // identifier instead.
      label.setValue(page1.getProjectName());
      initialValues.add(label);

      StringKeyValueData description = new StringKeyValueData();
      description.setKey("description");
      description.setValue(page1.getDesc());
      initialValues.add(description);

      StringKeyValueData entityModelIdentifier = new StringKeyValueData();
      entityModelIdentifier.setKey("entityModel");
      entityModelIdentifier.setValue(page1.getModelIdentifier());
      initialValues.add(entityModelIdentifier);

      StringKeyValueData showContent = new StringKeyValueData();
      showContent.setKey("showContent");
      // Every pair holds a string, so the checkbox state is sent as the text "true" or "false".
      showContent.setValue(page1.getShowContent() ? "true" : "false");
      initialValues.add(showContent);

      StringKeyValueData resourceName = new StringKeyValueData();
      resourceName.setKey("resourceName");
      resourceName.setValue(page1.getResource());
      initialValues.add(resourceName);

      try {
         
         // The API is looked up by the Eclipse project name, while the client name travels only
         // inside the pairs.
         CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
         // The two class-name strings choose the configuration type and the entity class. The
         // returned string is what getRepositoryPath later exposes.
         newProjectRespositoryPath = cometServer4Api.getClient().createConfiguration("com.velvilia.pubserver.comet.config.CometConfiguration",
               CometProject.class.getName(), initialValues);

      } catch (IsonClientNotConnectedException ex) {
         // A lost connection is only logged, with no dialog for the user, unlike the server-fault
         // branch below.
         logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,ex);
         return false;
      } catch (WebServiceFaultException e) {
         // A server fault is shown to the user and stops the event post below.
         IsonDialogs.showException(e);
         logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
         return false;
      } catch(CreateCometServer4ApiException | ProjectPropertyFileException e) {
         // Failures while creating the API or reading the project property file are likewise
         // logged without a dialog.
         logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
         return false;
      }

      // Notify listeners that a new project was added
      EventsUtil.getInstance().post2broker("TOPIC_ISONPROJECT/NEW",
            new IsonEventInfo(isonInfo.getEclipseProjectName(), isonInfo));

      // Returning true lets JFace close the wizard, after which callers can read
      // getRepositoryPath.
      return true;
   }

   public String getRepositoryPath() {
      return newProjectRespositoryPath;
   }

}

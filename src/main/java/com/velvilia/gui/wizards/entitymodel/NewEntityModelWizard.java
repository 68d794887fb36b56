/*
 * A two-page wizard builds a new entity model from the user's input, writes it as XML to a local
 * project file and checks that file in to the server. performFinish does work only when the
 * description page is complete. It fills in the label, identifier, a single connector and the
 * description, looks up the client, serializes the model, saves the file and then checks in one
 * config file entry. Each failure logs, usually shows a dialog, and returns false, which keeps the
 * wizard open. Afterwards the caller reads the result through getModel and isForOpen.
 */
package com.velvilia.gui.wizards.entitymodel;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.ConnectorOfEntityModel;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.pubserver.webclient.exception.IsonCheckinFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclient.exception.IsonInvalidConfigFileProperties;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.ClientNotFoundException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverClientUtils;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.eclipse.jface.wizard.Wizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewEntityModelWizard extends Wizard {

  static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  private final NewEntityModelWizardBasicPage firstPage;
  private final NewEntityModelWizardDescriptionPage secondPage;
  private final IsonInfo isonInfo;
  /**
   * Null until performFinish runs; it is assigned before the client lookup, so it can be non-null
   * even when finishing fails.
   */
  private EntityModel model = null;
  private boolean openInEditor = Boolean.FALSE;

  public NewEntityModelWizard(List<EntityModel> knownEntityModel, IsonInfo isonInfo) {
    setWindowTitle(Messages.NewEntityModelWizard_WizardTitle);
    this.isonInfo = isonInfo;
    // The label, identifier and connector identifier are read back from this page in
    // performFinish.
    this.firstPage = new NewEntityModelWizardBasicPage(knownEntityModel, isonInfo.getEclipseProjectName());
    this.secondPage = new NewEntityModelWizardDescriptionPage();
  }

  public EntityModel getModel() {
    return this.model;
  }

  public boolean isForOpen() {
    return this.openInEditor;
  }

  @Override
  public void addPages() {
    addPage(this.firstPage);
    addPage(this.secondPage);
  }

  @Override
  public boolean performFinish() {
    // An incomplete description page falls through to the final return false without building
    // anything.
    if (this.secondPage.isPageComplete()) {
      this.model = new EntityModel();
      this.model.setLabel(this.firstPage.getLabel().getText());
      this.model.setIdentifier(this.firstPage.getIdentifier().getText());
      List<ConnectorOfEntityModel> connectorlist = new ArrayList<ConnectorOfEntityModel>();
      ConnectorOfEntityModel connectorModel = new ConnectorOfEntityModel();
      connectorModel.setConnectorIdentifier(this.firstPage.getConnectorIdentifier());
      // The model gets exactly one connector, with an empty model identifier and root-bucket
      // querying on.
      connectorModel.setEntityModelIdentifier("");
      connectorModel.setQueryRootBuckets(true);
      connectorlist.add(connectorModel);
      this.model.setConnectorOfEntityModels(connectorlist);
      this.model.setPublicModel(true);
      this.model.setDescription(this.secondPage.getDescriptionText().getText());
      this.openInEditor = this.secondPage.getHasOpenInEditor();
      String xml;
      try {
        // The client is looked up from the project name and client name; any lookup failure aborts
        // before XML or file work.
        Client client = PubserverClientUtils.findClient(isonInfo.getEclipseProjectName(), isonInfo.getClientName());
        this.model.setClient(client);
        // A placeholder only; every path that reaches the file save has replaced it with the
        // serialized model.
        xml = "";
      } catch (WebServiceFaultException | ProjectPropertyFileException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        IsonDialogs.showException(e);
        return false;
      } catch (CreateCometServer4ApiException | IsonClientNotConnectedException | ClientNotFoundException e) {
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        IsonDialogs.showException(e);
        return false;
      }
      try {
        // EntityModel is given as the bound class for the XML conversion; a JAXBException stops
        // before anything is written.
        xml = this.model.toPluginConfig().toXML(new Class[] { EntityModel.class });
      } catch (JAXBException e) {
        logger.error("caught exception:", e);
        IsonDialogs.showError(Messages.NewModelActionHandler_ErrorTitle,
            String.format(Messages.NewModelActionHandler_CreatingXMLError + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
        return false;
      }

      // The repository path is derived from the model, and the local file path is resolved from it
      // inside the Eclipse project.
      String repositoryPath = PubserverPathUtils.generateEntityModelRepositoryPath(model);

      String absoluteLocalPath = PubserverPathUtils.calculateAbsoluteLocalPath(repositoryPath, isonInfo.getEclipseProjectName());

      File xmlFile = new File(absoluteLocalPath);
      try {
        // The file is written before the check-in, and nothing here removes it if the check-in
        // fails.
        FileUtils.saveTextToFile(xmlFile, xml);
      } catch (IOException e) {
        logger.error("caught exception:", e);
        IsonDialogs.showError(Messages.NewModelActionHandler_ErrorTitle,
            String.format(Messages.NewModelActionHandler_CreatingXMLError + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
        return false;
      }

      ConfigFileProperties cf = new ConfigFileProperties();
      cf.setLocalFilePath(absoluteLocalPath);
      cf.setType(PubserverConstants.CONFIG_FILE_TYPES.ENTITY_MODEL.label);
      cf.setActive(true);
      // The config entry reuses the model's label, description and client label, so it matches
      // what was just serialized.
      cf.setFilename(this.model.getLabel());
      cf.setDescription(this.model.getDescription());
      cf.setClient(this.model.getClient().getLabel());
      cf.setPluginName("EntityManager");
      cf.setPath(repositoryPath);
      cf.setPath(repositoryPath);
      List<ConfigFileProperties> cfps = new ArrayList<ConfigFileProperties>();
      cfps.add(cf);
      try {
        CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
        // Only a completed check-in returns true and lets the wizard close.
        cometServer4Api.getClient().checkinListOfFiles(cfps, true);
        return true;
      } catch (IsonInvalidConfigFileProperties | IsonFileAlreadyLocked | IsonCheckinFailed | IsonFileNotExist
        | IsonClientNotConnectedException | DocumentManagerException | ProjectPropertyFileException e) {
        logger.error("caught exception:", e);
        IsonDialogs.showError(Messages.NewModelActionHandler_ErrorTitle,
            String.format(Messages.NewModelActionHandler_ModelSaveError + Messages.NewModelActionHandler_SeeLogfile, e.getMessage()));
        return false;
      } catch (WebServiceFaultException e) {
        IsonDialogs.showException(e);
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        return false;
      } catch (CreateCometServer4ApiException e) {
        // This case is only logged; the user sees no dialog for it.
        logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        return false;
      }
    }

    return false;
  }

}

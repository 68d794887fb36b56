/*
 * Lays out a two-column SWT form for a new project's name, identifier, description, entity model,
 * resource name and a show-content checkbox, and keeps the page's completion state in step with
 * that input. createControl builds the widgets and fills the model combo through loadModels, which
 * fetches the client's entity models from the Comet server. It ends by running validateData once
 * so the page opens with a status. Edits to the name, identifier and resource fields and combo
 * selections rerun validateData. That method checks the identifiers locally, asks the server
 * whether the identifier is taken, then requires a model, and reports the first problem through
 * updateStatus. NewProjectWizard reads the public getters when the wizard finishes.
 */
package com.velvilia.gui.views.cometconfiguration.wizards.projects;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.IdentifierText;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.IdentifierChecker;
import com.velvilia.utils.others.identifierexceptions.IdentifierException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewProjectWizardPage1 extends WizardPage {

   final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

   private final IsonInfo isonInfo;

   private SafetyText textProjectName;
   private IdentifierText textIdentifier;
   private Text textDescription;
   private Combo comboEntityModel;
   private SafetyText resource;
   private Button btnShowContent;

   public NewProjectWizardPage1(IsonInfo isonInfo) {
      // The page name is empty, the title comes from Messages, and there is no image.
      super("", Messages.NewCometProjectWizardPage1_title, null);
      this.isonInfo = isonInfo;
   }

   @Override
   public void createControl(Composite parent) {
      Composite container = new Composite(parent, SWT.NULL);
      setControl(container);
      // Each row pairs a right-aligned label in the first column with its input widget in the
      // second.
      container.setLayout(new GridLayout(2, false));

      Label lblProjectName = new Label(container, SWT.NONE);
      lblProjectName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lblProjectName.setText(Messages.NewCometProjectWizardPage1_projectName);

      textProjectName = new SafetyText(container, SWT.BORDER);
      textProjectName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      textProjectName.addModifyListener(new ModifyListener() {
         @Override
         public void modifyText(ModifyEvent event) {
            validateData();
         }
      });

      Label lblIdentifier = new Label(container, SWT.NONE);
      lblIdentifier.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lblIdentifier.setText(Messages.Identifier);
      
      textIdentifier = new IdentifierText(container, SWT.BORDER);
      textIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      textIdentifier.addModifyListener(new ModifyListener() {
         @Override
         public void modifyText(ModifyEvent event) {
            validateData();
         }
      });
      
      Label lblDescription = new Label(container, SWT.NONE);
      lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lblDescription.setText(Messages.Description);

      // The description is multi-line and grows in both directions. It has no modify listener, so
      // editing it does not rerun validation.
      textDescription = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
      textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

      Label lblEntityModel = new Label(container, SWT.NONE);
      lblEntityModel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lblEntityModel.setText(Messages.EntityModel);

      // READ_ONLY limits the user to listed labels, which getModelIdentifier maps back to
      // identifiers through setData.
      comboEntityModel = new Combo(container, SWT.READ_ONLY);
      GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
      gridData.horizontalAlignment = SWT.FILL;
      gridData.minimumWidth = 100;
      gridData.widthHint = 250;
      comboEntityModel.setLayoutData(gridData);

      // Load model items
      loadModels();

      // This listener handles only user selections. The initial state is covered by the
      // validateData call at the end of createControl.
      comboEntityModel.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(SelectionEvent e) {
            validateData();
         }
      });
      
      Label lblresource = new Label(container, SWT.NONE);
      lblresource.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lblresource.setText(Messages.NewCometProjectWizardPage1_resource);

      resource = new SafetyText(container, SWT.BORDER);
      resource.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      resource.addModifyListener(new ModifyListener() {
         @Override
         public void modifyText(ModifyEvent event) {
            validateData();
         }
      });
      // Setting the default text fires the modify listener added just above, so validateData runs
      // here before the checkbox exists. validateData does not read btnShowContent.
      resource.setText("resource1");
      
      Label lblShowContent = new Label(container, SWT.NONE);
      lblShowContent.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
      lblShowContent.setText("Show content");
      
      // The checkbox has no listener, and its state is read only through getShowContent.
      btnShowContent = new Button(container, SWT.CHECK);

      // This sets the initial error message and page-complete flag from the starting field values
      // and the empty combo selection.
      validateData();
   }

   private void loadModels() {

      // Entries are keyed by model label and ordered by NaturalOrderComparator. A repeated label
      // keeps only the identifier put last.
      SortedMap<String, String> items = new TreeMap<String, String>(NaturalOrderComparator.getInstance());
      
      try {
         CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
         // The server returns only config file entries, so each model file is then loaded on its
         // own to get its label and identifier.
         List<ConfigFileProperties> configFilePropertiesList = cometServer4Api.getClient().getEntityModels(isonInfo.getClientName());
         for(ConfigFileProperties configFileProperties : configFilePropertiesList) {
            // The inner try lets one failing or missing model be skipped while the loop goes on
            // with the rest.
            try {
               EntityModel model = cometServer4Api.getClient().getEntityModel(isonInfo.getClientName(), configFileProperties.getFilename());
               items.put(model.getLabel(), model.getIdentifier());
            } catch (IsonClientNotConnectedException | IsonFileNotExist ex) {
               logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
            } catch (WebServiceFaultException e) {
               // Each model with a server fault opens its own dialog, so several failing models
               // give several dialogs.
               IsonDialogs.showException(e);
               logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            }
         }
      } catch (IsonClientNotConnectedException ex) {
         logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, ex);
         // This return skips the fill loop and leaves the combo empty. The other outer failures
         // fall through and add whatever models were collected before the error.
         return;
      } catch (WebServiceFaultException e) {
         IsonDialogs.showException(e);
         logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      } catch (DocumentManagerException e) {
         IsonDialogs.showException(e);
         logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      } catch(CreateCometServer4ApiException | ProjectPropertyFileException e) {
         logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }

      // Add the items
      for (String key : items.keySet()) {
         // The label is both the visible item and the setData key, and the model identifier is
         // stored as its value.
         comboEntityModel.add(key);
         comboEntityModel.setData(key, items.get(key));
      }
   }

   private void validateData() {
      // Check project name, identifier and resource
      try {
         // The checks run in the order name, identifier, resource. The first failure's message is
         // shown and the later checks are skipped.
         new IdentifierChecker(Messages.NewCometProjectWizardPage1_projectName, getProjectName()).check();
         new IdentifierChecker(Messages.Identifier, getIdentifier()).check();
         new IdentifierChecker(Messages.NewCometProjectWizardPage1_resource, getResource()).check();
      } catch (IdentifierException e) {
         updateStatus(e.getMessage());
         return;
      }
      
      try {
         // This server lookup runs on every edit of the three watched fields.
         CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
         List<String> projectNames = cometServer4Api.getProjectList4Client(isonInfo.getClientName()); 
         // For example, if the client already has a project "news" and the identifier typed is
         // "news", the page shows identifierExists and stays incomplete. The match is an exact
         // String equals.
         if(projectNames.contains(getIdentifier())) {
            updateStatus(Messages.NewProjectWizardPage1_identifierExists);
            return;
         }
      } catch (CreateCometServer4ApiException | InvalidSessionException | IsonClientNotConnectedException | ProjectPropertyFileException e) {
         // When the server can't be reached, the duplicate check is logged and skipped, and
         // validation goes on to the model check.
         logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }      

      // Selection contains model
      if (comboEntityModel.getSelectionIndex() == -1) {
         updateStatus(Messages.NewProjectWizardPage1_noModel);
         return;
      }
      
      // Passing null clears the error and marks the page complete.
      updateStatus(null);
   }

   public String getProjectName() {
      return textProjectName.getText();
   }
   
   public String getIdentifier() {
      return textIdentifier.getText();
   }

   public String getDesc() {
      return textDescription.getText();
   }
   
   public String getModelIdentifier() {
      int selectionIndex = comboEntityModel.getSelectionIndex();
      // With no selection, the result is an empty string rather than null.
      if(selectionIndex == -1) {
         return "";
      }
      
      String modelName = comboEntityModel.getItem(selectionIndex);
      // The cast holds because loadModels stores a String identifier under each label.
      return (String)comboEntityModel.getData(modelName);
   }
   
   public boolean getShowContent() {
      return btnShowContent.getSelection();
   }
   
   public String getResource()  {
      return resource.getText();
   }
   
   private void updateStatus(String message) {
      setErrorMessage(message);
      // The page is complete exactly when no error message is set, which is what enables Finish in
      // the wizard.
      setPageComplete(message == null);
   }
}

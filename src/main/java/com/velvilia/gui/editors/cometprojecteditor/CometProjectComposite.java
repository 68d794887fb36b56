/*
 * A three-column SWT form edits one comet project held by a CometProjectProvider, with a label, a
 * read-only identifier, an entity model combo and a description. The constructor first loads the
 * entity models from the server through getModels and builds the widgets. It then fills them from
 * the provider's project in fillData and preselects the combo entry whose identifier matches the
 * project's stored entity model. Modify and selection listeners call markChanged. onSaveChanges
 * requires a non-empty label and a chosen model, then writes the label, the description and the
 * selected model's identifier back into the provider's project.
 */
package com.velvilia.gui.editors.cometprojecteditor;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.pluginconfigprovider.providers.CometProjectProvider;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class CometProjectComposite.
 */
public class CometProjectComposite extends ChangeableComposite implements ICompositePage {
  static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  
	private CometProjectProvider				cometProjectProvider;
	private Text								txtLabel;
	private Text								txtIdentifier;
	private Text								txtDescription;
	private ComboViewer									comboViewerEntityModel;
	/**
	 * Loaded once in the constructor. It serves as the combo input and as the list searched by
	 * getModelById, and it stays empty when loading from the server fails.
	 */
	private List<EntityModel> entityModels;
	
  /**
   * Instantiates a new comet project composite.
   *
   * @param parent
   *          the parent
   * @param style
   *          the style
   * @param cometProjectProvider
   *          the comet project provider
   */
  public CometProjectComposite(final Composite parent, final int style, final CometProjectProvider cometProjectProvider) {
    super(parent, style);
    this.cometProjectProvider = cometProjectProvider;
    // Must run before fillData and getModelById, which both read entityModels. A server failure
    // yields an empty list rather than an exception, so the combo then offers no entries.
    this.entityModels = getModels();
    
    // Widgets fill the three columns left to right. That gives a row of header labels, then a row
    // with label text, identifier and combo, then the description label with two empty filler
    // labels, then the description text spanning all columns.
    setLayout(new GridLayout(3, false));
    
    Label lblLabel = new Label(this, SWT.NONE);
    lblLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    lblLabel.setText("Label");
    
    Label lblIdentifier = new Label(this, SWT.NONE);
    lblIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    lblIdentifier.setText("Identifier");
    
    Label lblEntityModel = new Label(this, SWT.NONE);
    lblEntityModel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    lblEntityModel.setText("Entity Model");
    
    txtLabel = new Text(this, SWT.BORDER);
    txtLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    txtLabel.addModifyListener(event -> CometProjectComposite.this.markChanged());
    
    txtIdentifier = new Text(this, SWT.BORDER);
    txtIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    // The identifier is shown but cannot be edited, and onSaveChanges never writes it back, so it
    // has no modify listener.
    txtIdentifier.setEnabled(false);
    
    comboViewerEntityModel = new ComboViewer(this, SWT.READ_ONLY);
    comboViewerEntityModel.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    comboViewerEntityModel.setContentProvider(new ArrayContentProvider());
    comboViewerEntityModel.setLabelProvider(new LabelProvider() {
      
      @Override
      public String getText(final Object element) {
        EntityModel entityModel = (EntityModel)element;
        // LabelProvider.getText turns the model label into a string and yields an empty string
        // when the label is null.
        return super.getText(entityModel.getLabel());
      }
    });
    
    Label lblDescription = new Label(this, SWT.NONE);
    lblDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    lblDescription.setText("Description");
    
    // These two empty labels fill the rest of the row, so the description text below starts in the
    // first column.
    Label label_1 = new Label(this, SWT.NONE);
    
    Label label_2 = new Label(this, SWT.NONE);
    
    txtDescription = new Text(this, SWT.BORDER | SWT.WRAP);
    // Spans all three columns and takes the spare width and height, so the description grows with
    // the page.
    txtDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
    txtDescription.addModifyListener(event -> CometProjectComposite.this.markChanged());
    
    // The modify events raised by filling in the texts occur before enableMarkChanged(true) is
    // called at the end of the constructor.
    fillData();
    
    
    // If the stored entity model identifier matches none of the loaded models, for example when
    // loading failed, the combo stays unselected. Saving is then refused until the user picks a
    // model.
    Optional<EntityModel> modelById = getModelById(cometProjectProvider.get().getEntityModel());
    if (modelById.isPresent()) {
      // trigger setSelection
      StructuredSelection selection = new StructuredSelection(modelById.get());
      comboViewerEntityModel.setSelection(selection);
    }
    
    // Added after the programmatic preselection, so setting the initial selection does not reach
    // markChanged.
    comboViewerEntityModel.addSelectionChangedListener(event -> CometProjectComposite.this.markChanged());
    
    
    // Trailing filler labels complete a three-column row under the description; this first one
    // takes spare vertical space.
    Label label = new Label(this, SWT.NONE);
    label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
    
    Label label_3 = new Label(this, SWT.NONE);
    
    Label label_4 = new Label(this, SWT.NONE);
    
    // Enabled last, so all filling and preselection done while building the form happens before
    // it.
    enableMarkChanged(true);
  }
  
  /**
   * Fill data.
   */
  private void fillData() {
    CometProject cometProject = this.cometProjectProvider.get();
    // SWT Text.setText rejects null with an IllegalArgumentException, so the project's label,
    // identifier and description must be non-null here.
    this.txtLabel.setText(cometProject.getLabel());
    this.txtIdentifier.setText(cometProject.getIdentifier());
    this.txtDescription.setText(cometProject.getDescription());
    // The input has to be set before the constructor calls setSelection, since the viewer can only
    // select elements of its input.
    comboViewerEntityModel.setInput(this.entityModels);
  }
  
  /**
   * Lists the client's entity model config files, then fetches each model by filename with one
   * request per file. A failure on a single file is caught inside the loop and skips only that
   * model. A failure creating the API or listing the files ends the load and returns whatever was
   * collected so far. Web service, property-file and document errors also show a dialog, while
   * connection and missing-file errors are only logged.
   */
  private List<EntityModel> getModels() {
    List<EntityModel> models = new ArrayList<>();
    
    CometServer4Api cometServer4Api;
    try {
      cometServer4Api = CometServer4ApiUtils.getAPI(cometProjectProvider.getIsonFileInfo().getEclipseProjectName(), true);
      SortedMap<String,String> items = new TreeMap<>(NaturalOrderComparator.getInstance());
      List<ConfigFileProperties> configFilePropertiesList = cometServer4Api.getClient().getEntityModels(cometProjectProvider.getIsonFileInfo().getClientName());
      
      for (ConfigFileProperties configFileProperties : configFilePropertiesList) {
        try {
          EntityModel model = cometServer4Api.getClient().getEntityModel(cometProjectProvider.getIsonFileInfo().getClientName(), configFileProperties.getFilename());
          items.put(model.getLabel(), model.getIdentifier());
          models.add(model);
        } catch (IsonClientNotConnectedException | IsonFileNotExist e) {
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        } catch (WebServiceFaultException e) {
          IsonDialogs.showException(e);
          logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
      }
      
    } catch (IsonClientNotConnectedException | CreateCometServer4ApiException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (WebServiceFaultException | ProjectPropertyFileException | DocumentManagerException e) {
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    }
    
    return models;
  }
  
  /**
   * Returns the first model whose identifier equals id, or an empty Optional. Because equals is
   * called on each model's identifier, a null id matches nothing.
   */
  private Optional<EntityModel> getModelById(String id) {
    return entityModels.stream().filter(entityModel -> entityModel.getIdentifier().equals(id)).findFirst();
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see com.velvilia.gui.editors.helpers.composites.ChangeableComposite# onSaveChanges()
   */
  @Override
  protected boolean onSaveChanges() {
    // On failed validation a warning has already been shown, nothing is written to the project,
    // and false is returned.
    boolean dataIsCorrect = checkPropertyOfData();
    if (dataIsCorrect) {
      this.cometProjectProvider.get().setLabel(this.txtLabel.getText());
      this.cometProjectProvider.get().setDescription(this.txtDescription.getText());
      // Relies on checkPropertyOfData having confirmed a non-empty selection; without it
      // getFirstElement would be null and getIdentifier would fail.
      setEntityModel();
      return true;
    }
    return false;
  }
  
  @Override
  protected void changeEditable() {
  
  }
  
  /**
   * Checks if is empty label.
   *
   * @return true, if is empty label
   */
  private boolean isEmptyLabel() {
    // Only an exactly empty string counts, so a label of spaces passes validation.
    return this.txtLabel.getText().isEmpty();
  }
  
  private boolean isEmptyEntityModel() {
    return this.comboViewerEntityModel.getSelection().isEmpty();
  }
  
  private void setEntityModel() {
    StructuredSelection structuredSelection = (StructuredSelection)comboViewerEntityModel.getSelection();
    EntityModel entityModel = (EntityModel)structuredSelection.getFirstElement();
    
    this.cometProjectProvider.get().setEntityModel(entityModel.getIdentifier());
  }
  
  /**
   * Check property of data.
   *
   * @return true, if successful
   */
  private boolean checkPropertyOfData() {
    // The label is checked first, so with both fields missing only the missing-label warning is
    // shown.
    if (isEmptyLabel()) {
      IsonDialogs.showWarning(Messages.CometProjectComposite_MissingLabel_Title, Messages.CometProjectComposite_MissingLabel_Message);
      return false;
    }
    
    if (isEmptyEntityModel()) {
      IsonDialogs.showWarning(Messages.CometProjectComposite_MissingModel_Title, Messages.CometProjectComposite_MissingModel_Message);
      return false;
    }
    
    return true;
  }
  
  @Override
  public void fillControls() {
  
  }
  
  @Override
  public void onPagesUpdate() {
  
  }
  
}

/*
 * Collects and validates the input for a new config: target container, file name, description,
 * active flag and type. createControl builds the widgets, prefills the container and file name
 * from the workbench selection, and hooks the file name, description and type widgets to
 * dialogChanged. dialogChanged re-runs every check and sets the page's error message and
 * completion through updateStatus. ConfigNewWizard reads the values through the getters once
 * Finish is pressed and splits the container path into project, plug-in and client names.
 */
package com.velvilia.gui.wizards.configs;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Arrays;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * The "New" wizard page allows setting the container for the new file as well as the file name,
 * description, active state and type. The page will only accept file name without the extension
 * OR with the extension "xml".
 */

public class ConfigNewWizardPage extends WizardPage {


  /**
   * Read-only, so its text comes only from initialize; with no suitable selection it stays empty
   * and the page cannot complete.
   */
  private SafetyText containerText = null;

  private SafetyText fileText = null;

  private SafetyText descriptionText = null;

  private Button activeCheck = null;

  private Combo typeCombo = null;

  private final ISelection selection;

  /**
   * Constructor for ConfigNewWizardPage.
   * 
   * @param selection the current workbench selection
   */
  public ConfigNewWizardPage(ISelection selection) {
    super(Messages.ConfigNewWizardPage_WizardPageName);
    setTitle(Messages.ConfigNewWizardPage_WizardPageTitle);
    setDescription(Messages.ConfigNewWizardPage_WizardPageDescription);
    this.selection = selection;
  }

  /**
   * @see IDialogPage#createControl(Composite)
   */
  public void createControl(Composite parent) {
    Composite container = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout(2, false);
    container.setLayout(layout);
    Label lblContainer = new Label(container, SWT.NONE);
    lblContainer.setText(Messages.ConfigNewWizardPage_ContainerLabel);
    
    containerText = new SafetyText(container, SWT.BORDER | SWT.READ_ONLY);
    GridData gd_text = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    containerText.setLayoutData(gd_text);
    
    Label lblFileName = new Label(container, SWT.NONE);
    lblFileName.setText(Messages.ConfigNewWizardPage_FileNameLabel);
    
    fileText = new SafetyText(container, SWT.BORDER);
    GridData gd_fileText = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
    fileText.setLayoutData(gd_fileText);
    // Every edit re-runs the whole validation, so the error shown is always the first failing
    // check.
    addListener(fileText);
    
    Label lblNewLabel = new Label(container, SWT.NONE);
    GridData gd_label = new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1);
    lblNewLabel.setLayoutData(gd_label);
    lblNewLabel.setText(Messages.Description + ":");
    
    descriptionText = new SafetyText(container, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.MULTI);
    GridData gd_descriptionText = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    descriptionText.setLayoutData(gd_descriptionText);
    
    addListener(descriptionText);
    initialize();
    // Validation runs here, before the checkbox and type combo below exist, so this first pass
    // finds typeCombo null and reports the missing type; the page only becomes complete after a
    // type is picked in the combo.
    dialogChanged();
    setControl(container);
    
    Label lblActive = new Label(container, SWT.NONE);
    lblActive.setText(Messages.ConfigNewWizardPage_ActiveLabel);
    
    activeCheck = new Button(container, SWT.CHECK);
    
    Label lblType = new Label(container, SWT.NONE);
    lblType.setText(Messages.Type + ":");//$NON-NLS-1$
    
    typeCombo = new Combo(container, SWT.READ_ONLY);
    // The combo lists the type strings of ConfigFileType, not the constant names, in sorted order,
    // so an item index does not match the enum ordinal.
    final String[] items = Arrays.stream(ConfigFileType.values())
        .map(configFileType -> configFileType.type)
        .sorted(NaturalOrderComparator.getInstance())
        .toArray(String[]::new);
    typeCombo.setItems(items);
    typeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
    typeCombo.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        dialogChanged();
      }
    });

  }
  
  
  private void addListener(SafetyText text) {
    text.addModifyListener(event -> dialogChanged());
  }

  /**
   * Tests if the current workbench selection is a suitable container to use.
   */

  private void initialize() {
    // Only a non-empty structured selection of exactly one element is used; any other selection
    // leaves the container field empty.
    if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
      IStructuredSelection ssel = (IStructuredSelection) selection;
      if (ssel.size() > 1)
        return;
      Object obj = ssel.getFirstElement();
      if (obj instanceof IResource) {
        IContainer container;
        // A selected file contributes its parent, so picking a config file targets the folder it
        // lives in.
        if (obj instanceof IContainer)
          container = (IContainer) obj;
        else
          container = ((IResource) obj).getParent();
        String containerName = EclipseGetters.getContainerName(container.getFullPath().toString());
        containerText.setText(containerName);
      }
    }
    // The default name is set whether or not a container was found, and its xml extension passes
    // the extension check.
    if (fileText != null)
      fileText.setText("new_config_file.xml"); //$NON-NLS-1$
  }


  /**
   * Checks run in a fixed order and stop at the first failure: container first, then the file
   * name, and the type last.
   */
  private void dialogChanged() {
    IResource container =
        ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(getContainerName()));
    String fileName = getFileName();

    if (getContainerName().length() == 0) {
      updateStatus(Messages.ConfigNewWizardPage_ContainerNonSpecifiedError);
      return;
    }
    // getType returns a single bit flag, so the mask accepts only projects and folders; a path
    // naming a file, or nothing at all, fails here.
    if (container == null
        || (container.getType() & (IResource.PROJECT | IResource.FOLDER)) == 0) {
      updateStatus(Messages.ContainerNotValidError);
      return;
    }
    if (!container.isAccessible()) {
      updateStatus(Messages.ConfigNewWizardPage_ProjectNotWritableError);
      return;
    }
    if (fileName.length() == 0) {
      updateStatus(Messages.ConfigNewWizardPage_FileNotSpecifiedError);
      return;
    }
    // Backslashes count as separators too, and only a separator after the first character is
    // rejected: "a/b.xml" fails while "/b.xml" passes.
    if (fileName.replace('\\', '/').indexOf('/', 1) > 0) {
      updateStatus(Messages.FileNotValidError);
      return;
    }
    // A name without a dot such as "cfg" is accepted as is; with a dot, whatever follows the last
    // one must equal xml ignoring case, so "cfg.XML" passes and "cfg.txt" or "cfg." fails.
    int dotLoc = fileName.lastIndexOf('.');
    if (dotLoc != -1) {
      String ext = fileName.substring(dotLoc + 1);
      if (!ext.equalsIgnoreCase("xml")) { //$NON-NLS-1$
        updateStatus(Messages.ConfigNewWizardPage_FileNotXMLError);
        return;
      }
    }

    // check type
    if (typeCombo != null && typeCombo.getSelectionIndex() != -1) {
      updateStatus(null);
    } else {
      updateStatus(Messages.ConfigNewWizardPage_TypeNotChoosenError);
    }

  }

  /**
   * A null message means valid: it clears the error and marks the page complete, which is what
   * lets the wizard's Finish run.
   */
  private void updateStatus(String message) {
    setErrorMessage(message);
    setPageComplete(message == null);
  }

  public String getContainerName() {
    return containerText.getText();
  }

  public String getFileName() {
    return fileText != null ? fileText.getText() : ""; //$NON-NLS-1$
  }

  public SafetyText getContainerText() {
    return containerText;
  }

  public void setContainerText(SafetyText containerText) {
    this.containerText = containerText;
  }

  public SafetyText getFileText() {
    return fileText;
  }

  public void setFileText(SafetyText fileText) {
    this.fileText = fileText;
  }

  public SafetyText getDescriptionText() {
    return descriptionText;
  }

  public void setDescriptionText(SafetyText descriptionText) {
    this.descriptionText = descriptionText;
  }

  /**
   * Not part of validation; an unticked box simply yields false.
   */
  public boolean isActiv() {
    return activeCheck.getSelection();
  }

  /**
   * Relies on a selected item: with no selection the index is -1, and the page stays incomplete in
   * that state.
   */
  public String getType() {
    return typeCombo.getItem(typeCombo.getSelectionIndex());
  }


}

/*
 * Wizard page that gathers where and under what name a config is duplicated, and holds the XML
 * that will be copied. createControl builds a two-column grid of labels and inputs, then
 * initialize fills it from the workbench selection: the selected resource's folder, plus the
 * selected file's server properties (description, type) and content fetched through the project's
 * API. dialogChanged then validates the fields and sets the error message and completeness, and it
 * runs again on each edit of the name or description. The wizard reads the results through the
 * getters when Finish is pressed.
 */
package com.velvilia.gui.wizards.configs;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuplicateConfigWizardPage extends WizardPage {
    /**
     * Read-only; its text is set only by initialize, so the target folder is the one derived from
     * the selection.
     */
    private SafetyText containerText = null;
    private SafetyText fileText = null;
    private SafetyText descriptionText = null;
		private Button activeCheck = null;
        private Combo typeCombo = null;
		/**
		 * Set by initialize from the container path and used for both server lookups.
		 */
		private String projectName;
        /**
         * Remains null unless the selection is a single resource; initialize skips the server
         * lookups in that case.
         */
        private IContainer tempContainer;
        /**
         * Defaults to the empty string and is replaced by the server content in initialize or
         * through setXmlContent.
         */
        private String xmlContent = "";

    private final ISelection selection;

    /**
     * constant For Logger
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Constructor for DuplicateConfigWizardPage.
     * 
     * @param selection
     */
    public DuplicateConfigWizardPage(final ISelection selection) {
        super(Messages.DuplicateConfigWizardPage_WizardPageName);
        setTitle(Messages.DuplicateConfigWizardPage_WizardPageTitle);
        setDescription(Messages.DuplicateConfigWizardPage_WizardPageDescription);
        this.selection = selection;
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    @Override
    public void createControl(final Composite parent) {
        final Composite container = new Composite(parent, SWT.NULL);
        final GridLayout layout = new GridLayout(2, false);
        container.setLayout(layout);

        final Label lblContainer = new Label(container, SWT.NONE);
        lblContainer.setText(Messages.DuplicateConfigWizardPage_ContainerLabel);

        containerText = new SafetyText(container, SWT.READ_ONLY | SWT.BORDER);
        containerText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        final Label lblFileName = new Label(container, SWT.NONE);
        lblFileName.setText(Messages.DuplicateConfigWizardPage_FileNameLabel);
        fileText = new SafetyText(container, SWT.BORDER);
        fileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        // Every edit of the file name reruns validation, so Finish follows the current input.
        addListener(fileText);

				final Label lblNewLabel = new Label(container, SWT.NONE);
				lblNewLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false, 1, 1));
				lblNewLabel.setText(com.velvilia.gui.Messages.Description + ":");

				descriptionText = new SafetyText(container, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.MULTI);
				descriptionText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
				addListener(descriptionText);

				final Label lblActive = new Label(container, SWT.NONE);
				lblActive.setText(Messages.DuplicateConfigWizardPage_ActiveLabel);

				// A fresh SWT check button starts unchecked, so the duplicate is inactive unless
				// the user ticks it.
				activeCheck = new Button(container, SWT.CHECK);

                final Label lblType = new Label(container, SWT.NONE);
                lblType.setText(com.velvilia.gui.Messages.Type + ":");

                typeCombo = new Combo(container, SWT.READ_ONLY);
                // Disabled, so the user cannot change the type; it is only selected by initialize
                // from the source file's properties.
                typeCombo.setEnabled(false);
                typeCombo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

                // Items are the type strings of all ConfigFileType values in natural sort order,
                // so combo indexes follow that order rather than the enum order.
                final String[] items = Arrays.stream(ConfigFileType.values())
						.map(configFileType -> configFileType.type)
						.sorted(NaturalOrderComparator.getInstance())
						.toArray(String[]::new);
                typeCombo.setItems(items);

        // initialize runs before dialogChanged so the first validation sees the prefilled values;
        // setControl comes last, once the controls are filled.
        initialize();
        dialogChanged();
        setControl(container);
    }

    private void addListener(final SafetyText text) {
        text.addModifyListener(event -> dialogChanged());
    }

    /**
     * Initializes the fields from the current workbench selection and the
     * properties and content of the selected config file on the server.
     */

    private void initialize() {
        // Only a structured selection is used; with more than one element the method returns and
        // leaves every field empty.
        if ((selection != null) && !selection.isEmpty() && (selection instanceof IStructuredSelection)) {
            final IStructuredSelection ssel = (IStructuredSelection) selection;
            if (ssel.size() > 1) {
                return;
            }
            final Object obj = ssel.getFirstElement();
            if (obj instanceof IFile) {
                final IFile file = (IFile) obj;

                logger.debug(" filename {} ", file.getName()); //$NON-NLS-1$
                logger.debug(" fullpath {}", file.getFullPath().toOSString()); //$NON-NLS-1$
                logger.debug("workspace {}", file.getWorkspace().toString()); //$NON-NLS-1$
            }

            logger.debug(" obj obj.getClass {} ", obj.getClass()); //$NON-NLS-1$

            // A project or folder is used as it is; for a file the parent folder becomes the
            // target.
            if (obj instanceof IResource) {
                IContainer container;
                if (obj instanceof IContainer) {
                    container = (IContainer) obj;
                } else {
                    container = ((IResource) obj).getParent();
                }

                final String containerName = EclipseGetters.getContainerName(container.getFullPath().toString());
                // Takes the text between the leading slash and the next one, e.g. "demo" from
                // "/demo/.layout/main", so the container name has to contain a second slash.
                projectName = containerName.substring(1, containerName.indexOf("/", 1));
                containerText.setText(containerName);
                tempContainer = container;
            }
        }
        // Without a selected resource there is no file to look up; the page reports the missing
        // container.
        if (tempContainer == null) {
            return;
        }

        ConfigFileProperties cfp = null;
        try {
            // Splits client and plug-in names as performFinish in the wizard does, e.g. "main" and
            // "layout" from "/demo/.layout/main".
            final String containerName = EclipseGetters.getContainerName(tempContainer.getFullPath().toString());
						final int indexLastSlash = containerName.lastIndexOf('/');
						final String clientName = containerName.substring(indexLastSlash + 1);
						final int indexSecondLastSlash = containerName.lastIndexOf('/', indexLastSlash - 1);
						final String pluginName = containerName.substring(indexSecondLastSlash + 1, indexLastSlash).replaceFirst("^\\.", "");
            String xmlFileName = "";
            if (selection != null) {
                // The source file name is cut from the selection's string form, between its last
                // "/" and its last "]"; a string ending in "/main/a.xml]" yields "a.xml".
                xmlFileName = selection.toString().substring(selection.toString().lastIndexOf("/") + 1,
						selection.toString().lastIndexOf("]"));
            }

            // get description, type
			try {
				// On any caught failure cfp stays null, so description and type are left unset.
				cfp = CometServer4ApiUtils.getAPI(projectName, true).getClient().getProperties(clientName,
																							pluginName, "",
																							xmlFileName);
            } catch (final IsonClientNotConnectedException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (final WebServiceFaultException | ProjectPropertyFileException e) {
                IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (final DocumentManagerException e) {
                IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (final CreateCometServer4ApiException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

            // get content
			try {
				// On any caught failure xmlContent keeps its previous value, so the duplicate's
				// content would be empty.
				xmlContent = CometServer4ApiUtils.getAPI(projectName, true)
						.getClient()
						.getConfigFile(clientName, pluginName, "", xmlFileName);
            } catch (final IsonClientNotConnectedException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            } catch (final WebServiceFaultException | ProjectPropertyFileException e) {
                IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (final DocumentManagerException e) {
                IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			} catch (final CreateCometServer4ApiException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}

            // The proposed name prefixes the source name, e.g. "Copy_a.xml".
            fileText.setText("Copy_" + xmlFileName);
            if (cfp != null) {
                final String type = cfp.getType();

								descriptionText.setText(cfp.getDescription());

                // Selects the combo item equal to the server's type; if none matches, nothing is
                // selected and dialogChanged reports the missing type.
                for (int i = 0; i != typeCombo.getItemCount(); i++) {
                    if (typeCombo.getItem(i).equals(type)) {
                        typeCombo.select(i);
                        break;
                    }
                }
            }
        } catch (final IsonFileNotExist e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
        }
    }

    /**
     * Ensures that the input fields are valid and updates the page status.
     */

    void dialogChanged() {
        // Checks run in order and the first failing one sets the message, so only one error shows
        // at a time.
        final IResource container = ResourcesPlugin.getWorkspace().getRoot()
							.findMember(new Path(getContainerName()));
        final String fileName = getFileName();

        if (getContainerName().length() == 0) {
            updateStatus(Messages.DuplicateConfigWizardPage_ContainerNonSpecifiedError);
            return;
        }
        // The bit mask accepts a project or a folder; a file or a missing path is invalid.
        if ((container == null) || ((container.getType() & (IResource.PROJECT | IResource.FOLDER)) == 0)) {
            updateStatus(Messages.ContainerNotValidError);
            return;
        }
        if (!container.isAccessible()) {
            updateStatus(Messages.DuplicateConfigWizardPage_ProjectNotWritableError);
            return;
        }
        if (fileName.length() == 0) {
            updateStatus(Messages.DuplicateConfigWizardPage_FileNotSpecifiedError);
            return;
        }
        // Rejects a slash or backslash at any position after the first character: "a/b.xml" fails,
        // while a single leading slash as in "/b.xml" does not.
        if (fileName.replace('\\', '/').indexOf('/', 1) > 0) {
            updateStatus(Messages.FileNotValidError);
            return;
        }
        // The extension is checked only when there is a dot: "a.txt" fails, "A.XML" passes, and a
        // name without a dot passes.
        final int dotLoc = fileName.lastIndexOf('.');
        if (dotLoc != -1) {
            final String ext = fileName.substring(dotLoc + 1);
            if (!ext.equalsIgnoreCase("xml")) { //$NON-NLS-1$
                updateStatus(Messages.DuplicateConfigWizardPage_FileNotXMLError);
                return;
            }
        }
        // The type combo is checked last; with nothing selected the page stays incomplete.
        if ((typeCombo == null) || (typeCombo.getSelectionIndex() == -1)) {
            updateStatus(Messages.DuplicateConfigWizardPage_TypeNotChoosenError);
            return;
        }
        updateStatus(null);
    }

    /**
     * A null message clears the error and marks the page complete; any text shows the error and
     * blocks Finish.
     */
    private void updateStatus(final String message) {
        setErrorMessage(message);
        setPageComplete(message == null);
    }

    public String getContainerName() {
        return containerText.getText();
    }

    public String getFileName() {
        return fileText.getText();
    }

		/**
		 * @return Returns the description.
		 */
		@Override
		public String getDescription() {
			// Overrides DialogPage.getDescription, so asking the page for its description returns
			// the text field's content instead of the string set in the constructor.
			return descriptionText.getText();
		}

		/**
		 * @return Returns the active.
		 */
		public boolean isActiv() {
			return activeCheck.getSelection();
		}

        /**
         * @return Returns the type.
         */
        public String getType() {
            // Relies on dialogChanged having required a type selection before Finish is enabled.
            return typeCombo.getItem(typeCombo.getSelectionIndex());
        }

        /**
         * @return Returns the xml content.
         */
        public String getXmlContent() {
            return xmlContent;
        }

        /**
         * @param xmlContent
         *            content of config file.
         */
        public void setXmlContent(final String xmlContent) {
            // Replaces the content the wizard will check in and write locally.
            this.xmlContent = xmlContent;
        }
}

/*
 * Form for the new copy's name, identifier and description, prefilled from the source
 * CometProject. The entity model, resource and show-content controls are shown but disabled. Name
 * and identifier edits rerun validateData. It checks both with IdentifierChecker, then asks the
 * server whether the identifier is already one of the client's projects, then requires a selected
 * entity model. The first failure becomes the error message, and the page is complete only when
 * none is left. loadModels fills the model combo from the server, sorted by label, and preselects
 * the project's own model. The wizard reads the getters when it finishes.
 */
package com.velvilia.gui.wizards.cometconfiguration;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.IdentifierText;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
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
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuplicateCometProjectWizardPage extends WizardPage {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final IsonFileInfo isonFileInfo;
	private Text textDescription;
	private Text textProjectName;
	private Text textIdentifier;
	private Combo comboEntityModel;

	private SafetyText resource;
	private Button btnShowContent;
	/**
	 * Set by description edits; fillData resets it after its own programmatic fill, so only user
	 * edits leave it true.
	 */
	private boolean isChange = false;
	/**
	 * Source project. getCometProject writes the chosen model and description back into this same
	 * object.
	 */
	private CometProject cp;

	public DuplicateCometProjectWizardPage(CometProject cp, IsonFileInfo isonFileInfo) {
		// The title quotes the source identifier; for example, "proj1" yields the title text
		// followed by "proj1" in quotes. cp must be non-null here.
		super("", Messages.DuplicateCometProjectWizardPage_title + " \"" + cp.getIdentifier() + "\"", null);
		this.isonFileInfo = isonFileInfo;
		this.cp = cp;
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(2, false));

		Label lblProjectName = new Label(container, SWT.NONE);
		lblProjectName.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblProjectName.setText(Messages.NewCometProjectWizardPage1_projectName);

		textProjectName = new SafetyText(container, SWT.BORDER);
		textProjectName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		textProjectName.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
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
			public void modifyText(ModifyEvent e) {
				validateData();
			}
		});

		Label lblDescription = new Label(container, SWT.NONE);
		lblDescription.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDescription.setText(Messages.Description);

		textDescription = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);

		textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// The description only sets the change flag. It takes no part in validation, so an empty
		// description never blocks Finish.
		textDescription.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				isChange = true;
			}
		});

		Label lblEntityModel = new Label(container, SWT.NONE);
		lblEntityModel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEntityModel.setText(Messages.EntityModel);

		comboEntityModel = new Combo(container, SWT.READ_ONLY);
		GridData gridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gridData.horizontalAlignment = SWT.FILL;
		gridData.minimumWidth = 100;
		gridData.widthHint = 250;
		comboEntityModel.setLayoutData(gridData);
		// Models are loaded before the combo is disabled, so the user sees the project's model
		// preselected but cannot change it.
		loadModels();
		comboEntityModel.setEnabled(false);

		Label lblresource = new Label(container, SWT.NONE);
		lblresource.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblresource.setText(Messages.NewCometProjectWizardPage1_resource);

		resource = new SafetyText(container, SWT.BORDER);
		resource.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		resource.setEnabled(false);
		resource.setText("resource1");

		Label lblShowContent = new Label(container, SWT.NONE);
		lblShowContent.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblShowContent.setText("Show content");

		btnShowContent = new Button(container, SWT.CHECK);
		btnShowContent.setEnabled(false);
		// fillData runs after every widget exists. validateData runs last so the first error is
		// already shown when the page opens.
		fillData();
		validateData();
	}

	private void fillData() {
		// setText fires the description's modify listener and sets isChange to true, so the flag
		// is cleared right after.
		this.textDescription.setText(this.cp.getDescription());
		isChange = false;
	}

	private void loadModels() {
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
			// Keys are model labels in natural order, so "Model 2" sorts before "Model 10". If two
			// models share a label, the later one overwrites the earlier.
			SortedMap<String, String> items = new TreeMap<String, String>(NaturalOrderComparator.getInstance());
			List<ConfigFileProperties> configFilePropertiesList = cometServer4Api.getClient()
					.getEntityModels(this.isonFileInfo.getClientName());

			for (ConfigFileProperties configFileProperties : configFilePropertiesList) {
				EntityModel model;
				try {
					// Each model is fetched on its own. A failure on one is logged, or also shown,
					// and skipped while the rest still load.
					model = cometServer4Api.getClient().getEntityModel(this.isonFileInfo.getClientName(),
							configFileProperties.getFilename());
					items.put(model.getLabel(), model.getIdentifier());
				} catch (IsonClientNotConnectedException | IsonFileNotExist e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				} catch (WebServiceFaultException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
			}

			for (String key : items.keySet()) {
				this.comboEntityModel.add(key);
				// The label maps to the model identifier on the combo, which lets
				// getModelIdentifier turn the selected label back into an identifier.
				this.comboEntityModel.setData(key, items.get(key));
				// The selection moves to whichever item matches the project's model; if several
				// match, the last one added stays selected.
				if (this.cp.getEntityModel().equals(items.get(key)))
					this.comboEntityModel.select(this.comboEntityModel.getItemCount() - 1);
			}
		} catch (IsonClientNotConnectedException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (WebServiceFaultException | ProjectPropertyFileException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (DocumentManagerException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (CreateCometServer4ApiException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}

	/**
	 * Runs on every name or identifier keystroke, including a server round trip for the existence
	 * check.
	 */
	private void validateData() {
		try {
			new IdentifierChecker(Messages.NewCometProjectWizardPage1_projectName, getProjectName()).check();
			new IdentifierChecker(Messages.Identifier, getIdentifier()).check();
		} catch (IdentifierException e) {
			updateStatus(e.getMessage());
			return;
		}

		// check if Identifier already exists
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonFileInfo.getEclipseProjectName(), true);
			// Example: if the client already has "proj1", typing "proj1" as the identifier blocks
			// the page.
			List<String> projectNames = cometServer4Api.getProjectList4Client(isonFileInfo.getClientName());
			if (projectNames.contains(getIdentifier())) {
				updateStatus(Messages.NewProjectWizardPage1_identifierExists);
				return;
			}
		} catch (CreateCometServer4ApiException | InvalidSessionException | IsonClientNotConnectedException
				| ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		if (comboEntityModel.getSelectionIndex() == -1) {
			updateStatus(Messages.NewProjectWizardPage1_noModel);
			return;
		}
		updateStatus(null);
	}

	public String getModelIdentifier() {
		int selectionIndex = comboEntityModel.getSelectionIndex();
		// With no model selected, an empty string is returned instead of an identifier.
		if (selectionIndex == -1) {
			return "";
		}
		String modelName = comboEntityModel.getItem(selectionIndex);
		return (String) comboEntityModel.getData(modelName);
	}

	/**
	 * Mutates and returns the source project rather than a copy, so callers share the updated
	 * object.
	 */
	public CometProject getCometProject() {
		cp.setEntityModel(getModelIdentifier());
		cp.setDescription(this.textDescription.getText());
		return cp;
	}
	
	public boolean isChange() {
		return isChange;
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
	
	/**
	 * Same contract as elsewhere: null clears the error and completes the page, and any message
	 * blocks Finish.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}
}

/*
 * Collects the label, identifier and connector for the new entity model, validates them as they
 * change, and hands the values to the wizard. The constructor stores the labels and identifiers of
 * known models in lower case. Each text edit first runs the format and connector check, which can
 * mark the page complete, and then the duplicate checks, which can only mark it incomplete.
 * createControl builds the widgets and fills the read-only connector combo from the server,
 * preselecting the one whose identifier ends with "PublishingHubDBConnector". The page starts
 * incomplete.
 */
package com.velvilia.gui.wizards.entitymodeloutofconnection;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.IdentifierText;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webservices.ison.ConnectorKeyValueData;
import com.velvilia.utils.others.IdentifierChecker;
import com.velvilia.utils.others.identifierexceptions.IdentifierException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewEntityModelOutOfConnectionWizardBasicPage extends WizardPage {

	private SafetyText label;
	private IdentifierText identifier;
	/**
	 * Item text is the connector key, and the same key stores its ConnectorKeyValueData as widget
	 * data.
	 */
	private Combo comboConnector;

	// lower-cased identifiers and labels of the known entity models, used to check the user's entry for duplicates
	private Set<String> knownEntityIdentifiers = new TreeSet<String>();
	private Set<String> knownEntityLabels = new TreeSet<String>();
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());	
	/**
	 * Used to obtain the server API when filling the connector combo.
	 */
	final String eclipseProjectName;


	public NewEntityModelOutOfConnectionWizardBasicPage(final List<EntityModel> knownEntityModel, String eclipseProjectName) {
		super(Messages.NewEntityModelWizardOutOfConnector_WizardTitle);
		setMessage(Messages.NewEntityModelWizard_PageBasicSubtitle);
		setTitle(Messages.NewEntityModelWizard_PageTitle);
		
		// A null list, null models and null labels or identifiers are skipped. Lower-casing makes
		// later comparisons case-insensitive, so "Products" collides with a known "products".
		if (knownEntityModel != null) {
			for (EntityModel model : knownEntityModel) {
				if (model != null && model.getLabel() != null) {
					knownEntityLabels.add(model.getLabel().toLowerCase());
				}				
				if (model != null && model.getIdentifier() != null) {
					knownEntityIdentifiers.add(model.getIdentifier().toLowerCase());
				}
			}
		}
		this.eclipseProjectName = eclipseProjectName;
	}

	@Override
	public void createControl(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NONE);
		setControl(container);

		final GridLayout glContainer = new GridLayout(2, false);
		glContainer.horizontalSpacing = 8;
		container.setLayout(glContainer);

		final Label lblNewLabel = new Label(container, SWT.NONE);
		final GridData gdLblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblNewLabel.widthHint = 40;
		lblNewLabel.setLayoutData(gdLblNewLabel);
		lblNewLabel.setText(Messages.NewEntityModelWizard_LabelLabel);

		label = new SafetyText(container, SWT.BORDER);
		label.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// Must run before the duplicate checks, because it may reset the error and set the
				// page complete; the uniqueness checks that follow can only add an error.
				checkProprietyOfData();
				// Both fields are rechecked, as the data check clears a duplicate error of either.
				checkLabelForUniqueness();
				checkIdentifierForUniqueness();
			}
		});
		final GridData gdLabel = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdLabel.widthHint = 462;
		label.setLayoutData(gdLabel);
		
		// Marks the field as required with the standard decoration image at its top-left corner.
		ControlDecoration labelControlDecoration = new ControlDecoration(label, SWT.TOP | SWT.LEFT);
		labelControlDecoration.setDescriptionText(Messages.NewEntityModelWizardBasicPage_controlDecoration_descriptionText);
		final Image textFieldRequiredImage = FieldDecorationRegistry.getDefault()
				.getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage();
		labelControlDecoration.setImage(textFieldRequiredImage);


		final Label lblNewLabel1 = new Label(container, SWT.NONE);
		lblNewLabel1.setText(Messages.NewEntityModelWizard_LabelIdentifier);



		identifier = new IdentifierText(container, SWT.BORDER);
		identifier.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent arg0) {
				// Identifier is checked before label here, the reverse of the label listener. When
				// both are duplicates, the later setErrorMessage wins, so the label message stays
				// after an identifier edit and the identifier message after a label edit.
				checkProprietyOfData();
				checkIdentifierForUniqueness();
				checkLabelForUniqueness();
			}
		});
		identifier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		ControlDecoration identifierControlDecoration = new ControlDecoration(identifier, SWT.TOP | SWT.LEFT);
		identifierControlDecoration.setDescriptionText(Messages.NewEntityModelWizardBasicPage_controlDecoration_descriptionText);
		identifierControlDecoration.setImage(textFieldRequiredImage);

		final Label lblConnector = new Label(container, SWT.NONE);
		lblConnector.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblConnector.setText(Messages.NewEntityModelWizardBasicPage_lblConnector_text);

		comboConnector = new Combo(container, SWT.READ_ONLY);
		comboConnector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboConnector.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				checkProprietyOfData();
			}
		});
		// The combo is disabled, so the user cannot change it and the selection comes only from
		// the default chosen in fillComboConnector.
		comboConnector.setEnabled(false);
		
		ControlDecoration comboConnectorControlDecoration = new ControlDecoration(comboConnector, SWT.TOP | SWT.LEFT);
		comboConnectorControlDecoration.setDescriptionText(Messages.NewEntityModelWizardBasicPage_controlDecoration_descriptionText);
		comboConnectorControlDecoration.setImage(textFieldRequiredImage);

		fillComboConnector();
		
		// Stays incomplete until an edit passes all checks.
		setPageComplete(false);
	}

	/**
	 * Asks the server for the connector plugins and adds each key as a combo item. If several
	 * identifiers end with "PublishingHubDBConnector", the last one stays selected. Any exception
	 * is logged and shown, and the combo keeps the items added before it.
	 */
	private void fillComboConnector() {

		List<ConnectorKeyValueData> connectors = null;
		try {
			CometServer4Api cometServer4Api= CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			if (cometServer4Api != null && cometServer4Api.getClient() != null) {

				connectors = cometServer4Api.getClient().getConnectorPlugins();

				if (connectors != null && !connectors.isEmpty()) {

					for (ConnectorKeyValueData connector : connectors) {

						comboConnector.add(connector.getKey());
						comboConnector.setData(connector.getKey(), connector);

						// getItemCount() - 1 is the index of the item just added.
						if (connector.getValue().getIdentifier().endsWith("PublishingHubDBConnector")) {
							// select publishing hub connector as default
							comboConnector.select(comboConnector.getItemCount() - 1);
						}

					}
					
				}

			}
		} catch(IsonClientNotConnectedException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showException(e);
		}

	}

	/**
	 * Runs the identifier format rules on the label, then on the identifier; only the first
	 * failure's message is shown. If both pass, an empty connector selection is reported. If
	 * everything passes, the error is cleared and the page becomes complete.
	 */
	private void checkProprietyOfData() {

		try {
			new IdentifierChecker(Messages.NewEntityModelWizard_LabelLabel, label.getText()).check();
			new IdentifierChecker(Messages.NewEntityModelWizard_LabelIdentifier, identifier.getText()).check();
		} catch (IdentifierException e) {
			updateStatus(e.getMessage());
			return;
		}
		
		if(comboConnector.getSelectionIndex() == -1) {
			updateStatus(Messages.NewEntityModelWizard_ConnectorCanNotBeEmpty);
			return;
		}

		updateStatus(null);
	}
	
	/**
	 * checks whether the entered identifier is already used by a known entity model
	 */
	public void checkIdentifierForUniqueness() {
		// The entry is trimmed and lower-cased before lookup, so " Foo " matches a known "foo".
		// This only sets an error and never clears one; clearing depends on checkProprietyOfData
		// running first.
		final String newIdentifier = getIdentifierText().trim();
		logger.debug("knownEntityIdentifiers: {}, new label: {}", knownEntityIdentifiers, newIdentifier);
		
		if (!knownEntityIdentifiers.isEmpty() && knownEntityIdentifiers.contains(newIdentifier.toLowerCase())) {
			setErrorMessage(Messages.NewEntityWizardBasicPage_SameIdentifiersMessageFront + newIdentifier + Messages.NewEntityWizardBasicPage_SameIdentifiersMessageBack);
			setPageComplete(false);
		}

	}
	
	public void checkLabelForUniqueness() {

		final String newLabel = getLabelText().trim();

		logger.debug("knownEntityLabels: {}, new label: {}", knownEntityLabels, newLabel);

		if (!knownEntityLabels.isEmpty() && knownEntityLabels.contains(newLabel.toLowerCase())) {

			setErrorMessage(Messages.NewEntityWizardBasicPage_SameNamesMessageFront + newLabel + Messages.NewEntityWizardBasicPage_SameNamesMessageBack);
			setPageComplete(false);
		}
	}	

	/**
	 * A null message clears the error and completes the page; any other message shows it and
	 * blocks completion.
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	public SafetyText getLabel() {
		return label;
	}

	public SafetyText getIdentifier() {
		return identifier;
	}

	/**
	 * Returns the selected item text, the connector key, or null with no selection; the wizard
	 * appends ":default" to it.
	 */
	public String getConnectorIdentifier() {
		return comboConnector.getSelectionIndex() != -1
				? comboConnector.getItem(comboConnector.getSelectionIndex())
				: null;
	}

	/**
	 * Returns the data stored under the selected item's text in fillComboConnector, or null with
	 * no selection.
	 */
	public ConnectorKeyValueData getConnector() {
		return comboConnector.getSelectionIndex() != -1
				? (ConnectorKeyValueData)comboConnector.getData(comboConnector.getItem(comboConnector.getSelectionIndex()))
				: null;
	}
	
	public String getLabelText() {
		return label.getText();
	}

	public String getIdentifierText() {
		return identifier.getText();
	}

}

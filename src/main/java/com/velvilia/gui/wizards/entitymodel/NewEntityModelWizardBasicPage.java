/*
 * Collects the labels and identifiers of existing entity models in lowercase, then builds a form
 * with a label text, an identifier text and a connector combo, each marked with a required-field
 * decoration. Every edit or selection reruns checkProprietyOfData. That method validates syntax
 * through IdentifierChecker, requires a connector, then clears the error and marks the page
 * complete before the uniqueness checks can put an error back. The page starts incomplete. The
 * public uniqueness checks and text accessors read the widgets, so createControl must run first.
 */
package com.velvilia.gui.wizards.entitymodel;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.combobox.ConnectorIdentifierCombo;
import com.velvilia.gui.widgets.text.IdentifierText;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.others.IdentifierChecker;
import com.velvilia.utils.others.identifierexceptions.IdentifierException;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewEntityModelWizardBasicPage extends WizardPage {

	// widget
	private SafetyText label;
	private IdentifierText identifier;
	private ConnectorIdentifierCombo comboViewerConnector;

	/**
	 * Lowercased identifiers of the known models; the TreeSet keeps them sorted and merges entries
	 * such as "Order" and "ORDER" into one.
	 */
	private Set<String> knownEntityIdentifiers = new TreeSet<>();
	/**
	 * Lowercased labels of the known models, filled the same way and compared case-insensitively
	 * by checkLabelForUniqueness.
	 */
	private Set<String> knownEntityLabels = new TreeSet<>();

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	final String eclipseProjectName;

	// ###################################################
	// Constructors
	// ###################################################

	public NewEntityModelWizardBasicPage(List<EntityModel> knownEntityModel, String eclipseProjectName) {
		super(Messages.NewEntityModelWizard_WizardTitle);
		setMessage(Messages.NewEntityModelWizard_PageBasicSubtitle);
		setTitle(Messages.NewEntityModelWizard_PageTitle);
		// A null list leaves both sets empty, so no name counts as taken; null models and null
		// labels or identifiers are skipped one by one.
		if (knownEntityModel != null) {
			for (EntityModel model : knownEntityModel) {
				if ((model != null) && (model.getLabel() != null))
					knownEntityLabels.add(model.getLabel().toLowerCase());
				if ((model != null) && (model.getIdentifier() != null))
					knownEntityIdentifiers.add(model.getIdentifier().toLowerCase());
			}
		}
		this.eclipseProjectName = eclipseProjectName;
	}

	// ###################################################
	// SWT
	// ###################################################

	/*
	 * (non-Javadoc)
	 *
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);

		GridLayout glContainer = new GridLayout(2, false);
		glContainer.horizontalSpacing = 8;
		container.setLayout(glContainer);

		Label lblNewLabel = new Label(container, SWT.NONE);
		GridData gdLblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblNewLabel.widthHint = 40;
		lblNewLabel.setLayoutData(gdLblNewLabel);
		lblNewLabel.setText(Messages.NewEntityModelWizard_LabelLabel);

		label = new SafetyText(container, SWT.BORDER);
		// Runs the full check and then the label check. When syntax fails the label check still
		// runs, so a duplicate message can replace the syntax message while the page stays
		// incomplete.
		label.addModifyListener(event -> {
				checkProprietyOfData();
				checkLabelForUniqueness();
		});
		GridData gdLabel = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdLabel.widthHint = 462;
		label.setLayoutData(gdLabel);

		// add red mark for non empty content
		ControlDecoration labelControlDecoration = new ControlDecoration(label, SWT.TOP | SWT.LEFT);
		labelControlDecoration.setDescriptionText(
			Messages.NewEntityModelWizardBasicPage_controlDecoration_descriptionText);
		// One required-field image from the shared registry is reused for all three decorations.
		Image textFieldRequiredImage = FieldDecorationRegistry.getDefault().
			getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage();
		labelControlDecoration.setImage(textFieldRequiredImage);

		Label lblNewLabel1 = new Label(container, SWT.NONE);
		lblNewLabel1.setText(Messages.NewEntityModelWizard_LabelIdentifier);

		identifier = new IdentifierText(container, SWT.BORDER);
		// Same pattern as the label: full check, then identifier uniqueness, so an edit in either
		// field revalidates both fields.
		identifier.addModifyListener(event -> {
			checkProprietyOfData();
			checkIdentifierForUniqueness();
		});
		identifier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		// add red mark for non empty content
		ControlDecoration identifierControlDecoration = new ControlDecoration(identifier, SWT.TOP | SWT.LEFT);
		identifierControlDecoration.setDescriptionText(
			Messages.NewEntityModelWizardBasicPage_controlDecoration_descriptionText);
		identifierControlDecoration.setImage(textFieldRequiredImage);

		Label lblConnector = new Label(container, SWT.NONE);
		lblConnector.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblConnector.setText(Messages.ConnectorInstance);

		comboViewerConnector = new ConnectorIdentifierCombo(container, eclipseProjectName);
		Combo comboConnector = comboViewerConnector.getCombo();
		comboConnector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Picking a connector reruns the whole check, so a page held back only by the missing
		// connector becomes complete once one is chosen, unless a text is invalid or already
		// taken.
		comboConnector.addSelectionListener(SelectionListener.widgetSelectedAdapter(
			event -> checkProprietyOfData()));

		// add red mark for unselected Connector Identifier
		ControlDecoration comboConnectorControlDecoration = new ControlDecoration(comboConnector, SWT.TOP | SWT.LEFT);
		comboConnectorControlDecoration.setDescriptionText(
			Messages.NewEntityModelWizardBasicPage_controlDecoration_descriptionText);
		comboConnectorControlDecoration.setImage(textFieldRequiredImage);

		// No validation runs at creation, so the page stays incomplete until an edit or selection
		// passes every check.
		setPageComplete(false);
	} // createControl

	// ###################################################
	// Inner methods
	// ###################################################

	private void checkProprietyOfData() {
		// 1st step: check syntax
		try {
			// The label goes through the same IdentifierChecker rules as the identifier; the first
			// failing field's exception message becomes the error text.
			new IdentifierChecker(Messages.NewEntityModelWizard_LabelLabel, label.getText()).check();
			new IdentifierChecker(Messages.NewEntityModelWizard_LabelIdentifier, identifier.getText()).check();
		} catch (IdentifierException e) {
			updateStatus(e.getMessage());
			return;
		}
		// 2nd step : check connector
		if (comboViewerConnector.getSelection().isEmpty()) {
			updateStatus(Messages.NewEntityModelWizard_ConnectorCanNotBeEmpty);
			return;
		}
		// Clears the error and marks the page complete before the uniqueness checks, so a
		// duplicate found next can set its own error and make the page incomplete again; the
		// reverse order would wipe that error.
		updateStatus(null);
		checkLabelForUniqueness();
		checkIdentifierForUniqueness();
	}

	/**
	 * Check that identifier of Entity Model is unique within the known model
	 */
	public void checkIdentifierForUniqueness() {
		// Trims, then lowercases before lookup. With "Customer" known, typing " CUSTOMER " becomes
		// "customer" and matches, and the message shows "CUSTOMER". A unique name changes nothing
		// here, so clearing an earlier error is left to checkProprietyOfData.
		String newIdentifier = getIdentifierText().trim();
		logger.debug("knownEntityIdentifiers: {}, new label: {}", knownEntityIdentifiers, newIdentifier);
		if (!knownEntityIdentifiers.isEmpty() && knownEntityIdentifiers.contains(newIdentifier.toLowerCase())) {
			this.setErrorMessage(Messages.NewEntityWizardBasicPage_SameIdentifiersMessageFront +
				newIdentifier + Messages.NewEntityWizardBasicPage_SameIdentifiersMessageBack);
			this.setPageComplete(false);
		}
	}

	/**
	 * Check that label of Entity Model is unique within the known model
	 */
	public void checkLabelForUniqueness() {
		// Same rule as the identifier check, applied to the label set; surrounding spaces and
		// letter case do not make a label unique.
		String newLabel = getLabelText().trim();
		logger.debug("knownEntityLabels: {}, new label: {}", knownEntityLabels, newLabel);
		if (!knownEntityLabels.isEmpty() && knownEntityLabels.contains(newLabel.toLowerCase())) {
			this.setErrorMessage(Messages.NewEntityWizardBasicPage_SameNamesMessageFront + newLabel +
				Messages.NewEntityWizardBasicPage_SameNamesMessageBack);
			this.setPageComplete(false);
		}
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message means valid: the error is cleared and the page is complete; any other
		// message makes the page incomplete.
		setPageComplete(message == null);
	}

	// ###################################################
	// Accessors - mutator
	// ###################################################

	public SafetyText getLabel() {
		return label;
	}

	public SafetyText getIdentifier() {
		return identifier;
	}

	public String getConnectorIdentifier() {
		// Delegates to the combo for the identifier of the chosen connector.
		return comboViewerConnector.getConnectorIdentifier();
	}
	

	public String getLabelText() {
		// Returns the raw, untrimmed text, unlike the trimmed value compared in the uniqueness
		// checks.
		return label.getText();
	}
	
	public String getIdentifierText() {
		return identifier.getText();
	}
	
}

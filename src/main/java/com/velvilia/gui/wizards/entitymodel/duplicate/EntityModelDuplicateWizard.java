package com.velvilia.gui.wizards.entitymodel.duplicate;

import com.velvilia.gui.Messages;
import com.velvilia.pubserver.entity.EntityModel;

import java.lang.invoke.MethodHandles;

import org.eclipse.jface.wizard.Wizard;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard to duplicate an Entity Model. new identifier and Connector Instance are required.
 *
 */
public class EntityModelDuplicateWizard extends Wizard {

	// ###################################################
	// Attibutes
	// ###################################################

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	// Eclipse project name
	private final String eclipseProjectName;
	// real page of the wizard and informations to memorize the user choise
	private EntityModelDuplicateWizardBasicPage basicPage;
	/**
	 * Set only in performFinish; both fields stay null if the wizard is cancelled.
	 */
	private String newModelIdentifier;
	private String connectorIdentifier;

	// Model to duplicate
	private final EntityModel model;

	// ===================================================
	// Constructors
	// ===================================================

	/**
	 * Constructor
	 * 
	 * @param eclipseProjectName	the Eclipse project name
	 * @param model			the model to duplicate
	 */
	public EntityModelDuplicateWizard(String eclipseProjectName, EntityModel model) {
		this.eclipseProjectName = eclipseProjectName;
		this.model = model;
		setWindowTitle(Messages.EntityModelDuplicateWizard_Title);
	}

	// ###################################################
	// Inherited methods
	// ###################################################

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#addPages()
	 */
	@Override
	public void addPages() {
		// The page constructor reads the model's label for its title, so the model passed here
		// must not be null.
		basicPage = new EntityModelDuplicateWizardBasicPage(Messages.EntityModelDuplicateWizard_Title,
			eclipseProjectName, model);
		addPage(basicPage);
	}

	@Override
	public boolean performFinish() {
		// Values are copied here because the page widgets are disposed once the wizard dialog
		// closes.
		newModelIdentifier = basicPage.getNewModelIdentifier();
		connectorIdentifier = basicPage.getConnectorIdentifier();
		// Always finishes; the page's completeness state is what keeps Finish disabled until the
		// input is valid.
		return true;
	}

	// ###################################################
	// Accessors
	// ###################################################

	public String getNewModelIdentifier() {
		return newModelIdentifier;
	}

	public String getConnectorIdentifier() {
		return connectorIdentifier;
	}

}

/*
 * Asks for the identifier of the copy and the connector it should use, preselecting the first
 * connector of the model being duplicated. Each identifier edit reruns a check that only requires
 * both inputs to be present. A connector selection reruns that check and also refreshes a wrapped
 * warning label, shown when the chosen connector differs from the model's first connector. The
 * accessors return the current widget values.
 */
package com.velvilia.gui.wizards.entitymodel.duplicate;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.combobox.ConnectorIdentifierCombo;
import com.velvilia.pubserver.entity.EntityModel;

import java.lang.invoke.MethodHandles;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityModelDuplicateWizardBasicPage extends WizardPage {

	// ###################################################
	// Attributes
	// ###################################################

	/** SLF4J logger */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	// Eclipse project name
	private final String eclipseProjectName;

	// Entity model to duplicate
	private final EntityModel model;

	// widgets
	private Text textNewIdentifier;
	private ConnectorIdentifierCombo comboViewerConnector;
	private Label lblWarrning;

	// ###################################################
	// Constructors
	// ###################################################

	protected EntityModelDuplicateWizardBasicPage(String pageName, String eclipseProjectName, EntityModel model) {
		super(pageName);
		this.eclipseProjectName = eclipseProjectName;
		this.model = model;
		// The model is dereferenced here, so it must not be null; a page named Duplicate for a
		// model labelled Orders gets the title Duplicate "Orders".
		setTitle(pageName + " \"" + model.getLabel() + "\"");
	}

	// ###################################################
	// SWT
	// ###################################################

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(2, false));

		Label lblNewIdentifier = new Label(container, SWT.NONE);
		lblNewIdentifier.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		lblNewIdentifier.setText(Messages.EntityModelDuplicateWizardBasicPage_NewIdentifier);

		textNewIdentifier = new Text(container, SWT.BORDER);
		textNewIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The new identifier gets no syntax or uniqueness rule here, only the emptiness check.
		textNewIdentifier.addModifyListener(event -> checkProprietyOfData());

		Label lblConnectorInstance = new Label(container, SWT.NONE);
		lblConnectorInstance.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		lblConnectorInstance.setText(Messages.EntityModelDuplicateWizardBasicPage_NewConnectorInstance);

		comboViewerConnector = new ConnectorIdentifierCombo(container, eclipseProjectName);
		Combo comboConnector = comboViewerConnector.getCombo();
		comboConnector.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		comboConnector.addSelectionListener(SelectionListener.widgetSelectedAdapter(
			event -> {
				checkProprietyOfData();
				showWarrning();
			}));

		// Spans both columns and takes extra space so long warning text can wrap; it starts hidden
		// and only the combo's selection listener changes it.
		lblWarrning = new Label(container, SWT.WRAP);
		lblWarrning.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		lblWarrning.setVisible(false);

		// Preselection runs before the first check so the status reflects the model's connector;
		// the warning is not refreshed at this point.
		selectSetedConnectorInstance();

		// Since the identifier is still empty, the page opens with the identifier message and
		// stays incomplete.
		checkProprietyOfData();
	}

	// ###################################################
	// Inner methods
	// ###################################################

	private void checkProprietyOfData() {
		// The identifier is checked before the connector, so only the first missing input is
		// reported; text of spaces alone counts as filled.
		if (textNewIdentifier.getText().isEmpty()) {
			updateStatus(Messages.EntityModelDuplicateWizardBasicPage_IdentifierStatus);
			return;
		}
		if (comboViewerConnector.getSelection().isEmpty()) {
			updateStatus(Messages.EntityModelDuplicateWizardBasicPage_ConnectorInstanceStatus);
			return;
		}
		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}

	// ###################################################
	// Accessors
	// ###################################################

	public String getNewModelIdentifier() {
		return textNewIdentifier.getText();
	}

	public String getConnectorIdentifier() {
		return comboViewerConnector.getConnectorIdentifier();
	}

	private void showWarrning() {
		if (isTheSameConnector())
			lblWarrning.setVisible(false);
		else {
			// Example: model "Orders" on "connA" with "connB" chosen gives a warning that all
			// entities using "connA" in "Orders" will use "connB" in the duplicate.
			String connectorFromModel = model.getConnectorOfEntityModels().get(0).getConnectorIdentifier();
			String connectorFromCombo = comboViewerConnector.getConnectorIdentifier();
			lblWarrning.setText("*All entities using \"" + connectorFromModel + "\" in \"" + model.getLabel() +
				"\" will be changed to use \"" + connectorFromCombo + "\" in the duplicate.");
			lblWarrning.setVisible(true);
		}
	}

	private boolean isTheSameConnector() {
		// Compares against the first connector entry only; equals is called on the model's value,
		// so a null from the combo counts as different and shows the warning.
		String connectorFromModel = model.getConnectorOfEntityModels().get(0).getConnectorIdentifier();
		String connectorFromCombo = comboViewerConnector.getConnectorIdentifier();
		return connectorFromModel.equals(connectorFromCombo);
	}

	private void selectSetedConnectorInstance() {
		// Preselects only when the first entry is non-null; otherwise the combo keeps whatever
		// selection it started with.
		if (model.getConnectorOfEntityModels().get(0) != null) {
			String connector = model.getConnectorOfEntityModels().get(0).getConnectorIdentifier();
			comboViewerConnector.selectConnectorIdentifier(connector);
		}
	}
}

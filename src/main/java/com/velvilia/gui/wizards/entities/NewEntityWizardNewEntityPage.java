/*
 * Builds the first page of the new-entity wizard: text fields for name and identifier, combos for
 * entity class, entity type and connector instance, plus source and destination bucket combos in
 * CORDS mode when a source entity is given. Every edit or selection reruns checkProprietyOfData,
 * which sets the first failing check's message as the page error and marks the page incomplete, or
 * clears both when all checks pass. Connector choices are fetched from the server set up for the
 * Eclipse project while the controls are built. The getters read widgets that only exist once
 * createControl has run.
 */
package com.velvilia.gui.wizards.entities;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.IdentifierText;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.pubserver.webservices.ison.ConnectorKeyValueData;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewEntityWizardNewEntityPage extends AbstractNewEntityWizardBasicPage {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Decides which entity classes the class combo offers; the value CORDS also switches on the
	 * source and destination rows, together with a non-null sourceEntity.
	 */
	private final ENTITIES_IN_TABS entitiesInTabs;

	private SafetyText textName;
	private IdentifierText textIdentifier;
	private Combo comboEntityClass;
	private Combo comboEntityType;
	private Combo comboSourceEntity;
	private Combo comboDestinationEntity;
	
	private Combo comboConnector;
	private EntityModel entityModel;
	private Entity sourceEntity;
	/**
	 * Stays null unless createControl ran in CORDS mode with a source entity; then it maps each
	 * bucket label, and the source entity's label, to its entity. On a label clash the later put
	 * wins, so the source entity replaces a bucket with the same label.
	 */
	private Map<String, Entity> entityLabelsToEntities = null;
	private String eclipseProjectName;
	

	
	public Map<String, Entity> getEntityLabelsToEntities() {
		return entityLabelsToEntities;
	}


	/**
	 * Create the wizard page.
	 */
	public NewEntityWizardNewEntityPage(ENTITIES_IN_TABS entitiesInTabs, EntityModel entityModel, Entity sourceEntity, String eclipseProjectName, String pageName) {
		super(entityModel, pageName);
		this.entityModel = entityModel;
		this.entitiesInTabs = entitiesInTabs;
		this.sourceEntity = sourceEntity;
		this.eclipseProjectName = eclipseProjectName;
		setTitle(Messages.CreateEntity);
		setDescription(Messages.NewEntityWizardPage1_Description);
	}

	/**
	 * Reads the widget directly, so it must not be called before createControl has built
	 * textIdentifier.
	 */
	public String getIdentifier() {
		return textIdentifier.getText();
	}
	
	public SafetyText getTextName() {
		return textName;
	}

	
	/**
	 * Never returns null, so callers can use the result directly as the new entity's label.
	 */
	public String getLabel() {
		return textName.getText() != null ? textName.getText() : "";
	}
	
	
	
	public void setTextName(SafetyText textName) {
		this.textName = textName;
	}

	/**
	 * Create contents of the wizard page.
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		container.setLayout(new GridLayout(1, false));

		Composite composite = new Composite(container, SWT.NONE);
		// Two columns: each row is a label followed by its input widget, so widgets must be
		// created in label and input pairs to stay aligned.
		GridLayout glComposite = new GridLayout(2, false);
		glComposite.marginWidth = 0;
		glComposite.marginHeight = 0;
		composite.setLayout(glComposite);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		Label lblName = new Label(composite, SWT.NONE);
		GridData gridData1 = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gridData1.widthHint = 85;
		lblName.setLayoutData(gridData1);
		lblName.setText(Messages.Name + ":");

		textName = new SafetyText(composite, SWT.BORDER);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gridData.widthHint = 453;
		textName.setLayoutData(gridData);
		// The text is set before the modify listener is added, because the check reads widgets
		// that do not exist yet at this point.
		textName.setText("");
		textName.addModifyListener(e -> checkProprietyOfData());

		Label lblIdentifier = new Label(composite, SWT.NONE);
		lblIdentifier.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblIdentifier.setText(Messages.Identifier + ":");

		textIdentifier = new IdentifierText(composite, SWT.BORDER);
		GridData gridData3 = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gridData3.widthHint = 420;
		textIdentifier.setLayoutData(gridData3);
		textIdentifier.setText("");
		textIdentifier.addModifyListener(e -> checkProprietyOfData());
		
		Label lblEntityClass = new Label(composite, SWT.NONE);
		lblEntityClass.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblEntityClass.setText(Messages.EntityClass + ":");
		
		comboEntityClass = new Combo(composite, SWT.READ_ONLY);
		comboEntityClass.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		comboEntityClass.addSelectionListener(SelectionListener.widgetSelectedAdapter((e) -> {
			checkProprietyOfData();
		}));
		// Sorts the array from getEntityClasses in place with natural ordering, so for example
		// "class2" comes before "class10".
		final String[] itemsEntityClass = entitiesInTabs.getEntityClasses();
		//sort items
		Arrays.sort(itemsEntityClass, NaturalOrderComparator.getInstance());
		comboEntityClass.setItems(itemsEntityClass);
		
		Label lblEntityType = new Label(composite, SWT.NONE);
		lblEntityType.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblEntityType.setText(Messages.EntityType + ":");
		
		comboEntityType = new Combo(composite, SWT.READ_ONLY);
		comboEntityType.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		comboEntityType.setItems(new String[] {"assembling", "connector"});
		// Preselects "connector", so the entity type check in checkProprietyOfData passes by
		// default.
		comboEntityType.select(1);
		
		//Entity class is preset and locked when only one is available
		if (entitiesInTabs.getEntityClasses().length == 1) {
			comboEntityClass.select(0);
			comboEntityClass.setEnabled(false);
		}
		
		// Outside this mode comboSourceEntity and comboDestinationEntity stay null;
		// checkProprietyOfData guards its destination check with the same condition.
		if (entitiesInTabs == ENTITIES_IN_TABS.CORDS && sourceEntity != null) {
			Map<String, Entity> entities = entityModel.getEntities();
			entityLabelsToEntities = new HashMap<>(entities.size());

			Set<String> entityLabels = new TreeSet<>();
			Set<String> destinationEntityBucketLabels = new TreeSet<>();
			Set<String> entityIdentifiers = new TreeSet<>();
			
			// Only EntityBucket instances become destination choices; the TreeSet keeps their
			// labels sorted and drops duplicate labels.
			for (Entity destEntity : entities.values()) {
				if (destEntity instanceof EntityBucket) {
					entityLabelsToEntities.put(destEntity.getLabel(), destEntity);
					destinationEntityBucketLabels.add(destEntity.getLabel());
				}
				entityLabels.add(destEntity.getLabel());
				entityIdentifiers.add(destEntity.getIdentifier());
			}

			Set<String> sourceEntityBucketLabels = new TreeSet<>();
			sourceEntityBucketLabels.add(sourceEntity.getLabel());
			entityLabelsToEntities.put(sourceEntity.getLabel(), sourceEntity);
			
			Label lblSourceEntity = new Label(composite, SWT.NONE);
			lblSourceEntity.setText(Messages.NewEntityWizardCordPage_LabelSource + ":");
			comboSourceEntity = new Combo(composite, SWT.READ_ONLY);

			comboSourceEntity.addSelectionListener(SelectionListener.widgetSelectedAdapter((e) -> {
				checkProprietyOfData();
			}));
			comboSourceEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			Label lblDestinationEntity = new Label(composite, SWT.NONE);
			lblDestinationEntity.setText(Messages.NewEntityWizardCordPage_LabelDestination + ":");
			comboDestinationEntity = new Combo(composite, SWT.READ_ONLY);

			comboDestinationEntity.addSelectionListener(SelectionListener.widgetSelectedAdapter((e) -> {
				checkProprietyOfData();
			}));
			comboDestinationEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			
			// When no entity in the model is a bucket, both combos stay empty, so the destination
			// check keeps the page incomplete.
			if (destinationEntityBucketLabels != null && !destinationEntityBucketLabels.isEmpty()) {
				comboSourceEntity.setItems(sourceEntityBucketLabels.toArray(new String[sourceEntityBucketLabels.size()]));
				comboSourceEntity.select(0);
				// The source is fixed to the entity the wizard was given; select(-1) leaves the
				// destination unselected so the user has to pick one.
				comboSourceEntity.setEnabled(false);
				
				comboDestinationEntity.setItems(destinationEntityBucketLabels.toArray(new String[destinationEntityBucketLabels.size()]));
				comboDestinationEntity.select(-1);
			}
		}
		
		Label lblConnector = new Label(composite, SWT.NONE);
		lblConnector.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		lblConnector.setText(Messages.ConnectorInstance);
		
		comboConnector = new Combo(composite, SWT.READ_ONLY);
		comboConnector.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		comboConnector.setEnabled(true);
		
		comboConnector.addSelectionListener(SelectionListener.widgetSelectedAdapter((e) -> {
			checkProprietyOfData();
		}));
		
		try {
			
			// Any of the caught failures is only logged, which leaves comboConnector without
			// items, so the connector check keeps the page incomplete.
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(eclipseProjectName, true);
			List<ConnectorKeyValueData> connectors = cometServer4Api.getClient().getConnectorPlugins();
			
			final ArrayList<String> instances = new ArrayList<>();
			final ArrayList<String> connectorKeys = new ArrayList<>();
			
			for (ConnectorKeyValueData connector : connectors) {
				connectorKeys.add(connector.getKey());
				instances.addAll(connector.getValue().getInstance());
			}
	
			// Display text "key : instance", with the stored value "key:instance" kept under it as
			// the combo's data, so getConnectorName can look it up by the selected item. Each
			// connector also gets a bare entry with no instance. For key "pim" with instance "a",
			// the items are "pim : a" and "pim :", stored as "pim:a" and "pim:".
			final ArrayList<String> instancesConnectorKeys = new ArrayList<>();
			for (ConnectorKeyValueData connector : connectors) {
				for (String instance : connector.getValue().getInstance()) {
		        	instancesConnectorKeys.add(connector.getKey() + " : " + instance);
		        	comboConnector.setData(connector.getKey() + " : " + instance, connector.getKey() + ":" + instance);
		        }
				instancesConnectorKeys.add(connector.getKey() + " :");
				comboConnector.setData(connector.getKey() + " :", connector.getKey() + ":");
			}
			
			NaturalOrderComparator naturalOrderComparator = NaturalOrderComparator.getInstance();
	        Collections.sort(connectorKeys, naturalOrderComparator);
	        Collections.sort(instances, naturalOrderComparator);
	        Collections.sort(instancesConnectorKeys, naturalOrderComparator);
	        // Items are sorted after their data was attached; the data is looked up by display
	        // text rather than by index, so sorting does not affect getConnectorName.
	        comboConnector.setItems(instancesConnectorKeys.toArray(new String[0]));
	        
		} catch (CreateCometServer4ApiException | IsonClientNotConnectedException | WebServiceFaultException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		
		// Runs once after all widgets exist, so the page opens showing the first missing-field
		// message and is incomplete.
		checkProprietyOfData();
	}
	
	public String getEntityType() {
		if (comboEntityType.getSelectionIndex() >= 0)
			return comboEntityType.getItem(comboEntityType.getSelectionIndex());
		return "";
	}
	
	public String getEntityClass() {
		if (comboEntityClass.getSelectionIndex() >= 0)
			return comboEntityClass.getItem(comboEntityClass.getSelectionIndex());
		return "";
	}

	/**
	 * Checks run in a fixed order and only the first failure is reported: name present, name
	 * without leading or trailing whitespace, identifier present, class, type and connector
	 * selected, destination selected in CORDS mode, then identifier uniqueness. For example, the
	 * name " box" stops at the whitespace check even if the identifier is also empty.
	 */
	private void checkProprietyOfData() {
		String name = textName.getText();
		if (name.isEmpty()) {
			updateStatus(Messages.NewEntityWizardPage1_UpdateStatusEmptyName);
			return;
		}
		if (!name.trim().equals(name)) {
			updateStatus(Messages.NewEntityWizardPage1_UpdateStatusLeadingTrailingWhitespacesInName);
			return;
		}

		if (textIdentifier.getText().isEmpty()) {
			updateStatus(Messages.NewEntityWizardPage1_UpdateStatusEmptyIdentifier);
			return;
		}

		if (comboEntityClass.getSelectionIndex() < 0) {
			updateStatus(Messages.NewEntityWizardPage1_UpdateStatusEmptyEntityClass);
			return;
		}

		if (comboEntityType.getSelectionIndex() < 0) {
			updateStatus(Messages.NewEntityWizardPage1_UpdateStatusEmptyEntityType);
			return;
		}
		
		if (comboConnector.getSelectionIndex() < 0) {
			updateStatus(Messages.newEntityWizardPage1UpdateStatusInstance);
			return;
		}

		if (entitiesInTabs == ENTITIES_IN_TABS.CORDS && sourceEntity != null) {
			if (comboDestinationEntity.getSelectionIndex() < 0) {
				updateStatus(Messages.NewEntityWizardPage1_UpdateStatusEmptyDestinationBucket);
				return;
			}
		}
		
		if(!checkIdentifierForUniqueness()) {
			return;
		}

		updateStatus(null);
	}

	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message means the data is valid: it clears the error and marks the page complete.
		setPageComplete(message == null);
	}
	
	/**
	 * On a clash it sets its own error and incomplete state and returns false;
	 * checkProprietyOfData then returns without calling updateStatus, so that message is kept.
	 */
	private boolean checkIdentifierForUniqueness() {
		Set<String> knownEntityIdentifiers = getKnownEntityIdentifiers();
		String newIdentifier = getIdentifier().trim();
		logger.debug("knownEntityIdentifiers: {}, new label: {}", knownEntityIdentifiers, newIdentifier);
		// The new identifier is trimmed and lowercased before the lookup, so "  Foo " is tested as
		// "foo" against the known identifiers.
		if (!knownEntityIdentifiers.isEmpty() && knownEntityIdentifiers.contains(newIdentifier.toLowerCase())) {
			setErrorMessage(Messages.NewEntityWizardBasicPage_SameIdentifiersMessageFront
					+ newIdentifier 
					+ Messages.NewEntityWizardBasicPage_SameIdentifiersMessageBack);
			setPageComplete(false);
			return false;
		}
		return true;
	}

	/**
	 * The destination combo exists only in CORDS mode with a source entity.
	 */
	public String getDestinationEntity() {
		return comboDestinationEntity.getText();
	}
	
	/**
	 * Returns the stored "key:instance" value, not the display text: the selected item "pim : a"
	 * gives "pim:a", and the bare item "pim :" gives "pim:". Returns an empty string when nothing
	 * is selected.
	 */
	public String getConnectorName() {
		if (comboConnector.getSelectionIndex() >= 0)
			return (String) comboConnector.getData(comboConnector.getText());
		return "";
	}
	
}

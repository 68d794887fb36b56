/*
 * Wizard page for choosing the source and destination buckets of a cord through two read-only
 * combos. Every selection, and every refill of the destination list, reruns one validation. That
 * validation obtains an API client for the project, refuses a locked source bucket, and refuses an
 * empty source or destination. The page starts incomplete and becomes complete only when all
 * checks pass; any error is shown as the page message.
 */
package com.velvilia.gui.wizards.entities;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonDataBase;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.utils.pubserver.PubserverPathUtils;

import java.sql.SQLException;
import java.util.Map;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewEntityWizardCordPage extends WizardPage {
	/**
	 * The anonymous class's enclosing class is this page, so the logger is named after it.
	 */
	static final Logger logger = LoggerFactory.getLogger(new Object() {}
	.getClass().getEnclosingClass());
	Combo sourceEntity;
	Combo destinationEntity;
	private String eclipseProjectName;
	private IsonClientApi isonClientApi;
	private Map<String, Entity> entityLabelsToEntities;

	public NewEntityWizardCordPage( Map<String,Entity>entityLabelsToEntities, String eclipseProjectName) {
		super(Messages.NewEntityCordWizard_WizardTitle);
		setTitle(Messages.NewEntityWizardCordPage_PageTitle);
		setDescription(Messages.NewEntityWizardCordPage_PageDescription);
		setPageComplete(false);
		this.eclipseProjectName = eclipseProjectName;
		this.entityLabelsToEntities = entityLabelsToEntities;
	}

	/**
	 * Create contents of the wizard
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		// Two columns give one label and one combo per row.
		container.setLayout(new GridLayout(2, false));

		Label lblSourceEntity = new Label(container, SWT.NONE);
		lblSourceEntity.setText(Messages.NewEntityWizardCordPage_LabelSource);

		// Read only, so the combo text is always one of the items or empty.
		sourceEntity = new Combo(container, SWT.READ_ONLY);
		sourceEntity.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				checkSourceAndDestinationAndSetPageComplete();
			}
		});
		sourceEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 1, 1));

		Label lblDestinationEntity = new Label(container, SWT.NONE);
		lblDestinationEntity
				.setText(Messages.NewEntityWizardCordPage_LabelDestination);

		destinationEntity = new Combo(container, SWT.READ_ONLY);
		destinationEntity.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent event) {
				checkSourceAndDestinationAndSetPageComplete();
				logger.debug("event.doit: {}", event.doit);
			}
		});
		destinationEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));
	}

	public void setSourceEntityItems(String[] items) {
		sourceEntity.setItems(items);
		sourceEntity.select(-1);
	}

	/**
	 * Checks run in a fixed order and each failure returns at once, so only the first problem is
	 * shown; e.g. an unlocked source with an empty destination ends with the destination message.
	 */
	private void checkSourceAndDestinationAndSetPageComplete() {
		String source = getSourceEntity();
		String destination = getDestinationEntity();

		// The client is created once and cached; if creating it fails the field stays null, so the
		// next selection tries again.
		if(isonClientApi == null){
			try {
				isonClientApi = IsonClientApi.getApi(eclipseProjectName);
			} catch (SQLException | IsonClientApi.NoServerException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE,e);
				setPageComplete(false);
				setErrorMessage("Cannot initialize IsonClientApi");
				return;
			}
		}
		
		if (!(source == null) && !source.isEmpty()) {
			// The label is looked up in the map given to the constructor, and the result is
			// treated as a bucket whose repository path is queried for its lock state.
			EntityBucket sourceEntityBucket = (EntityBucket) entityLabelsToEntities
					.get(source);
			String repositoryPath = PubserverPathUtils
					.generateEntityRepositoryPath(sourceEntityBucket);
			// Any lock state other than UNLOCKED blocks the page.
			if (!(isonClientApi.getLockState(repositoryPath) == IsonDataBase.LOCK_STATE.UNLOCKED)) {
				setErrorMessage("Source Entity Bucket is locked");
				setPageComplete(false);
				return;
			}
		}
		
		if (!(source == null) && source.isEmpty()) {
			setErrorMessage("Source Entity Bucket cannot be empty. Please select source  Entity Bucket");
			setPageComplete(false);
			return;
		}
		
		if (destination.isEmpty()) {
			setErrorMessage("Destination Entity Bucket cannot be empty. Please select destination  Entity Bucket");
			setPageComplete(false);
			return;
		}  
		

		setErrorMessage(null);
		setPageComplete(true);
	}

	public void setDestinationEntityItems(String[] items) {
		destinationEntity.setItems(items);

		if (sourceEntity == null || sourceEntity.getItemCount() <= 0
				|| items.length <= 0
				|| !(sourceEntity.getItem(0).equals(items[0]))) {
			destinationEntity.select(-1);
		} else {
			destinationEntity.select(-1);
		}
		// Validation also runs here, so the page state is set as soon as both lists are filled.
		checkSourceAndDestinationAndSetPageComplete();
	}

	public String getSourceEntity() {
		return sourceEntity.getText();
	}

	public String getDestinationEntity() {
		return destinationEntity.getText();
	}
}

/*
 * Second wizard page, working in one of two modes chosen by the tab kind. For cords it shows a
 * disabled source combo holding only the edited entity and a destination combo listing the labels
 * of all buckets in the model. For every other tab it shows a read-only cardinality combo. Each
 * selection re-runs one check, which sets the error message and marks the page complete only when
 * the combo that matters has a selection.
 */
package com.velvilia.gui.wizards.entities.addsubentity;

import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.wizards.entities.ENTITIES_IN_TABS;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

class AddEntityWizardCardinalityPage extends WizardPage {
	
	/**
	 * getComboText and getCardinality read this combo, so they are meaningful only in non-cord
	 * mode.
	 */
	private Combo combo = null;

	// if we create this element, the combo combo is null
	private Combo sourceEntity;
	private Combo destinationEntity;

	private EntityModel entityModel;
	
	/**
	 * The edited entity, used in the title and as the only source choice in cord mode.
	 */
	private Entity sourceEntityBucket;

	private ENTITIES_IN_TABS entitiesInTabs;
	
	/**
	 * Set by the wizard from the first page's selection and used only for the title.
	 */
	private Entity destEntity = null;

	public AddEntityWizardCardinalityPage(final ENTITIES_IN_TABS entitiesInTabs, final EntityModel entityModel, final Entity sourceEntityBucket) {
		super("");
		this.entityModel = entityModel;
		this.entitiesInTabs = entitiesInTabs;
		this.sourceEntityBucket = sourceEntityBucket;
		setDescription(Messages.AddEntityWizardPage2_Description);
	}

	/**
	 * If no entity is selected, the title is cleared.
	 * @param destentity
	 * 			the selected entity or null
	 */
	public void setDestEntity(final Entity destentity) {
		this.destEntity = destentity;
		if (this.destEntity != null) {
			// With a chosen entity labelled Foo and an edited entity labelled Bar, the title reads
			// Add "Foo" to entity "Bar".
			setTitle("Add \"" + this.destEntity.getLabel() + "\" to entity \"" + this.sourceEntityBucket.getLabel() + '"');
		} else {
			setTitle("");
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(final Composite parent) {
		final Composite container = new Composite(parent, SWT.NULL);

		setControl(container);
		// Two columns, so each row is a label followed by its combo.
		container.setLayout(new GridLayout(2, false));

		if (this.entitiesInTabs != ENTITIES_IN_TABS.CORDS) {
			final Label lblCardinality = new Label(container, SWT.NONE);
			lblCardinality.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblCardinality.setText(Messages.Cardinality);

			this.combo = new Combo(container, SWT.READ_ONLY);

			// Names are sorted with the project's natural order comparator before display. The
			// combo starts with no selection, so the page stays incomplete until one is picked.
			final String[] items = PubserverConstants.ENTITY_CARDINALITY.getNames();
			Arrays.sort(items, NaturalOrderComparator.getInstance());
			this.combo.setItems(items);

			this.combo.addSelectionListener(new SelectionAdapter() {

				/* (non-Javadoc)
				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				@Override
				public void widgetSelected(final SelectionEvent event) {
					checkProprietyOfData();
				}
			});
			final GridData gdCombo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gdCombo.widthHint = 308;
			this.combo.setLayoutData(gdCombo);
		} else {
			// get all entities of the model, plus the source bucket
			final Map<String, Entity> entities = this.entityModel.getEntities();

			final Map<String, Entity> entityLabelsToEntities = new HashMap<>(entities.size());
			// Tree sets sort the labels and drop duplicates, so two buckets sharing a label appear
			// once in the destination combo.
			final Set<String> entityLabels = new TreeSet<>();
			final Set<String> destinationEntityBucketLabels = new TreeSet<>();
			final Set<String> entityIdentifiers = new TreeSet<>();
			for (final Entity destEntity : entities.values()) {
				// Only buckets become destination choices; every entity, bucket or not, goes into
				// the label and identifier sets.
				if (destEntity instanceof EntityBucket) {
					entityLabelsToEntities.put(destEntity.getLabel(), destEntity);
					destinationEntityBucketLabels.add(destEntity.getLabel());
				}
				entityLabels.add(destEntity.getLabel());
				entityIdentifiers.add(destEntity.getIdentifier());
			}
			final Set<String> sourceEntityBucketLabels = new TreeSet<>();
			sourceEntityBucketLabels.add(this.sourceEntityBucket.getLabel());
			// The source is mapped by its label as well, replacing any model bucket that has the
			// same label.
			entityLabelsToEntities.put(this.sourceEntityBucket.getLabel(), this.sourceEntityBucket);

			final Label lblSourceEntity = new Label(container, SWT.NONE);
			lblSourceEntity.setText(Messages.NewEntityWizardCordPage_LabelSource);
			this.sourceEntity = new Combo(container, SWT.READ_ONLY);
			this.sourceEntity.addSelectionListener(new SelectionAdapter() {

				/* (non-Javadoc)
				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				@Override
				public void widgetSelected(final SelectionEvent event) {
					checkProprietyOfData();
				}
			});
			this.sourceEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			final Label lblDestinationEntity = new Label(container, SWT.NONE);
			lblDestinationEntity.setText(Messages.NewEntityWizardCordPage_LabelDestination);
			this.destinationEntity = new Combo(container, SWT.READ_ONLY);
			this.destinationEntity.addSelectionListener(new SelectionAdapter() {

				/* (non-Javadoc)
				 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
				 */
				@Override
				public void widgetSelected(final SelectionEvent event) {
					checkProprietyOfData();
				}
			});
			this.destinationEntity.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			// set values
			if (destinationEntityBucketLabels != null && !destinationEntityBucketLabels.isEmpty()) {
				this.sourceEntity.setItems(sourceEntityBucketLabels.toArray(new String[sourceEntityBucketLabels.size()]));
				this.sourceEntity.select(0);

				// the source is fixed to the current entity
				this.sourceEntity.setEnabled(false);

				// no destination is preselected
				this.destinationEntity
						.setItems(destinationEntityBucketLabels.toArray(new String[destinationEntityBucketLabels.size()]));
				// Index -1 leaves nothing selected, so the initial check flags the missing
				// destination.
				this.destinationEntity.select(-1);
			}
		}
		// set the initial page status
		checkProprietyOfData();
	}

	private void checkProprietyOfData() {
		if (this.entitiesInTabs != ENTITIES_IN_TABS.CORDS) {
			// -1 means no item is selected; a read-only combo holds no free text, so the selection
			// index is the only state to check.
			if (this.combo.getSelectionIndex() == -1) {
				updateStatus(Messages.AddEntityWizardPage2_UupdateStatus);
				return;
			}
		} else {
			if (this.destinationEntity.getSelectionIndex() == -1) {
				updateStatus(Messages.NewEntityWizardPage1_UpdateStatusEmptyDestinationBucket);
				return;
			}
		}
		updateStatus(null);
	}

	/**
	 * Tells this page how to update its status.
	 */
	private void updateStatus(final String message) {
		setErrorMessage(message);
		// A null message clears the error and marks the page complete. Any message marks it
		// incomplete, which keeps Finish disabled in a standard JFace wizard.
		setPageComplete(message == null);
	}

	public String getComboText() {
		// Returns the empty string when nothing is chosen, and performFinish treats that as a
		// reason to refuse finishing.
		if (this.combo.getSelectionIndex() >= 0) {
			return this.combo.getItem(this.combo.getSelectionIndex());
		} else {
			return "";
		}
	}

	public EntityDependency.EntityCardinality getCardinality() {
		// Looks up the cardinality constant by its displayed name; performFinish checks the text
		// for emptiness before calling this.
		return PubserverConstants.ENTITY_CARDINALITY.find(getComboText());
	}
}

/*
 * Shows the planning configuration's default metadata sets in an identifier table and, below it,
 * the metadata entries of whichever set is selected. Both tables work directly on the lists held
 * by the configuration that the provider returns, so every edit changes the model in place and
 * only raises a change mark; saving has nothing left to write. The controls are built first, then
 * filled from the provider, and enableMarkChanged is called only after that filling.
 */
package com.velvilia.gui.editors.planningconfigeditor.defaultmetadatapage;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.widgets.separator.HorizontalSeparatorWithTitle;
import com.velvilia.gui.widgets.table.IdentifierTable;
import com.velvilia.pluginconfigprovider.providers.PlanningConfigProvider;
import com.velvilia.pubserver.plugins.planningplugin.configs.planning.DefaultMetadataSet;
import com.velvilia.pubserver.plugins.planningplugin.configs.planning.DefaultMetadataSets;
import com.velvilia.pubserver.plugins.planningplugin.configs.planning.PlanningConfiguration;

import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class DefaultMetadataComposite extends ChangeableComposite {
	/**
	 * Read once, in fillControls, to get the configuration whose default metadata sets are shown
	 * and edited.
	 */
	private final PlanningConfigProvider planningConfigProvider;

	private IdentifierTable<DefaultMetadataSet> nameTableMetadataSets;
	private MetadataTable metadataTable;

	public DefaultMetadataComposite(Composite parent, PlanningConfigProvider planningConfigProvider) {
		super(parent, SWT.NONE);
		this.planningConfigProvider = planningConfigProvider;
		createControls();
	}

	private void createControls() {
		GridLayout gridLayout = new GridLayout(1, false);
		setLayout(gridLayout);

		HorizontalSeparatorWithTitle horizontalSeparatorWithTitle = new HorizontalSeparatorWithTitle(this,
																									 "Default metadata");
		horizontalSeparatorWithTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		nameTableMetadataSets = new IdentifierTable<>(this,
													  DefaultMetadataSet::getBucketEntityIdentifier,
													  DefaultMetadataSet::setBucketEntityIdentifier,
													  DefaultMetadataSet::new,
													  Messages.EntityIdentifier);
		nameTableMetadataSets.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		nameTableMetadataSets.addModifyListener(this::markChanged);
		// The field metadataTable is read when a selection event fires, not when this lambda is
		// created, and it is assigned below before fillControls sets any input. Exactly one
		// selected set shows its metadata; no selection or several selected sets clear the detail
		// table with a null input, which also disables its New item.
		nameTableMetadataSets.addSelectionChangedListener(event -> {
			IStructuredSelection structuredSelection = nameTableMetadataSets.getStructuredSelection();
			boolean singleSelection = structuredSelection.size() == 1;
			if (singleSelection) {
				DefaultMetadataSet defaultMetadataSet = (DefaultMetadataSet) structuredSelection.getFirstElement();
				// Passes the set's own list rather than a copy, so additions and removals made in
				// MetadataTable land directly in the configuration.
				metadataTable.setInput(defaultMetadataSet.getMetadataList());
			} else metadataTable.setInput(null);
		});

		metadataTable = new MetadataTable(this);
		metadataTable.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		metadataTable.addModifyListener(this::markChanged);

		fillControls();
		enableMarkChanged(true);
	}

	private void fillControls() {
		PlanningConfiguration planningConfiguration = planningConfigProvider.get();
		// A configuration without a DefaultMetadataSets object gets an empty one stored on it, so
		// the table binds to a list owned by the configuration and new sets are kept there.
		if (planningConfiguration.getDefaultMetadataSets() == null) planningConfiguration.setDefaultMetadataSets(new DefaultMetadataSets());
		DefaultMetadataSets defaultMetadataSets = planningConfiguration.getDefaultMetadataSets();
		List<DefaultMetadataSet> defaultMetadataSetList = defaultMetadataSets.getDefaultMetadataSetList();

		// The table receives the live list; onSaveChanges depends on this, since it writes nothing
		// back.
		nameTableMetadataSets.setInput(defaultMetadataSetList);
	}

	@Override
	protected void checkSubclass() {
		// no checks here
	}

	@Override
	protected boolean onSaveChanges() {
		// nothing to do here, table updates list (remove/add/edit)
		return true;
	}

	/**
	 * The set table is disabled outright, while the metadata table stays enabled for viewing and
	 * only has its menu actions blocked through its editable flag.
	 */
	@Override
	protected void changeEditable() {
		boolean editable = isEditable();
		nameTableMetadataSets.setEnabled(editable);
		metadataTable.setEditable(editable);
	}


}

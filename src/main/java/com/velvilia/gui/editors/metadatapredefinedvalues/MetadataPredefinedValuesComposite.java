/*
 * Shows a single-column table of named predefined-metadata sets and, under it, a metadata table
 * for whichever set is selected. The list comes from the provider according to its plugin config
 * type, and the table is bound to that list itself, so add and remove change the provider's list
 * in place. A selection change passes the selected set, or an empty Optional, to
 * PredefinedContentMetaDataComposite. A context menu is rebuilt on every right-click and offers
 * add, edit and remove, each of which ends in markChanged. Saving here only returns true, because
 * the editor writes the data through the provider.
 */
package com.velvilia.gui.editors.metadatapredefinedvalues;

import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.NameDialog;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.pluginconfigprovider.providers.MetadataPredefinedValuesProvider;
import com.velvilia.pubserver.comet.entity.pagetemplate.MetadataPredefinedValues;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.utils.swt.SimpleColumnLabelProvider;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MetadataPredefinedValuesComposite extends ChangeableComposite {
	
	private final MetadataPredefinedValuesProvider metadataPredefinedValuesProvider; 
	
	private TableViewer tablePredefinedMetadata;
	/**
	 * Shows and edits the metadata of the set selected in the table; it gets its tag once in
	 * createControl and its current set on every selection change.
	 */
	private PredefinedContentMetaDataComposite contentMetaDataComposite;

	public MetadataPredefinedValuesComposite(Composite parent, int style, MetadataPredefinedValuesProvider metadataPredefinedValuesProvider) {
		super(parent, style);
		this.metadataPredefinedValuesProvider = metadataPredefinedValuesProvider;
		createControl();
	}

	private void createControl() {
		// The list is read before any widget is built, so an unsupported config type throws
		// IllegalStateException before the composite has children.
		List<MetadataPredefinedValues> metadataPredefinedValuesList = extractMetadataPredefinedValuesList();

		setLayout(new GridLayout(1, false));
		tablePredefinedMetadata = new TableViewer(this, SWT.NONE);
		tablePredefinedMetadata.getTable().setLinesVisible(true);
		tablePredefinedMetadata.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		tablePredefinedMetadata.setContentProvider(new ArrayContentProvider());
		tablePredefinedMetadata.addSelectionChangedListener((event) -> onSelectionChange());
		tablePredefinedMetadata.getControl().addMenuDetectListener((event) -> showMenu());
		
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tablePredefinedMetadata, SWT.NONE);
		// Each row's only label is the set's name, so edit() only has to refresh the viewer after
		// a rename.
		tableViewerColumn.setLabelProvider(new SimpleColumnLabelProvider<MetadataPredefinedValues>((metadataPredefinedValue) -> metadataPredefinedValue.getName()));
		
		new TableColumnResizer(tablePredefinedMetadata, 1.0f);

		contentMetaDataComposite = new PredefinedContentMetaDataComposite(this, metadataPredefinedValuesProvider.getIsonFileInfo());
		contentMetaDataComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Uses the same type switch as the list lookup, so the tag always matches the list being
		// shown.
		contentMetaDataComposite.setPluginConfigTag(Optional.of(getPluginConfigTag()));
		
		// The input is set only after the detail composite exists, because onSelectionChange uses
		// it as soon as the table reports a selection.
		tablePredefinedMetadata.setInput(metadataPredefinedValuesList);
		
		enableMarkChanged(true);
	}

	private List<MetadataPredefinedValues> extractMetadataPredefinedValuesList() {
		// Returns the provider's own list, not a copy built here, which is why add() and remove()
		// can change it through getInput().
		switch (metadataPredefinedValuesProvider.getPluginConfigType()) {
		case COMET_PAGE_TEMPLATE_PREDEFINED_METADATA:
			return metadataPredefinedValuesProvider
					.geCometPageTemplatePredefinedMetadata()
					.getMetadataPredefinedValues();
		case COMET_PAGE_TEMPLATE_ELEMENT_PREDEFINED_METADATA:
			return metadataPredefinedValuesProvider
					.geCometPageTemplateElementPredefinedMetadata()
					.getMetadataPredefinedValues();
		default:
			throw new IllegalStateException("Unsupported predefined metadata type \""
					+ metadataPredefinedValuesProvider.getPluginConfigType() + "\"!");

		}
	}

	/**
	 * Maps the config type to a tag, for example COMET_PAGE_TEMPLATE_ELEMENT_PREDEFINED_METADATA
	 * to METADATA_PAGE_TEMPLATE_ELEMENT.
	 */
	private PluginConfigTag getPluginConfigTag() {
		switch (metadataPredefinedValuesProvider.getPluginConfigType()) {
		case COMET_PAGE_TEMPLATE_PREDEFINED_METADATA:
			return PluginConfigTag.METADATA_PAGE_TEMPLATE;
		case COMET_PAGE_TEMPLATE_ELEMENT_PREDEFINED_METADATA:
			return PluginConfigTag.METADATA_PAGE_TEMPLATE_ELEMENT;
		default:
			throw new IllegalStateException("Unsupported predefined metadata type \""
					+ metadataPredefinedValuesProvider.getPluginConfigType() + "\"!");
		}
	}	

	/**
	 * Only the first selected element is used; an empty selection clears the detail table by
	 * passing Optional.empty().
	 */
	private void onSelectionChange() {
		IStructuredSelection structuredSelection = tablePredefinedMetadata.getStructuredSelection();
		if (structuredSelection.isEmpty()) {
			contentMetaDataComposite.setMetadataPredefinedValues(Optional.empty());
		} else {
			MetadataPredefinedValues metadataPredefinedValues = (MetadataPredefinedValues) structuredSelection.getFirstElement();
			contentMetaDataComposite.setMetadataPredefinedValues(Optional.of(metadataPredefinedValues));
		}
	}

	/**
	 * The menu is rebuilt on each menu-detect so its enabled states match the current editable
	 * flag and selection; the old menu is disposed first so menus do not pile up on the control.
	 */
	private void showMenu() {
		boolean isEditable = isEditable();
		boolean itemIsSelected = !tablePredefinedMetadata.getSelection().isEmpty();

		Menu previousMenu = tablePredefinedMetadata.getControl().getMenu();
		if (previousMenu != null && !previousMenu.isDisposed()) {
			previousMenu.dispose();
		}
		Menu menu = new Menu(tablePredefinedMetadata.getControl());

		MenuItem menuItemAdd = new MenuItem(menu, SWT.NONE);
		menuItemAdd.setText(Messages.Add);
		menuItemAdd.setEnabled(isEditable);
		menuItemAdd.addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> add()));

		MenuItem menuItemEdit = new MenuItem(menu, SWT.NONE);
		menuItemEdit.setText(Messages.Edit);
		menuItemEdit.setEnabled(isEditable && itemIsSelected);
		menuItemEdit.addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> edit()));

		MenuItem menuItemRemove = new MenuItem(menu, SWT.NONE);
		menuItemRemove.setText(Messages.Remove);
		menuItemRemove.setEnabled(isEditable && itemIsSelected);
		menuItemRemove.addSelectionListener(SelectionListener.widgetSelectedAdapter((event) -> remove()));

		tablePredefinedMetadata.getControl().setMenu(menu);
	}

	private void add() {
		NameDialog nameDialog = new NameDialog(getShell(), Messages.EntityIdentifier, "", Collections.emptyList());
		if (nameDialog.open() == Dialog.OK) {
			String name = nameDialog.getName();
			
			MetadataPredefinedValues metadataPredefinedValues = new MetadataPredefinedValues();
			// A new set starts with its own mutable list because the detail table's manager adds
			// and removes metadata on this list directly.
			metadataPredefinedValues.setMetadata(new LinkedList<ContentMetaData>());
			metadataPredefinedValues.setName(name);

			@SuppressWarnings("unchecked")
			List<MetadataPredefinedValues> metadataPredefinedValuesList = (List<MetadataPredefinedValues>) tablePredefinedMetadata.getInput();
			metadataPredefinedValuesList.add(metadataPredefinedValues);
			
			tablePredefinedMetadata.refresh();
			// Selecting the new set fires onSelectionChange, which shows its empty metadata table
			// straight away.
			tablePredefinedMetadata.setSelection(new StructuredSelection(metadataPredefinedValues));
			markChanged();
		}
	}
	
	private void edit() {
		// Edit is only enabled while a row is selected, so the first element is present when the
		// menu item runs.
		MetadataPredefinedValues metadataPredefinedValues = (MetadataPredefinedValues) tablePredefinedMetadata.getStructuredSelection().getFirstElement();
		NameDialog nameDialog = new NameDialog(getShell(), Messages.EntityIdentifier, metadataPredefinedValues.getName(), Collections.emptyList());
		if (nameDialog.open() == Dialog.OK) {
			final String name = nameDialog.getName();
			metadataPredefinedValues.setName(name);
			tablePredefinedMetadata.refresh();
			markChanged();
		}
	}

	private void remove() {
		final MetadataPredefinedValues metadataPredefinedValues;
		metadataPredefinedValues = (MetadataPredefinedValues)tablePredefinedMetadata.getStructuredSelection().getFirstElement();
		// The "{}" placeholder in the message is replaced by the set's name; nothing is removed
		// unless the user confirms.
		if (MessageDialog.openConfirm(getShell(), Messages.Delete, Messages.DeleteQuestionMessage.replace("{}", metadataPredefinedValues.getName()))) {
			@SuppressWarnings("unchecked")
			List<MetadataPredefinedValues> metadataPredefinedValuesList = (List<MetadataPredefinedValues>) tablePredefinedMetadata.getInput();
			// Matches by identity, so only this object is removed even if another set has the same
			// name.
			metadataPredefinedValuesList.removeIf((item) -> item == metadataPredefinedValues);
			
			tablePredefinedMetadata.refresh();
			markChanged();
		}
	}

	@Override
	protected boolean onSaveChanges() {
		// Always true, so the editor's doSave always goes on to save through the provider.
		return true;
	}

	@Override
	protected void changeEditable() {
		final boolean editable = isEditable();
		// Passes read-only or editable mode on to the metadata table; the list's own menu reads
		// isEditable() each time it is built.
		contentMetaDataComposite.setEditable(editable);
	}
	
}

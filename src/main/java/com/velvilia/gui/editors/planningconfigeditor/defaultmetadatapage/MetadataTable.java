/*
 * Table viewer that lists ContentMetaData rows in four columns of equal width and edits them
 * through a context menu that opens MetadataDialog. The input must be a mutable Collection of
 * ContentMetaData. New adds to that collection and Remove deletes from it, while Edit changes the
 * selected object in place. Each completed change refreshes the viewer and then notifies the
 * registered ModifyListeners. The enablement of the menu items is recomputed each time the menu is
 * requested, from the input, the selection and the editable flag.
 */
package com.velvilia.gui.editors.planningconfigeditor.defaultmetadatapage;

import com.velvilia.gui.Messages;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.utils.swt.SimpleColumnLabelProvider;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MetadataTable extends TableViewer {
	private final List<ModifyListener> modifyListeners = new ArrayList<>();
	/**
	 * Gates only the context menu actions and never disables the table itself; it starts as true.
	 */
	private boolean editable = true;

	public MetadataTable(Composite parent) {
		super(parent, SWT.BORDER | SWT.FULL_SELECTION);
		getTable().setHeaderVisible(true);
		getTable().setLinesVisible(true);

		createColumns();
		createMenu();
		// ArrayContentProvider takes the collection as given; a null input shows an empty table.
		setContentProvider(new ArrayContentProvider());
	}

	private void createColumns() {
		TableViewerColumn tvcKey = new TableViewerColumn(this, SWT.NONE);
		tvcKey.getColumn().setText(Messages.Key);
		tvcKey.setLabelProvider(new SimpleColumnLabelProvider<>(ContentMetaData::getKey));

		TableViewerColumn tvcValue = new TableViewerColumn(this, SWT.NONE);
		tvcValue.getColumn().setText(Messages.Value);
		tvcValue.setLabelProvider(new SimpleColumnLabelProvider<>(ContentMetaData::getValue));

		TableViewerColumn tvcEntityIdentifier = new TableViewerColumn(this, SWT.NONE);
		tvcEntityIdentifier.getColumn().setText(Messages.ContentMetadata);
		tvcEntityIdentifier.setLabelProvider(new SimpleColumnLabelProvider<>(ContentMetaData::getEntityIdentifier));

		TableViewerColumn tvcSequence = new TableViewerColumn(this, SWT.NONE);
		tvcSequence.getColumn().setText(Messages.Sequence);
		// The int sequence is turned into text by string concatenation, so 3 is shown as "3".
		tvcSequence.setLabelProvider(new SimpleColumnLabelProvider<ContentMetaData>(cmd -> "" + cmd.getSequence()));

		// One fraction per column, 0.25 each, giving every column a quarter of the width.
		new TableColumnResizer(this, 0.25f, 0.25f, 0.25f, 0.25f);
	}

	private void createMenu() {
		Menu menu = new Menu(getTable());

		MenuItem menuItemNew = new MenuItem(menu, SWT.NONE);
		menuItemNew.setText(Messages.New);
		menuItemNew.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> newMetadata()));

		MenuItem menuItemEdit = new MenuItem(menu, SWT.NONE);
		menuItemEdit.setText(Messages.Edit);
		menuItemEdit.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> editMetadata()));

		MenuItem menuItemRemove = new MenuItem(menu, SWT.NONE);
		menuItemRemove.setText(Messages.Remove);
		menuItemRemove.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> removeMetadata()));

		getTable().setMenu(menu);
		// New needs a non-null input, so nothing can be added until a metadata set is selected.
		// Edit and Remove need a selected row. All three items need editable to be true.
		getTable().addMenuDetectListener(event -> {
			boolean itemSelected = !getSelection().isEmpty();

			menuItemNew.setEnabled(getInput() != null && editable);
			menuItemEdit.setEnabled(itemSelected && editable);
			menuItemRemove.setEnabled(itemSelected && editable);
		});
	}

	/**
	 * The new object is added only after OK; on Cancel it is discarded and no listener is called.
	 */
	private void newMetadata() {
		MetadataDialog metadataDialog = new MetadataDialog(getTable().getShell(),
														   Messages.NewMetadata,
														   new ContentMetaData());
		if (metadataDialog.open() == IDialogConstants.OK_ID) {
			// The cast relies on the input being a modifiable Collection; DefaultMetadataComposite
			// passes the selected set's list.
			Collection<ContentMetaData> input = (Collection<ContentMetaData>) getInput();
			input.add(metadataDialog.getContentMetaData());
			refresh();
			callModifyListeners();
		}
	}

	private void editMetadata() {
		IStructuredSelection structuredSelection = getStructuredSelection();
		// The table is created without SWT.MULTI, so the selection holds at most one row, and the
		// menu enables Edit only when a row is selected.
		ContentMetaData contentMetaData = (ContentMetaData) structuredSelection.getFirstElement();
		MetadataDialog metadataDialog = new MetadataDialog(getTable().getShell(),
														   Messages.EditMetadata,
														   contentMetaData);
		if (metadataDialog.open() == IDialogConstants.OK_ID) {
			// Only this element is refreshed, because the collection is unchanged and only the
			// object's fields were rewritten by the dialog.
			this.refresh(contentMetaData);
			callModifyListeners();
		}
	}

	private void removeMetadata() {
		IStructuredSelection structuredSelection = getStructuredSelection();
		ContentMetaData contentMetaData = (ContentMetaData) structuredSelection.getFirstElement();
		Collection<ContentMetaData> input = (Collection<ContentMetaData>) getInput();
		// Collection.remove removes the first element equal to the selected one.
		input.remove(contentMetaData);
		refresh();
		callModifyListeners();
	}

	/**
	 * ArrayList.add always returns true; the same listener registered twice is notified twice.
	 */
	public boolean addModifyListener(ModifyListener modifyListener) {
		return modifyListeners.add(modifyListener);
	}

	public boolean removeModifyListener(ModifyListener modifyListener) {
		return modifyListeners.remove(modifyListener);
	}

	/**
	 * Calls 'modified' on all registered ModifyListeners
	 */
	private void callModifyListeners() {
		// Listeners run in the order they were registered, and only after a completed add, edit or
		// remove.
		modifyListeners.forEach(ModifyListener::modified);
	}

	/**
	 * Does not touch the menu directly; the new value takes effect the next time the menu is
	 * requested.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public interface ModifyListener {
		void modified();
	}
}

package com.velvilia.gui.editors.planningconfigeditor.planninggridpage.columnwizard;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.editors.planningconfigeditor.planninggridpage.columncomposites.ColumnOverviewComposite;
import com.velvilia.gui.editors.planningconfigeditor.planninggridpage.columncomposites.ColumnOverviewComposite.EditableChangedListener;
import com.werkii.planning.ejb.config.Column;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * First wizard page. It collects the column's overview data and reports editable changes to its
 * listeners.
 */
public class NewColumnWizardPageOverview extends WizardPage {

	/**
	 * Exists from construction, so listeners can be added before createControl. They are notified
	 * in registration order.
	 */
	private final List<EditableChangedListener> editableChangedListeners = new LinkedList<>();
	
	private ColumnOverviewComposite overviewComposite;
	private final IsonInfo isonInfo;
	private final Collection<String> takenColumnIds;

	protected NewColumnWizardPageOverview(IsonInfo isonInfo, Collection<String> takenColumnIds) {
		super("Overview");
		this.isonInfo = isonInfo;
		this.takenColumnIds = takenColumnIds;
		this.setTitle("Overview");
		this.setDescription("Fill overview data");
	}

	/**
	 * Create contents of the wizard.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		
		// set layout data
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, Boolean.TRUE, Boolean.TRUE, 1, 1));
		// create grid layout (1 column and width is not equal)
		container.setLayout(new GridLayout(1, Boolean.FALSE));
		
		// create and add the overview composite
		this.overviewComposite = new ColumnOverviewComposite(container, isonInfo, takenColumnIds);
		this.overviewComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Forwards the composite's editable flag to every registered listener. The wizard uses it
		// to toggle the set-method page.
		this.overviewComposite.addEditableChangedListener(editable -> {
			// warn all listeners that the editable status was changed
			for (EditableChangedListener listener : this.editableChangedListeners) {
				listener.editableChanged(editable);
			}
		});
		
		this.overviewComposite.addChangedListener(this::checkProprietyOfData);
		
		// Listeners are attached before defaults are applied, so any change event raised by
		// setToDefault reaches them. The explicit check below sets the initial status either way.
		this.overviewComposite.setToDefault();
		// update page status
		checkProprietyOfData();
	}
	
	/* methods for managing page status */
	private void checkProprietyOfData() {
		// page is not marked as complete if the overview composite contains a problem
		updateStatus(this.overviewComposite.searchForProblems().orElse(null));
	}
	
	/**
	 * Update the wizard-status
	 * @param message - the status message (if a message is given page is marked incomplete - if <b>null</b> is given the page is marked complete</b>
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}
	
	/**
	 * Always true. A listener added twice is notified twice, and remove drops only one occurrence.
	 */
	public boolean addEditableChangedListener(EditableChangedListener listener) {
		return this.editableChangedListeners.add(listener);
	}
	
	public boolean removeEditableChangedListener(EditableChangedListener listener) {
		return this.editableChangedListeners.remove(listener);
	}

	/**
	 * Builds a new Column from the composite's current values; needs createControl to have run.
	 */
	public Column createColumn() {
		Column column = new Column();
		this.overviewComposite.saveToColumn(column);
		
		return column;
	}
	
	/**
	 * Read live from the composite, so the answer tracks the current input.
	 */
	public boolean isColumnCalculated() {
		return this.overviewComposite.isColumnCalculated();
	}
	
	public boolean isColumnEditable() {
		return this.overviewComposite.isColumnEditable();
	}
}

package com.velvilia.gui.editors.planningconfigeditor.planninggridpage.columnwizard;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.editors.planningconfigeditor.planninggridpage.PlanningColumn;
import com.werkii.planning.ejb.config.CalculatedColumn;
import com.werkii.planning.ejb.config.Column;
import com.werkii.planning.ejb.config.Method;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Optional;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * Three-page wizard: overview, then get method, then set method. The built column is read through
 * getPlanningColumn after finish.
 */
public class NewColumnWizard extends Wizard {

	private final IsonInfo isonInfo;
	private final Collection<String> takenColumnIds;
	
	private NewColumnWizardPageOverview pageOviewiew;
	private NewColumnWizardPageMethod pageGetMethod;
	private NewColumnWizardPageMethod pageSetMethod;
	
	private PlanningColumn planningColumn;

	public NewColumnWizard(IsonInfo isonInfo, Collection<String> takenColumnIds) {
		this.setWindowTitle("New Column Wizard");
		this.isonInfo = isonInfo;
		this.takenColumnIds = takenColumnIds;
	}

	@Override
	public void addPages() {
		this.pageOviewiew = new NewColumnWizardPageOverview(this.isonInfo, this.takenColumnIds);
		this.pageGetMethod = new NewColumnWizardPageMethod(false, true, this.isonInfo); // get method page is activated by default
		this.pageSetMethod = new NewColumnWizardPageMethod(true, false, this.isonInfo); // set method page is deactivated by default
		
		addPage(this.pageOviewiew);
		addPage(this.pageGetMethod);
		addPage(this.pageSetMethod);
		
		// Toggling editable turns the set-method page on or off. updateButtons re-reads page
		// completeness, since an inactive page counts as complete and must not block finish.
		this.pageOviewiew.addEditableChangedListener(editable -> {
			// activate or deactivate the page for the "setMethod"
			this.pageSetMethod.setActive(editable);
			// update the button to enable or disable the finish-button
			getContainer().updateButtons();
		});
	}

	/**
	 * Next leads to the get page only for a calculated column, and to the set page only when that
	 * column is also editable. Null disables Next.
	 */
	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		if (page == this.pageOviewiew && this.pageOviewiew.isColumnCalculated()) {
			return this.pageGetMethod;
		} else if (page == this.pageGetMethod && this.pageOviewiew.isColumnEditable()) {
			return this.pageSetMethod;
		}
		
		// if the column is not calculated or not editable (or the last page is reached) "null" is returned
		return null;
	}
	
	@Override
	public boolean performFinish() {
		// create the column
		Column column = this.pageOviewiew.createColumn();
		
		// if the column is calculated -> create the calculated column (and get- and set-methods)
		CalculatedColumn calculatedColumn = null;
		// Method pages are read only for calculated columns; otherwise the planning column gets an
		// empty calculated part.
		if (column.isCalculated()) {
			calculatedColumn = createCalculatedColumn(column.getField(), column.isEditable());
		}
		
		// create the planning column
		this.planningColumn = new PlanningColumn(Optional.of(column), Optional.ofNullable(calculatedColumn));
		
		// allow the wizard to finish
		return true;
	}
	
	private CalculatedColumn createCalculatedColumn(String columnId, boolean columnEditable) {
		CalculatedColumn calculatedColumn = new CalculatedColumn();
		calculatedColumn.setColumnid(columnId);
		calculatedColumn.setEditable(columnEditable);
		
		calculatedColumn.setMethods(createMethods(columnEditable));
		
		return calculatedColumn;
	}
	
	/**
	 * The get method is always first; the set method follows only for editable columns, so the
	 * list holds one or two entries.
	 */
	protected ArrayList<Method> createMethods(boolean columnEditable) {
		ArrayList<Method> methods = new ArrayList<>();
		methods.add(this.pageGetMethod.createMethod());
		
		if (columnEditable) {
			methods.add(this.pageSetMethod.createMethod());
		}
		
		return methods;
	}

	/**
	 * Null until performFinish has run.
	 */
	public PlanningColumn getPlanningColumn() {
		return this.planningColumn;
	}
}

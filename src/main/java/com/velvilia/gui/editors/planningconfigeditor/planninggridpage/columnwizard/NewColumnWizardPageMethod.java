package com.velvilia.gui.editors.planningconfigeditor.planninggridpage.columnwizard;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.editors.planningconfigeditor.planninggridpage.columncomposites.ColumnMethodComposite;
import com.werkii.planning.ejb.config.Method;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * One page class serves both the get and the set method. setMethod picks the kind and is handed on
 * to the composite.
 */
public class NewColumnWizardPageMethod extends WizardPage {

	private final boolean setMethod;
	private ColumnMethodComposite methodComposite;
	/**
	 * Only an active page is validated. An inactive page is kept complete so it cannot block
	 * finishing the wizard.
	 */
	private boolean isActive;
	private final IsonInfo isonInfo;
	
	protected NewColumnWizardPageMethod(boolean setMethod, boolean isActive, IsonInfo isonInfo) {
		super(setMethod ? "Set method" : "Get method");
		this.setMethod = setMethod;
		this.isActive = isActive;
		this.isonInfo = isonInfo;
		this.setTitle(setMethod ? "Set method" : "Get method");
		this.setDescription(setMethod ? "Add Set Method" : "Add Get Method");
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
		
		// create and add the method composite
		this.methodComposite = new ColumnMethodComposite(container, this.setMethod, this.isonInfo);
		this.methodComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		// Every edit in the composite re-validates the page.
		this.methodComposite.addChangedListener(this::checkProprietyOfData);
		// update page status
		checkProprietyOfData();
	}
	
	/* methods for managing method status */
	private void checkProprietyOfData() {
		// When inactive the status is left alone, because setActive(false) has already marked the
		// page complete.
		if (this.isActive) {
			// page is not marked as complete if the method composite contains a problem
			updateStatus(this.methodComposite.searchForProblems().orElse(null));
		}
	}
	
	/**
	 * Update the wizard-status
	 * @param message - the status message (if a message is given page is marked incomplete - if <b>null</b> is given the page is marked complete</b>
	 */
	private void updateStatus(String message) {
		setErrorMessage(message);
		// A null message means complete. Any text is shown as an error and keeps the page
		// incomplete.
		setPageComplete(message == null);
	}
	
	/**
	 * Getter method to get page status
	 * @return true if page is active
	 */
	public boolean isActive() {
		return this.isActive;
	}
	
	/**
	 * Setter method for method status. Active status means the wizard page is counted.
	 * @param isActive - true for making the page active
	 */
	public void setActive(boolean isActive) {
		// Stored before validating, since checkProprietyOfData reads it. Activation reads
		// methodComposite, so createControl must have run.
		this.isActive = isActive;
		
		if (isActive) {
			// update page status
			checkProprietyOfData();
		} else {
			// a page that is not active is always marked as complete
			setPageComplete(true);
		}
	}
	
	/**
	 * Builds a new Method from the composite's current values; needs createControl to have run.
	 */
	public Method createMethod() {
		Method method = new Method();
		this.methodComposite.saveToMethod(method);
		
		return method;
	}
}

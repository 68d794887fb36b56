/*
 * Warning page shown first in NewUserWizard, holding a single bold, wrapping label and nothing
 * else. It has no inputs or validation, so it keeps the WizardPage default of being complete, and
 * the user moves on with Next to the data page.
 */
package com.velvilia.gui.wizards.user;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Warning WizardPage, which appears before {@link NewUserWizardDataPage}
 * 
 *
 */
public class NewUserWizardWarningPage extends WizardPage {

	/**
	 * Create the wizard page.
	 */
	protected NewUserWizardWarningPage() {
		super("");
		setTitle("Create new User");
		setDescription("Read this warnig and click \"Next\"");

	}

	/**
	 * Create contents of the wizard.
	 * 
	 * @param parent
	 */
	@Override
	public void createControl(Composite parent) {
		{
			{
				Composite mainComposite = new Composite(parent, SWT.NONE);

				// The wizard shows whatever composite is set here as this page's content.
				setControl(mainComposite);
				{
					{
						GridLayout glMainComposite = new GridLayout(1, true);
						glMainComposite.marginWidth = 0;
						mainComposite.setLayout(glMainComposite);
					}
					mainComposite
							.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, Boolean.TRUE.booleanValue(), Boolean.TRUE.booleanValue()));
				}
				{
					Label lblNewLabel = new Label(mainComposite, SWT.WRAP);
					// The bold font comes from SWTResourceManager, so this page does not create a
					// Font of its own.
					lblNewLabel.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
					GridData gd_lblNewLabel = new GridData(SWT.CENTER, SWT.CENTER, true, true, 0, 1);
					lblNewLabel.setLayoutData(gd_lblNewLabel);
					lblNewLabel.setText(
							"Warning:\r\nUser created by this wizard will not be available in the publishing planner.");
				}
			}
		}
	}

}

/*
 * Wizard that shows one CopyPanelActionWizardPage. The page is built in addPages and gets the
 * window title as its page title.
 */
package com.velvilia.gui.wizards.cometconfiguration;

import com.velvilia.gui.Messages;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class CopyPanelActionWizard extends Wizard implements INewWizard {
	private CopyPanelActionWizardPage page;

	public CopyPanelActionWizard() {
		setWindowTitle(Messages.CopyPanelActionWizard_title);
	}
	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		
	}

	@Override
	public boolean performFinish() {
		return false;
	}

	@Override
	public void addPages() {
		// addPages runs when the wizard dialog builds its pages, so page stays null until then.
		page = new CopyPanelActionWizardPage(Messages.CopyPanelActionWizard_title);
		addPage(page);
	}


}

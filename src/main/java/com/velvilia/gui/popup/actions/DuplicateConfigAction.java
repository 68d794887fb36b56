/*
 * Opens the duplicate config wizard from a context menu. The workbench calls setActivePart to
 * supply the shell and selectionChanged to record the selection. run then passes the last accepted
 * selection to the wizard inside a modal dialog. selectionChanged also stores the container name
 * of the selection, which is only exposed through the getter.
 */
package com.velvilia.gui.popup.actions;

import com.velvilia.gui.wizards.configs.DuplicateConfigWizard;
import com.velvilia.utils.eclipse.EclipseGetters;

import java.lang.invoke.MethodHandles;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Duplicate config action. Opens the duplicate config wizard on the last
 * selection and remembers the container of that selection.
 */
public class DuplicateConfigAction implements IObjectActionDelegate {

	/**
	 * Starts empty and keeps the last container name when later selections are ignored.
	 */
	private String lastSelectedElement = "";

	private ISelection lastSelection;

	private Shell shell;

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public DuplicateConfigAction() {
	}

	/**
	 * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
	 */
	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		shell = targetPart.getSite().getShell();
	}

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
		DuplicateConfigWizard wizard = new DuplicateConfigWizard();
		// The cast succeeds only for structured selections; lastSelection stays null until a
		// non-empty selection arrives.
		wizard.init(PlatformUI.getWorkbench(), (IStructuredSelection) lastSelection);
		new WizardDialog(shell, wizard).open();
	}

	/**
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Null and empty selections are ignored, so the previous selection and container stay in
		// effect.
		if (selection != null && !selection.toString().equals("<empty selection>"))
		{
			logger.debug("selection class={}, selection={}:", selection.getClass(), selection);
			String selEle = selection.toString();
			// Drops the first two characters and the last one of the selection text, e.g.
			// "[/p/c.xml]" becomes "p/c.xml", before its container is taken.
			selEle = selEle.substring(2, selEle.length() - 1);
			selEle = EclipseGetters.getContainerName(selEle);

			setLastSelectedElement(selEle);
			lastSelection = selection;
		}
	}

	public String getLastSelectedElement() {
		return lastSelectedElement;
	}

	public void setLastSelectedElement(String lastSelectedElement) {
		this.lastSelectedElement = lastSelectedElement;
	}
}

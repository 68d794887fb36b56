/*
 * Builds the enlarged CScript hover control with a flat tool bar. The bar holds the browser
 * documentation action while the documentation is ready, or otherwise an action that only warns.
 */
package com.velvilia.gui.editors.cscripteditor;

import com.velvilia.utils.cscript.documentation.CScriptDocumentation;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class CScriptInformationControlCreator implements
		IInformationControlCreator {
	private static final String ICONS_OPEN_BROWSER_PNG = "icons/open_browser.png";
	private final String linkToDocs;

	public CScriptInformationControlCreator(String linkToDocs) {
		super();
		this.linkToDocs = linkToDocs;
	}

	@Override
	public IInformationControl createInformationControl(Shell parent) {
		ToolBarManager tbm = new ToolBarManager(SWT.FLAT);
		// The flag is read on each creation, so controls created after the documentation becomes
		// ready get the working action.
		if (CScriptDocumentation.isCScriptDocumentationValid.get())
			tbm.add(createCScriptDocumenationAction(parent));
		else
			tbm.add(createDocumenationNotAvailableAction(parent));			
		// Forces the tool bar to build the added item before the control shows it.
		tbm.update(true);
		// The control built here has no link of its own, so its own presenter creator would
		// receive null.
		return new CScriptInformationControl(parent, tbm);
	}

	private DocumentationNotAvailableAction createDocumenationNotAvailableAction(Shell parent) {
		return new DocumentationNotAvailableAction(parent, ICONS_OPEN_BROWSER_PNG);
	}

	private CSCriptDocumentationAction createCScriptDocumenationAction(
			Shell parent) {
		CSCriptDocumentationAction action = new CSCriptDocumentationAction(
				parent, linkToDocs, ICONS_OPEN_BROWSER_PNG);
        // A null or empty link disables the action, so it cannot be run without a target.
        if (linkToDocs != null && !linkToDocs.isEmpty())
            action.setEnabled(true);
        else
            action.setEnabled(false);
        return action;
	}	
}

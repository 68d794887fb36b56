/*
 * A workbench preference page for the editor's content assist; it holds no state and adds no
 * widgets or save logic of its own, so the inherited PreferencePage behaviour applies.
 */
package com.velvilia.gui.preferences;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class CScriptEditorContentAssistPage extends PreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Create the preference page.
	 */
	public CScriptEditorContentAssistPage() {
	}

	/**
	 * Create contents of the preference page.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createContents(Composite parent) {
		return null;
	}

	/**
	 * The workbench passed in is not used; the page needs nothing from it.
	 */
	@Override
	public void init(IWorkbench workbench) {
	}

}

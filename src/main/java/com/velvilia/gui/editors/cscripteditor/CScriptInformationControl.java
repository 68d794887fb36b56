/*
 * Hover control for CScript that renders HTML through HTMLTextPresenter and gives its optional
 * documentation link to the creator of its enlarged presenter, which puts the documentation action
 * on that control's tool bar.
 */
package com.velvilia.gui.editors.cscripteditor;

import java.lang.invoke.MethodHandles;

import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CScriptInformationControl extends DefaultInformationControl {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles
			.lookup().lookupClass());
	
	/**
	 * Stays null for the two constructors that take no link.
	 */
	private String linkToDocs;

	public CScriptInformationControl(Shell parent, ToolBarManager toolBarManager) {
		super(parent, toolBarManager, new HTMLTextPresenter(false));
	}

	public CScriptInformationControl(Shell parent,
			ToolBarManager toolBarManager, String linkToDocs) {
		super(parent, toolBarManager, new HTMLTextPresenter(false));
		this.linkToDocs = linkToDocs;
	}

	/**
	 * This form keeps the default presenter and has no tool bar.
	 */
	public CScriptInformationControl(Shell parent) {
		super(parent);
	}

	public IInformationControlCreator getInformationPresenterControlCreator() {
		return new CScriptInformationControlCreator(linkToDocs);
	}
}

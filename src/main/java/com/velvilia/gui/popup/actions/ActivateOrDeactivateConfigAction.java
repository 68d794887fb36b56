package com.velvilia.gui.popup.actions;

import java.lang.invoke.MethodHandles;

import org.eclipse.jface.action.IAction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivateOrDeactivateConfigAction extends MultipleConfigsAction {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * True selects activation, false deactivation; the two subclasses fix it at construction.
	 */
	private final boolean activate;

	public ActivateOrDeactivateConfigAction(boolean activate) {
		this.activate = activate;
	}

	/**
	 * Does nothing yet, neither for activation nor for deactivation.
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
		if (activate) {

		} else {

		}
	}
}

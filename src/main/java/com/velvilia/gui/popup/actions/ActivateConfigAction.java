/*
 * Context action that sets the active flag on each selected config, through
 * ActivateOrDeactivateConfigAction.
 */
package com.velvilia.gui.popup.actions;

public class ActivateConfigAction extends ActivateOrDeactivateConfigAction {

	public ActivateConfigAction() {
		super(true);
	}
}

package com.velvilia.gui.popup.actions;

/**
 * Use this action like ActivateConfigAction.
 */
public class DeactivateConfigAction extends ActivateOrDeactivateConfigAction {

	/**
	 * The workbench needs a no-argument constructor; this one fixes the mode to deactivation.
	 */
	public DeactivateConfigAction() {
		super(false);
	}
}

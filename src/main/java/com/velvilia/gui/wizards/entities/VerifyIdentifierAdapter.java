package com.velvilia.gui.wizards.entities;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.text.SafetyText;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * This class is used to verify the content of the identifier of a new entity.
 */
class VerifyIdentifierAdapter implements ModifyListener {
	private final WizardPage page;

	/**
	 * Create an instance of this verify listener.
	 * 
	 * @param page the page that uses the listener
	 */
	public VerifyIdentifierAdapter(WizardPage page) {
		this.page = page;
	}

	/**
	 * Check the new text for illegal characters
	 */
	public void modifyText(ModifyEvent event) {
		// Illegal characters are removed from the field and the page is marked incomplete. Any
		// other text marks it complete.
		boolean doit = true;
		// The listener may only be attached to SafetyText widgets; any other widget fails the
		// cast.
		String newText = ((SafetyText)event.widget).getText();
		
		if (!newText.isEmpty() && (newText.contains("/") || newText.contains(" "))) {
			MessageDialog dialog = new MessageDialog(page.getShell(), page.getTitle(), page.getImage(),
					Messages.VerifyIdentifierAdapter_CharacterNotAllowedMessage, MessageDialog.ERROR,
					new String[] { IDialogConstants.OK_LABEL }, 0);
			dialog.open();
			doit = false;
			// Every slash and space is removed. For example, "a b/c" becomes "abc".
			newText = newText.replace("/", "");
			newText = newText.replace(" ", "");
			((SafetyText)event.widget).setText(newText);
		}
			page.setPageComplete(doit);
	}
}

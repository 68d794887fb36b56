package com.velvilia.gui.dialogs;

import com.velvilia.gui.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Asks for a name that none of the given names already has. An empty name is accepted, because
 * tables of names show the empty one as their default entry. The chosen name is read through
 * getName() after OK.
 */
public class NameDialog extends InputDialog {

	/**
	 * @param parentShell the parent shell
	 * @param label title of the dialog and label of the input field, e.g. "Entity identifier"
	 * @param name the name the field starts with
	 * @param takenNames names the new name must not be equal to
	 */
	public NameDialog(Shell parentShell, String label, String name, List<String> takenNames) {
		super(parentShell, label, label, name, newName -> validate(newName, new ArrayList<>(takenNames)));
	}

	/**
	 * null (valid) or the error shown in the dialog.
	 */
	private static String validate(String newName, List<String> takenNames) {
		if (takenNames.contains(newName)) {
			return Messages.NewEntityWizardBasicPage_SameIdentifiersMessageFront + newName
					+ Messages.NewEntityWizardBasicPage_SameIdentifiersMessageBack;
		}
		return null;
	}

	public String getName() {
		return getValue();
	}
}

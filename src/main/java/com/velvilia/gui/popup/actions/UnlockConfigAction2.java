/*
 * Deprecated unlock action: after closing the files' editors it unlocks every selected config
 * without checking for modifications, then shows a single success or warning dialog.
 */
package com.velvilia.gui.popup.actions;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;

import java.lang.invoke.MethodHandles;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class UnlockConfigAction2 extends MultipleConfigsAction {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// Dialogs opened by run use this shell as their parent.
		shell = targetPart.getSite().getShell();
	}

	/**
	 * Unlocks all last selected configurations.
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
		// With nothing selected, only an information dialog is shown.
		if (lastSelectedConfigFiles.isEmpty()) {
			MessageDialog.openInformation(
				shell,
				Messages.UnlockConfigAction_DialogTitle,
				Messages.UnlockConfigAction_NoFileDialogMessage);

			return;
		}

		// closing of editors
		for (IsonFileInfo fileInfo : lastSelectedConfigFiles) {
			List<IEditorReference> editorReferences = Editors.findIsonEditorReferencesOpeningFile(fileInfo, false);

			if (!Editors.closeEditors(editorReferences)) {
				// operation was canceled - return without any message
				return;
			}
		}

		boolean success = true;

		// Each file is tried even after a failure; success records whether all unlocks went
		// through.
		for (IsonFileInfo configfile : lastSelectedConfigFiles) {
			try {
				PubserverLocks.unlockConfig(configfile);

			} catch (PubserverLockException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				success = false;
			}
		}

		// A single failure turns the result into a warning that does not say which files failed.
		if (success) {
			MessageDialog.openInformation(
				shell,
				Messages.UnlockConfigAction_DialogTitle,
				Messages.UnlockConfigAction_SuccessDialogMessage);

		} else {
			MessageDialog.openWarning(
				shell,
				Messages.UnlockConfigAction_DialogTitle,
				Messages.UnlockConfigAction_FailureDialogMessage);
		}
	}
}

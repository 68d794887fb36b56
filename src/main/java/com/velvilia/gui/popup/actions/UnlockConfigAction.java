/*
 * Unlocks the selected configs on the server and reports counts. First the open editors of those
 * files are closed. Then each file's server info is looked up, and modified files are unlocked
 * only if the user agrees, asked at most once per run. A summary dialog lists the selected,
 * omitted and unlocked counts, plus a failure note when an unlock failed.
 */
package com.velvilia.gui.popup.actions;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.utils.eclipse.Editors;
import com.velvilia.utils.pubserver.PubserverLockException;
import com.velvilia.utils.pubserver.PubserverLocks;

import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UnlockConfigAction extends MultipleConfigsAction {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// This shell is the parent of every dialog that run opens.
		shell = targetPart.getSite().getShell();
	}

	/**
	 * Unlocks the last selected configurations. Modified files are only
	 * unlocked if the user agrees.
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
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

			// Cancelling for any file ends run before any unlock; editors already closed for
			// earlier files stay closed.
			if (!Editors.closeEditors(editorReferences)) {
				// operation was canceled - return without any message
				return;
			}
		}

		boolean success = true;
		// Starts at the selection size and drops by one for each file that reaches an unlock
		// attempt. Files without server info, skipped as modified, or failing the lookup stay
		// counted. E.g. 3 files, one skipped as modified and one failing to unlock: omitted 1,
		// unlocked 1, failure note shown.
		int ommitedCount = lastSelectedConfigFiles.size();
		int unlockedCount = 0;

		// the user has not been asked yet
		Boolean omitModified = null;

		for (IsonFileInfo localIsonFileInfo : lastSelectedConfigFiles) {
			try {
				IsonClientApi isonClientApi = IsonClientApi.getApi(localIsonFileInfo.getEclipseProjectName());

				IsonFileInfo repositoryIsonFileInfo =
						isonClientApi.getConfigFileInfoByRepositoryPath(localIsonFileInfo.getRepositoryPath());

				// A null result skips the file without a message, and it stays counted as omitted.
				if (repositoryIsonFileInfo != null) {

					// ask once whether changed files should be unlocked
					if (repositoryIsonFileInfo.isChanged()) {

						if (omitModified == null) {
							// A "no" answer stores true, so every later modified file is skipped
							// without asking again.
							omitModified = !MessageDialog.openQuestion(
									shell,
									Messages.UnlockConfigAction_DialogTitle,
									Messages.UnlockConfigAction_UnlockModifiedFilesQuestion);
						}

						if (omitModified) {
							// don't unlock modified files
							continue;
						}
					}

					ommitedCount--;

					try {
						PubserverLocks.unlockConfig(localIsonFileInfo);
						unlockedCount++;

					} catch (PubserverLockException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						// A failed unlock is no longer counted as omitted, but it adds the failure
						// note to the summary.
						success = false;
					}
				}

			} catch (SQLException | IsonClientApi.NoServerException e) {
				logger.error("Caugth error: {}", e);
			}
		}

		MessageDialog.openInformation(
			shell,
			Messages.UnlockConfigAction_DialogTitle,
			Messages.UnlockConfigAction_SuccessDialogMessage + "\n" +
			Messages.UnlockConfigAction_SuccessDialogMessageSelected + ": " +
					lastSelectedConfigFiles.size() + "\n" +
			Messages.UnlockConfigAction_SuccessDialogMessageOmmited + ": " +
					ommitedCount + "\n" +
			Messages.Unlocked + ": " +
			        unlockedCount + "\n" +
			(success ? "" : "\n\n" + Messages.UnlockConfigAction_FailureDialogMessage));
	}
}

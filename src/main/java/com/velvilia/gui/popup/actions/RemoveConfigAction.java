/*
 * Deletes each selected config from its project's server after one confirmation, then refreshes
 * the whole workspace in a background job. Deletion failures are caught per file, so the remaining
 * files are still processed. Every failure is logged, and only some failure types are also shown
 * to the user.
 */
package com.velvilia.gui.popup.actions;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.webclient.exception.IsonDeletionFailed;
import com.velvilia.pubserver.webclient.exception.IsonFileAlreadyLocked;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * FIXME: This class loops over last selected configurations but has
 *        only one remove dialog. BAD!
 */
public class RemoveConfigAction extends MultipleConfigsAction {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * @see IActionDelegate#run(IAction)
	 */
	@Override
	public void run(IAction action) {
		boolean messageDialog = MessageDialog.openQuestion(
				EclipseGetters.getShell(),
				Messages.RemoveConfigAction_DialogTitle,
				Messages.RemoveConfigAction_DialogText);

		// Declining stops before any deletion or refresh.
		if (!messageDialog) {
			return;
		}

		for (IsonFileInfo configFile : lastSelectedConfigFiles) {
			try {
				// Looked up per file from that file's own project name, so one selection can cover
				// several projects.
				CometServer4Api cometServer4Api =
						CometServer4ApiUtils.getAPI(configFile.getEclipseProjectName(), true);

				cometServer4Api.getClient().delete(configFile.getRepositoryPath());

			} catch (IsonFileNotExist e) {
				// A config already missing on the server is logged without a dialog.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			} catch (IsonFileAlreadyLocked e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			} catch (IsonDeletionFailed e) {
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			} catch (IsonClientNotConnectedException e) {
				// A disconnected client is only logged, and the loop moves on to the next file.
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			} catch (WebServiceFaultException |
					 ProjectPropertyFileException e) {

				// These two failures, like a locked file or a refused deletion, reach the user;
				// the others are only logged.
				IsonDialogs.showException(e);
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);

			} catch (CreateCometServer4ApiException e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			}
		}

		// Scheduled after every file has been tried, even if all deletions failed; it runs in the
		// background, so run returns before the refresh ends.
		Job job = new Job(Messages.RemoveConfigAction_DialogTitle) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask(Messages.RemoveConfigAction_RefreshTask, IProgressMonitor.UNKNOWN);
				IWorkspaceRoot root = ResourcesPlugin.getWorkspace()
						.getRoot();
				try {
					// Refreshes every resource in the workspace, not only the selected projects.
					root.refreshLocal(IResource.DEPTH_INFINITE,
							monitor);
				} catch (CoreException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
				// A failed refresh is only logged; the job still reports OK, so no error status
				// reaches the workbench.
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
}

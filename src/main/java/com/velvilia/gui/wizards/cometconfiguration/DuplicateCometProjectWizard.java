/*
 * Loads the selected Comet project's configuration from the server and, if it parses, shows a
 * DuplicateCometProjectWizardPage prefilled from it. The constructor checks out cometproject.xml
 * from a path built from the client and project names, converts it into a CometProject, and adds
 * the page only when that worked. On finish, a background job unlocks that file and calls the
 * server plugin to duplicate the project under the page's name, identifier and description. It
 * then fires the workbench refresh command for the parent tree item on the UI thread. Cancel only
 * unlocks the file.
 */
package com.velvilia.gui.wizards.cometconfiguration;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.config.PluginConfig;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.exception.PubServerException;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonCachedSOAPClient;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.PluginMethodCall;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.progress.IProgressService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DuplicateCometProjectWizard extends Wizard {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private final IsonFileInfo isonInfo;

	private final DuplicateCometProjectWizardPage page;

	private final IsonTree parent;

	private final TreeItem treeItem;

	private final IsonItem isonItem;

	/**
	 * Stays null when checkout or parsing fails; in that case no page is added.
	 */
	CometProject cp = null;

	/**
	 * Workbench refresh command run after duplicating so the tree reloads the parent node.
	 */
	static final String COMMAND_ID = "org.eclipse.ui.file.refresh";

	/**
	 * Keys of the event data map under which the refresh handler receives the tree items and ison
	 * items to reload.
	 */
	public static final String ITEMS = "items";

	public static final String ISON_ITEMS = "isonItems";

	/**
	 * Set only when isonInfo is non-null. Finish and cancel both unlock this same path.
	 */
	private String absolutePath;

	public DuplicateCometProjectWizard(IsonFileInfo isonInfo, IsonTree parent, TreeItem treeItem, IsonItem isonItem) {
		this.setWindowTitle(Messages.DuplicateCometProjectWizardPage_title);
		this.isonInfo = isonInfo;
		this.parent = parent;
		this.treeItem = treeItem;
		this.isonItem = isonItem;
		String xml = null;
		if (isonInfo != null) {
			// Example: client "clientA" and project "proj1" give
			// .../CometConfiguration/clientA/custom/proj1/cometproject.xml.
			absolutePath = "/pubserver/pluginconfig/com.velvilia.pubserver.comet.config.CometConfiguration/"
					+ isonInfo.getClientName() + "/custom/" + isonInfo.getName() + "/cometproject.xml";

			try {
				CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(), true);
				xml = cometServer4Api.getClient().checkout(absolutePath);
			} catch (Exception e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				IsonDialogs.showException(e);
			}
		}

		try {
			if (xml != null) {
				// The checked-out XML is read as a PluginConfig, and its custom section is
				// extracted as the CometProject.
				cp = PluginConfig.fromXML(xml, CometProject.class).getCustomConfig(CometProject.class);
			}
		} catch (JAXBException e) {
			IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		// Without the project's config no page is added, and the caller opens no dialog.
		page = cp == null ? null : new DuplicateCometProjectWizardPage(cp, isonInfo);
		if (page != null) {
			addPage(page);
		}
	}

	/**
	 * Looked up once when the class loads, so the workbench must already be running by then.
	 */
	static final IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);

	@Override
	public boolean performFinish() {
		// Page values are copied into locals here on the UI thread, because the job below runs on
		// a worker thread and must not read widgets.
		String sourceProjectName = this.cp.getIdentifier();
		String client = this.isonInfo.getClientName();
		String label = page.getProjectName();
		String description = page.getDesc();
		String identifier = page.getIdentifier();

		Job job = new Job(Messages.DuplicateCometProject_process) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// UNKNOWN total work gives an indeterminate progress bar, since the duplicate call
				// reports no steps.
				monitor.beginTask(null, IProgressMonitor.UNKNOWN);
				try {
					CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(isonInfo.getEclipseProjectName(),
							true);
					IsonCachedSOAPClient isonCachedSOAPClient;
					try {
						isonCachedSOAPClient = cometServer4Api.getClient();
						// The file is unlocked before the duplicate call, so the source
						// configuration is no longer held by this wizard when the server copies
						// it.
						isonCachedSOAPClient.unLock(absolutePath);
						isonCachedSOAPClient.executePluginMethod(PluginMethodCall.DUPLICATE_COMET_CONFIGURATION,
								new Object[] { sourceProjectName, identifier, label, client, description });
					} catch (PubServerException | IsonFileNotExist e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
						IsonDialogs.showException(e);
						monitor.done();
						return Status.CANCEL_STATUS;
					}
				} catch (WebServiceFaultException | ProjectPropertyFileException e) {
					IsonDialogs.showException(e);
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				} catch (CreateCometServer4ApiException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}

				// Tree widgets may only be touched on the UI thread, so the refresh is posted
				// there from the job.
				Display.getDefault().asyncExec(() -> {
					try {
						Event event = new Event();
						event.widget = parent.getTree();
						Map<String, Object> data = new HashMap<String, Object>();
						// The refresh targets the parent items, each wrapped in a one-element
						// array, so that the new sibling project appears under the same node.
						TreeItem[] parentItem = { treeItem.getParentItem() };
						IsonItem[] parentIsonItems = { isonItem.getParentItem() };
						data.put(ITEMS, parentItem);
						data.put(ISON_ITEMS, parentIsonItems);
						event.data = data;
						DuplicateCometProjectWizard.handlerService.executeCommand(COMMAND_ID, event);
					} catch (ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
						logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					}
				});
				monitor.done();

				return Status.OK_STATUS;
			}
		};
		IProgressService service = PlatformUI.getWorkbench().getProgressService();
		// Ties the job to a progress dialog over the wizard's shell. The job is scheduled right
		// after.
		service.showInDialog(getShell(), job);
		job.schedule();

		// Returns at once, so the wizard closes while the job is still running in the background.
		return true;
	}

	@Override
	public boolean performCancel() {
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(this.isonInfo.getEclipseProjectName(), true);
			IsonCachedSOAPClient isonCachedSOAPClient = cometServer4Api.getClient();
			isonCachedSOAPClient.unLock(this.absolutePath);
		} catch (CreateCometServer4ApiException | DocumentManagerException | IsonFileNotExist
				| IsonClientNotConnectedException | WebServiceFaultException | ProjectPropertyFileException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

		return true;
	}

}

package com.velvilia.gui.wizards.configs;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies the config file selected in the workbench under a new name. The page collects all values,
 * and finish checks the server for a name clash before running the work in the wizard's progress
 * container.
 */
public class DuplicateConfigWizard extends Wizard implements INewWizard {
    private DuplicateConfigWizardPage page;
    private ISelection selection;

    /**
     * Logger
     */
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Constructor for DuplicateConfigWizard.
     */
    public DuplicateConfigWizard() {
        super();
        // Needed so that getContainer().run in performFinish can show progress for doFinish.
        setNeedsProgressMonitor(true);
    }

    /**
     * Adding the page to the wizard.
     */

    @Override
    public void addPages() {
        // The workbench calls init before the dialog asks for pages, so the page receives the
        // stored selection here, which may be null.
        page = new DuplicateConfigWizardPage(selection);
        addPage(page);
    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. We
     * will create an operation and run it using wizard as execution context.
     */
    @Override
    public boolean performFinish() {
        // All page values are read here on the UI thread, because op below runs on a forked thread
        // where the SWT widgets must not be touched.
        final String containerName = page.getContainerName();
        final String configName = page.getFileName();
        final String description = page.getDescription();
        final boolean active = page.isActiv();
        final String type = page.getType();
        final String contents = page.getXmlContent();

        // Example: "/proj/plugin/client" gives firstslash 0, secondslash 5, projectName "proj",
        // pluginName "plugin" and clientName "client". With only "/proj", secondslash is -1,
        // projectName runs to the end, clientName is "proj" and pluginName is "".
        final int firstslash = containerName.indexOf('/');
        final int secondslash = containerName.indexOf('/', firstslash + 1);

        final String projectName = containerName.substring(firstslash + 1,
																						(secondslash == (-1)) ? containerName
																								.length() : secondslash);
        final int indexLastSlash = containerName.lastIndexOf('/');
        final String clientName = containerName.substring(indexLastSlash + 1);
        final int indexSecondLastSlash = containerName.lastIndexOf('/', indexLastSlash - 1);
        final String pluginName = containerName.substring(indexSecondLastSlash + 1, indexLastSlash);
        final String newFileName = configName;

		// *** check if the file already exists
		try {
			// Returning false keeps the wizard open so the user can pick another name. If the
			// check itself throws, the error is logged (and for service, property-file and
			// document-manager faults also shown), and finish carries on as if no clash was found.
			final CometServer4Api api = CometServer4ApiUtils.getAPI(projectName, true);
			if (api.getClient().exist(clientName, "EntityManager", "", newFileName)) {
				IsonDialogs.showInformation(Messages.DuplicateConfigWizard_MessageTitle, Messages.DuplicateConfigWizard_ConfigExistsMessage);
				return false;
			}
		} catch (final IsonClientNotConnectedException e1) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e1);
        } catch (final WebServiceFaultException | ProjectPropertyFileException e) {
            IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (final DocumentManagerException e) {
            IsonDialogs.showException(e);
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		} catch (final CreateCometServer4ApiException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}

        // run may only throw InvocationTargetException or InterruptedException, so CoreException
        // is wrapped here and unwrapped again for the dialog below. monitor.done runs on every
        // path.
        final IRunnableWithProgress op = new IRunnableWithProgress() {
            @Override
            public void run(final IProgressMonitor monitor) throws InvocationTargetException {
                try {
                    doFinish(projectName, containerName, configName, pluginName, clientName, newFileName,
								description, active, type, contents, monitor);
                } catch (final CoreException e) {
                    throw new InvocationTargetException(e);
                } finally {
                    monitor.done();
                }
            }
        };
        try {
            // fork=true runs op off the UI thread. cancelable=false, but an interrupt still ends
            // finish with false and leaves the wizard open.
            getContainer().run(true, false, op);
        } catch (final InterruptedException e) {
            return false;
        } catch (final InvocationTargetException e) {
            final Throwable realException = e.getTargetException();
            IsonDialogs.showException(realException);
            return false;
        }
        return true;
    }

    /**
     * The worker method. It creates the config on the server and locally,
     * refreshes the project and opens the editor on the newly created file.
     */
    private void doFinish(final String projectName, final String containerName, final String configName,
			final String pluginName, final String clientName, final String fileName, final String description,
			final boolean active, final String type, final String contents, final IProgressMonitor monitor)
			throws CoreException {

        // Two units of work: one after the project refresh and one after the editor open is
        // queued.
        monitor.beginTask(Messages.Creating + fileName, 2);
        final IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

		// create file on server
		final ConfigFileProperties configFile = createConfigOnServer(projectName,
																containerName, configName, pluginName,
																clientName, fileName, description,
																active, type, contents);

		// create file locally
		final IFile file = createConfigLocally(root, containerName, fileName,
																contents, configFile, clientName, monitor);

		// refresh project
		final IProject project = root.getFile(file.getFullPath()).getProject();
        // Refreshes the whole project tree so that the workspace model matches the file system
        // before the editor is asked to open the file.
        project.refreshLocal(IResource.DEPTH_INFINITE, monitor);

        monitor.worked(1);
        monitor.setTaskName(Messages.DuplicateConfigWizard_OpeningFileTaskName);
        // doFinish runs on the forked thread, so opening the editor is posted to the UI thread. It
        // happens after this method has returned.
        getShell().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try {
                    IDE.openEditor(page, file, true);
                } catch (final PartInitException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
            }
        });
        monitor.worked(1);
    }

	/**
	 * Creates config on server; not implemented yet, returns null.
	 */
	private ConfigFileProperties createConfigOnServer(final String projectName,
													final String containerName, final String configName,
													final String pluginName, final String clientName,
													final String fileName, final String description,
													final boolean active, final String type,
													final String contents) {

		ConfigFileProperties configFileProperties = null;

		return configFileProperties;
	}

	/**
	 * Creates config locally; not implemented yet, returns null.
	 */
	private IFile createConfigLocally(final IWorkspaceRoot root, final String containerName,
									final String fileName, final String contents,
									final ConfigFileProperties configFile, final String clientName,
									final IProgressMonitor monitor) throws CoreException {

		return null;
	}

    /**
     * We will accept the selection in the workbench to see if we can initialize
     * from it.
     * 
     * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
     */
    @Override
    public void init(final IWorkbench workbench, final IStructuredSelection selection) {
        // Only stored here. The page copes with a null, empty or multi-element selection.
        this.selection = selection;
    }
}

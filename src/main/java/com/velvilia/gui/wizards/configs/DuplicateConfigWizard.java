/*
 * Duplicates a config file that already exists on the server: the page supplies the target
 * container, new name, description, active flag, type and the copied XML, and performFinish splits
 * the container path into project, plug-in and client names. performFinish first asks the server
 * whether that client folder already holds a config of the new name, then runs doFinish inside the
 * wizard's progress container. doFinish checks the content in on the server through a temporary
 * file, writes the same content into the workspace folder, refreshes the project and schedules an
 * editor on the UI thread. A CoreException from the worker comes back wrapped in an
 * InvocationTargetException and is shown in a dialog.
 */
package com.velvilia.gui.wizards.configs;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.pluginids.IsonIdentifiers;
import com.velvilia.gui.Messages;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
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

public class DuplicateConfigWizard extends Wizard implements INewWizard {
    /**
     * Created in addPages; performFinish reads all user input from it.
     */
    private DuplicateConfigWizardPage page;
    /**
     * Set by init and handed to the page in addPages, so init has to run first for the page to be
     * prefilled.
     */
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
        // Needed because performFinish runs the work through getContainer().run, which reports to
        // the wizard's progress monitor.
        setNeedsProgressMonitor(true);
    }

    /**
     * Adding the page to the wizard.
     */

    @Override
    public void addPages() {
        page = new DuplicateConfigWizardPage(selection);
        addPage(page);
    }

    /**
     * This method is called when 'Finish' button is pressed in the wizard. We
     * will create an operation and run it using wizard as execution context.
     */
    @Override
    public boolean performFinish() {
        // All page values are read here on the UI thread and captured as finals, because the
        // runnable below runs on a worker thread where the SWT widgets behind these getters cannot
        // be used.
        final String containerName = page.getContainerName();
        final String configName = page.getFileName();
        final String description = page.getDescription();
        final boolean active = page.isActiv();
        final String type = page.getType();
        final String contents = page.getXmlContent();

        // For "/demo/.layout/main", firstslash is 0 and secondslash is 5, so projectName becomes
        // "demo"; with no second slash the project name runs to the end of the string.
        final int firstslash = containerName.indexOf('/');
        final int secondslash = containerName.indexOf('/', firstslash + 1);

        final String projectName = containerName.substring(firstslash + 1,
																						(secondslash == (-1)) ? containerName
																								.length() : secondslash);
        // Same path gives indexLastSlash 13 and clientName "main".
        final int indexLastSlash = containerName.lastIndexOf('/');
        final String clientName = containerName.substring(indexLastSlash + 1);
        // Searching from indexLastSlash - 1 finds the slash at 5, so the plug-in segment is
        // ".layout", which becomes "layout" once the dot is stripped.
        final int indexSecondLastSlash = containerName.lastIndexOf('/', indexLastSlash - 1);
        // A plug-in's local folder is its name with a leading "." (PubserverPathUtils.calculateAbsoluteLocalPath).
        final String pluginName = containerName.substring(indexSecondLastSlash + 1, indexLastSlash).replaceFirst("^\\.", "");

		// *** check if the file already exists
		try {
			final CometServer4Api api = CometServer4ApiUtils.getAPI(projectName, true);
			// The empty third argument matches the one passed to calculateRepositoryPath and to
			// the page's server lookups.
			if (api.getClient().exist(clientName, pluginName, "", configName)) {
				IsonDialogs.showInformation(Messages.DuplicateConfigWizard_MessageTitle, Messages.DuplicateConfigWizard_ConfigExistsMessage);
				// Returning false keeps the wizard open so the user can pick another name.
				return false;
			}
		} catch (final IsonClientNotConnectedException e1) {
			// Only logged: when the existence check itself fails, performFinish still goes on to
			// the check-in below.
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

        // CoreException is wrapped because run may only throw InvocationTargetException or
        // InterruptedException.
        final IRunnableWithProgress op = new IRunnableWithProgress() {
            @Override
            public void run(final IProgressMonitor monitor) throws InvocationTargetException {
                try {
                    // The page's file name is passed as both configName and fileName, so both
                    // parameters of doFinish hold the same value.
                    doFinish(projectName, containerName, configName, pluginName, clientName, configName,
								description, active, type, contents, monitor);
                } catch (final CoreException e) {
                    throw new InvocationTargetException(e);
                } finally {
                    // In finally so the monitor is finished whether doFinish succeeds or throws.
                    monitor.done();
                }
            }
        };
        try {
            // fork is true and cancelable false, so doFinish runs off the UI thread with no cancel
            // button; this is why it opens the editor through asyncExec.
            getContainer().run(true, false, op);
        } catch (final InterruptedException e) {
            // false keeps the wizard open.
            return false;
        } catch (final InvocationTargetException e) {
            // Unwraps the CoreException thrown by createConfigOnServer or the workspace calls so
            // the dialog shows that cause, not the wrapper.
            final Throwable realException = e.getTargetException();
            IsonDialogs.showException(realException);
            return false;
        }
        // true closes the wizard.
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

        // Two work units: one after the project refresh and one after the editor is scheduled.
        monitor.beginTask(Messages.Creating + fileName, 2);
        // Used both to locate the target folder and to find the project that gets refreshed.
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
        // Refreshes the whole project tree, reporting to the same monitor.
        project.refreshLocal(IResource.DEPTH_INFINITE, monitor);

        monitor.worked(1);
        monitor.setTaskName(Messages.DuplicateConfigWizard_OpeningFileTaskName);
        // asyncExec queues the editor opening on the UI thread and returns at once, so the editor
        // may open after the wizard has already closed.
        getShell().getDisplay().asyncExec(new Runnable() {
            @Override
            public void run() {
                final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
                try {
                    IDE.openEditor(page, file, true);
                } catch (final PartInitException e) {
					// A failure to open the editor is only logged; the duplicate has already been
					// created by then.
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
				}
            }
        });
        monitor.worked(1);
    }

	/**
	 * Checks in the copied content under the new name, in the client folder of the plug-in.
	 */
	private ConfigFileProperties createConfigOnServer(final String projectName,
													final String containerName, final String configName,
													final String pluginName, final String clientName,
													final String fileName, final String description,
													final boolean active, final String type,
													final String contents) throws CoreException {

		// Stays null only if an exception is thrown, and then the method leaves through the
		// CoreException, so callers get a non-null result.
		ConfigFileProperties configFileProperties = null;
		File tmpFile = null;
		try {
			// Check-in takes a local file, so the content goes through a temp file, as in the
			// other duplicate wizards.
			tmpFile = File.createTempFile("config", ".xml");
			// The copied XML is written to the temp file, whose path the properties below point
			// to.
			FileUtils.saveTextToFile(tmpFile, contents);
			configFileProperties = new ConfigFileProperties();
			configFileProperties.setClient(clientName);
			configFileProperties.setLocalFilePath(tmpFile.getAbsolutePath());
			configFileProperties.setType(type);
			configFileProperties.setActive(active);
			configFileProperties.setFilename(fileName);
			configFileProperties.setDescription(description);
			// The repository path is built from the same client, plug-in and empty middle segment
			// used for the existence check in performFinish.
			configFileProperties.setPath(PubserverPathUtils.calculateRepositoryPath(clientName, pluginName, "", fileName));
			// A one-element list is checked in; the API is obtained again for the same project
			// used in the existence check.
			CometServer4ApiUtils.getAPI(projectName, true).getClient().checkinListOfFiles(Arrays.asList(configFileProperties), false);
		} catch (final Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			throw new CoreException(new Status(IStatus.ERROR, IsonIdentifiers.ISON_BUNDLE_NAME, e.getMessage(), e));
		} finally {
			// The temp file is deleted after the check-in returns or fails, since the server copy
			// no longer needs it.
			if (tmpFile != null) {
				tmpFile.delete();
			}
		}
		return configFileProperties;
	}

	/**
	 * Writes the copied content into the selected workspace folder.
	 */
	private IFile createConfigLocally(final IWorkspaceRoot root, final String containerName,
									final String fileName, final String contents,
									final ConfigFileProperties configFile, final String clientName,
									final IProgressMonitor monitor) throws CoreException {

		// The cast relies on dialogChanged, which only completes the page when this path names an
		// existing, accessible project or folder.
		final IFile file = ((IContainer) root.findMember(new Path(containerName))).getFile(new Path(fileName));
		// The content is encoded as UTF-8 bytes for the workspace file.
		final InputStream stream = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		// An existing local file of that name is overwritten (force true, no local history);
		// otherwise a new one is created.
		if (file.exists()) {
			file.setContents(stream, true, false, monitor);
		} else {
			file.create(stream, true, monitor);
		}
		return file;
	}

    /**
     * We will accept the selection in the workbench to see if we can initialize
     * from it.
     * 
     * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
     */
    @Override
    public void init(final IWorkbench workbench, final IStructuredSelection selection) {
        // Only stores the selection; addPages passes it on to the page.
        this.selection = selection;
    }
}

/*
 * Creates a new Eclipse project and a matching project on the server when the wizard finishes.
 * performFinish does the checks that need the UI thread (HTTP confirmation, existing folder),
 * copies the page's connection settings into a ProjectProperties and then runs doFinish in a
 * forked, non-cancelable operation. doFinish creates and opens the workspace project with the
 * added nature, connects through CometServer4Api and creates the server project. If a later step
 * fails, it deletes the workspace project. Results come back through Box holders: a success flag
 * returned to the wizard, and a server version that is shown on the page afterwards.
 */
package com.velvilia.gui.wizards.projects;

import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.constants.ConnectionProtocol;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.projectproperties.ProjectProperties;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.exception.InvalidSessionException;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.IsonClientWrongVersionException;
import com.velvilia.utils.collections.Box;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.IsonDialogs;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wizard that creates a new Eclipse project with the ison nature and sets up
 * the corresponding ison project on the server.
 */

public class Comet4NewWizard extends Wizard implements INewWizard {
	/**
	 * The single page, built in addPages; performFinish reads every setting from it, so addPages
	 * must have run first.
	 */
	private Comet4NewWizardPage page;
	/**
	 * The workbench selection stored by init and handed to the page so it can prefill the project
	 * name.
	 */
	private ISelection selection;

	/**
	 * Constructor for Comet4NewWizard.
	 */
	public Comet4NewWizard() {
		super();
		// Lets getContainer().run show progress for the forked finish operation.
		setNeedsProgressMonitor(true);
	}

	/**
	 * Adding the page to the wizard.
	 */

	@Override
	public void addPages() {
		// Uses whatever selection init stored; if it is null, the page skips prefilling.
		page = new Comet4NewWizardPage(selection);
		addPage(page);
	}

	/**
	 * Logger named after this class, found through the method-handle lookup instead of a class
	 * literal.
	 */
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup()
			.lookupClass());

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. We
	 * will create an operation and run it using wizard as execution context.
	 */

	@Override
	public boolean performFinish() {
		
		// Plain HTTP needs an explicit yes from the user; answering no returns false, which keeps
		// the wizard open.
		if (page.getProtocol() == ConnectionProtocol.HTTP)
			if (!MessageDialog.openQuestion(getShell(),
					Messages.Comet4NewWizard_MessageDialogHTTPWarningTitle,
					Messages.Comet4NewWizard_MessageDialogHTTPWarningMessage))
				return false;

		final String projectName = page.getProjectName();
		final String projectLocation = page.getLocation();

		// Settings are copied here on the UI thread because the SWT widgets of the page cannot be
		// read from the forked worker thread.
		final ProjectProperties projectProperties = new ProjectProperties();
		projectProperties.url = page.getURL();
		projectProperties.userName = page.getUser();
		projectProperties.password = page.getPassword();
		projectProperties.connectionTimeout = page.getConnectionTimeout();
		projectProperties.requestTimeout = page.getRequestTimeout();
		// Checks the workspace path plus the project name; if that folder already exists on disk,
		// the wizard refuses and stays open.
		File projectFolder = new File(EclipseGetters.getWorkspacePath()+File.separator+projectName);
		if (projectFolder.exists()) {
			IsonDialogs.showInformation(
					Messages.Comet4NewWizard_MessageDialogCreatingProject,
					Messages.Comet4NewWizard_MessageDialogProjectExists);
			return false;
		}

		// Box holders let the anonymous runnable pass results back, since captured locals must be
		// effectively final. The success flag starts false, so a caught CoreException yields
		// false; the version stays null unless the server reports a version mismatch.
		final Box<Boolean> doFinishResult = new Box<Boolean>(false);
		final Box<Integer> serverVersion = new Box<Integer>(null);
		IRunnableWithProgress op = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) {
					
					try {
						// CoreException is handled inside the runnable (logged and shown), so it
						// never reaches the InvocationTargetException branch below.
						doFinishResult.set(doFinish(projectName, projectLocation, projectProperties, serverVersion, monitor));
				} catch (CoreException e) {
					logger.error("performFinish: Caught error: {}", e);
					IsonDialogs.showException(e);
				} finally {
					// done is called on both success and failure.
					monitor.done();
				}
			}
		};
		try {
			// fork true runs op off the UI thread; cancelable false means the user cannot cancel
			// it.
			getContainer().run(true, false , op);
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			// Unwraps an unchecked exception thrown inside op so that the real cause is shown.
			Throwable realException = e.getTargetException();
			IsonDialogs.showException(realException);
			return false;
		}		
		// Runs after the operation returns; a null version clears the server-version field on the
		// page.
		page.setServerVersion(serverVersion.get());
				
		return doFinishResult.get();
		
	}

	/**
	 * The worker method. It creates and opens the Eclipse project, connects to
	 * the server and creates the ison project there. Returns false if any of
	 * these steps fails.
	 */

	private boolean doFinish(String eclipseProjectName, String projectLocation,
			ProjectProperties projectProperties, Box<Integer> serverVersion, IProgressMonitor monitor)
			throws CoreException {

		// Two units of work: creating the workspace project and setting up the server side.
		monitor.beginTask(
				Messages.Comet4NewWizard_MonitorCreatingProject
						+ eclipseProjectName, 2);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		// getProject only returns a handle; nothing exists until create is called.
		IProject project = root.getProject(eclipseProjectName);// create new
																// IsonProject
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IProjectDescription description = workspace
					.newProjectDescription(project.getName());
			// Keeps any nature ids the new description already has and appends the ison nature
			// last. For example, an empty array becomes a one-element array holding only it.
			String[] natures = description.getNatureIds();
			String[] newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = "com.velvilia.natures.IsonNature"; //$NON-NLS-1$
			description.setNatureIds(newNatures);
			project.create(description, monitor);		
			try {
				// If opening fails, the just-created project is force-deleted before the exception
				// is rethrown, so no half-made project is left behind.
				project.open(monitor);
			} catch (CoreException e) {
				project.delete(true, false, null);
				throw e;
			}
		
		monitor.worked(1);
		monitor.setTaskName(Messages.Comet4NewWizard_MonitorConnectingToServer);
		
		
		// The constructor records a connection failure instead of throwing, so getInitException
		// must be checked before the client is used.
		CometServer4Api cometServer4Api = new CometServer4Api(
				eclipseProjectName, projectProperties, true);
		
		
		
		if (cometServer4Api.getInitException() != null) {
			try {
				// Rethrowing the stored exception lets the catch clauses sort it by type. Every
				// branch deletes the project and returns false without showing a dialog.
				throw cometServer4Api.getInitException();
			} catch (MalformedURLException e) {
				project.delete(false, null);
				return false;
			} catch (InvalidSessionException e) {
				project.delete(false, null);
				
				return false;				
			} catch (IsonClientNotConnectedException e) {
				project.delete(false, null);
				return false;
			}catch (IsonClientWrongVersionException e){
				// Only the version-mismatch case records the server's version, which performFinish
				// later shows on the page.
				serverVersion.set(e.getServerVersion());
				project.delete(false, null);
				return false;
			} catch(Exception e){
				project.delete(false, null);
				return false;
			} 
		}
		try {
			// The session id of the newly connected client is put into the properties before they
			// are passed to createIsonProject.
			projectProperties.sessionId = cometServer4Api.getClient().getSessionID();
			cometServer4Api.createIsonProject(projectLocation, eclipseProjectName, projectProperties);
			
			
		} catch (InvalidSessionException e) {
			// A session failure during server-side creation removes the workspace project and
			// shows the error's module and code.
			project.delete(false, null);
			IsonDialogs.showInformation(
					"2. IsonEclipsePlugins["+e.getModule()+":"+e.getCode()+"]",
					"Connection Failed! "+e.getMessage());
			return false;
		}catch (IsonClientNotConnectedException e) {
			project.delete(false, null);
			IsonDialogs.showInformation("2. IsonEclipsePlugins",
					"Connection Failed!");
			return false;
		}catch (ParserConfigurationException | TransformerException |
				JAXBException | ProjectPropertyFileException e) {
			// XML or property-file errors mean the project properties could not be written; the
			// project is removed and the message is shown.
			project.delete(false, null);
			IsonDialogs
					.showInformation(
							"3. IsonEclipsePlugins",
							"Cannot create ison project properties!\n\nExeption:\n"
									+ e.getMessage());
			return false;
		}
		
			
		monitor.worked(1);
		monitor.setTaskName(Messages.Comet4NewWizard_MonitorFinishing);
		
		monitor.worked(1);
		
		try {
			// A refresh failure is only logged; both projects already exist, so the method still
			// returns true.
			project.refreshLocal(IResource.DEPTH_INFINITE, monitor);
		} catch (Exception e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
		
		return true;
	}

	/**
	 * We will accept the selection in the workbench to see if we can initialize
	 * from it.
	 * 
	 * @see IWorkbenchWizard#init(IWorkbench, IStructuredSelection)
	 */

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		// Kept only so addPages can pass it to the page.
		this.selection = selection;
	}
}

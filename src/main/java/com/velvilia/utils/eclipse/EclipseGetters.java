package com.velvilia.utils.eclipse;

import com.velvilia.constants.LoggerConstants;

import java.lang.invoke.MethodHandles;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides eclipse specific way to get services.
 * 
 */
public final class EclipseGetters {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Converts the given {@code inText} to a container name.
	 * <p>
	 * A "." is inserted directly after the first "/" found from the second character on.
	 * If no such "/" exists, "." is put in front of {@code inText}.
	 * </p>
	 *
	 * @param inText the path to convert
	 * @return {@code inText} converted to the container name, or {@code inText} itself on error.
	 */
	public static String getContainerName(final String inText) {
		try {
			// Searching from index 1 skips a leading "/". With no later "/", indexOf gives -1, so
			// the cut is 0 and "." is prepended. Example: "/proj/src/a" has its cut at 6, giving
			// "/proj/.src/a". A null input throws inside the try, and the method returns null.
			int cutPosition = inText.indexOf("/", 1) + 1; 
			String begin = inText.substring(0, cutPosition);
			String end = inText.substring(cutPosition);
			// A path of the local folders themselves ("/proj/.src/a") is already the container.
			return end.startsWith(".") ? inText : begin + "." + end;			
		} catch (Exception e) {
				logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return inText;
		}		
	}

	
	/**
	 * Gets workspace path converted to operating system text representation.
	 * @see #getWorkspaceRoot()
	 * @see IPath
	 * 
	 */
	public static String getWorkspacePath()	{
		IWorkspaceRoot workspaceRoot = getWorkspaceRoot();
		IPath workspaceLocation = workspaceRoot.getLocation();
		// A trailing separator lets callers append names directly.
		IPath workspacePathWithTrailingSeparator = workspaceLocation.addTrailingSeparator();
		return workspacePathWithTrailingSeparator.toOSString();
	}
		
	/**
	 * Acquires {@code IWorkspaceRoot}.
	 *
	 */
	public static IWorkspaceRoot getWorkspaceRoot()
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot workspaceRoot = workspace.getRoot();
		return workspaceRoot;
	}
	
	/**
	 * Acquires the shell of the active workbench window.
	 * @return Shell currently used shell
	 */
	public static Shell getShell() {
		IWorkbench workbench = getWorkbench();
		// Needs an active workbench window; otherwise the next line throws a NullPointerException.
		IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
		return workbenchWindow.getShell();		
	}
	
	/**
	 * Gets opened ISON project names.
	 * <p>
	 * If you don't need names of projects, but more descriptive object,  {@link #getOpenedIsonProjects()}
	 * call shall be used instead.
	 * @return names of the opened ISON projects
	 */
	public static List<String> getOpenedIsonProjectNames() {
		List<String> isonProjectNames = new LinkedList<>();
		for (IProject project : getOpenedIsonProjects()) {
				isonProjectNames.add(project.getName());
		}
		return isonProjectNames;
	}
	
	/**
	 * Gets opened ISON projects.
	 * @return opened projects having the ISON nature
	 *
	 * @see ResourcesPlugin
	 * @see IWorkspaceRoot
	 * 
	 */
	public static List<IProject> getOpenedIsonProjects() {
		List<IProject> isonProjects = new LinkedList<>();
		
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceRoot workspaceRoot = workspace.getRoot();
		
		IProject[] projects = workspaceRoot.getProjects();
		for (IProject project : projects) {
			if (isOpenedIsonProject(project)) {		// is open and has ISON nature				
				isonProjects.add(project);	// add to list
			}
		}
		
		return isonProjects;
	}

	private static boolean isOpenedIsonProject(IProject project) {
		try {
			// isOpen is checked first, since hasNature throws for projects that are not open. A
			// CoreException counts as not being an ISON project.
			return project.isOpen() && project.hasNature("com.velvilia.natures.IsonNature");
		} catch (CoreException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			return false;
		}
	}
		
	/**
	 * Gets opened editors' references of the active workbench page.
	 * 
	 */
	public static IEditorReference[] getEditorReferences()	{
		IWorkbenchPage activeWorkbenchPage = getAcitveWorkbenchPage();
		return activeWorkbenchPage.getEditorReferences();
	}
	
	/**
	 * Gets views' references of the active workbench page.
	 * 
	 */
	public static IViewReference[] getViewReferences()	{
		IWorkbenchPage activeWorkbenchPage = EclipseGetters.getAcitveWorkbenchPage();
		return activeWorkbenchPage.getViewReferences();	
	}
	
	public static IWorkbenchPage getAcitveWorkbenchPage() {
		IWorkbench workbench = getWorkbench();
		IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
		return activeWorkbenchWindow.getActivePage();
	}
	
	/**
	 * Getter for Eclipse main {@code ProgessService}. 
	 * 
	 */
	public static IProgressService getProgressService() {
		return getWorkbench().getProgressService();
	}
	
	/**
	 * Getter for Eclipse {@code IWorkbench}.
	 * 
	 */
	public static IWorkbench getWorkbench() {
		return PlatformUI.getWorkbench();
	}
	
	private EclipseGetters(){}

	/**
	 * Resolved once when the class is initialised. It is null if no bundle with this symbolic name
	 * is installed.
	 */
	public final static Bundle ISON_BUNDLE;
	
	static {
		ISON_BUNDLE = Platform.getBundle("com.velvilia.ison");
	}



}

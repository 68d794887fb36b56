package com.velvilia.gui.editors.cscripteditor;

import com.velvilia.gui.Messages;
import com.velvilia.utils.cscript.documentation.PathsForUnzipping;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.Images;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Menu action that opens a CScript documentation page in the workbench browser. run creates a
 * browser with location, navigation and status bars, asks getURL for a file URL and shows an error
 * dialog when none can be built. getURL places the requested page under a base directory found by
 * PathsForUnzipping, inside a folder whose name ends with the plugin bundle's version. When the
 * page is missing directly under the base directory but present in the documentation/cscript
 * layout, it switches to that layout.
 */
public class CSCriptDocumentationAction extends Action {
	private static final String FILE_COLON_DOUBLE_SLASH = "file:///";
	private static final String COM_VELVILIA_ISON = "com.velvilia.ison";
	private static final String CSCRIPT_DOCUMENTATION = "cscriptDocumentation";
	private static final String DOCUMENTATION_RESOURCES_XML = "documentation/resources.xml";
	private static final String CSCRIPT = "cscript";
	private static final String DOCUMENTATION = "documentation";
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	private static final String C_SCRIPT_DOC = "CScriptDoc";
	/**
	 * A page path relative to the cscript folder, which may end in a #fragment; null is treated as
	 * an empty path.
	 */
	private final String linkToDocs;
	private Shell parent;

	public CSCriptDocumentationAction(Shell parent, String linkToDocs, String pathToIcon) {
		this.linkToDocs = linkToDocs;
		this.parent = parent;
		setText(Messages.openCscriptInInternalBrowser);
		// The icon is loaded once, when the action is built.
		Image img = Images.loadImage(pathToIcon);
		setImageDescriptor(ImageDescriptor.createFromImage(img));
	}

	@Override
	public void run() {
		try {
			// The same constant serves as the browser id, its name and its tooltip.
			IWebBrowser browser = PlatformUI.getWorkbench().getBrowserSupport().createBrowser( //
					IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR | IWorkbenchBrowserSupport.STATUS,
					C_SCRIPT_DOC, C_SCRIPT_DOC, C_SCRIPT_DOC);
			URL url = getURL(linkToDocs);
			// getURL returns null when no base directory is found or the URL is malformed.
			if (url != null) {
				browser.openURL(url);
			} else {
				MessageDialog.openError(parent, "Error", "Error when trying to open documentation: " + linkToDocs);
			}
		} catch (PartInitException e) {
			logger.error("Exception during opening browser", e);
			MessageDialog.openError(parent, "Error", "Error when trying to open browser: " + e.getMessage());
		}
	}

	private URL getURL(String linkToDocs)  {
		String pathToFile = "";
		// A null link leaves an empty path, so the URL points at the cscript folder itself.
		if (linkToDocs != null) {
			pathToFile = linkToDocs;
		}
		Bundle bundle = Platform.getBundle(COM_VELVILIA_ISON);
		Version version = bundle.getVersion();
		// The folder name is cscriptDocumentation followed directly by the bundle version string,
		// with no separator.
		String relativePath = CSCRIPT_DOCUMENTATION + version.toString() + File.separator + DOCUMENTATION + File.separator + CSCRIPT + File.separator + pathToFile ;
		PathsForUnzipping docsExloper = new PathsForUnzipping();
		File baseDir = docsExloper.getBaseDirectory(EclipseGetters.ISON_BUNDLE, DOCUMENTATION_RESOURCES_XML);
		if (baseDir == null) {
			return null;
		}
		String baseDirPath = baseDir.toString();
		URL result = null;
		String pathForOpeningBrowserURL = FILE_COLON_DOUBLE_SLASH  + baseDirPath + File.separator + relativePath ;
		
		// Only the existence checks drop the fragment, for example "page.html#sec" becomes
		// "page.html"; the URL built from pathToFile keeps it.
		String pathToFileWithoutHash = getLinkToDumentExpectFragmentPart(pathToFile);
		try {
			// When this holds, the versioned folder is skipped and the path becomes
			// baseDir/documentation/cscript/pathToFile.
			if(isRunFromSourceCode(baseDir, pathToFileWithoutHash)) {
				pathForOpeningBrowserURL = FILE_COLON_DOUBLE_SLASH + baseDirPath + File.separator + "documentation" + File.separator + CSCRIPT + File.separator + pathToFile;
			}
			logger.error("path to file: {}{} ", baseDirPath, relativePath);
			result = new URL(pathForOpeningBrowserURL);
		} catch (MalformedURLException e) {
			// A malformed URL is written to the workspace log, and the method returns null.
			ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, "ISON", "URL problem: " + e.getMessage())); //$NON-NLS-1$
		}
		return result;
	}

	private boolean isRunFromSourceCode(File baseDir, String pathToFileWithoutHash) {
		// True only when the page is absent directly under baseDir but present under
		// baseDir/documentation/cscript.
		return !Files.exists(Paths.get(baseDir + File.separator + pathToFileWithoutHash ))//
				&& Files.exists(Paths.get(baseDir + File.separator + DOCUMENTATION + File.separator + CSCRIPT + File.separator + pathToFileWithoutHash ));
	}

	private String getLinkToDumentExpectFragmentPart(String pathToFile) {
		String result = pathToFile;
		int lastIndexOfHash = pathToFile.lastIndexOf('#');
		// The check is > 0, so a link that starts with '#' is kept whole: "#x" stays "#x".
		if (lastIndexOfHash > 0) {
			result = pathToFile.substring(0, lastIndexOfHash);
		}
		return result;
	}
}

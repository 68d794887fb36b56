/*
 * Locates, for the ISON bundle's documentation, three things: the directory to unzip into, the
 * plugin jar to unzip from and the OSGi configuration area. Each lookup asks FileLocator to find a
 * bundle resource and extract it to a file URL. It then trims the resulting path back to a base
 * directory by searching for a known suffix. getPluginJarPath builds on getBaseDirectory and
 * appends the jar location taken from the bundle. Lookups return null when the resource cannot be
 * resolved, and IOExceptions are logged rather than thrown.
 */
package com.velvilia.utils.cscript.documentation;

import com.velvilia.utils.eclipse.EclipseGetters;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.net.URL;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Class used to retrieve all directories of plugin jar file and eclipse working directory.</p> 
 * 
 */
public class PathsForUnzipping implements PathsForUnzippingExplore {
	/**
	 * Prefix stripped by getBaseDirectory; the Java literal is six characters long, which matches
	 * the substring(6) there.
	 */
	private static final String FILE_COLON_DOUBLE_SLASH = "file:\\";
	private static final String REFERENCE_FILE = "reference:file:";
	private static final String DOCUMENTATION_RESOURCES_XML = "documentation/resources.xml";
	private static final String CONFIGURATION_ORG_ECLIPSE_OSGI = "configuration/org.eclipse.osgi";
	
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/* (non-Javadoc)
	 * @see com.velvilia.utils.cscript.documentation.PathsForUnzippingExplore#getPluginJarPath(org.osgi.framework.Bundle, java.lang.String)
	 */
	@Override
	public File getPluginJarPath(Bundle bundle, String pathInsideJar) {
		File f = null;
		String jarLocation = bundle.getLocation();
		ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, "ISON", "jarLocation " + jarLocation));
		// Bundle locations installed by reference carry this prefix before the file path; removing
		// it turns "reference:file:plugins/a.jar" into "plugins/a.jar".
		if (jarLocation.startsWith(REFERENCE_FILE))
			jarLocation = jarLocation.substring(REFERENCE_FILE.length());
		
		// Only a jar location is kept; for any other location the empty string is used, so the
		// returned File is just the base directory.
		if (!jarLocation.endsWith(".jar")) {
			jarLocation = "";
		}

		// The base directory is resolved against EclipseGetters.ISON_BUNDLE, not the bundle
		// argument, which only supplies the jar location.
		File baseDirURL = getBaseDirectory(EclipseGetters.ISON_BUNDLE, pathInsideJar);		
		ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, "ISON", "baseDirURL " + baseDirURL) );
		ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, "ISON", "pathInsideJar " + pathInsideJar) );
		
		if (baseDirURL == null)
			return f;
		String baseDir = baseDirURL.getPath();
		f = new File(baseDir + File.separator + jarLocation);
		
		if (!f.exists() )
			ResourcesPlugin.getPlugin().getLog().log(new Status(IStatus.ERROR, "ISON", "f not exist or is null") );
		
		return f;
	}

	/* (non-Javadoc)
	 * @see com.velvilia.utils.cscript.documentation.PathsForUnzippingExplore#getBaseDirectory(org.osgi.framework.Bundle, java.lang.String)
	 */
	@Override
	public File getBaseDirectory(Bundle bundle, String partPath) {
		File file = null;
		URL absolutePathOfResource = null;
		URL absouletePathOfResourceFile = null;
		URL baseDirectoryAsURL = null;
		URL baseDirectoryAsFileURL = null;
		String path;
		
		// find yields a bundle URL, and toFileURL extracts the resource to disk when needed,
		// giving a file: URL whose path is trimmed below.
		absolutePathOfResource = FileLocator.find(bundle, new Path(partPath), null);
		
		try {
			absouletePathOfResourceFile = FileLocator.toFileURL(absolutePathOfResource);
		} catch (IOException e1) {
			// On failure the URL stays null, so the method returns null.
			logger.error("Could not create abosule path of resource file {}", partPath, e1);
		}
		
		if (absouletePathOfResourceFile != null) {
			String baseDirecotoryAsString = "";
			baseDirecotoryAsString = absouletePathOfResourceFile.getPath();
			baseDirecotoryAsString = updateBaseDirectory(baseDirecotoryAsString);
			
			try {
				// These conversions only serve as a check: if they fail, file stays null, and the
				// File is built from the trimmed string rather than from the URL.
				baseDirectoryAsURL = new File(baseDirecotoryAsString).toURI().toURL();
				baseDirectoryAsFileURL = FileLocator.toFileURL(baseDirectoryAsURL);
			} catch (IOException e) {
				logger.error("Could not get working directory of eclipse", e);
			}
			if (baseDirectoryAsFileURL != null) {
				path = baseDirecotoryAsString;
				if (path.startsWith(FILE_COLON_DOUBLE_SLASH)) {
					path = path.substring(6);
				}	
				file = new File(path);
			}
		}
		
		return file;		
	}

	/**
	 * Cuts {@code baseDirectory} off before the OSGi configuration directory or, if that is not found,
	 * before the documentation resource path, then removes a leading "/" and appends a separator.
	 * 
	 * @param baseDirectory path of the resolved resource file
	 * @return the shortened directory path ending with a separator
	 */
	private String updateBaseDirectory(String baseDirectory) {
		// Example:
		// "/C:/eclipse/configuration/org.eclipse.osgi/12/0/.cp/documentation/resources.xml" is cut
		// at the configuration marker to "/C:/eclipse/", which on Windows becomes "C:/eclipse/"
		// plus "\". A match at index 0 is ignored because both tests require a position greater
		// than zero.
		int firstOccurencePos = baseDirectory.indexOf(CONFIGURATION_ORG_ECLIPSE_OSGI);
		
		if (firstOccurencePos > 0) {
			baseDirectory = baseDirectory.substring(0, firstOccurencePos);		
		} else {
			int occurenceElse = baseDirectory.indexOf(DOCUMENTATION_RESOURCES_XML);
			if (occurenceElse > 0) {
				baseDirectory = baseDirectory.substring(0, occurenceElse);
			}			
		}
		
		// File URL paths on Windows start with "/C:/..."; dropping the slash gives "C:/...". Elsewhere
		// the slash is the root of the absolute path and stays.
		if (baseDirectory.startsWith("/") && File.separatorChar == '\\') {
			baseDirectory = baseDirectory.substring(1);
		}
		return baseDirectory + File.separator;
	}

	/* (non-Javadoc)
	 * @see com.velvilia.utils.cscript.documentation.PathsForUnzippingExplore#getOSGIConfigurationTempororaryDirectory(org.osgi.framework.Bundle)
	 */
	@Override
	public URL getOSGIConfigurationTempororaryDirectory(Bundle bundle) {
		URL osgiConfigurationDirectoryAsURL = null;
		URL osgiConfigurationDirectoryAsFileURL = null;
		URL absolutePathOfResource = null;
		URL absouletePathOfResourceFile = null;
		
		// Always looks up the documentation resources file; its extracted location, minus that
		// relative path, is taken as the directory.
		absolutePathOfResource = FileLocator.find(bundle, new Path(DOCUMENTATION_RESOURCES_XML), null);
		
		try {
			absouletePathOfResourceFile = FileLocator.toFileURL(absolutePathOfResource);
		} catch (IOException e1) {
			logger.error("Could not create absolute path of OSCI configuration directory {}", e1);
		}
		
		if (absouletePathOfResourceFile != null) {
			String baseDirecotoryAsString = "";
			baseDirecotoryAsString = absouletePathOfResourceFile.getPath();
			baseDirecotoryAsString = updateOsgiConfigurationDirectory(baseDirecotoryAsString);
			
			try {
				osgiConfigurationDirectoryAsURL = new File(baseDirecotoryAsString).toURI().toURL();
				// The result stays null if the resource was not extracted or either conversion
				// failed.
				osgiConfigurationDirectoryAsFileURL = FileLocator.toFileURL(osgiConfigurationDirectoryAsURL);
			} catch (IOException e) {
				logger.error("Could not get working directory of eclipse", e);
			}
		}
		
		return osgiConfigurationDirectoryAsFileURL;		
	}

	private String updateOsgiConfigurationDirectory(String baseDirecotoryAsString) {
		// Only a trailing occurrence is removed, so "/cache/5/documentation/resources.xml" becomes
		// "/cache/5/"; any other path is returned unchanged, with no separator added.
		if (baseDirecotoryAsString.endsWith(DOCUMENTATION_RESOURCES_XML)) {
			int index = baseDirecotoryAsString.lastIndexOf(DOCUMENTATION_RESOURCES_XML);
			baseDirecotoryAsString = baseDirecotoryAsString.substring(0, index);
		}
		return baseDirecotoryAsString;
	}
	
}

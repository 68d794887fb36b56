package com.velvilia.utils.cscript.documentation;

import java.io.File;
import java.net.URL;

import org.osgi.framework.Bundle;

/**
 * <p>Interface used to retrieve all directories of plugin jar file and eclipse working directory.</p> 
 * 
 */
public interface PathsForUnzippingExplore {

	/**
	 * Returns the path to the plugin jar file.
	 * 
	 * @param bundle : the eclipse representation of the plugin currently examined.
	 * @param pathInsideJar the path (jar relative) to the resource embedded into jar
	 * @return the file of the plugin jar
	 */
	File getPluginJarPath(Bundle bundle, String pathInsideJar);

	/**
	 * Retrieves the base directory of the resource given by {@code partPath} parameter. The {@code partPath} parameter contains relative path to resource file (jar relative path). 
	 *  
	 * @param bundle : the eclipse representation of the plugin currently examined.
	 * @param partPath path to any resource RELATIVE to plugin. 
	 * @return the base directory, or null if it cannot be resolved
	 */
	File getBaseDirectory(Bundle bundle, String partPath);

	/**
	 * Retrieves the temporary path used during eclipse working. 
	 * 
	 * @param bundle : the eclipse representation of the plugin currently examined.
	 * @return the directory as file URL, or null if it cannot be resolved
	 */
	URL getOSGIConfigurationTempororaryDirectory(Bundle bundle);

}

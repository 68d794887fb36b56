/*
 * Stand-in for the publishing server's SDK (not served by any registry): helpers that read the parts of a
 * repository path ({@code /pubserver/pluginconfig/<plugin>/<client>/...}) and of a file name.
 */
package com.velvilia.pubserver.util;

public final class IsonSDKUtils {

	private static final String PLUGIN_CONFIG_ROOT = "/pubserver/pluginconfig/";
	private static final String XML_EXTENSION = ".xml";

	private IsonSDKUtils() {
	}

	/**
	 * @param fileName the name of a model's file, for example "products.xml"
	 * @return the name without its ".xml" extension ("products"); null for null
	 */
	public static String extractModelIdentifierFromFileName(String fileName) {
		if (fileName != null && fileName.toLowerCase().endsWith(XML_EXTENSION)) {
			return fileName.substring(0, fileName.length() - XML_EXTENSION.length());
		}
		return fileName;
	}

	/**
	 * @return the plug-in folder of a repository path, for example "EntityManager" of
	 *         "/pubserver/pluginconfig/EntityManager/Demo/custom/m/e.xml"; null when the path is not below
	 *         "/pubserver/pluginconfig/"
	 */
	public static String getPluginNameFromRepositoryPath(String repositoryPath) {
		return getSegment(repositoryPath, 0);
	}

	/**
	 * @return the client folder of a repository path, for example "Demo" of
	 *         "/pubserver/pluginconfig/EntityManager/Demo/custom/m/e.xml"; null when the path has none
	 */
	public static String getClientFromRepositoryPath(String repositoryPath) {
		return getSegment(repositoryPath, 1);
	}

	private static String getSegment(String repositoryPath, int index) {
		if (repositoryPath == null || !repositoryPath.startsWith(PLUGIN_CONFIG_ROOT)) {
			return null;
		}
		String[] segments = repositoryPath.substring(PLUGIN_CONFIG_ROOT.length()).split("/");
		// the last segment is the file name, not a folder
		return index < segments.length - 1 && !segments[index].isEmpty() ? segments[index] : null;
	}
}

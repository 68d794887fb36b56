package com.velvilia.utils.cscript.documentation;

import java.io.File;
import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Chooses how the CScript documentation of the plug-in is made available.
 */
public final class DocumentationZipper {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private static final String DOCUMENTATION_RESOURCES_XML = "documentation" + File.separator + "resources.xml";

	private DocumentationZipper() {
	}

	/**
	 * If the plug-in is a jar, returns the unzipping of its documentation into outputDirectory.
	 * Otherwise the plug-in is a folder (e.g. run from the sources) whose documentation is read in
	 * place: then nothing has to be unzipped, the documentation is marked valid if the folder holds
	 * it, and null is returned.
	 *
	 * @param monitor reports the progress of the unzipping
	 * @param outputDirectory the folder the documentation is unzipped into
	 * @param pluginArchive the plug-in jar, or the plug-in folder
	 * @param name the name of the documentation, e.g. "cscriptDocumentation"
	 * @param version the plug-in version the unzipped copy belongs to
	 * @return the unzipping, or null if there is no jar to unzip
	 */
	public static DocumentationUnzipping create(SubMonitor monitor, File outputDirectory, File pluginArchive,
			String name, String version) {
		if (pluginArchive != null && pluginArchive.isFile()) {
			return new DocumentationUnzipping(monitor, outputDirectory, pluginArchive, name + version);
		}

		boolean inPlace = pluginArchive != null && new File(pluginArchive, DOCUMENTATION_RESOURCES_XML).isFile();
		logger.info("No plug-in jar to unzip the documentation from ({}); documentation in place: {}", pluginArchive,
				inPlace);
		CScriptDocumentation.isCScriptDocumentationValid.set(inPlace);
		return null;
	}
}

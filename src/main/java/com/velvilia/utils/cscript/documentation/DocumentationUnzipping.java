package com.velvilia.utils.cscript.documentation;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.utils.others.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.runtime.SubMonitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Unzips the "documentation/" folder of the plug-in jar into an output folder and keeps the state
 * in {@link CScriptDocumentation}. A completed unzipping leaves a marker file with the name and
 * version of the documentation, by which a later start recognises a valid copy.
 */
public class DocumentationUnzipping {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	private static final String DOCUMENTATION_FOLDER = "documentation/";
	private static final String MARKER_FILE = ".unzipped";

	private final SubMonitor monitor;
	private final File outputDirectory;
	private final File pluginJar;
	private final String nameAndVersion;

	DocumentationUnzipping(SubMonitor monitor, File outputDirectory, File pluginJar, String nameAndVersion) {
		this.monitor = monitor;
		this.outputDirectory = outputDirectory;
		this.pluginJar = pluginJar;
		this.nameAndVersion = nameAndVersion;
	}

	/**
	 * @return true if the output folder holds a completed unzipping of this documentation version;
	 *         the result is also stored in {@link CScriptDocumentation#isCScriptDocumentationValid}
	 */
	public boolean isUnzippedArchiveValid() {
		File marker = new File(outputDirectory, MARKER_FILE);
		boolean valid = marker.isFile() && nameAndVersion.equals(FileUtils.loadTextOrNullFromFile(marker));
		CScriptDocumentation.isCScriptDocumentationValid.set(valid);
		return valid;
	}

	/**
	 * Unzips every file below "documentation/" of the jar. The documentation is valid afterwards
	 * only if all files were written and the job was not cancelled.
	 */
	public void unzip() {
		CScriptDocumentation.isCScriptDocumentationValid.set(false);
		Path output = outputDirectory.toPath();

		try (ZipFile jar = new ZipFile(pluginJar)) {
			List<? extends ZipEntry> entries = jar.stream()
					.filter(entry -> !entry.isDirectory() && entry.getName().startsWith(DOCUMENTATION_FOLDER))
					.collect(Collectors.toList());

			CScriptDocumentation.totalSteps.set(entries.size());
			CScriptDocumentation.countingSteps.set(0);
			monitor.setTaskName("Unzipping the CScript documentation");
			monitor.setWorkRemaining(entries.size());

			for (ZipEntry entry : entries) {
				if (monitor.isCanceled()) {
					logger.info("Unzipping the documentation was cancelled.");
					return;
				}
				Path target = output.resolve(entry.getName());
				Files.createDirectories(target.getParent());
				try (InputStream in = jar.getInputStream(entry)) {
					Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
				}
				CScriptDocumentation.countingSteps.incrementAndGet();
				monitor.worked(1);
			}

			FileUtils.saveTextToFile(new File(outputDirectory, MARKER_FILE), nameAndVersion);
			CScriptDocumentation.isCScriptDocumentationValid.set(true);
		} catch (IOException e) {
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
		}
	}
}

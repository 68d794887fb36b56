/*
 * Background job that unzips the ISON bundle's CScript documentation into a versioned directory
 * under the resolved base directory, and skips the work when a valid unzipped copy is already
 * there.
 */
package com.velvilia.utils.cscript.documentation;

import com.velvilia.utils.eclipse.EclipseGetters;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

/**
 * <p>Job that unzips the CScript documentation from the plugin jar, unless a valid unzipped copy already exists.</p>
 */
public class UnzippingDocsJob extends Job {
	private static final String CSCRIPT_DOCUMENTATION = "cscriptDocumentation";
	private static final String DOCUMENTATION_RESOURCES_XML = "documentation/resources.xml";
	
	public UnzippingDocsJob(String name) {
		super(name);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		final PathsForUnzipping docsExloper = new PathsForUnzipping();
		
		File baseDir = docsExloper.getBaseDirectory(	EclipseGetters.ISON_BUNDLE, DOCUMENTATION_RESOURCES_XML);
		// Without a base directory there is nowhere to unzip to, so the job ends at once with OK.
		if (baseDir == null) {
			return Status.OK_STATUS;
		}
		File isonJarFile = docsExloper.getPluginJarPath(EclipseGetters.ISON_BUNDLE, DOCUMENTATION_RESOURCES_XML);
		
		final SubMonitor subMonitor = SubMonitor.convert(monitor, 1);
		Bundle bundle = EclipseGetters.ISON_BUNDLE;		
		Version version = bundle.getVersion();
		// File drops the trailing separator of baseDir, so base "/eclipse" with version 1.2.0
		// gives "/eclipse/cscriptDocumentation1.2.0", and each bundle version gets its own
		// directory.
		File outputDirectory = new File(baseDir.toString() + File.separator +  CSCRIPT_DOCUMENTATION + version.toString());
		DocumentationUnzipping zipper = DocumentationZipper.create(subMonitor, outputDirectory, isonJarFile, CSCRIPT_DOCUMENTATION, version.toString());
		
		// A null zipper is skipped, and the job reports OK whether or not unzipping happened.
		if (zipper != null && !zipper.isUnzippedArchiveValid()) {
			zipper.unzip();
		}
		return Status.OK_STATUS;
	}
}

package com.velvilia.natures;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;

/**
 * The nature "com.velvilia.natures.IsonNature" that marks an eclipse project as an ISON project.
 * The project wizard adds it, and the ISON views show the projects that have it. It adds no
 * builders, so configuring and deconfiguring have nothing to do.
 */
public class IsonNature implements IProjectNature {

	private IProject project;

	@Override
	public void configure() {
	}

	@Override
	public void deconfigure() {
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@Override
	public void setProject(IProject project) {
		this.project = project;
	}
}

package com.velvilia.gui.wizards.projects;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.testing.IsonProjects;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

class Comet4NewWizardIT {

	@Test
	void createsAnIsonProjectConnectedToTheServer() throws Exception {
		IProject project = IsonProjects.create("wizard-ok");
		assertTrue(project.isOpen(), IsonProjects.lastMessage);
		assertTrue(project.hasNature("com.velvilia.natures.IsonNature"));
	}

	@Test
	void aWrongPasswordCreatesNoProject() {
		assertFalse(IsonProjects.create("wizard-refused", "admin", "wrong").exists());
		assertNotNull(IsonProjects.lastMessage);
	}
}

package com.velvilia.gui.decorators;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.testing.IsonProjects;
import com.velvilia.testing.Ui;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.jupiter.api.Test;

/**
 * Through the workbench's decorators (as the project explorer decorates its labels): an open ISON project gets
 * the ISON icon in place of the project icon, other projects keep theirs.
 */
class IsonProjectDecoratorIT {

	@Test
	void isonProjectsGetTheIsonIcon() throws Exception {
		IProject ison = IsonProjects.create("setup-icon");
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject("setup-plain");
		plain.create(null);
		plain.open(null);
		IDecoratorManager decorators = PlatformUI.getWorkbench().getDecoratorManager();
		Image projectIcon = PlatformUI.getWorkbench().getSharedImages().getImage(IDE.SharedImages.IMG_OBJ_PROJECT);

		// the workbench computes lightweight decorations in the background and shows them once they are there
		Ui.sync(() -> decorators.getLabelDecorator().decorateImage(projectIcon, plain));
		Ui.waitUntil("the ISON icon", () -> {
			Image decorated = Ui.sync(() -> decorators.getLabelDecorator().decorateImage(projectIcon, ison));
			return decorated != null && decorated != projectIcon;
		});
		Image plainIcon = Ui.sync(() -> decorators.getLabelDecorator().decorateImage(projectIcon, plain));
		assertTrue(plainIcon == null || plainIcon == projectIcon, "the plain project keeps its icon");
	}
}

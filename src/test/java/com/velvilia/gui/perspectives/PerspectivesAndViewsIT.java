/*
 * Reads the perspective and view extensions this plug-in contributes from the extension registry
 * and opens each one in the active page. Asserting the counts 3 and 13 means an added or removed
 * contribution also fails the tests.
 */
package com.velvilia.gui.perspectives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.velvilia.testing.Ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * Every perspective and view the plug-in registers opens in the workbench, with its own part (not the
 * workbench's error part that stands in for a view whose class failed).
 */
class PerspectivesAndViewsIT {

	private static List<String> contributed(String point, String element) {
		List<String> ids = new ArrayList<>();
		for (IConfigurationElement e : Platform.getExtensionRegistry().getConfigurationElementsFor(point)) {
			// Both the contributor and the element name are matched, so other elements of the same
			// extension points are skipped.
			if (e.getContributor().getName().equals("com.velvilia.ison") && e.getName().equals(element)) {
				ids.add(e.getAttribute("id"));
			}
		}
		return ids;
	}

	@Test
	void everyPerspectiveOpensWithItsViews() {
		List<String> perspectives = contributed("org.eclipse.ui.perspectives", "perspective");
		assertEquals(3, perspectives.size());
		for (String id : perspectives) {
			Ui.run(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// The perspective is only switched, not reset; it must open with at least one
				// view.
				page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(id));
				assertEquals(id, page.getPerspective().getId());
				assertFalse(page.getViewReferences().length == 0, id);
			});
		}
	}

	@Test
	void everyViewOpensWithItsOwnPart() {
		List<String> views = contributed("org.eclipse.ui.views", "view");
		assertEquals(13, views.size());
		for (String id : views) {
			IViewPart view = Ui.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(id));
			assertNotNull(view, id);
			// A class name under org.eclipse.ui.internal means the workbench put its own part in
			// place of the view.
			assertFalse(view.getClass().getName().startsWith("org.eclipse.ui.internal"), id + " failed: " + view.getClass());
		}
	}
}

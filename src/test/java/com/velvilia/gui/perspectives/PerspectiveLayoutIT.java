/*
 * Switches to each perspective and resets it so that earlier layout changes are dropped. It then
 * finds views in the e4 model and compares their folders and their places on the screen. `stack`
 * checks that the given views share one parent, `placeholder` checks that an id occurs exactly
 * once in the active perspective, and `bounds` maps a widget's bounds to display coordinates, so
 * parts under different parents can be compared.
 */
package com.velvilia.gui.perspectives;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velvilia.testing.Ui;

import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The three perspectives lay their views out as their factories say: which views share a folder, where the
 * folders are beside the editor area, and that every folder has its own id and a place on the screen.
 */
class PerspectiveLayoutIT {

	/**
	 * Prefix shared by the plug-in's view ids.
	 */
	private static final String V = "com.velvilia.gui.views.";

	@Test
	void administration() {
		open("com.velvilia.gui.perspectives.IsonAdministrationPerspective");
		MUIElement topLeft = stack(V + "isonprojectexplorer.IsonProjectExplorerView", V + "repositoryexplorer.RepositoryView");
		MUIElement bottomLeft = stack(V + "ConfigHistoryView", V + "lockedfiles.LockedFilesView");
		MUIElement bottom = stack(V + "session.SessionView", V + "user.UserView");
		// A distinct count of 3 means that no two of the three folders share an element id.
		assertEquals(3, List.of(topLeft.getElementId(), bottomLeft.getElementId(), bottom.getElementId()).stream()
				.distinct().count(), "each folder has its own id");
		Rectangle editors = bounds(editorArea());
		// The folder's right edge lies at or before the editor area's left edge.
		assertTrue(bounds(topLeft).x + bounds(topLeft).width <= editors.x, "left of the editor area");
		assertEquals(bounds(topLeft).x, bounds(bottomLeft).x);
		assertTrue(bounds(bottomLeft).y > bounds(topLeft).y, "below the top left folder");
		assertEquals(editors.x, bounds(bottom).x);
		// The bottom folder starts at or below the editor area's bottom edge.
		assertTrue(bounds(bottom).y >= editors.y + editors.height, "below the editor area");
	}

	@Test
	void pluginConfiguration() {
		IWorkbenchPage page = open("com.velvilia.gui.perspectives.PluginConfigPerspective");
		MUIElement topLeft = stack(V + "entityexplorer.EntityExplorerView", V + "cometconfiguration.CometConfigurationView",
				V + "dataprovider.DataProviderView");
		MUIElement bottomLeft = stack(V + "ConfigHistoryView");
		// The history view's folder differs from the top left folder, so it holds no other view
		// asserted here.
		assertNotEquals(topLeft, bottomLeft);
		assertTrue(bounds(topLeft).x + bounds(topLeft).width <= bounds(editorArea()).x, "left of the editor area");
		assertTrue(bounds(bottomLeft).y > bounds(topLeft).y, "below the top left folder");
		// The page's New wizard shortcuts must include all three wizards; other shortcuts may be
		// present too.
		assertTrue(Arrays.asList(Ui.sync(page::getNewWizardShortcuts)).containsAll(List.of("com.velvilia.gui.wizards.ConfigNewWizard",
				"com.velvilia.gui.wizards.Comet4NewWizard", "com.velvilia.gui.wizards.DuplicateConfigWizard")));
	}

	@Test
	void test() {
		open("com.velvilia.gui.perspectives.IsonTestPerspective");
		MUIElement right = stack(V + "dataprovidertester.DataProviderTesterView", V + "checkrules.CheckRulesView");
		Rectangle editors = bounds(editorArea());
		// The folder's left edge lies at or past the editor area's right edge.
		assertTrue(bounds(right).x >= editors.x + editors.width, "right of the editor area");
		assertTrue(bounds(right).width > 0, "the folder can be seen");
	}

	private static IWorkbenchPage open(String perspective) {
		return Ui.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(perspective));
			// The reset drops any layout changes kept for the perspective, so its factory's layout
			// is what gets measured.
			page.resetPerspective();
			return page;
		});
	}

	/** The folder that holds all the views (each one's placeholder in the active perspective). */
	private static MUIElement stack(String... viewIds) {
		return Ui.sync(() -> {
			MUIElement stack = null;
			for (String viewId : viewIds) {
				MUIElement parent = placeholder(viewId).getParent();
				// The first view sets the folder; every later view's placeholder must have the
				// very same parent object.
				assertTrue(stack == null || stack == parent, viewId + " shares the folder");
				stack = parent;
			}
			return stack;
		});
	}

	private static MUIElement editorArea() {
		// The editor area appears in the e4 model as a shared placeholder with this id.
		return Ui.sync(() -> placeholder("org.eclipse.ui.editorss"));
	}

	private static MPlaceholder placeholder(String id) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		MWindow model = window.getService(MWindow.class);
		EModelService models = model.getContext().get(EModelService.class);
		// A null tag list places no tag filter on the search.
		List<MPlaceholder> found = models.findElements(models.getActivePerspective(model), id, MPlaceholder.class, null);
		assertEquals(1, found.size(), id);
		return found.get(0);
	}

	/** Where the element is on the screen. */
	private static Rectangle bounds(MUIElement element) {
		return Ui.sync(() -> {
			Control control = (Control) element.getWidget();
			// A null target maps from the parent's coordinates to the display's. For example,
			// bounds at x 5 inside a parent at display x 100 give x 105.
			return control.getDisplay().map(control.getParent(), null, control.getBounds());
		});
	}
}

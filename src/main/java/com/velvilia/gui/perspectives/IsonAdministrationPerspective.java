/*
 * Builds the administration perspective's starting layout: three folders are cut out around the
 * editor area, and each folder gets two views that show as tabs.
 */
package com.velvilia.gui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class IsonAdministrationPerspective implements IPerspectiveFactory {

	private IPageLayout factory;

	@Override
	public void createInitialLayout(IPageLayout factory) {
		this.factory = factory;
		addViews();
	}

	private void addViews() {
		String editorArea = factory.getEditorArea();

		// The ratio is the share of the left or top part, so this folder takes a quarter of the
		// editor area's width.
		IFolderLayout topLeft = factory.createFolder("topLeft", IPageLayout.LEFT, 0.25f, editorArea);
		// Placed by the id "topLeft", so it must come after that folder; "topLeft" keeps the upper
		// 60% of its height and this folder takes the lower 40%.
		IFolderLayout bottomLeft = factory.createFolder("down", IPageLayout.BOTTOM, 0.6f, "topLeft");
		// Splits the editor area again, so the session and user views sit under the editor and
		// take 40% of its height.
		IFolderLayout bottom = factory.createFolder("bottom", IPageLayout.BOTTOM, 0.6f, editorArea);

		topLeft.addView("com.velvilia.gui.views.isonprojectexplorer.IsonProjectExplorerView");
		topLeft.addView("com.velvilia.gui.views.repositoryexplorer.RepositoryView");
		bottom.addView("com.velvilia.gui.views.session.SessionView");
		bottom.addView("com.velvilia.gui.views.user.UserView");
		bottomLeft.addView("com.velvilia.gui.views.ConfigHistoryView");
		bottomLeft.addView("com.velvilia.gui.views.lockedfiles.LockedFilesView");
	}
}

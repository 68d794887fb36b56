/*
 * Builds the plugin configuration perspective: a left column with three views stacked above the
 * config history, plus three wizards added to the New menu shortcuts.
 */
package com.velvilia.gui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class PluginConfigPerspective implements IPerspectiveFactory {

	private IPageLayout factory;

	@Override
	public void createInitialLayout(IPageLayout factory) {
		this.factory = factory;
		addViews();
		addNewWizardShortcuts();
	}

	private void addViews() {
		// Creates the overall folder layout.
		// Note that each new Folder uses a percentage of the remaining EditorArea.

		String editorArea = factory.getEditorArea();

		// Left of the editor, with the 0.25 ratio as this folder's share of the width.
		IFolderLayout topLeft = factory.createFolder("topLeft", IPageLayout.LEFT, 0.25f, editorArea);
		// Splits the "topLeft" folder by its id, which leaves it the upper 60% and gives this
		// folder the lower 40%.
		IFolderLayout bottomLeft = factory.createFolder("down", IPageLayout.BOTTOM, 0.6f, "topLeft");

		topLeft.addView("com.velvilia.gui.views.entityexplorer.EntityExplorerView");
		topLeft.addView("com.velvilia.gui.views.cometconfiguration.CometConfigurationView");
		topLeft.addView("com.velvilia.gui.views.dataprovider.DataProviderView");
		bottomLeft.addView("com.velvilia.gui.views.ConfigHistoryView");
	}

	/**
	 * Shortcuts belong to this perspective's layout, so these wizards are offered directly in its
	 * New menu only.
	 */
	private void addNewWizardShortcuts() {
		// add new wizard shortcuts
		factory.addNewWizardShortcut("com.velvilia.gui.wizards.ConfigNewWizard");
		factory.addNewWizardShortcut("com.velvilia.gui.wizards.Comet4NewWizard");
		factory.addNewWizardShortcut("com.velvilia.gui.wizards.DuplicateConfigWizard");
	}
}

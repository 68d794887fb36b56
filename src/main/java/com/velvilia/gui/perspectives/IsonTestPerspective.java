package com.velvilia.gui.perspectives;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class IsonTestPerspective implements IPerspectiveFactory {

	private IPageLayout factory;

	@Override
	public void createInitialLayout(IPageLayout factory) {
		this.factory = factory;
		addViews();
	}

	private void addViews() {
		String editorArea = factory.getEditorArea();
		// Both tester views share one folder to the right of the editor area and appear as tabs. The
		// ratio is the editor area's share, at most 0.95 (the workbench gives 1 the whole width).
		IFolderLayout top = factory.createFolder("top", IPageLayout.RIGHT, 0.95f, editorArea);
		top.addView("com.velvilia.gui.views.dataprovidertester.DataProviderTesterView");
		top.addView("com.velvilia.gui.views.checkrules.CheckRulesView");
	}
}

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
		// Both tester views share one folder to the right of the editor area and appear as tabs.
		IFolderLayout top = factory.createFolder("top", IPageLayout.RIGHT, 1f, editorArea);
		top.addView("com.velvilia.gui.views.dataprovidertester.DataProviderTesterView");
		top.addView("com.velvilia.gui.views.checkrules.CheckRulesView");
	}
}

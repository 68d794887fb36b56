/*
 * Builds scrolled tab content on demand. SelectionTabAdapter, attached to a TabFolder, passes the
 * selected index to loadTab. loadTab calls create on the tab's control. create runs onCreate
 * synchronously with a null monitor and ignores the returned IStatus.
 */
package com.velvilia.gui.editors.helpers.composites;

import java.lang.invoke.MethodHandles;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CreatableScrolledComposite extends ChangeableScrolledComposite implements ICreatableComposite {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Loads the selected tab's content, then refocuses the folder.
	 */
	public static class SelectionTabAdapter extends SelectionAdapter {
		private TabFolder tabFolder;

		public SelectionTabAdapter(TabFolder tabFolder) {
			this.tabFolder = tabFolder;
		}

		@Override
		public void widgetSelected(SelectionEvent e) {
			int selectionIndex = this.tabFolder.getSelectionIndex();
			loadTab(this.tabFolder, selectionIndex);
			this.tabFolder.setFocus();
		}
	}

	private boolean isWorking = false;

	private boolean isCreated = false;

	public CreatableScrolledComposite(Composite parent, int style) {
		super(parent, style);
	}

	/**
	 * Called each time its tab is loaded, so onCreate must tolerate repeated calls.
	 */
	@Override
	public final void create(String tabName) {
		// Content is created synchronously, without a progress monitor
		onCreate(null);
	}

	protected abstract IStatus onCreate(IProgressMonitor monitor);

	/**
	 * Index must be valid: getItem throws for out-of-range values such as the -1 that
	 * getSelectionIndex gives when nothing is selected.
	 */
	public static void loadTab(TabFolder tabFolder, int index) {

		TabItem selectedTabItem = tabFolder.getItem(index);
		String tabName = selectedTabItem.getText();
		Control control = selectedTabItem.getControl();
		// A tab without a control is skipped.
		if (control == null) {
			return;
		}

		// Only CreatableScrolledComposite controls are created here; a CreatableComposite page is
		// skipped, unlike CreatableComposite.loadTab, which accepts any ICreatableComposite.
		if (control instanceof CreatableScrolledComposite) {
			CreatableScrolledComposite createComposite = (CreatableScrolledComposite) control;
			createComposite.create(tabName);
		}

	}

	public static void loadActualTab(TabFolder tabFolder) {
		int actualTab = tabFolder.getSelectionIndex();
		loadTab(tabFolder, actualTab);
	}
}

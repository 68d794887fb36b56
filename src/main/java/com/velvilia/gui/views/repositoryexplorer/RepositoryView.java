/*
 * An Eclipse view that hosts a RepositoryTree and keeps it current by listening to event-bus
 * topics. The constructor subscribes before createPartControl has built the tree, so every event
 * branch checks that the tree exists. handleEvent unwraps an IsonEventInfo payload into a project
 * name and the inner data. It then refreshes one project root after an import, the whole tree when
 * projects change, or a single configuration file node when its file info changes. dispose removes
 * the subscriptions.
 */
package com.velvilia.gui.views.repositoryexplorer;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.pluginids.IsonIdentifiers;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.utils.eclipse.Views;

import java.lang.invoke.MethodHandles;
import java.util.Optional;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RepositoryView extends ViewPart implements EventHandler {

	public static final String ID = "com.velvilia.gui.views.repositoryexplorer.RepositoryView";
	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Null until createPartControl runs, and events can arrive before that.
	 */
	private RepositoryTree tree;

	/**
	 * Returns the same three fixed strings whatever the input is.
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		public Object[] getElements(Object parent) {
			return new String[] { "One", "Two", "Three" };
		}
	}
	/**
	 * Every object and column gets the workbench's shared elements image; the text comes from
	 * LabelProvider.getText.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		public String getColumnText(Object obj, int index) {
			return getText(obj);
		}

		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}

		@Override
		public Image getImage(Object obj) {
			return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ELEMENTS");
		}
	}

	public RepositoryView() {
		// The trailing wildcard covers every topic under TOPIC_ISONPROJECT, including the NEW,
		// DELETED and CHANGED cases handled below.
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/*", this);
		EventsUtil.getInstance().subscribe("TOPIC_COMET_CONFIGURATION_CHANGED", this);
		EventsUtil.getInstance().subscribe("TOPIC_REPOSITORY/AFTER_IMPORT", this);
	}

	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(final Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		// SWT.MULTI allows several items to be selected at once, which is the case the popup
		// entries' showWhenMultiSelect answers.
		tree = new RepositoryTree(parent, SWT.MULTI);
		tree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	}

	protected TreeItem[] getItems() {
		return tree.getItems();
	}

	public RepositoryTree getTree() {
		return tree;
	}

	@Override
	public void dispose() {
		// The broker may be absent when the view closes, so unsubscribing is skipped in that case.
		if (EventsUtil.getEventBroker() != null) {
			EventsUtil.getEventBroker().unsubscribe(this);
		}
		super.dispose();
	}

	public void setFocus() {
	}

	@Override
	public void handleEvent(Event e) {
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------", this.getClass().getName(), e.getTopic());
		// IEventBroker stores a posted payload under this property key.
		Object data = e.getProperty("org.eclipse.e4.data");
		String isonEclipseProject = null;
		if (data instanceof IsonEventInfo) {
			// Wrapped payloads carry the project name, which the import and configuration branches
			// use to pick the right tree items.
			isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
			data = ((IsonEventInfo) data).data;
		}
		switch (e.getTopic()) {
		case "TOPIC_REPOSITORY/AFTER_IMPORT":
			// Before createPartControl there are no items, so the loop does nothing.
			TreeItem[] treeItems = this.tree != null ? this.getItems() : new TreeItem[0];
			for (final TreeItem treeItem : treeItems) {
				// A root matches on its exact label or on that label followed by " [". For
				// example, project alpha matches "alpha" and "alpha [x]" but not "alphabet".
				if (treeItem != null && treeItem.getData() instanceof RootNode && (treeItem.getText().equals(isonEclipseProject) || treeItem.getText().startsWith(isonEclipseProject + " [")) && this.tree != null) {
					if (treeItem != null && treeItem.getData() instanceof IsonItem) {
						final IsonItem isonItem = (IsonItem) treeItem.getData();
						isonItem.refresh(treeItem, this.tree);
					}
					// Only the first matching root is refreshed.
					break;
				}
			}
			break;
		case "TOPIC_ISONPROJECT/NEW":
		case "TOPIC_ISONPROJECT/DELETED":
		case "TOPIC_ISONPROJECT/CHANGED":
			if (this.tree != null) {
				// The whole tree is rebuilt first, and then the configuration decorators are
				// updated so overlays follow the new items.
				this.tree.refresh();
				final IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
				decoratorManager.update(IsonIdentifiers.CONFIG_DECORATOR_ID);
			}
			break;
		case "TOPIC_COMET_CONFIGURATION_CHANGED":
			if (data instanceof IsonFileInfo && this.tree != null) {
				final IsonFileInfo isonFileInfo = (IsonFileInfo) data;
				final String repositoryPath = isonFileInfo.getRepositoryPath();
				// Uses the project name from the wrapped event, so the same path in another
				// project is not picked up.
				final TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof ConfigFileItem) {
					logger.error("############### CometConfigurationView.handleEvent() -> reload cometConfiguration  ->" + treeItem.getText());
					final ConfigFileItem isonItem = (ConfigFileItem) treeItem.getData();
					// The node two levels up is refreshed first, and then the changed node itself.
					isonItem.getParentItem().getParentItem().refresh(treeItem.getParentItem().getParentItem(), tree);
					isonItem.refresh(treeItem, tree);
				}
			}
			break;
		default:
			break;
		}
	}

	public static Optional<RepositoryView> getInstance() {
		// Looks the view up by its ID without bringing it to the front.
		final boolean activate = false;
		return Views.findView(RepositoryView.ID, activate);
	}
}

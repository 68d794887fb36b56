/*
 * Hosts a DataProviderTree in an Eclipse view and keeps it in step with events. The constructor
 * subscribes to project, data-provider and repository-import topics, createPartControl builds the
 * tree, and handleEvent refreshes either the whole tree or one root, depending on the topic. The
 * tree field is shared by these paths, and every event path checks it first because an event can
 * arrive before the part control exists. dispose removes the subscriptions when a broker is
 * present.
 */
package com.velvilia.gui.views.dataprovider;

import com.velvilia.constants.pluginids.IsonIdentifiers;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.views.dataprovider.items.RootNode;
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
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataProviderView extends ViewPart implements EventHandler {
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "com.velvilia.gui.views.dataprovider.DataProviderView";

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Stays null from construction until createPartControl runs, and events can be handled during
	 * that gap.
	 */
	private DataProviderTree tree;

	/*
	 * The content provider class is responsible for providing objects to the view.
	 * It can wrap existing objects in adapters or simply return objects as-is.
	 * These objects may be sensitive to the current input of the view, or ignore
	 * it and always show the same content (like Task List, for example).
	 */
	class ViewContentProvider implements IStructuredContentProvider {
		@Override
		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public Object[] getElements(Object parent) {
			// Gives back the same three strings for any parent.
			return new String[] { "One", "Two", "Three" };
		}
	}

	/**
	 * Both column methods ignore the column index, so every column shows the object's text and the
	 * shared workbench element image.
	 */
	class ViewLabelProvider extends LabelProvider implements ITableLabelProvider {
		@Override
		public String getColumnText(Object obj, int index) {
			return getText(obj);
		}

		@Override
		public Image getColumnImage(Object obj, int index) {
			return getImage(obj);
		}

		@Override
		public Image getImage(Object obj) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_ELEMENT);
		}
	}

	/**
	 * The constructor.
	 */
	public DataProviderView() {
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/*", this);
		EventsUtil.getInstance().subscribe("TOPIC_DATAPROVIDER/*", this);
		EventsUtil.getInstance().subscribe("TOPIC_REPOSITORY/AFTER_IMPORT", this);

	}

	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		// SWT.MULTI allows several items to be selected at once, and the GridData below lets the
		// tree fill the single grid column both ways.
		tree = new DataProviderTree(parent, SWT.MULTI);

		tree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

	}

	protected TreeItem[] getItems() {
		return tree.getItems();
	}

	public DataProviderTree getTree() {
		return tree;
	}

	@Override
	public void dispose() {
		// If no broker is available, unsubscribing is skipped and the part is still disposed.
		if (EventsUtil.getEventBroker() != null) {
			EventsUtil.getEventBroker().unsubscribe(this);
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
	}

	@Override
	public void handleEvent(Event e) {
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------", this.getClass().getName(), e.getTopic());

		// The e4 event broker puts its payload under the "org.eclipse.e4.data" key.
		Object data = e.getProperty("org.eclipse.e4.data");

		String isonEclipseProject = null;
		// An IsonEventInfo payload is unwrapped into its project name and inner data. For any
		// other payload, isonEclipseProject stays null.
		if (data instanceof IsonEventInfo) {
			isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
			data = ((IsonEventInfo) data).data;
		}

		switch (e.getTopic()) {
		case "TOPIC_REPOSITORY/AFTER_IMPORT": {
			if (tree != null) {
				TreeItem[] treeItems = tree.getItems();
				for (TreeItem treeItem : treeItems) {
					if (treeItem == null) {
						continue;
					}

					if (!(treeItem.getData() instanceof RootNode)) {
						continue;
					}
					// A root matches when its label equals the project name or starts with the
					// name followed by " [". For example, "Demo" matches "Demo" and "Demo [main]"
					// but not "Demo2".
					if (!(treeItem.getText().equals(isonEclipseProject) || treeItem.getText().startsWith(isonEclipseProject + " ["))) {
						continue;
					}

					if (tree != null) {
						if ((treeItem != null) && (treeItem.getData() instanceof IsonItem)) {
							logger.error("############### EntityExplorerView.handleEvent(model) -> reload entity model (afterImport)");

							IsonItem isonItem = (IsonItem) treeItem.getData();
							isonItem.refresh(treeItem, tree);
						}
						// Leaves the loop after the first matching root, so only that root is
						// refreshed, and only if its data is an IsonItem.
						break;
					}
				}
			}			
			break;
		}
		case "TOPIC_ISONPROJECT/NEW":
		case "TOPIC_ISONPROJECT/DELETED":
		case "TOPIC_ISONPROJECT/CHANGED": {
			if (tree != null) {
				// Project changes rebuild the whole tree and then update the config decorator so
				// that labels drawn by the decorator are recomputed.
				tree.refresh();

				IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
				decoratorManager.update(IsonIdentifiers.CONFIG_DECORATOR_ID);
			}
			break;
		}
		case "TOPIC_DATAPROVIDER/NEW":
		case "TOPIC_DATAPROVIDER/DELETED":
		case "TOPIC_DATAPROVIDER/CHANGED": {
			if (tree != null) {
				tree.refresh();
			}
			break;
		}
		}

	}

	/**
	 * Looks up the view by ID through Views.findView and returns the result as an Optional.
	 */
	public static Optional<DataProviderView> getInstance() {
		return Views.findView(DataProviderView.ID, false);
	}
}

/*
 * Eclipse view part that hosts a UserTree and keeps it current by listening on the event broker.
 * The constructor subscribes to the data provider, project and post-import topics,
 * createPartControl builds the tree, handleEvent refreshes one project root or the whole tree, and
 * dispose unsubscribes. Subscription happens before createPartControl runs, so events can arrive
 * while the tree field is still null, which is why every refresh path checks it.
 */
package com.velvilia.gui.views.user;

import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.views.user.items.RootNode;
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
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserView extends ViewPart implements EventHandler {

	public static final String ID = "com.velvilia.gui.views.user.UserView";

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Null until createPartControl runs; it is set there and then read by the event handler and
	 * the accessors.
	 */
	private UserTree tree;

	class ViewContentProvider implements IStructuredContentProvider {

		public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		}

		public void dispose() {
		}

		@Override
		public Object[] getElements(Object parent) {
			return new String[] { "One", "Two", "Three" };
		}
	}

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

	public UserView() {
		// Subscribing here makes this handler live before the widget exists. The two wildcard
		// topics cover every subtopic, while only AFTER_IMPORT is taken from the repository
		// topics.
		EventsUtil.getInstance().subscribe("TOPIC_DATAPROVIDER/*", this);
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/*", this);
		EventsUtil.getInstance().subscribe("TOPIC_REPOSITORY/AFTER_IMPORT", this);
	}

	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));
		
		tree = new UserTree(parent, SWT.MULTI);
		// A one-column grid whose cell fills and grabs in both directions lets the tree take the
		// whole view and resize with it.
		tree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	}

	protected TreeItem[] getItems() {
		return tree.getItems();
	}

	public UserTree getTree() {
		return tree;
	}

	@Override
	public void dispose() {
		// Unsubscribes only when a broker is available, then lets ViewPart release the part.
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
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------", getClass().getName(), e.getTopic());
		// A payload wrapped in IsonEventInfo carries the Eclipse project name next to the real
		// data; any other payload leaves the project name null.
		Object data = e.getProperty("org.eclipse.e4.data");
		String isonEclipseProject = null;

		if (data instanceof IsonEventInfo) {
			isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
			data = ((IsonEventInfo) data).data;
		}

		switch (e.getTopic()) {
			// Refreshes only the first root item whose label is the project name or starts with
			// the name plus " [". For example, project Demo matches "Demo" and "Demo [x]" but not
			// "Demo2", and the inner break stops the scan after that match.
			case "TOPIC_REPOSITORY/AFTER_IMPORT":
				if (tree != null) {
					for (TreeItem treeItem : tree.getItems()) {
						if (treeItem != null && treeItem.getData() instanceof RootNode) {
							if (treeItem.getText().equals(isonEclipseProject) || treeItem.getText().startsWith(isonEclipseProject + " [")) {
								if (tree != null) {
									if (treeItem != null && treeItem.getData() instanceof IsonItem) {
										IsonItem isonItem = (IsonItem) treeItem.getData();
										isonItem.refresh(treeItem, tree);
									}
								}
								break;
							}
						}
					}
				}
				break;
			// Every other subscribed topic refreshes the whole tree instead of a single root.
			case "TOPIC_DATAPROVIDER/NEW":
			case "TOPIC_DATAPROVIDER/DELETED":
			case "TOPIC_DATAPROVIDER/CHANGED":
				if (tree != null) tree.refresh();
				break;
			case "TOPIC_ISONPROJECT/NEW":
				if (tree != null) tree.refresh();
				break;
			case "TOPIC_ISONPROJECT/DELETED":
			case "TOPIC_ISONPROJECT/CHANGED":
				if (tree != null) tree.refresh();
				break;
		}
	}
	
	public static Optional<UserView> getInstance() {
		return Views.findView(UserView.ID, false);
	}

}

/*
 * Eclipse view that hosts an IsonProjectExplorerTree and keeps it in step with project and
 * repository events. The constructor subscribes the view to the project topics and to the end of
 * repository imports. createPartControl builds the tree. handleEvent then either refreshes one
 * project's root item or rebuilds all roots and recomputes the config decorator. The tree field is
 * only set between createPartControl and dispose, so every event path checks it for null, and
 * dispose unsubscribes the view before clearing it.
 */
package com.velvilia.gui.views.isonprojectexplorer;

import com.velvilia.constants.pluginids.IsonIdentifiers;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.views.isonprojectexplorer.items.RootNode;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.utils.eclipse.Views;

import java.lang.invoke.MethodHandles;
import java.util.Optional;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.swt.SWT;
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

/**
 * This view shows all config files store below a client. In addition
 * this view shows options to modify client specific config files
 */
public class IsonProjectExplorerView extends ViewPart implements EventHandler {

    public static final String ID = "com.velvilia.gui.views.isonprojectexplorer.IsonProjectExplorerView"; //$NON-NLS-1$

    /**
     * Set by createPartControl and cleared by dispose. Events can arrive outside that span because
     * the subscription happens in the constructor.
     */
    private IsonProjectExplorerTree tree;

    /**
     * Constructor
     */
    public IsonProjectExplorerView() {
        // The wildcard subscribes to every TOPIC_ISONPROJECT subtopic, but handleEvent acts only
        // on NEW, DELETED and CHANGED and ignores the rest.
        EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/*", this); //$NON-NLS-1$
        EventsUtil.getInstance().subscribe("TOPIC_REPOSITORY/AFTER_IMPORT", this); //$NON-NLS-1$
    }

    @Override
    public void createPartControl(Composite parent) {
        // The tree viewer
        parent.setLayout(new GridLayout(1, false));
        // SWT.MULTI lets several items be selected at once. The grid layout data makes the tree
        // fill the one-column layout in both directions.
        tree = new IsonProjectExplorerTree(parent, SWT.MULTI);
        tree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    }

    @Override
    public void setFocus() {
        // nothing to do
    }

    @Override
    public void dispose() {
        IEventBroker eventBroker = EventsUtil.getEventBroker();
        // When no event broker is available the unsubscribe is skipped. The tree is still cleared,
        // so late events find it null.
        if (eventBroker != null) {
            eventBroker.unsubscribe(this);
        }
        tree = null;
        super.dispose();
    }

    /**
     * Precondition: createPartControl must have run and dispose must not have, or tree is null.
     */
    protected TreeItem[] getItems() {
        return tree.getItems();
    }

    public IsonProjectExplorerTree getTree() {
        return tree;
    }

    @Override
    public void handleEvent(Event e) {
    	
        logger.info("---handleEvent {}, Topic: {} ----------------------------------------", getClass().getName(), e.getTopic()); //$NON-NLS-1$
        // Events may carry an IsonEventInfo wrapper or plain data. For a wrapper, its project name
        // is pulled out and its inner data replaces it; for plain data the project name stays
        // null.
        Object data = e.getProperty(IEventBroker.DATA);
        String isonEclipseProject = null;
        if (data instanceof IsonEventInfo) {
            isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
            data = ((IsonEventInfo) data).data;
        }
        switch (e.getTopic()) {
            case "TOPIC_REPOSITORY/AFTER_IMPORT": //$NON-NLS-1$
                if (tree != null) {
                    for (TreeItem treeItem : tree.getItems()) {
                        if (treeItem!=null && treeItem.getData() instanceof RootNode) {
                            // Matches the root whose label is exactly the project name, or the
                            // name followed by " [" and a suffix. For a project "demo" this
                            // matches "demo" and "demo [server]" but not "demo2". The break below
                            // leaves only the for loop, so at most one root is refreshed.
                            if (treeItem.getText().equals(isonEclipseProject) || treeItem.getText().startsWith(isonEclipseProject+ " [")) { //$NON-NLS-1$
                                if (tree != null) {
                                    if (treeItem!=null && treeItem.getData() instanceof IsonItem) {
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
            // A new or deleted project changes which roots exist, so the whole tree is rebuilt
            // through getRoots and the config decorator labels are recomputed. CHANGED below does
            // the same.
            case "TOPIC_ISONPROJECT/NEW": //$NON-NLS-1$
            case "TOPIC_ISONPROJECT/DELETED": //$NON-NLS-1$
                if (tree != null) {
                    tree.refresh();
                    IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
                    decoratorManager.update(IsonIdentifiers.CONFIG_DECORATOR_ID);
                }
                break;
            case "TOPIC_ISONPROJECT/CHANGED": //$NON-NLS-1$
                if (tree != null) {
                    tree.refresh();
                    IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
                    decoratorManager.update(IsonIdentifiers.CONFIG_DECORATOR_ID);
                }
               
                break;
            default:
                break;
        }

       
    }

    /**
     * Returns the ISONProjectExplorerView if it is open
     * 
     * @return the ISONProjectExplorerView
     */
    public static Optional<IsonProjectExplorerView> getInstance() {
        // Looks up by this view's ID, which differs from the ID constant declared on the tree
        // class.
        return Views.findView(ID, false);
    }
    
    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
}

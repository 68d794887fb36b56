/*
 * Eclipse view that hosts an EntityExplorerTree and keeps it in step with application events. The
 * constructor subscribes to the project, entity, entity model, config unlock and post-import
 * topics, createPartControl builds the multi-select tree, and dispose unsubscribes. handleEvent
 * unwraps an IsonEventInfo into a project name and a payload, then finds the affected tree item by
 * repository path or root label. It refreshes that item, or the whole tree for project events.
 */
package com.velvilia.gui.views.entityexplorer;

import com.velvilia.constants.pluginids.IsonIdentifiers;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.views.entityexplorer.items.RootNode;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.plugin.entitydata.Client;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.eclipse.Views;
import com.velvilia.utils.pubserver.PubserverPathUtils;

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
 * Entity Explorer View displays all the projects, entities and entity models.
 */
public class EntityExplorerView extends ViewPart implements EventHandler {
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * View ID that getInstance uses to look up an open instance.
	 */
	public static final String ID = "com.velvilia.gui.views.entityexplorer.EntityExplorerView";
	private EntityExplorerTree tree;

	/**
	 * Constructor of the Entity Explorer View  with event subscriptions
	 */
	public EntityExplorerView() {
		// Subscriptions start in the constructor, before createPartControl, so handleEvent can run
		// while tree is still null; each branch that uses the tree checks for that.
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/*", this);
		EventsUtil.getInstance().subscribe("TOPIC_ENTITY/*", this);
		EventsUtil.getInstance().subscribe("TOPIC_CONFIGFILE/UNLOCKED", this);
		EventsUtil.getInstance().subscribe("TOPIC_ENTITYMODEL/*", this);
		EventsUtil.getInstance().subscribe("TOPIC_REPOSITORY/AFTER_IMPORT", this);
	}

	/**
	 * Creates the part control.
	 *
	 * @param parent
	 *            parent Composite
	 */
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new GridLayout(1, false));

		/**
		 * The tree should allow multi select.
		 */
		tree = new EntityExplorerTree(parent, SWT.MULTI);

		// Fills and grabs space in both directions so the tree takes up the whole view.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		tree.getTree().setLayoutData(gridData);

	}

	@Override
	public void dispose() {
		// Without a broker there is nothing to unsubscribe from; super.dispose runs in either
		// case.
		if (EventsUtil.getEventBroker() != null) {
			EventsUtil.getEventBroker().unsubscribe(this);
		}
		super.dispose();
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Get the root items
	 *
	 * @return TreeItem[]
	 */
	protected TreeItem[] getItems() {
		return tree.getItems();
	}

	/**
	 * Gets the tree
	 *
	 * @return EntityExplorerTree
	 */
	public EntityExplorerTree getTree() {
		return tree;
	}

	@Override
	public void handleEvent(Event e) {
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------", getClass().getName(), e.getTopic());
		// For a wrapped payload the project name is taken out and data becomes the inner object;
		// otherwise isonEclipseProject stays null, and the path lookups below then match no item,
		// since they compare project names with equals.
		Object data = e.getProperty(IEventBroker.DATA);
		String isonEclipseProject = null;

		if(data instanceof IsonEventInfo) {
			isonEclipseProject =  ((IsonEventInfo)data).isonEclipseProject;
			data = ((IsonEventInfo)data).data;
		}
		switch (e.getTopic()) {
		case "TOPIC_REPOSITORY/AFTER_IMPORT":

		if (tree != null) {
			for (TreeItem item : tree.getItems()) {
				// Matches the root labelled exactly with the project name or with the name
				// followed by " [", e.g. project "Demo" matches "Demo" and "Demo [x]" but not
				// "Demo2"; the inner break stops at the first match.
				if (item != null && item.getData() instanceof RootNode && (item.getText().equals(isonEclipseProject) || item.getText().startsWith(isonEclipseProject + " ["))) {

					if(tree != null) {
						if (item != null && item.getData() instanceof IsonItem) {
							logger.error("############### EntityExplorerView.handleEvent(model) -> reload entity model (afterImport)");
							IsonItem isonItem = (IsonItem) item.getData();
							isonItem.refresh(item, tree);	
						}
					}
					break;
				}
			}
		}
		break;
		case "TOPIC_ISONPROJECT/NEW":
		case "TOPIC_ISONPROJECT/DELETED":
		case "TOPIC_ISONPROJECT/CHANGED":
			if (tree != null) {
				// Roots are derived from the workspace, so project changes rebuild the whole tree
				// and then have the decorator manager update the config decorator.
				tree.refresh();
				IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
				decoratorManager.update(IsonIdentifiers.CONFIG_DECORATOR_ID);
			}
			break;
		case "TOPIC_ENTITY/CHANGED":
		case "TOPIC_ENTITY/NEW":
			// For a new or changed entity, the enclosing entity model item is refreshed first and
			// then the entity's own label is regenerated; an entity without a model is ignored.
			if(data instanceof Entity) {
				Entity entity = (Entity) data;
				EntityModel em = entity.getEntityModel();
				if(em != null && tree != null) {
					String repositoryPath = PubserverPathUtils.generateEntityModelRepositoryPath(em);

					TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
					if (treeItem != null && treeItem.getData() instanceof IsonItem) {
						logger.error("############### EntityExplorerView.handleEvent(entity) -> reload entity model ->" + treeItem.getText());
						IsonItem isonItem = (IsonItem) treeItem.getData();
						isonItem.refresh(treeItem, tree);
					}

					tree.refreshLabelByRepositoryPath(PubserverPathUtils.generateEntityRepositoryPath(entity), Decorators.generateLabel4Entity(entity), isonEclipseProject);
				}
			}
			
		break;
	case "TOPIC_ENTITYMODEL/DELETED":
		if(data instanceof Client) {
			Client client = (Client) data;
			if(client != null && tree != null) {
				// A deleted model arrives as a Client, and its path is built from the label, e.g.
				// label "Orders" gives "/pubserver/pluginconfig/EntityManager/Orders/".
				String repositoryPath = "/pubserver/pluginconfig/EntityManager/" +client.getLabel() + "/";
	
				TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof IsonItem) {
					logger.error("############### EntityExplorerView.handleEvent(model) -> reload entity model (" + ((client != null) ? client.getLabel() : "em=null") + ") ->" + treeItem.getText());
					IsonItem isonItem = (IsonItem) treeItem.getData();
					isonItem.refresh(treeItem, tree);
				}
			}
		}
	break;
	case "TOPIC_ENTITY/DELETED":
		// Under this topic the payload is the entity model, and only that model's item is
		// refreshed.
		if(data instanceof EntityModel) {
			EntityModel em = (EntityModel) data;
			if(em != null && tree != null) {
				String repositoryPath = PubserverPathUtils.generateEntityModelRepositoryPath(em);
	
				TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof IsonItem) {
					logger.error("############### EntityExplorerView.handleEvent(model) -> reload entity model (" + ((em != null) ? em.getLabel() : "em=null") + ") ->" + treeItem.getText());
					IsonItem isonItem = (IsonItem) treeItem.getData();
					isonItem.refresh(treeItem, tree);
				}
			}
		}
	break;
	case "TOPIC_ENTITYMODEL/CHANGED":
		if(data instanceof EntityModel) {
			EntityModel em = (EntityModel) data;
			if(em != null && tree != null) {
				String repositoryPath = PubserverPathUtils.generateEntityModelRepositoryPath(em);

				TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof IsonItem) {
					logger.error("############### EntityExplorerView.handleEvent(model) -> reload entity model (" + ((em != null) ? em.getLabel() : "em=null") + ") ->" + treeItem.getText());
					IsonItem isonItem = (IsonItem) treeItem.getData();
					isonItem.refresh(treeItem, tree);
				}

				// Once the model item is reloaded, its own label is rebuilt from the current
				// model.
				tree.refreshLabelByRepositoryPath(repositoryPath, Decorators.generateLabel4EntityModel(em), isonEclipseProject);
			}
		}
		break;
				case "TOPIC_CONFIGFILE/UNLOCKED":
			if (data instanceof String && tree != null) {
				// The payload here is the repository path of the unlocked config file itself.
				String repositoryPath = (String) data;
				TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof IsonItem) {
					logger.error("############### EntityExplorerView.handleEvent() -> config unlocked -> " + repositoryPath);
					IsonItem isonItem = (IsonItem) treeItem.getData();
					// refresh the subtree of the grandparent as well
					isonItem.getParentItem().getParentItem().refresh(treeItem.getParentItem().getParentItem(), tree);
					isonItem.refresh(treeItem, tree);
				}
			}
			break;
		default:
			break;
		}
	}


	/**
	 * @return the EntityExplorerView, if found
	 */
	public static Optional<EntityExplorerView> getInstance() {
		return Views.findView(ID, false);
	}
}

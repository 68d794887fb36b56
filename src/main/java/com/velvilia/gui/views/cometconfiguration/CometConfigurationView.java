/*
 * Shows an Eclipse workbench view holding a tree of Comet configuration items for each project,
 * and keeps that tree current by reacting to event-broker topics. The constructor subscribes to
 * the topics, createPartControl builds the tree, and dispose unsubscribes. Each event goes through
 * handleEvent, which unwraps the payload and picks a case by topic. Each case finds the affected
 * tree item, either by node class within the project or by repository path, then refreshes that
 * item and its parent or grandparent. The tree field is the only shared state; it stays null until
 * createPartControl runs.
 */
package com.velvilia.gui.views.cometconfiguration;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.pluginids.IsonIdentifiers;
import com.velvilia.events.EventsUtil;
import com.velvilia.events.IsonEventInfo;
import com.velvilia.gui.views.cometconfiguration.items.ClientNode;
import com.velvilia.gui.views.cometconfiguration.items.CometConfigurationItem;
import com.velvilia.gui.views.cometconfiguration.items.IDScriptNode;
import com.velvilia.gui.views.cometconfiguration.items.LayouRulesRuleItem;
import com.velvilia.gui.views.cometconfiguration.items.LayoutRulesConditionItem;
import com.velvilia.gui.views.cometconfiguration.items.PanelNode;
import com.velvilia.gui.views.cometconfiguration.items.PlaceholderItem;
import com.velvilia.gui.views.cometconfiguration.items.PlaceholderNode;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExamplesNode;
import com.velvilia.gui.views.cometconfiguration.structure.CometConfigurationNodeCreator;
import com.velvilia.gui.views.entityexplorer.items.RootNode;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.comet.entity.layout.CometLayoutRule;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.product.CometProductPanelScript;
import com.velvilia.pubserver.comet.entity.statement.CometParameterizedScript;
import com.velvilia.pubserver.comet.entity.statement.CometScript;
import com.velvilia.pubserver.comet.entity.statement.CometScriptLibrary;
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
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.osgi.service.event.Event;
import org.osgi.service.event.EventHandler;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Workbench view part that is also an OSGi EventHandler, so one instance both owns the SWT tree
 * and receives the broker events that update it.
 */
public class CometConfigurationView extends ViewPart implements EventHandler
{

	/**
	 * The logger is named after the class found through the lookup, so the name follows the class
	 * without a hard-coded literal.
	 */
	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/** The Constant ITEMS. */
	public static final String ITEMS = "items";
	/** The Constant ISON_ITEMS. */
	public static final String ISON_ITEMS = "isonItems";

	/**
	 * Equals the fully qualified class name; getInstance passes this value to Views.findView to
	 * locate the open view.
	 */
	public static final String ID = "com.velvilia.gui.views.cometconfiguration.CometConfigurationView"; //$NON-NLS-1$

	/**
	 * Fetched from the workbench when the class is initialised, so loading this class needs a
	 * running workbench, since PlatformUI.getWorkbench throws when none has been created.
	 */
	static final IHandlerService handlerService = PlatformUI.getWorkbench().getService(IHandlerService.class);

	static final String COMMAND_ID = "org.eclipse.ui.file.refresh";

	/**
	 * Null until createPartControl assigns it; handleEvent uses it for every item lookup and
	 * refresh.
	 */
	private CometConfigurationTree tree;

	public CometConfigurationView()
	{
		EventsUtil.getInstance().subscribe("TOPIC_ISONPROJECT/*", this);
		EventsUtil.getInstance().subscribe("TOPIC_PLACEHOLDER/*", this);
		EventsUtil.getInstance().subscribe("TOPIC_TABLE_INSERT_METHODE/*", this);
		
		EventsUtil.getInstance().subscribe("TOPIC_PANEL/*", this);
		// Only the UNLOCKED subtopic of config files is subscribed, and its payload is handled as
		// a bare repository path string.
		EventsUtil.getInstance().subscribe("TOPIC_CONFIGFILE/UNLOCKED", this);
		EventsUtil.getInstance().subscribe("TOPIC_SCRIPTEXAMPLE/*", this);
		
		// This topic has no wildcard suffix, so only events with exactly this topic arrive.
		EventsUtil.getInstance().subscribe("TOPIC_COMET_CONFIGURATION_CHANGED", this);		
		EventsUtil.getInstance().subscribe("TOPIC_SCRIPTLIBRARY/CHANGED", this);
		EventsUtil.getInstance().subscribe("TOPIC_SCRIPTLIBRARY/NEW", this);
		
		EventsUtil.getInstance().subscribe("TOPIC_LAYOUT_RULES_RULE/NEW", this);
		EventsUtil.getInstance().subscribe("TOPIC_LAYOUT_RULES_RULE/CHANGED", this);
		
		EventsUtil.getInstance().subscribe("TOPIC_LAYOUT_RULES_CONDITION/NEW", this);
		EventsUtil.getInstance().subscribe("TOPIC_LAYOUT_RULES_CONDITION/CHANGED", this);
		
		EventsUtil.getInstance().subscribe("TOPIC_ID_SCRIPT/NEW", this);
		

		// neu importiert
		EventsUtil.getInstance().subscribe("TOPIC_REPOSITORY/AFTER_IMPORT", this);

		EventsUtil.getInstance().subscribe("TOPIC_PANEL_CONTEXT/CHANGED", this);
		
		// Wenn ein Buildsupportscript geändert wird
		EventsUtil.getInstance().subscribe("TOPIC_BUILD_SUPPORT_SCRIPT/*", this);
		
		// Wenn ein Template TextPrefix geändert wird
		EventsUtil.getInstance().subscribe("TOPIC_TEMPLATE_TEXT_PREFIX_SCRIPT/*", this);

	}

	@Override
	public void createPartControl(Composite parent)
	{
		// A single column, so the tree is the only cell in the view.
		parent.setLayout(new GridLayout(1, false));

		// SWT.MULTI lets the user select several items at once.
		tree = new CometConfigurationTree(parent, SWT.MULTI);
		// The tree fills its cell and grabs extra space in both directions, so it takes up the
		// whole view.
		tree.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
	}

	@Override
	public void dispose()
	{
		// Unsubscribing is skipped when no broker is returned; super.dispose still runs in both
		// cases.
		if (EventsUtil.getEventBroker() != null)
		{
			EventsUtil.getEventBroker().unsubscribe(this);
		}
		super.dispose();
	}

	@Override
	public void setFocus()
	{

	}

	protected TreeItem[] getItems()
	{
		// Delegates to the tree, so calling this before createPartControl throws
		// NullPointerException.
		return tree.getItems();
	}

	public CometConfigurationTree getTree()
	{
		return tree;
	}

	@Override
	public void handleEvent(Event event)
	{
		logger.info("---handleEvent {}, Topic: {} ----------------------------------------", this.getClass().getName(), event.getTopic());

		// The payload comes from the standard IEventBroker.DATA property and can be null if the
		// sender attached none.
		Object data = event.getProperty(IEventBroker.DATA);

		String isonEclipseProject = null;
		// A payload wrapped in IsonEventInfo carries the Eclipse project name. The name is pulled
		// out and data is replaced by the wrapped object, so every case below sees the bare
		// payload. An unwrapped payload leaves isonEclipseProject null, and the lookups then
		// receive null as the project.
		if (data instanceof IsonEventInfo)
		{
			isonEclipseProject = ((IsonEventInfo) data).isonEclipseProject;
			data = ((IsonEventInfo) data).data;
		}

		// A case whose topic ends in NEW looks its target up by node class within the project. A
		// case whose topic ends in CHANGED looks it up by the repository path taken from an
		// IsonFileInfo.
		switch (event.getTopic())
		{
			case "TOPIC_REPOSITORY/AFTER_IMPORT":
				if (tree != null)
				{
					TreeItem[] items = tree.getItems();
					for (TreeItem item : items)
					{
						if (item != null && item.getData() instanceof RootNode)
						{
							// Root items are matched by label. For project "Shop", the labels
							// "Shop" and "Shop [main]" match, but "Shopping" does not, because the
							// suffix must begin with a space and bracket.
							if (item.getText().equals(isonEclipseProject) //
									|| item.getText().startsWith(isonEclipseProject + " ["))
							{
								if (tree != null)
								{
									if (item != null && item.getData() instanceof IsonItem)
									{
										IsonItem isonItem = (IsonItem) item.getData();
										isonItem.refresh(item, tree);
									}
									// This break leaves the for loop rather than the switch, so at
									// most one matching root item is refreshed.
									break;
								}
							}
						}
					}
				}
				break;
			case "TOPIC_COMET_CONFIGURATION_CHANGED":
				// Needs both an IsonFileInfo payload and a built tree. The item two levels up is
				// refreshed first, then the configuration item itself.
				if (data instanceof IsonFileInfo && tree != null)
				{
					IsonFileInfo isonFileInfo = (IsonFileInfo) data;

					String repositoryPath = isonFileInfo.getRepositoryPath();
					TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
					if (treeItem != null && treeItem.getData() instanceof CometConfigurationItem)
					{
						logger.error("############### CometConfigurationView.handleEvent() -> reload cometConfiguration  ->" + treeItem.getText());
						CometConfigurationItem isonItem = (CometConfigurationItem) treeItem.getData();
						isonItem.getParentItem().getParentItem().refresh(treeItem.getParentItem().getParentItem(), tree);
						isonItem.refresh(treeItem, tree);
					}
				}

				break;
			case "TOPIC_ISONPROJECT/NEW":
			{

				// Unlike the DELETED and CHANGED cases, this case has no tree null check. The
				// client node and its parent are refreshed, and then the whole tree is refreshed
				// as well.
				TreeItem treeItem = tree.getItemByClassName(ClientNode.class, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof IsonItem)
				{
					logger.error("############### CometConfigurationView.handleEvent() -> add comet procect  ->" + treeItem.getText() + " NEW Value:");
					IsonItem isonItem = (IsonItem) treeItem.getData();
					isonItem.getParentItem().refresh(treeItem.getParentItem(), tree);
					isonItem.refresh(treeItem, tree);
				}

				tree.refresh();
			}
				break;
			case "TOPIC_ISONPROJECT/DELETED":
			// DELETED and CHANGED share this branch. The whole tree is rebuilt, and then the
			// decorator manager recomputes the config decorator so that the item overlays match
			// the new state.
			case "TOPIC_ISONPROJECT/CHANGED":
				if (tree != null)
				{
					tree.refresh();

					IDecoratorManager decoratorManager = PlatformUI.getWorkbench().getDecoratorManager();
					decoratorManager.update(IsonIdentifiers.CONFIG_DECORATOR_ID);
				}
				break;
			case "TOPIC_ENTITY/*":
				tree.refresh();
				break;
			case "TOPIC_PANEL/NEW":
			{
				TreeItem treeItem = tree.getItemByClassName(PanelNode.class, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof IsonItem)
				{
					logger.error("############### CometConfigurationView.handleEvent() -> add panel  ->" + treeItem.getText() + " NEW Value:");
					IsonItem isonItem = (IsonItem) treeItem.getData();
					isonItem.getParentItem().refresh(treeItem.getParentItem(), tree);
					isonItem.refresh(treeItem, tree);
				}
			}
			break;

			case "TOPIC_SCRIPTLIBRARY/NEW":
			{
				// Locates the script library node by its class inside this project, then refreshes
				// its parent before the node.
				TreeItem treeItem = tree.getItemByClassName(CometConfigurationNodeCreator.IsonConfigurationScriptLibraryNode.class, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof IsonItem)
				{
					logger.error("############### CometConfigurationView.handleEvent() -> add script libraray  ->" + treeItem.getText() + " NEW Value:");
					IsonItem isonItem = (IsonItem) treeItem.getData();
					isonItem.getParentItem().refresh(treeItem.getParentItem(), tree);
					isonItem.refresh(treeItem, tree);

				}
			}
			break;
			
			case "TOPIC_TABLE_INSERT_METHODE/NEW":
			{
				// A new table insert method refreshes the same script library node as a new script
				// library does.
				TreeItem treeItem = tree.getItemByClassName(CometConfigurationNodeCreator.IsonConfigurationScriptLibraryNode.class, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof IsonItem)
				{
					logger.error("############### CometConfigurationView.handleEvent() -> add table insert methode  ->" + treeItem.getText() + " NEW Value:");
					IsonItem isonItem = (IsonItem) treeItem.getData();
					isonItem.getParentItem().refresh(treeItem.getParentItem(), tree);
					isonItem.refresh(treeItem, tree);

				}
			}
			break;
			
			case "TOPIC_ID_SCRIPT/NEW":
			{
				// The ID script node is located by class; its parent is refreshed first, then the
				// node.
				TreeItem treeItem = tree.getItemByClassName(IDScriptNode.class, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof IsonItem)
				{
					logger.error("############### CometConfigurationView.handleEvent() -> add new Template ID Script  ->" + treeItem.getText() + " NEW Value:");
					IsonItem isonItem = (IsonItem) treeItem.getData();
					isonItem.getParentItem().refresh(treeItem.getParentItem(), tree);
					isonItem.refresh(treeItem, tree);

				}
			}
			break;
			
			case "TOPIC_TEMPLATE_TEXT_PREFIX_SCRIPT/NEW":	
			// For both topics the payload must be an IsonFileInfo. The item is found by that
			// file's repository path rather than by node class, and then it and its parent are
			// refreshed.
			case "TOPIC_BUILD_SUPPORT_SCRIPT/NEW":
				
				System.err.println("data:" + data.getClass());
				if (data instanceof IsonFileInfo)
				{
					IsonFileInfo isonFileInfo = (IsonFileInfo) data;
										
					TreeItem treeItem = tree.getItemByRepositoryPath(isonFileInfo.getRepositoryPath(), isonEclipseProject);
					if (treeItem != null && treeItem.getData() instanceof IsonItem)
					{
						logger.error("############### CometConfigurationView.handleEvent() -> add new Template ID Script  ->" + treeItem.getText() + " NEW Value:");
						IsonItem isonItem = (IsonItem) treeItem.getData();
						isonItem.getParentItem().refresh(treeItem.getParentItem(), tree);
						isonItem.refresh(treeItem, tree);

					}
				}
			break;
			
			case "TOPIC_LAYOUT_RULES_RULE/NEW":
			// A new rule and a new condition both refresh the same layout rule node and its
			// parent.
			case "TOPIC_LAYOUT_RULES_CONDITION/NEW":
			{
				TreeItem treeItem = tree.getItemByClassName(CometConfigurationNodeCreator.IsonConfigurationLayoutRuleNode.class, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof IsonItem)
				{
					logger.error("############### CometConfigurationView.handleEvent() -> add script libraray  ->" + treeItem.getText() + " NEW Value:");
					IsonItem isonItem = (IsonItem) treeItem.getData();
					isonItem.getParentItem().refresh(treeItem.getParentItem(), tree);
					isonItem.refresh(treeItem, tree);
				}
			}
				break;
			case "TOPIC_SCRIPTEXAMPLE/NEW":
			{
				// The script examples node is located by class; its parent is refreshed first,
				// then the node.
				TreeItem treeItem = tree.getItemByClassName(ScriptExamplesNode.class, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof IsonItem)
				{
					logger.error("############### CometConfigurationView.handleEvent() -> add script example  ->" + treeItem.getText() + " NEW Value:");
					IsonItem isonItem = (IsonItem) treeItem.getData();
					isonItem.getParentItem().refresh(treeItem.getParentItem(), tree);
					isonItem.refresh(treeItem, tree);
				}
			}
			break;
			
			case "TOPIC_PLACEHOLDER/NEW":
			{
				TreeItem treeItem = tree.getItemByClassName(PlaceholderNode.class, isonEclipseProject);
				if (treeItem != null && treeItem.getData() instanceof IsonItem)
				{
					logger.error("############### CometConfigurationView.handleEvent() -> add placeholder  ->" + treeItem.getText() + " NEW Value:");
					IsonItem isonItem = (IsonItem) treeItem.getData();
					// Unlike the other NEW cases, this one refreshes the placeholder node's
					// grandparent rather than its parent.
					isonItem.getParentItem().getParentItem().refresh(treeItem.getParentItem().getParentItem(), tree);
					isonItem.refresh(treeItem, tree);
				}
			}
			break;
			
			case "TOPIC_LAYOUT_RULES_CONDITION/CHANGED":
				// The payload is a two-element array, with the changed entity at index 0 and the
				// IsonFileInfo of its file at index 1.
				if (data instanceof Object[])
				{
					Object[] array = (Object[]) data;
					// The check passes when either element has its expected type. If the other
					// element has a different type, its cast below throws ClassCastException.
					if (array.length == 2 && (array[0] instanceof CometParameterizedScript || array[1] instanceof IsonFileInfo))
					{
						CometParameterizedScript cometParameterizedScript = (CometParameterizedScript) array[0];
						IsonFileInfo isonFileInfo = (IsonFileInfo) array[1];
						if (cometParameterizedScript != null)
						{
							String repositoryPath = isonFileInfo.getRepositoryPath();
							TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
							if (treeItem != null && treeItem.getData() instanceof IsonItem)
							{
								logger.error("############### CometConfigurationView.handleEvent() -> reload placeholder  ->" + treeItem.getText() + " NEW Value:"
										+ cometParameterizedScript.getLabel());
								// The item found at that path is cast to LayoutRulesConditionItem
								// and given the new script before the two refreshes run.
								LayoutRulesConditionItem isonItem = (LayoutRulesConditionItem) treeItem.getData();
								isonItem.setCometParameterizedScript(cometParameterizedScript);
								isonItem.getParentItem().getParentItem().refresh(treeItem.getParentItem().getParentItem(), tree);
								isonItem.refresh(treeItem, tree);
							}
							// The label is updated by path with the script's label even when no
							// item matched the lookup above.
							tree.refreshLabelByRepositoryPath(repositoryPath, cometParameterizedScript.getLabel(), isonEclipseProject);
						}
					}
				}
			break;
			
			case "TOPIC_LAYOUT_RULES_RULE/CHANGED":
				if (data instanceof Object[])
				{
					Object[] array = (Object[]) data;
					// Same steps as the condition case, applied to a layout rule. The rule is
					// stored on the LayouRulesRuleItem, the grandparent and the item are
					// refreshed, and then the label is updated by path.
					if (array.length == 2 && (array[0] instanceof CometLayoutRule || array[1] instanceof IsonFileInfo))
					{
						CometLayoutRule cometLayoutRule = (CometLayoutRule) array[0];
						IsonFileInfo isonFileInfo = (IsonFileInfo) array[1];
						if (cometLayoutRule != null)
						{
							String repositoryPath = isonFileInfo.getRepositoryPath();
							TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
							if (treeItem != null && treeItem.getData() instanceof IsonItem)
							{
								logger.error("############### CometConfigurationView.handleEvent() -> reload placeholder  ->" + treeItem.getText() + " NEW Value:"
										+ cometLayoutRule.getLabel());
								LayouRulesRuleItem isonItem = (LayouRulesRuleItem) treeItem.getData();
								isonItem.setCometLayoutRule(cometLayoutRule);
								isonItem.getParentItem().getParentItem().refresh(treeItem.getParentItem().getParentItem(), tree);
								isonItem.refresh(treeItem, tree);
							}
							tree.refreshLabelByRepositoryPath(repositoryPath, cometLayoutRule.getLabel(), isonEclipseProject);
						}
					}
				}
				break;
				
			case "TOPIC_PLACEHOLDER/CHANGED":
				if (data instanceof Object[])
				{
					Object[] array = (Object[]) data;
					// Same steps again for placeholders. The new CometPlaceholder is stored on the
					// PlaceholderItem before its grandparent and the item itself are refreshed.
					if (array.length == 2 && (array[0] instanceof CometPlaceholder || array[1] instanceof IsonFileInfo))
					{
						CometPlaceholder cometPlaceholder = (CometPlaceholder) array[0];
						IsonFileInfo isonFileInfo = (IsonFileInfo) array[1];
						if (cometPlaceholder != null)
						{
							String repositoryPath = isonFileInfo.getRepositoryPath();
							TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
							if (treeItem != null && treeItem.getData() instanceof IsonItem)
							{
								logger.error("############### CometConfigurationView.handleEvent() -> reload placeholder  ->" + treeItem.getText() + " NEW Value:"
										+ cometPlaceholder.getLabel());
								PlaceholderItem isonItem = (PlaceholderItem) treeItem.getData();
								isonItem.setCometPlaceholder(cometPlaceholder);
								isonItem.getParentItem().getParentItem().refresh(treeItem.getParentItem().getParentItem(), tree);
								isonItem.refresh(treeItem, tree);
							}
							tree.refreshLabelByRepositoryPath(repositoryPath, cometPlaceholder.getLabel(), isonEclipseProject);
						}
					}
				}
				break;

			case "TOPIC_SCRIPTLIBRARY/CHANGED":

				if (data instanceof Object[])
				{
					Object[] array = (Object[]) data;
					// No setter is called here. The item is used as a plain IsonItem, so only the
					// grandparent refresh, the item refresh and the label update by path take
					// place.
					if (array.length == 2 && (array[0] instanceof CometScriptLibrary || array[1] instanceof IsonFileInfo))
					{
						CometScriptLibrary cometScriptLibrary = (CometScriptLibrary) array[0];
						IsonFileInfo isonFileInfo = (IsonFileInfo) array[1];

						if (cometScriptLibrary != null)
						{
							String repositoryPath = isonFileInfo.getRepositoryPath();
							TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
							if (treeItem != null && treeItem.getData() instanceof IsonItem)
							{
								logger.error("############### CometConfigurationView.handleEvent() -> reload product panel  ->" + treeItem.getText() + " NEW Value:"
										+ cometScriptLibrary.getLabel());
								IsonItem isonItem = (IsonItem) treeItem.getData();
								isonItem.getParentItem().getParentItem().refresh(treeItem.getParentItem().getParentItem(), tree);
								isonItem.refresh(treeItem, tree);
							}
							tree.refreshLabelByRepositoryPath(repositoryPath, cometScriptLibrary.getLabel(), isonEclipseProject);
						}
					}
				}

				break;
			case "TOPIC_PANEL/CHANGED":

				if (data instanceof Object[])
				{
					Object[] array = (Object[]) data;
					if (array.length == 2 && (array[0] instanceof CometProductPanelScript || array[1] instanceof IsonFileInfo))
					{
						// The panel script is only needed as a CometScript, for its label in the
						// log and the tree.
						CometScript cometProductPanelScript = (CometScript) array[0];

						IsonFileInfo isonFileInfo = (IsonFileInfo) array[1];

						if (cometProductPanelScript != null)
						{
							String repositoryPath = isonFileInfo.getRepositoryPath();
							TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
							if (treeItem != null && treeItem.getData() instanceof IsonItem)
							{
								logger.error("############### CometConfigurationView.handleEvent() -> reload product panel  ->" + treeItem.getText() + " NEW Value:"
										+ cometProductPanelScript.getLabel());
								IsonItem isonItem = (IsonItem) treeItem.getData();
								isonItem.getParentItem().getParentItem().refresh(treeItem.getParentItem().getParentItem(), tree);
								isonItem.refresh(treeItem, tree);
							}
							tree.refreshLabelByRepositoryPath(repositoryPath, cometProductPanelScript.getLabel(), isonEclipseProject);
						}
					}
				}

				break;

			case "TOPIC_CONFIGFILE/UNLOCKED":
				// The payload is the repository path itself, not an IsonFileInfo. The unlocked
				// item and its grandparent are refreshed so that the tree matches the file's new
				// state.
				if (data instanceof String)
				{
					String repositoryPath = (String) data;
					TreeItem treeItem = tree.getItemByRepositoryPath(repositoryPath, isonEclipseProject);
					if (treeItem != null && treeItem.getData() instanceof IsonItem)
					{
						logger.error("############### CometConfigurationView.handleEvent() -> config unlocked -> " + repositoryPath);
						IsonItem isonItem = (IsonItem) treeItem.getData();
						isonItem.getParentItem().getParentItem().refresh(treeItem.getParentItem().getParentItem(), tree);
						isonItem.refresh(treeItem, tree);
					}
				}

				break;
		}
	}

	public static Optional<CometConfigurationView> getInstance()
	{
		// Looks the view up through Views.findView using ID and returns the result as an Optional
		// rather than a possibly null reference.
		return Views.findView(CometConfigurationView.ID, false);
	}
}

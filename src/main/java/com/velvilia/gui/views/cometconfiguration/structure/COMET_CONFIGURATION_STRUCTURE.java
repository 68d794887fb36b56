/*
 * Builds the nodes of a configuration tree, with one enum constant for each kind of node. Each
 * constant holds an IsonItemCreator, and the enum's create method passes its call straight to that
 * creator. A creator casts the parent item to the node class it expects and builds a new
 * IsonFileInfo from the parent's info. It then appends a repository path segment, sets a label
 * from Messages or a literal, and constructs the concrete node. Creators based on
 * CometConfigurationNodeCreator can also return their child kinds through getNodes, which links
 * the constants into a hierarchy: for example, PROJECT leads to TEMPLATING, which leads to
 * PLACEHOLDER. A parent node must exist before its children are created, and some creators walk
 * two levels up to reach the project node's EntityModel.
 */
package com.velvilia.gui.views.cometconfiguration.structure;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.api.treeview.IsonFolderInfo;
import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.SearchPlaceholder;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.views.cometconfiguration.items.ClientNode;
import com.velvilia.gui.views.cometconfiguration.items.CometConfigurationNode;
import com.velvilia.gui.views.cometconfiguration.items.EventScriptNode;
import com.velvilia.gui.views.cometconfiguration.items.LayouRulesConditionNode;
import com.velvilia.gui.views.cometconfiguration.items.LayouRulesRuleNode;
import com.velvilia.gui.views.cometconfiguration.items.PageTemplateNode;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeInDesignDesktopPanels;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeManagementPlanner;
import com.velvilia.gui.views.cometconfiguration.items.PanelNodeWhiteboard;
import com.velvilia.gui.views.cometconfiguration.items.PlaceholderCompareScriptNode;
import com.velvilia.gui.views.cometconfiguration.items.PlaceholderNode;
import com.velvilia.gui.views.cometconfiguration.items.PlaceholderPrefixSuffixScriptNode;
import com.velvilia.gui.views.cometconfiguration.items.PreviewNode;
import com.velvilia.gui.views.cometconfiguration.items.RootNode;
import com.velvilia.gui.views.cometconfiguration.items.ScriptExamplesNode;
import com.velvilia.gui.views.cometconfiguration.items.ScriptNode;
import com.velvilia.gui.views.cometconfiguration.items.TableInsertMethodeNode;
import com.velvilia.gui.views.cometconfiguration.items.TableTemplateNode;
import com.velvilia.gui.views.cometconfiguration.items.TemplateNode;
import com.velvilia.gui.views.cometconfiguration.items.TemplatingNode;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItemCreator;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.swt.Images;

import org.eclipse.swt.widgets.Display;

/**
 * Each constant pairs one node kind with the creator that builds it. The casts inside the creators
 * fix which parent a kind may be created under. Calling a constant's create with a parent of any
 * other class throws ClassCastException before any node is built, so a new constant must be placed
 * under the parent class its cast expects.
 */
public enum COMET_CONFIGURATION_STRUCTURE {
	/**
	 * Top of the hierarchy: it reads no parent, starts from an empty IsonFileInfo and uses the
	 * given name as both the node name and the Eclipse project name. It sets no repository path
	 * here, and the children below read theirs from the resulting RootNode.
	 */
	ROOT(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonFileInfo isonFileInfo = new IsonFileInfo();
			isonFileInfo.setName(name);
			isonFileInfo.setEclipseProjectName(name);
			return new RootNode(isonFileInfo, "icons/ison.gif");
		}
	}), 
	/**
	 * The three null constructor arguments leave the creator's own name and image unset, so this
	 * override supplies the label and icon itself. The parent must be a RootNode. The path is the
	 * root's repository path plus "custom/ScriptExample/", so a root at "repo/" gives
	 * "repo/custom/ScriptExample/", and the given name also becomes the Comet project name.
	 */
	SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			RootNode configParent = (RootNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(configParent.getRepositoryPath() + "custom/ScriptExample/");
			isonFileInfo.setName(name);
            isonFileInfo.setCometProjectName(name);
			return new IsonConfigurationScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
					PANELS_SCRIPT_EXAMPLE,
					SCRIPT_LIBRARY_SCRIPT_EXAMPLE,
					EVENTS_SCRIPT_EXAMPLE,
					TEMPLATING_SCRIPT_EXAMPLE
			};
		}
	}), 
	/**
	 * Example folder for event scripts. It needs the script example node as parent and appends
	 * "events/", so starting from "repo/custom/ScriptExample/" the folder is
	 * "repo/custom/ScriptExample/events/". It returns a panels example node with no script type,
	 * which acts as the container cast by the six event leaves below.
	 */
	EVENTS_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationScriptExampleNode configParent = (IsonConfigurationScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "events/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_EVENT_SCRIPT);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			// The six event leaf kinds each cast their parent to
			// IsonConfigurationPanelsScriptExampleNode, matching what create returns above.
			return new COMET_CONFIGURATION_STRUCTURE[] {
                            EVENTS_DOCUMENT_SCRIPT_EXAMPLE,
					EVENTS_URLDROP_SCRIPT_EXAMPLE,
					EVENTS_PREVIEW_SCRIPT_EXAMPLE,
					EVENTS_PRODUCTPOOL_SCRIPT_EXAMPLE,
					EVENTS_PUBLICATION_SCRIPT_EXAMPLE,
					EVENTS_LOGIN_SCRIPT_EXAMPLE
					
			};
		}
	}), 
	/**
	 * Leaf for document event examples. As a plain IsonItemCreator it has no getNodes, and the
	 * tree ends here with a ScriptExamplesNode of type EVENT_DOCUMENT. Under the events folder
	 * shown above, its path becomes "repo/custom/ScriptExample/events/document/".
	 */
	EVENTS_DOCUMENT_SCRIPT_EXAMPLE(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "document/");
			isonFileInfo.setName(Messages.Document);
			
			return new ScriptExamplesNode(parent, isonFileInfo, "icons/icon_folder.gif", ScriptExamplesNode.SCRIPT_TYPE.EVENT_DOCUMENT);
		}
	}),
	/**
	 * Leaf for URL drop event examples. It appends "urldrop/" to the events folder path and tags
	 * the node EVENT_URLDROP. The label comes from the same message key that the project-side drop
	 * URL event folder uses.
	 */
	EVENTS_URLDROP_SCRIPT_EXAMPLE(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "urldrop/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_EVENT_SCRIPT_DROP_URL);
			
			return new ScriptExamplesNode(parent, isonFileInfo, "icons/icon_folder.gif", ScriptExamplesNode.SCRIPT_TYPE.EVENT_URLDROP);
		}
	}),
	/**
	 * Leaf for preview event examples. It appends "preview/" to the events folder path and tags
	 * the node EVENT_PREVIEW.
	 */
	EVENTS_PREVIEW_SCRIPT_EXAMPLE(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "preview/");
			isonFileInfo.setName(Messages.Preview);
			
			return new ScriptExamplesNode(parent, isonFileInfo, "icons/icon_folder.gif", ScriptExamplesNode.SCRIPT_TYPE.EVENT_PREVIEW);
		}
	}),
	/**
	 * Leaf for product pool event examples. It appends "productpool/" and tags the node
	 * EVENT_PRODUCTPOOL.
	 */
	EVENTS_PRODUCTPOOL_SCRIPT_EXAMPLE(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "productpool/");
			isonFileInfo.setName(Messages.ProductPool);
			
			return new ScriptExamplesNode(parent, isonFileInfo, "icons/icon_folder.gif", ScriptExamplesNode.SCRIPT_TYPE.EVENT_PRODUCTPOOL);
		}
	}),
	/**
	 * Leaf for publication event examples. It appends "publication/" and tags the node
	 * EVENT_PUBLICATION.
	 */
	EVENTS_PUBLICATION_SCRIPT_EXAMPLE(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "publication/");
			isonFileInfo.setName(Messages.Publication);
			
			return new ScriptExamplesNode(parent, isonFileInfo, "icons/icon_folder.gif", ScriptExamplesNode.SCRIPT_TYPE.EVENT_PUBLICATION);
		}
	}),
	
	/**
	 * Leaf for login event examples. It appends "login/" and tags the node EVENT_LOGIN. The
	 * project-side session event folder, by contrast, uses "session/".
	 */
	EVENTS_LOGIN_SCRIPT_EXAMPLE(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "login/");
			isonFileInfo.setName(Messages.Login);
			
			return new ScriptExamplesNode(parent, isonFileInfo, "icons/icon_folder.gif", ScriptExamplesNode.SCRIPT_TYPE.EVENT_LOGIN);
		}
	}),
	/**
	 * Script library example leaf. Unlike the event leaves, it sits directly under the script
	 * example node, so its cast is to IsonConfigurationScriptExampleNode. The path is
	 * "repo/custom/ScriptExample/scriptLibrary/" when the example root is
	 * "repo/custom/ScriptExample/".
	 */
	SCRIPT_LIBRARY_SCRIPT_EXAMPLE(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNodeCreator.IsonConfigurationScriptExampleNode configParent = (CometConfigurationNodeCreator.IsonConfigurationScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "scriptLibrary/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_SCRIPT_LIBRARY);
			return new ScriptExamplesNode(parent, isonFileInfo, "icons/icon_folder.gif", ScriptExamplesNode.SCRIPT_TYPE.SCRIPT_LIBRARY);
		}
	}),
	/**
	 * Panel example folder. It returns a panels example node that carries the PANELS script type
	 * and also has children, so it serves both as a typed node and as the container for the
	 * product pool and publication panel leaves.
	 */
	PANELS_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationScriptExampleNode configParent = (IsonConfigurationScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "panels/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_PANELS);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif",entityModel, ScriptExamplesNode.SCRIPT_TYPE.PANELS);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			// Both children cast their parent to IsonConfigurationPanelsScriptExampleNode, which
			// is what create returns here. The trailing comma in the initializer is legal Java and
			// adds no element.
			return new COMET_CONFIGURATION_STRUCTURE[] {
					PANEL_PRODUCT_POOL_SCRIPT_EXAMPLE,
					PANEL_PUBLICATION_SCRIPT_EXAMPLE,
			};
		}
	}),
	/**
	 * Templating example folder, tagged TEMPLATING, with the path "…/ScriptExample/templating/".
	 * Its three children are the placeholder, layout rule and table example branches.
	 */
	TEMPLATING_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationScriptExampleNode configParent = (IsonConfigurationScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "templating/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_TEMPLATING);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel, ScriptExamplesNode.SCRIPT_TYPE.TEMPLATING);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
					TEMPLATING_PLACEHOLDER_SCRIPT_EXAMPLE,
					TEMPLATING_LAYOUT_RULES_SCRIPT_EXAMPLE,
					TEMPLATING_TABLE_SCRIPT_EXAMPLE,
			};
		}
	}),
	/**
	 * Placeholder example branch under templating. The segment "placeholder/" makes the path
	 * "…/templating/placeholder/", and the node uses the placeholder icon instead of the folder
	 * icon. No script type is passed, so the node only groups the load and sync branches.
	 */
	TEMPLATING_PLACEHOLDER_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "placeholder/");
			isonFileInfo.setName(Messages.Placeholder);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/placeholders/placeholder.gif", entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
					TEMPLATING_PLACEHOLDER_LOAD_SCRIPT_EXAMPLE,
					TEMPLATING_PLACEHOLDER_SYNC_SCRIPT_EXAMPLE,
			};
		}
	}),
	/**
	 * Load branch. Its path "…/placeholder/load/" is the base for the image frame, text, text
	 * frame and table leaves, and it is also inherited unchanged by the A-Z node.
	 */
	TEMPLATING_PLACEHOLDER_LOAD_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "load/");
			isonFileInfo.setName(Messages.Load);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
					TEMPLATING_PLACEHOLDER_LOAD_A_Z_SCRIPT_EXAMPLE,
					TEMPLATING_PLACEHOLDER_LOAD_IMAGE_FRAME_SCRIPT_EXAMPLE,
					TEMPLATING_PLACEHOLDER_LOAD_TEXT_SCRIPT_EXAMPLE,
					TEMPLATING_PLACEHOLDER_LOAD_TEXT_FRAME_SCRIPT_EXAMPLE,
					TEMPLATING_PLACEHOLDER_LOAD_TABLE_UPDATE_SCRIPT_EXAMPLE,
                    
			};
		}
	}),
    
    /**
     * A-Z view of the load examples. It casts only to the CometConfigurationNode base and builds
     * its info from getIsonInfo. Because it appends no segment, its path stays equal to the
     * parent's "…/load/". It passes four script types at once, so one node covers every kind its
     * sibling leaves cover one by one.
     */
    TEMPLATING_PLACEHOLDER_LOAD_A_Z_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonInfo());
			isonFileInfo.setName(Messages.AZ);
            
            return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/alphab_sort_co.gif", entityModel, new ScriptExamplesNode.SCRIPT_TYPE[] {
                ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_LOAD_IMAGE_FRAME,
                ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_LOAD_TEXT,
                ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_LOAD_TEXT_FRAME,
                ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_LOAD_TABLE});
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			// An empty array, rather than null, marks a leaf, so callers can iterate the result
			// without a null check.
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}
	}),
    /**
     * Image frame load leaf. The path is "…/placeholder/load/imageFrame/" and the type is
     * TEMP_PLACEHOLDER_LOAD_IMAGE_FRAME. It uses the same image icon as the project-side image
     * placeholder.
     */
    TEMPLATING_PLACEHOLDER_LOAD_IMAGE_FRAME_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "imageFrame/");
			isonFileInfo.setName(Messages.ImageFrame);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/placeholders/image.gif", entityModel, ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_LOAD_IMAGE_FRAME);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}
	}),
    /**
     * Text load leaf with the path "…/load/text/" and type TEMP_PLACEHOLDER_LOAD_TEXT. The sync
     * branch has a leaf with the same segment, but under "…/sync/", so the two do not share a
     * folder.
     */
    TEMPLATING_PLACEHOLDER_LOAD_TEXT_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "text/");
			isonFileInfo.setName(Messages.Text);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/placeholders/text.gif", entityModel,ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_LOAD_TEXT);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}
	}),
    /**
     * Text frame load leaf with the path "…/load/textFrame/" and type
     * TEMP_PLACEHOLDER_LOAD_TEXT_FRAME.
     */
    TEMPLATING_PLACEHOLDER_LOAD_TEXT_FRAME_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "textFrame/");
			isonFileInfo.setName(Messages.TextFrame);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/placeholders/textFrame.gif", entityModel,ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_LOAD_TEXT_FRAME);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}
	}),
    /**
     * Table load leaf. Its folder segment is "table/" and its type is TEMP_PLACEHOLDER_LOAD_TABLE,
     * so the constant's name does not match either the path or the type.
     */
    TEMPLATING_PLACEHOLDER_LOAD_TABLE_UPDATE_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "table/");
			isonFileInfo.setName(Messages.Table);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/placeholders/table.gif", entityModel,ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_LOAD_TABLE);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}
	}),
    
    /**
     * Sync branch, a mirror of the load branch with the same five child kinds. Its base path is
     * "…/placeholder/sync/" instead of "…/placeholder/load/".
     */
    TEMPLATING_PLACEHOLDER_SYNC_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "sync/");
			isonFileInfo.setName(Messages.Sync);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
                    TEMPLATING_PLACEHOLDER_SYNC_A_Z_SCRIPT_EXAMPLE,
                    TEMPLATING_PLACEHOLDER_SYNC_IMAGE_FRAME_SCRIPT_EXAMPLE,
                    TEMPLATING_PLACEHOLDER_SYNC_TEXT_SCRIPT_EXAMPLE,
                    TEMPLATING_PLACEHOLDER_SYNC_TEXT_FRAME_SCRIPT_EXAMPLE,
                    TEMPLATING_PLACEHOLDER_SYNC_TABLE_UPDATE_SCRIPT_EXAMPLE,
                    
			};
		}
	}),
    
     /**
      * A-Z view of the sync examples. Like its load counterpart, it adds no path segment, so it
      * keeps the "…/sync/" path. It passes the four TEMP_PLACEHOLDER_SYNC types together.
      */
     TEMPLATING_PLACEHOLDER_SYNC_A_Z_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonInfo());
			isonFileInfo.setName(Messages.AZ);
            
            return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/alphab_sort_co.gif", entityModel, new ScriptExamplesNode.SCRIPT_TYPE[] {
                ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_SYNC_IMAGE_FRAME,
                ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_SYNC_TEXT,
                ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_SYNC_TEXT_FRAME,
                ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_SYNC_TABLE});
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}
	}),
    
    /**
     * Image frame sync leaf with the path "…/sync/imageFrame/" and type
     * TEMP_PLACEHOLDER_SYNC_IMAGE_FRAME.
     */
    TEMPLATING_PLACEHOLDER_SYNC_IMAGE_FRAME_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "imageFrame/");
			isonFileInfo.setName(Messages.ImageFrame);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/placeholders/image.gif", entityModel, ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_SYNC_IMAGE_FRAME);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}
	}),
    /**
     * Text sync leaf with the path "…/sync/text/" and type TEMP_PLACEHOLDER_SYNC_TEXT.
     */
    TEMPLATING_PLACEHOLDER_SYNC_TEXT_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "text/");
			isonFileInfo.setName(Messages.Text);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/placeholders/text.gif", entityModel,ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_SYNC_TEXT);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}
	}),
    /**
     * Text frame sync leaf with the path "…/sync/textFrame/" and type
     * TEMP_PLACEHOLDER_SYNC_TEXT_FRAME.
     */
    TEMPLATING_PLACEHOLDER_SYNC_TEXT_FRAME_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "textFrame/");
			isonFileInfo.setName(Messages.TextFrame);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/placeholders/textFrame.gif", entityModel,ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_SYNC_TEXT_FRAME);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}
	}),
    /**
     * Table sync leaf. The folder segment is "table/" and the type is TEMP_PLACEHOLDER_SYNC_TABLE.
     */
    TEMPLATING_PLACEHOLDER_SYNC_TABLE_UPDATE_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "table/");
			isonFileInfo.setName(Messages.Table);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/placeholders/table.gif", entityModel,ScriptExamplesNode.SCRIPT_TYPE.TEMP_PLACEHOLDER_SYNC_TABLE);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}
	}),
    
	/**
	 * Layout rule example branch with the path "…/templating/layoutRules/". No script type is
	 * passed, so this node only groups the frame, text and table example sub-branches.
	 */
	TEMPLATING_LAYOUT_RULES_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "layoutRules/");
			isonFileInfo.setName(Messages.LayoutRules);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
                    TEMPLATING_LAYOUT_RULES_FRAME_SCRIPT_EXAMPLE,
                    TEMPLATING_LAYOUT_RULES_TEXT_SCRIPT_EXAMPLE,
                    TEMPLATING_LAYOUT_RULES_TABLE_SCRIPT_EXAMPLE,
			};
		}	
	}),
	
	/**
	 * Frame layout rule examples. The example tree uses capitalized segments ("Frame/", then
	 * "Condition/" and "Rules/"), while the project-side layout rules use "frame/", "condition/"
	 * and "rule/". A path built for one tree therefore does not match the other.
	 */
	TEMPLATING_LAYOUT_RULES_FRAME_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "Frame/");
			isonFileInfo.setName(Messages.Frame);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
                    TEMPLATING_LAYOUT_RULES_FRAME_CONDITION_SCRIPT_EXAMPLE,
                    TEMPLATING_LAYOUT_RULES_FRAME_RULES_SCRIPT_EXAMPLE
			};
		}	
	}),
    
    /**
     * Condition leaf under the frame examples. The path is "…/layoutRules/Frame/Condition/" and
     * the type is LAYOUT_RULES_FRAME_CONDITION.
     */
    TEMPLATING_LAYOUT_RULES_FRAME_CONDITION_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "Condition/");
			isonFileInfo.setName(Messages.Condition);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel, ScriptExamplesNode.SCRIPT_TYPE.LAYOUT_RULES_FRAME_CONDITION);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}	
	}),
    /**
     * Rules leaf under the frame examples. The path is "…/layoutRules/Frame/Rules/" and the type
     * is LAYOUT_RULES_FRAME_RULES.
     */
    TEMPLATING_LAYOUT_RULES_FRAME_RULES_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "Rules/");
			isonFileInfo.setName(Messages.Rules);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel, ScriptExamplesNode.SCRIPT_TYPE.LAYOUT_RULES_FRAME_RULES);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}	
	}),
    
    
    
    /**
     * Text layout rule examples. Like the frame branch, this folder has a condition leaf and a
     * rules leaf, under "…/layoutRules/Text/".
     */
    TEMPLATING_LAYOUT_RULES_TEXT_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "Text/");
			isonFileInfo.setName(Messages.Text);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
                    TEMPLATING_LAYOUT_RULES_TEXT_CONDITION_SCRIPT_EXAMPLE,
                    TEMPLATING_LAYOUT_RULES_TEXT_RULES_SCRIPT_EXAMPLE
			};
		}	
	}),
    /**
     * Condition leaf for text layout rule examples, tagged LAYOUT_RULES_TEXT_CONDITION, with the
     * path "…/Text/Condition/".
     */
    TEMPLATING_LAYOUT_RULES_TEXT_CONDITION_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "Condition/");
			isonFileInfo.setName(Messages.Condition);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel, ScriptExamplesNode.SCRIPT_TYPE.LAYOUT_RULES_TEXT_CONDITION);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}	
	}),
    /**
     * Rules leaf for text layout rule examples, tagged LAYOUT_RULES_TEXT_RULES, with the path
     * "…/Text/Rules/".
     */
    TEMPLATING_LAYOUT_RULES_TEXT_RULES_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "Rules/");
			isonFileInfo.setName(Messages.Rules);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel, ScriptExamplesNode.SCRIPT_TYPE.LAYOUT_RULES_TEXT_RULES);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}	
	}),
    
    /**
     * Table layout rule examples. This branch lists only a rules child, with no condition leaf,
     * which matches the project-side TABLE_LAYOUT_RULES.
     */
    TEMPLATING_LAYOUT_RULES_TABLE_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "Table/");
			isonFileInfo.setName(Messages.Table);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
                                TEMPLATING_LAYOUT_RULES_TABLE_RULES_SCRIPT_EXAMPLE
				
			};
		}	
	}),
    
    
    /**
     * Rules leaf for table layout rule examples, tagged LAYOUT_RULES_TABLE_RULES, with the path
     * "…/layoutRules/Table/Rules/".
     */
    TEMPLATING_LAYOUT_RULES_TABLE_RULES_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "Rules/");
			isonFileInfo.setName(Messages.Rules);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel, ScriptExamplesNode.SCRIPT_TYPE.LAYOUT_RULES_TABLE_RULES);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {};
		}	
	}),
	/**
	 * Table example branch, tagged TABLEINSERTMETHOD, with the path
	 * "…/templating/tableinsertmethod/". Its single child appends no segment, so the child shares
	 * this same folder.
	 */
	TEMPLATING_TABLE_SCRIPT_EXAMPLE(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationPanelsScriptExampleNode configParent = (IsonConfigurationPanelsScriptExampleNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "tableinsertmethod/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_TABLES);
			return new IsonConfigurationPanelsScriptExampleNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel, ScriptExamplesNode.SCRIPT_TYPE.TABLEINSERTMETHOD);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
					TABLEINSERTMETHOD_SCRIPT_EXAMPLE,
			};
		}	
	}),
	/**
	 * Client folder directly under the root. It builds its info from the root's getIsonInfo and
	 * records the name as the client name. The path is the root's repository path plus the name
	 * and a slash, so a root at "repo/" and a name of "c1" give "repo/c1/".
	 */
	CLIENT(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			RootNode configParent = (RootNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonInfo());
			isonFileInfo.setName(name);
			isonFileInfo.setClientName(name);
			isonFileInfo.setRepositoryPath(configParent.getRepositoryPath() + name + "/");
			return new ClientNode(parent, isonFileInfo, "icons/icon_folder.gif");
		}
	}),
	
	/**
	 * Project folder under a client. It builds its info from the client's folder info and appends
	 * "custom/", the name and a slash, so "repo/c1/" with a name of "p1" gives
	 * "repo/c1/custom/p1/". This node is the one that the templating and placeholder creators
	 * reach up to for the EntityModel.
	 */
	PROJECT(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			ClientNode configParent = (ClientNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setName(name);
			isonFileInfo.setCometProjectName(name);
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "custom/" + name + "/");
			return new IsonConfigurationProjectNodeNode(parent, isonFileInfo, "icons/icon_folder.gif",entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			// The six top-level areas of a project. Each of them casts its parent to
			// IsonConfigurationProjectNodeNode or to the CometConfigurationNode base, so the
			// returned project node satisfies every one of those casts.
			return new COMET_CONFIGURATION_STRUCTURE[] {
					IDD_PANELS,
					MANAGEMENT_PLANNER,
					WHITEBOARD,
					SCRIPT_LIBRARY,
					EVENT_SCRIPT,
					TEMPLATING,
					
			};
		}
	}),
	/**
	 * In-design desktop panel folder with the path "repo/c1/custom/p1/panel/". It passes every
	 * PanelNodeInDesignDesktopPanels panel type to the panels node and passes null for the entity
	 * model instead of the argument.
	 */
	IDD_PANELS(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationProjectNodeNode configParent = (IsonConfigurationProjectNodeNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_PANELS);
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "panel/");
			return new IsonConfigurationPanelsNode(parent, isonFileInfo, "icons/icon_folder.gif", null, PanelNodeInDesignDesktopPanels.PANEL_TYPE.values());
		}

		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			// The seven panel kinds below. Each casts its parent to IsonConfigurationPanelsNode,
			// which is what create returns above. PAGE_TEMPLATES_PANEL is itself a panels node, so
			// it can hold further children.
			return new COMET_CONFIGURATION_STRUCTURE[] {
					PRODUCT_POOL_PANEL,
					PUBLICATION_PANEL,
					TEMPLATES_PANEL,
					PREVIEW_PANEL,
					SETTINGS_PANEL,
					DIALOG_PRODUCT_SELECTION__PANEL,
					PAGE_TEMPLATES_PANEL,
					
			};
		}
	}),

	/**
	 * Management planner folder with the path "…/p1/planner/". Its label is a literal string
	 * rather than a Messages entry, so it is not localized the way most other labels are. All
	 * PanelNodeManagementPlanner panel types are passed on.
	 */
	MANAGEMENT_PLANNER(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationProjectNodeNode configParent = (IsonConfigurationProjectNodeNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "planner/");
			isonFileInfo.setName("Management Planner");
			return new IsonConfigurationPanelsNode(parent, isonFileInfo, "icons/icon_folder.gif", null, PanelNodeManagementPlanner.PANEL_TYPE.values());
		}

		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
					DOCUMENT_PLANNING,
					PUBLISHING_TREE,
					BOOKS,
					
			};
		}
	}),	
	/**
	 * Planner leaf for the publication tree, with the path "…/planner/publication/" and panel type
	 * PUBLICATION_TREE.
	 */
	PUBLISHING_TREE(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			CometConfigurationNodeCreator.IsonConfigurationPanelsNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setName("Publication Tree");
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "publication/");
			return new PanelNodeManagementPlanner(parent, isonFileInfo, "icons/icon_folder.gif", PanelNodeManagementPlanner.PANEL_TYPE.PUBLICATION_TREE);
		}
	}),		
	/**
	 * Planner leaf for document planning, with the path "…/planner/document/" and panel type
	 * DOCUMENT_PLANING.
	 */
	DOCUMENT_PLANNING(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			CometConfigurationNodeCreator.IsonConfigurationPanelsNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setName("Document Planning");
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "document/");
			return new PanelNodeManagementPlanner(parent, isonFileInfo, "icons/icon_folder.gif", PanelNodeManagementPlanner.PANEL_TYPE.DOCUMENT_PLANING);
		}
	}),		
	/**
	 * Planner leaf for books, with the path "…/planner/book/" and panel type BOOKS. The label uses
	 * the plural "Books", while the folder segment is the singular "book/".
	 */
	BOOKS(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			CometConfigurationNodeCreator.IsonConfigurationPanelsNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setName("Books");
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "book/");
			return new PanelNodeManagementPlanner(parent, isonFileInfo, "icons/icon_folder.gif", PanelNodeManagementPlanner.PANEL_TYPE.BOOKS);
		}
	}),
	/**
	 * The whiteboard's only child. It appends "document/" under the whiteboard path, giving
	 * "…/p1/whiteboard/document/", and creates a whiteboard panel of type ACTIONS.
	 */
	WHITEBOARD_ACTIONS_FOLDER(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			CometConfigurationNodeCreator.IsonConfigurationPanelsNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "document/");
			isonFileInfo.setName("Document Actions");
			return new PanelNodeWhiteboard(parent, isonFileInfo, "icons/icon_folder.gif", PanelNodeWhiteboard.PANEL_TYPE.ACTIONS);
		}
	}),
	/**
	 * Whiteboard folder with the path "…/p1/whiteboard/". It receives all PanelNodeWhiteboard
	 * panel types and a null entity model.
	 */
	WHITEBOARD(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			IsonConfigurationProjectNodeNode configParent = (IsonConfigurationProjectNodeNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "whiteboard/");
			isonFileInfo.setName("Whiteboard");
			return new IsonConfigurationPanelsNode(parent, isonFileInfo, "icons/icon_folder.gif", null, PanelNodeWhiteboard.PANEL_TYPE.values());	
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
					WHITEBOARD_ACTIONS_FOLDER,
			};
		}
	}),
	/**
	 * Product pool panel leaf, at "…/panel/productpool/", and the only panel leaf here with the
	 * history_obj icon.
	 */
	PRODUCT_POOL_PANEL(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			CometConfigurationNodeCreator.IsonConfigurationPanelsNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "productpool/");
			isonFileInfo.setName(Messages.ProductPool);
			return new PanelNodeInDesignDesktopPanels(parent, isonFileInfo, "icons/history_obj.gif", PanelNodeInDesignDesktopPanels.PANEL_TYPE.PRODUCT_POOL);
		}
	}),
	/**
	 * Publication panel leaf, at "…/panel/publication/", with type PUBLICATIONS.
	 */
	PUBLICATION_PANEL(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			CometConfigurationNodeCreator.IsonConfigurationPanelsNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "publication/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_PUBLICATION_PANEL);
			return new PanelNodeInDesignDesktopPanels(parent, isonFileInfo, "icons/icon_folder.gif", PanelNodeInDesignDesktopPanels.PANEL_TYPE.PUBLICATIONS);
		}
	}),
	/**
	 * Template panel leaf, at "…/panel/template/", with type TEMPLATES.
	 */
	TEMPLATES_PANEL(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			CometConfigurationNodeCreator.IsonConfigurationPanelsNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "template/");
			isonFileInfo.setName(Messages.Template);
			return new PanelNodeInDesignDesktopPanels(parent, isonFileInfo, "icons/icon_folder.gif", PanelNodeInDesignDesktopPanels.PANEL_TYPE.TEMPLATES);
		}
	}),
	/**
	 * Nested panels folder for page templates. It builds on the IDD panels path, giving
	 * "…/p1/panel/pagetemplate/", unlike the templating-side PAGE_TEMPLATES at
	 * "…/p1/pagetemplate/". It receives the full PanelNodeInDesignDesktopPanels type list again.
	 */
	PAGE_TEMPLATES_PANEL(new CometConfigurationNodeCreator(null, null, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			IsonConfigurationPanelsNode configParent = (IsonConfigurationPanelsNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "pagetemplate/");
			isonFileInfo.setName("Page Templates");
			return new IsonConfigurationPanelsNode(parent, isonFileInfo, "icons/icon_folder.gif", null, PanelNodeInDesignDesktopPanels.PANEL_TYPE.values());
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			// The only child of the page template panel folder is the insert script leaf, which
			// casts its parent to IsonConfigurationPanelsNode and so fits the node returned above.
			return new COMET_CONFIGURATION_STRUCTURE[] {
					INSERT_SCRIPTS,
			};
		}
	}),
	/**
	 * Insert script leaf, at "…/panel/pagetemplate/insert/", with panel type INSERT_SCRIPTS.
	 */
	INSERT_SCRIPTS(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			CometConfigurationNodeCreator.IsonConfigurationPanelsNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "insert/");
			isonFileInfo.setName("Insert Scripts");
			return new PanelNodeInDesignDesktopPanels(parent, isonFileInfo, "icons/icon_folder.gif", PanelNodeInDesignDesktopPanels.PANEL_TYPE.INSERT_SCRIPTS);
		}
	}),
	/**
	 * Preview panel. It returns a PreviewNode instead of a panel node and forwards the entityModel
	 * argument it received, where the sibling panel leaves pass no entity model.
	 */
	PREVIEW_PANEL(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			CometConfigurationNodeCreator.IsonConfigurationPanelsNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "preview/");
			isonFileInfo.setName(Messages.Preview);
			return new PreviewNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
	}),
	/**
	 * Settings panel leaf, at "…/panel/settings/", with type SETTING.
	 */
	SETTINGS_PANEL(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			CometConfigurationNodeCreator.IsonConfigurationPanelsNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "settings/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_SETTINGS_PANEL);
			return new PanelNodeInDesignDesktopPanels(parent, isonFileInfo, "icons/icon_folder.gif", PanelNodeInDesignDesktopPanels.PANEL_TYPE.SETTING);
		}
	}),
	/**
	 * Product selection dialog panel. It appends two segments at once, so its folder
	 * "…/panel/productpool/selection/" lies inside the product pool panel's folder.
	 */
	DIALOG_PRODUCT_SELECTION__PANEL(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {	
			CometConfigurationNodeCreator.IsonConfigurationPanelsNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "productpool/selection/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_DIALOG_PRODUCT_SELECTION_PANEL);
			return new PanelNodeInDesignDesktopPanels(parent, isonFileInfo, "icons/icon_folder.gif", PanelNodeInDesignDesktopPanels.PANEL_TYPE.PRODUCT_POOL_SELECTION);
		}
	}),
	/**
	 * Script library folder at "…/p1/include/". The creator is constructed with a label and icon,
	 * but create sets the same label and icon literally rather than reading them through getName
	 * and getImage. There is no getNodes override here.
	 */
	SCRIPT_LIBRARY(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_SCRIPT_LIBRARY, "icons/icon_folder.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "include/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_SCRIPT_LIBRARY);
			return new IsonConfigurationScriptLibraryNode(parent, isonFileInfo, "icons/icon_folder.gif", null);
		}
	}),

	/**
	 * Example leaf under the table example branch. It appends no path segment, so it reads from
	 * the same "…/tableinsertmethod/" folder as its parent.
	 */
	TABLEINSERTMETHOD_SCRIPT_EXAMPLE(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_TABLE_INSERT_METHODE);
			
			return new ScriptExamplesNode(parent, isonFileInfo, "icons/icon_folder.gif", ScriptExamplesNode.SCRIPT_TYPE.TABLEINSERTMETHOD);
		}
	}),
        
    /**
     * Product pool panel example leaf at "…/ScriptExample/panels/productpool/", tagged
     * PANEL_PRODUCT_POOL.
     */
    PANEL_PRODUCT_POOL_SCRIPT_EXAMPLE(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "productpool/");
			isonFileInfo.setName(Messages.ProductPool);
			
			return new ScriptExamplesNode(parent, isonFileInfo, "icons/icon_folder.gif", ScriptExamplesNode.SCRIPT_TYPE.PANEL_PRODUCT_POOL);
		}
	}),
    /**
     * Publication panel example leaf at "…/ScriptExample/panels/publication/", tagged
     * PANEL_PUBLICATIONS.
     */
    PANEL_PUBLICATION_SCRIPT_EXAMPLE(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode configParent = (CometConfigurationNodeCreator.IsonConfigurationPanelsScriptExampleNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "publication/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_PUBLICATION_PANEL);
			
			return new ScriptExamplesNode(parent, isonFileInfo, "icons/icon_folder.gif", ScriptExamplesNode.SCRIPT_TYPE.PANEL_PUBLICATIONS);
		}
	}),
    /**
     * Template example leaf. It builds its info from getIsonInfo and appends no segment, so it
     * keeps its parent's path and is tagged with the general TEMPLATING script type.
     */
    TEMPLATES_SCRIPT_EXAMPLE(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonInfo());
			isonFileInfo.setName(Messages.Template);
			
			return new ScriptExamplesNode(parent, isonFileInfo, "icons/icon_folder.gif", ScriptExamplesNode.SCRIPT_TYPE.TEMPLATING);
		}
	}),
	/**
	 * Event script folder at "…/p1/event/". Its label and icon come from getName and getImage,
	 * which return the values given to this creator's constructor, so changing those arguments
	 * changes the node.
	 */
	EVENT_SCRIPT(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_EVENT_SCRIPT, "icons/icon_folder.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setName(getName());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "event/");
			return new IsonConfigurationAutoNode(parent, isonFileInfo, getImage(), entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			// The seven event folders below. Each casts its parent only to the
			// CometConfigurationNode base and reads getIsonFolderInfo, so they fit under the auto
			// node returned above.
			return new COMET_CONFIGURATION_STRUCTURE[] {
					EVENT_SCRIPT_DOCUMENT,
					EVENT_SCRIPT_DROP_URL,
					EVENT_SCRIPT_LINK_URL,
					EVENT_SCRIPT_PREVIEW,
					EVENT_SCRIPT_PRODUCT_POOL,
					EVENT_SCRIPT_PUBLICATION,
					EVENT_SCRIPT_SESSION,

			};
		}
	}),
	
	/**
	 * Document event folder at "…/event/document/", with event type DOCUMENT.
	 */
	EVENT_SCRIPT_DOCUMENT(new CometConfigurationNodeCreator(Messages.Document, "icons/icon_folder.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "document/");
			isonFileInfo.setName(Messages.Document);
			return new EventScriptNode(parent, isonFileInfo, "icons/icon_folder.gif", EventScriptNode.EVENT_SCRIPT_TYPE.DOCUMENT);
		}
	}),
	/**
	 * Drop URL event folder at "…/event/dropurl/", with type DROP_URL.
	 */
	EVENT_SCRIPT_DROP_URL(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_EVENT_SCRIPT_DROP_URL, "icons/icon_folder.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "dropurl/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_EVENT_SCRIPT_DROP_URL);
			return new EventScriptNode(parent, isonFileInfo, "icons/icon_folder.gif", EventScriptNode.EVENT_SCRIPT_TYPE.DROP_URL);
		}
	}),
	/**
	 * Link URL event folder. Its segment is "url/", giving "…/event/url/", and its type is
	 * LINK_URL.
	 */
	EVENT_SCRIPT_LINK_URL(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_EVENT_SCRIPT_URL_LINK, "icons/icon_folder.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "url/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_EVENT_SCRIPT_URL_LINK);
			return new EventScriptNode(parent, isonFileInfo, "icons/icon_folder.gif", EventScriptNode.EVENT_SCRIPT_TYPE.LINK_URL);
		}
	}),
	/**
	 * Preview event folder at "…/event/preview/", with type PREVIEW. The node's label is set by
	 * create from Messages.Preview.
	 */
	EVENT_SCRIPT_PREVIEW(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_EVENT_SCRIPT_DROP_URL, "icons/icon_folder.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "preview/");
			isonFileInfo.setName(Messages.Preview);
			return new EventScriptNode(parent, isonFileInfo, "icons/icon_folder.gif", EventScriptNode.EVENT_SCRIPT_TYPE.PREVIEW);
		}
	}),
	/**
	 * Product pool event folder at "…/event/productpool/", with type PRODUCT_POOL. The label comes
	 * from Messages.ProductPool in create.
	 */
	EVENT_SCRIPT_PRODUCT_POOL(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_EVENT_SCRIPT_DROP_URL, "icons/icon_folder.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "productpool/");
			isonFileInfo.setName(Messages.ProductPool);
			return new EventScriptNode(parent, isonFileInfo, "icons/icon_folder.gif", EventScriptNode.EVENT_SCRIPT_TYPE.PRODUCT_POOL);
		}
	}),
	/**
	 * Publication event folder at "…/event/publication/", with type PUBLICATION.
	 */
	EVENT_SCRIPT_PUBLICATION(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_EVENT_SCRIPT_DROP_URL, "icons/icon_folder.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "publication/");
			isonFileInfo.setName(Messages.Publication);
			return new EventScriptNode(parent, isonFileInfo, "icons/icon_folder.gif", EventScriptNode.EVENT_SCRIPT_TYPE.PUBLICATION);
		}
	}),
	/**
	 * Session event folder. The path is "…/event/session/", while the label is the login message,
	 * so the folder name and the displayed text differ.
	 */
	EVENT_SCRIPT_SESSION(new CometConfigurationNodeCreator(Messages.Login, "icons/icon_folder.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "session/");
			isonFileInfo.setName(Messages.Login);
			return new EventScriptNode(parent, isonFileInfo, "icons/icon_folder.gif", EventScriptNode.EVENT_SCRIPT_TYPE.SESSION);
		}
	}),

	/**
	 * Templating folder. It appends no segment, so its path equals the project path, for example
	 * "repo/c1/custom/p1/", and each child adds its own folder directly beneath the project.
	 */
	TEMPLATING(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_TEMPLATING, "icons/icon_folder.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFolderInfo());
            isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_TEMPLATING);
            return new TemplatingNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			// The five templating areas. TABLES, TEMPLATES, PAGE_TEMPLATES and LAYOUT_RULES cast
			// their parent to TemplatingNode, which create returns above; PLACEHOLDER casts to the
			// CometConfigurationNode base, which the TemplatingNode must also satisfy.
			return new COMET_CONFIGURATION_STRUCTURE[] {
					PLACEHOLDER,
					LAYOUT_RULES,
					TABLES,
                    PAGE_TEMPLATES,
                    TEMPLATES,

			};
		}
	}),
	/**
	 * Table folder at "…/p1/table/". The TemplatingNode cast sits inline inside the constructor
	 * call, so a wrong parent fails on this first statement.
	 */
	TABLES(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_TABLES, "icons/icon_folder.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonFileInfo isonFileInfo = new IsonFileInfo((((TemplatingNode)parent).getIsonFileInfo()));
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "table/");
			isonFileInfo.setName(getName());
			
			return new IsonConfigurationAutoNode(parent, isonFileInfo, getImage(), entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
					TABLE_TEMPLATES,
					TABLE_INSERT_METHODS,
			};
		}
	}),
	/**
	 * Table template leaf. Its parent is the auto node returned by TABLES, so the path becomes
	 * "…/p1/table/template/".
	 */
	TABLE_TEMPLATES(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "template/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_TABLE_TEMPLATES);
			return new TableTemplateNode(parent, isonFileInfo, "icons/icon_folder.gif");
		}
	}),
	TABLE_INSERT_METHODS(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			// Two steps up from the table folder: the parent is the templating node, and its
			// parent is the project node. The entity model is taken from there rather than from
			// the argument, so this creator fails unless it is used at exactly that depth.
			CometConfigurationNodeCreator.IsonConfigurationProjectNodeNode cometProjectPararent = (CometConfigurationNodeCreator.IsonConfigurationProjectNodeNode) parent.getParentItem().getParentItem();
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "tableinsertmethod/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_TABLE_INSERT_METHODE);
			// The node gets the path "…/p1/table/tableinsertmethod/" and the project's
			// EntityModel.
			return new TableInsertMethodeNode(parent, isonFileInfo, "icons/icon_folder.gif", cometProjectPararent.getEntityModel());
		}
	}),
	TEMPLATES(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image,
				EntityModel entityModel) {
			
			// Template leaf directly under templating. Its path is "…/p1/template/", a different
			// folder from the table templates at "…/p1/table/template/".
			TemplatingNode configParent = (TemplatingNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "template/");
			isonFileInfo.setName(Messages.Templates);
			// Only one step up is needed here, because the templating node's parent is the project
			// node.
			CometConfigurationNodeCreator.IsonConfigurationProjectNodeNode cometProjectPararent = (CometConfigurationNodeCreator.IsonConfigurationProjectNodeNode) parent.getParentItem();
			return new TemplateNode(parent, isonFileInfo, "icons/icon_folder.gif", cometProjectPararent.getEntityModel());
		}
	}),
	
	/**
	 * Page template leaf under templating, at "…/p1/pagetemplate/". It is a separate folder from
	 * the panel-side "…/p1/panel/pagetemplate/".
	 */
	PAGE_TEMPLATES(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			TemplatingNode configParent = (TemplatingNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "pagetemplate/");
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_PAGE_TEMPLATES);
			
			return new PageTemplateNode(parent, isonFileInfo, "icons/icon_folder.gif");
		}
	}),
	/**
	 * Placeholder folder at "…/p1/placeholder/". It uses the two-argument creator constructor and
	 * returns an auto node subclass that adds a Search entry to the context menu.
	 */
	PLACEHOLDER(new CometConfigurationNodeCreator(Messages.Placeholder, "icons/placeholders/placeholder.gif") {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonFileInfo isonFileInfo = new IsonFileInfo(((CometConfigurationNode)parent).getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "placeholder/");
			isonFileInfo.setName(getName());
			return new IsonConfigurationAutoNode(parent, isonFileInfo, getImage(), entityModel) {
				@Override
				public AbstractIsonPopupItem[] getMenuItems() {
					// The inherited menu items come first; the search entry is appended after
					// them.
					AbstractIsonPopupItem[] menuItems = super.getMenuItems();
					// The item is typed to IsonConfigurationAutoNode entries. It reports itself as
					// enabled and visible for multiple selections, so it never depends on what is
					// selected.
					AbstractIsonPopupItem searchPlaceholderItem = new IsonSinglePopupItem<IsonConfigurationAutoNode, IsonInfo>() {
						@Override
						public String getLabel() {
							return "Search";
						}

						@Override
						public boolean showWhenMultiSelect() {
							return true;
						}

						@Override
						public boolean isEnabled(IsonPopupItemEntry<IsonConfigurationAutoNode, IsonInfo> _entry) {
							return true;
						}

						@Override
						protected void executeAction(IsonTree _tree, IsonPopupItemEntry<IsonConfigurationAutoNode, IsonInfo> _entry) {
							// The dialog gets the placeholder folder's info, captured from the
							// enclosing create, and the EntityModel of the item two levels up,
							// cast to the project node. Display.getCurrent() returns null when
							// called off the SWT UI thread, so this action must run on that
							// thread.
							SearchPlaceholder searchPlaceholder = new SearchPlaceholder(Display.getCurrent().getActiveShell(), isonFileInfo, (((IsonConfigurationProjectNodeNode)getParentItem().getParentItem()).getEntityModel()) );
							searchPlaceholder.open();
						}

						@Override
						public String getImage() {
							return "icons/search.gif";
						}

						@Override
						public IsonPopupItemCategory getCategory() {
							// SEARCH category at position 0. How the menu uses these two values to
							// order entries is decided by the popup code that reads them.
							return IsonPopupItemCategory.SEARCH;
						}

						@Override
						public int getPosition() {
							return 0;
						}
					};
					// ArrayUtils.join receives a two-row array, with the inherited items as one
					// row and the single search item as the other, and its result becomes the
					// node's menu.
					return ArrayUtils.join(new AbstractIsonPopupItem[][]{menuItems, {searchPlaceholderItem}});
				}
			};
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			// The nine placeholder kinds. Apart from the two script folders, each returns a
			// PlaceholderNode that reuses the placeholder folder's path instead of adding a
			// segment, and differs only in label, icon and PlaceholderType.
			return new COMET_CONFIGURATION_STRUCTURE[] {
					AZ_PLACEHOLDER,
					CROSSREF_PLACEHOLDER,
					IMAGE_PLACEHOLDER,
					MULTIFRAMES_PLACEHOLDER,
					TEXT_PLACEHOLDER,
					TABLE_PLACEHOLDER,
					TEXTFRAME_PLACEHOLDER,
					PREFIX_SUFFIX_SCRIPT,
					COMPARE_SCRIPT,
			};
		}
	}),
	/**
	 * Text placeholder. Unlike its siblings, it is built on CometConfigPlaceholderItemCreator,
	 * whose constructor also carries the TEXT placeholder type alongside the label and icon.
	 */
	TEXT_PLACEHOLDER(new CometConfigPlaceholderItemCreator(Messages.Text, "icons/placeholders/text.gif", CometPlaceholder.PlaceholderType.TEXT, null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			// The parent is the placeholder folder, its parent is the templating node, and the
			// next is the project node, whose EntityModel the placeholder node receives.
			CometConfigurationNodeCreator.IsonConfigurationProjectNodeNode cometProjectPararent = (CometConfigurationNodeCreator.IsonConfigurationProjectNodeNode) parent.getParentItem().getParentItem();	
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			// The cast to IsonFolderInfo throws ClassCastException if the parent's info is a plain
			// file info, so the parent must carry folder info.
			IsonFileInfo isonFileInfo = new IsonFileInfo((IsonFolderInfo)configParent.getIsonInfo());
			isonFileInfo.setName(Messages.Text);
			// The Comet project name is carried over explicitly from the parent's file info onto
			// the new info.
			isonFileInfo.setCometProjectName(configParent.getIsonFileInfo().getCometProjectName());
			return new PlaceholderNode(parent, isonFileInfo, "icons/placeholders/text.gif", CometPlaceholder.PlaceholderType.TEXT,cometProjectPararent.getEntityModel());
		}
	}),
	
	/**
	 * A-Z placeholder. It passes null as the placeholder type, which distinguishes it from the
	 * typed siblings below while sharing the same folder.
	 */
	AZ_PLACEHOLDER(new CometConfigurationNodeCreator(Messages.AZ, "icons/alphab_sort_co.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationProjectNodeNode cometProjectPararent = (IsonConfigurationProjectNodeNode) parent.getParentItem().getParentItem();	
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo((IsonFolderInfo)configParent.getIsonInfo());
			isonFileInfo.setName(Messages.AZ);
			isonFileInfo.setCometProjectName(configParent.getIsonFileInfo().getCometProjectName());
			return new PlaceholderNode(parent, isonFileInfo, "icons/alphab_sort_co.gif", null, cometProjectPararent.getEntityModel());
		}
	}),
	
	/**
	 * Cross-reference placeholder, typed CROSSREF, with the crossref icon.
	 */
	CROSSREF_PLACEHOLDER(new CometConfigurationNodeCreator(Messages.CrossrefPlaceholder, "icons/placeholders/crossref.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationProjectNodeNode cometProjectParent = (IsonConfigurationProjectNodeNode) parent.getParentItem().getParentItem();	
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo((IsonFolderInfo)configParent.getIsonInfo());
			isonFileInfo.setName(Messages.CrossrefPlaceholder);
			isonFileInfo.setCometProjectName(configParent.getIsonFileInfo().getCometProjectName());
			return new PlaceholderNode(parent, isonFileInfo, "icons/placeholders/crossref.gif", CometPlaceholder.PlaceholderType.CROSSREF,cometProjectParent.getEntityModel());
		}
	}),
	
	/**
	 * Image frame placeholder, typed IMAGEFRAME.
	 */
	IMAGE_PLACEHOLDER(new CometConfigurationNodeCreator(Messages.ImageFrame, "icons/placeholders/image.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationProjectNodeNode cometProjectParent = (IsonConfigurationProjectNodeNode) parent.getParentItem().getParentItem();	
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo((IsonFolderInfo)configParent.getIsonInfo());
			isonFileInfo.setName(Messages.ImageFrame);
			isonFileInfo.setCometProjectName(configParent.getIsonFileInfo().getCometProjectName());
			return new PlaceholderNode(parent, isonFileInfo, "icons/placeholders/image.gif", CometPlaceholder.PlaceholderType.IMAGEFRAME,cometProjectParent.getEntityModel());
		}
	}),
	
	/**
	 * Text frame placeholder, typed TEXTFRAME.
	 */
	TEXTFRAME_PLACEHOLDER(new CometConfigurationNodeCreator(Messages.TextFrame, "icons/placeholders/textFrame.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationProjectNodeNode cometProjectParent = (IsonConfigurationProjectNodeNode) parent.getParentItem().getParentItem();	
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo((IsonFolderInfo)configParent.getIsonInfo());
			isonFileInfo.setName(Messages.TextFrame);
			isonFileInfo.setCometProjectName(configParent.getIsonFileInfo().getCometProjectName());
			return new PlaceholderNode(parent, isonFileInfo, "icons/placeholders/textFrame.gif", CometPlaceholder.PlaceholderType.TEXTFRAME,cometProjectParent.getEntityModel());
		}
	}),
	
	/**
	 * Frame placeholder. It builds a PlaceholderNode typed MULTIFRAMES with the text frame icon,
	 * so it shares its type with MULTIFRAMES_PLACEHOLDER but has a different label and icon.
	 */
	FRAME_PLACEHOLDER(new CometConfigurationNodeCreator(Messages.FramePlaceholder, "icons/placeholders/textFrame.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationProjectNodeNode cometProjectParent = (IsonConfigurationProjectNodeNode) parent.getParentItem().getParentItem();	
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo((IsonFolderInfo)configParent.getIsonInfo());
			isonFileInfo.setName(Messages.FramePlaceholder);
			isonFileInfo.setCometProjectName(configParent.getIsonFileInfo().getCometProjectName());
			return new PlaceholderNode(parent, isonFileInfo, "icons/placeholders/textFrame.gif", CometPlaceholder.PlaceholderType.MULTIFRAMES,cometProjectParent.getEntityModel());
		}
	}),
        
        /**
         * Table placeholder, typed TABLE.
         */
        TABLE_PLACEHOLDER(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_TABLE_PLACEHOLDER, "icons/placeholders/table.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationProjectNodeNode cometProjectParent = (IsonConfigurationProjectNodeNode) parent.getParentItem().getParentItem();	
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo((IsonFolderInfo)configParent.getIsonInfo());
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_TABLE_PLACEHOLDER);
			isonFileInfo.setCometProjectName(configParent.getIsonFileInfo().getCometProjectName());
			return new PlaceholderNode(parent, isonFileInfo, "icons/placeholders/table.gif", CometPlaceholder.PlaceholderType.TABLE,cometProjectParent.getEntityModel());
		}
	}),
    /**
     * Prefix/suffix script folder. Unlike the other placeholder children, it replaces the
     * inherited path with one built from the project's folder info.
     */
    PREFIX_SUFFIX_SCRIPT(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_PLACEHOLDER_PREFIX_SUFFIX_SCRIPT, "icons/icon_folder.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationProjectNodeNode cometProjectParent = (IsonConfigurationProjectNodeNode) parent.getParentItem().getParentItem();	
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo((IsonFolderInfo)configParent.getIsonInfo());
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_PLACEHOLDER_PREFIX_SUFFIX_SCRIPT);
			isonFileInfo.setCometProjectName(configParent.getIsonFileInfo().getCometProjectName());
            
            // With a project at "repo/c1/custom/p1/", the path becomes
            // "repo/c1/custom/p1/panel/placeholder/prepostfix/". This places the folder under the
            // panel area even though the node appears under templating.
            isonFileInfo.setRepositoryPath(new IsonFileInfo(cometProjectParent.getIsonFolderInfo()).getRepositoryPath() + "panel/placeholder/prepostfix/");
			return new PlaceholderPrefixSuffixScriptNode(parent, isonFileInfo, "icons/icon_folder.gif", cometProjectParent.getEntityModel());
		}
	}),
    /**
     * Compare script folder. The icon path comes from Images.PLACEHOLDER.COMPARE_SCRIPT for both
     * the creator and the node, so the two stay in step if that constant changes.
     */
    COMPARE_SCRIPT(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_PLACEHOLDER_COMPARE_SCRIPT, Images.PLACEHOLDER.COMPARE_SCRIPT.getPath(), null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationProjectNodeNode cometProjectParent = (IsonConfigurationProjectNodeNode) parent.getParentItem().getParentItem();	
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo((IsonFolderInfo)configParent.getIsonInfo());
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_PLACEHOLDER_COMPARE_SCRIPT);
			isonFileInfo.setCometProjectName(configParent.getIsonFileInfo().getCometProjectName());
            
            // As with prefix/suffix, the path restarts at the project, giving
            // "…/p1/panel/placeholder/compare/".
            isonFileInfo.setRepositoryPath(new IsonFileInfo(cometProjectParent.getIsonFolderInfo()).getRepositoryPath() + "panel/placeholder/compare/");
			return new PlaceholderCompareScriptNode(parent, isonFileInfo, Images.PLACEHOLDER.COMPARE_SCRIPT.getPath(), cometProjectParent.getEntityModel());
		}
	}),
    
	/**
	 * Multi-frame placeholder, typed MULTIFRAMES, with the multiFrame icon.
	 */
	MULTIFRAMES_PLACEHOLDER(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_MULTIFRAMES_PLACEHOLDER, "icons/placeholders/multiFrame.gif", null) {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationProjectNodeNode cometProjectParent = (IsonConfigurationProjectNodeNode) parent.getParentItem().getParentItem();	
			CometConfigurationNode configParent = (CometConfigurationNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo((IsonFolderInfo)configParent.getIsonInfo());
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_MULTIFRAMES_PLACEHOLDER);
			isonFileInfo.setCometProjectName(configParent.getIsonFileInfo().getCometProjectName());
			return new PlaceholderNode(parent, isonFileInfo, "icons/placeholders/multiFrame.gif", CometPlaceholder.PlaceholderType.MULTIFRAMES,cometProjectParent.getEntityModel());
		}
	}),
	/**
	 * Layout rule folder at "…/p1/layout/", built on a TemplatingNode parent with a null entity
	 * model. Its three children cast their parent to IsonConfigurationLayoutRuleNode.
	 */
	LAYOUT_RULES(new CometConfigurationNodeCreator(Messages.LayoutRules, "icons/icon_folder.gif") {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			TemplatingNode configParent = (TemplatingNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "layout/");
			isonFileInfo.setName(Messages.LayoutRules);
			return new IsonConfigurationLayoutRuleNode(parent, isonFileInfo, "icons/icon_folder.gif", null);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
					FRAME_LAYOUT_RULES,
                    TEXT_LAYOUT_RULES,
     				TABLE_LAYOUT_RULES
			};
		}
	}),
	/**
	 * Frame layout rules at "…/p1/layout/frame/". It returns an auto node, the class its condition
	 * and rules children cast their parent to.
	 */
	FRAME_LAYOUT_RULES(new CometConfigurationNodeCreator(Messages.Frame, "icons/icon_folder.gif") {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonFileInfo isonFileInfo = new IsonFileInfo((((IsonConfigurationLayoutRuleNode)parent).getIsonFileInfo()));
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "frame/");
			isonFileInfo.setName(getName());
			return new IsonConfigurationAutoNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			// The condition folder is listed before the rules folder, and the text branch below
			// keeps the same order.
			return new COMET_CONFIGURATION_STRUCTURE[] {
					CONDITION_SCRIPT_FRAME_LR,
   					RULES_FLR,
			};
		}
	}),
	/**
	 * Rule leaf for frames at "…/layout/frame/rule/". It is typed FRAME, and its last argument is
	 * null.
	 */
	RULES_FLR(new CometConfigurationNodeCreator(Messages.Rules, "icons/icon_folder.gif") {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationAutoNode configParent = (IsonConfigurationAutoNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "rule/");
			isonFileInfo.setName(Messages.Rules);
			return new LayouRulesRuleNode(parent, isonFileInfo, "icons/icon_folder.gif", LayouRulesRuleNode.RULE_TYPE.FRAME, null);
		}
	}), 
	
	
	
	/**
	 * Condition leaf for frames at "…/layout/frame/condition/", typed FRAME.
	 */
	CONDITION_SCRIPT_FRAME_LR(new CometConfigurationNodeCreator(Messages.Condition, "icons/icon_folder.gif") {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationAutoNode configParent = (IsonConfigurationAutoNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "condition/");
			isonFileInfo.setName(Messages.Condition);
			return new LayouRulesConditionNode(parent, isonFileInfo, "icons/icon_folder.gif", LayouRulesConditionNode.CONDITION_TYPE.FRAME, null);
		}		
	}),
///////////////////////////////////text Enums//////////////////////////////
	TEXT_LAYOUT_RULES(new CometConfigurationNodeCreator(Messages.Text, "icons/icon_folder.gif") {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonFileInfo isonFileInfo = new IsonFileInfo((((IsonConfigurationLayoutRuleNode)parent).getIsonFileInfo()));
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "text/");
			isonFileInfo.setName(getName());
			return new IsonConfigurationAutoNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
					CONDITION_SCRIPT_TEXT_LR,
                    RULES_TLR,
			};
		}
	}),
    /**
     * Rule leaf for text at "…/layout/text/rule/", typed TEXT.
     */
    RULES_TLR(new CometConfigurationNodeCreator(Messages.Rules, "icons/icon_folder.gif") {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationAutoNode configParent = (IsonConfigurationAutoNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "rule/");
			isonFileInfo.setName(Messages.Rules);
			return new LayouRulesRuleNode(parent, isonFileInfo, "icons/icon_folder.gif", LayouRulesRuleNode.RULE_TYPE.TEXT, null);
		}
	}),
    /**
     * Condition leaf for text at "…/layout/text/condition/", typed TEXT.
     */
    CONDITION_SCRIPT_TEXT_LR(new CometConfigurationNodeCreator(Messages.Condition, "icons/icon_folder.gif") {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationAutoNode configParent = (IsonConfigurationAutoNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "condition/");
			isonFileInfo.setName(Messages.Condition);
			return new LayouRulesConditionNode(parent, isonFileInfo, "icons/icon_folder.gif", LayouRulesConditionNode.CONDITION_TYPE.TEXT, null);
		}
	}),
/////////////////////////////////////////table Enums//////////////////////////////	
	TABLE_LAYOUT_RULES(new CometConfigurationNodeCreator(Messages.Table, "icons/icon_folder.gif") {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonFileInfo isonFileInfo = new IsonFileInfo((((IsonConfigurationLayoutRuleNode)parent).getIsonFileInfo()));
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "table/");
			isonFileInfo.setName(getName());
			return new IsonConfigurationAutoNode(parent, isonFileInfo, "icons/icon_folder.gif", entityModel);
		}
		
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
					RULES_TABLELR,
			};
		}
	}),
	/**
	 * Rule leaf for tables at "…/layout/table/rule/", typed TABLE.
	 */
	RULES_TABLELR(new CometConfigurationNodeCreator(Messages.Rules, "icons/icon_folder.gif") {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			IsonConfigurationAutoNode configParent = (IsonConfigurationAutoNode)parent;
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonFileInfo());
			isonFileInfo.setRepositoryPath(isonFileInfo.getRepositoryPath() + "rule/");
			isonFileInfo.setName(Messages.Rules);
			return new LayouRulesRuleNode(parent, isonFileInfo, "icons/icon_folder.gif", LayouRulesRuleNode.RULE_TYPE.TABLE, null);
		}
	}), 
	/**
	 * The empty body overrides nothing, so create and getNodes for this constant come entirely
	 * from CometConfigurationNodeCreator with the given label and icon.
	 */
	PAGE_ADAPTATION_SCRIPT(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_PAGE_ADAPTATION_SCRIPT, "icons/icon_folder.gif") {}),
	/**
	 * This constant overrides only getNodes, so its own node comes from the base creator's create,
	 * while its four children are listed here.
	 */
	PAGE_GENERATION(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_PAGE_GENERATION, "icons/icon_folder.gif") {
		@Override
		public COMET_CONFIGURATION_STRUCTURE[] getNodes() {
			return new COMET_CONFIGURATION_STRUCTURE[] {
					TEXTFLOW_PREFIX_SCRIPT,
					TEMPLATE_SUBSTITUATION,
					BUILD_SUPPORT,
					PRODUCT_LIST,
			};
		}
	}),
	/**
	 * Like the three constants after it, this one has an empty body and relies on the base
	 * creator's behavior with its label and icon.
	 */
	TEXTFLOW_PREFIX_SCRIPT(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_TEXTFLOW_PREFIX_SCRIPT, "icons/icon_folder.gif") {}),
	TEMPLATE_SUBSTITUATION(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_TEMPLATE_SUBSTITUATION, "icons/icon_folder.gif") {}),
	BUILD_SUPPORT(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_BUILD_SUPPORT, "icons/icon_folder.gif") {}),
	PRODUCT_LIST(new CometConfigurationNodeCreator(Messages.CONFIGURATION_STRUCTURE_PRODUCT_LIST, "icons/icon_folder.gif") {}),
	/**
	 * Script folder. It builds its info from getIsonInfo, adds no path segment, and so shares its
	 * parent's path.
	 */
	SCRIPTS(new IsonItemCreator() {
		@Override
		public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
			CometConfigurationNode configParent = (CometConfigurationNode)parent;	
			IsonFileInfo isonFileInfo = new IsonFileInfo(configParent.getIsonInfo());
			isonFileInfo.setName(Messages.CONFIGURATION_STRUCTURE_SCRIPTS);
			return new ScriptNode(parent, isonFileInfo, "icons/icon_folder.gif");
		}
	});
	
	/**
	 * Fixed when each constant is built and public, so callers can reach the creator directly, for
	 * example to call getNodes on a CometConfigurationNodeCreator.
	 */
	public final IsonItemCreator isonItemCreator;
	
	/**
	 * Enum constructors are implicitly private. Each constant passes exactly one creator, which is
	 * kept for the life of the enum.
	 */
	private COMET_CONFIGURATION_STRUCTURE(IsonItemCreator _isonItemCreator) {
		isonItemCreator = _isonItemCreator;
	}

	/**
	 * Delegates unchanged to the stored creator, so the parent class rules and the path building
	 * described on each constant apply to every call made through here.
	 */
	public IsonItem create(IsonItem parent, String name, String image, EntityModel entityModel) {
		return isonItemCreator.create(parent, name, image, entityModel);
	}
}

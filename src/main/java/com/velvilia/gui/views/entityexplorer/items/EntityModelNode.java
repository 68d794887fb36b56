/*
 * A tree node in the entity explorer that stands for one entity model and offers its context menu,
 * its child nodes and its editor. The menu joins the base-class items with modify, delete,
 * duplicate, report and two XML search items. The delete item runs a background job that gathers
 * dependent config files keyed by repository path and then opens a confirmation dialog on the UI
 * thread. Project properties are read once in the constructor and used later by the report item.
 * The model field is read by every action when it runs, so a model set through setEntityModel
 * reaches all later actions, children and the decorator.
 */
package com.velvilia.gui.views.entityexplorer.items;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.DeleteEntityDialog;
import com.velvilia.gui.dialogs.ReportDialog;
import com.velvilia.gui.dialogs.deleteentity.model.ConfigFilePropertiesDelete;
import com.velvilia.gui.editors.entitymodeleditor.EntityModelEditor;
import com.velvilia.gui.popupmenu.items.AbstractIsonPopupItem;
import com.velvilia.gui.popupmenu.items.IsonPopupItemCategory;
import com.velvilia.gui.popupmenu.items.IsonSinglePopupItem;
import com.velvilia.gui.popupmenu.items.singleentries.IsonPopupItemEntry;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByRegexAsPluginConfigItem;
import com.velvilia.gui.popupmenu.predefineditems.searchxml.SearchXmlByTimeAsPluginConfigItem;
import com.velvilia.gui.views.entityexplorer.items.entitymodelnode.DuplicateEntityModel;
import com.velvilia.gui.views.entityexplorer.items.metadatanode.PageTemplateElementNode;
import com.velvilia.gui.views.entityexplorer.items.metadatanode.PageTemplateNode;
import com.velvilia.gui.views.entityexplorer.items.metadatanode.PlanningNode;
import com.velvilia.gui.views.entityexplorer.items.metadatanode.RealGridElementNode;
import com.velvilia.gui.widgets.isontree.IsonTree;
import com.velvilia.gui.widgets.isontree.decorators.IsonFileWithIdItemDecorator;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.gui.wizards.entitymodelmodify.ModifyEntityModelWizard;
import com.velvilia.projectproperties.ProjectProperties;
import com.velvilia.projectproperties.ProjectPropertyFile;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.comet.entity.CometEntity;
import com.velvilia.pubserver.comet.entity.CometProject;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.comet.entity.table.CometTableInsertMethod;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.eclipse.Decorators;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverLocks;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.pubserver.PubserverProjectUtils;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityModelNode extends IsonItemWithDecoratorInfo {

	final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
	
	/**
	 * Shared by the anonymous menu items, the children, the editor and the decorator; each reads
	 * the field at call time rather than capturing it at construction.
	 */
	private EntityModel model;
	ProjectPropertyFile	projectPropertyFile;
	ProjectProperties	 projectProperties;

	/**
	 * A ProjectPropertyFileException from loading the existing property file propagates, so no
	 * node is built without project properties.
	 */
	public EntityModelNode(IsonItem parent, IsonFileInfo isonFileInfo, EntityModel model, String imageName) throws ProjectPropertyFileException {
		super(parent, isonFileInfo, imageName);
		this.model = model;		 
		projectPropertyFile = ProjectPropertyFile.getExisting(isonFileInfo.getEclipseProjectName());
		projectProperties = projectPropertyFile.getProjectProperties();
	}

	@Override
	protected void setDecoratorInfo() {
		
		
	}

	@Override
	public AbstractIsonPopupItem[] getMenuItems() {
		AbstractIsonPopupItem modifyItem = createModifyItem();
		AbstractIsonPopupItem deleteItem = createDeleteItem();
		AbstractIsonPopupItem duplicateItem = createDuplicateItem();
		AbstractIsonPopupItem reportItem = createReportItem();
		AbstractIsonPopupItem searchXmlItem = SearchXmlByRegexAsPluginConfigItem.getInstance();
		AbstractIsonPopupItem recentXmlsItem = SearchXmlByTimeAsPluginConfigItem.getInstance();

		AbstractIsonPopupItem[] items = new AbstractIsonPopupItem[] { modifyItem, deleteItem, duplicateItem, reportItem, searchXmlItem, recentXmlsItem  };

		// Base-class items come first, followed by the six items of this node in the order listed.
		return ArrayUtils.join(new AbstractIsonPopupItem[][] { super.getMenuItems(), items });

	}

	 
	private AbstractIsonPopupItem createModifyItem() {
		return new IsonSinglePopupItem<EntityModelNode, IsonFileInfo>() {
 

			@Override
			public String getLabel() {
				return Messages.EntityModelNode_ModifyEntityModel;
			}

			@Override
			public String getImage() {
				return "icons/editor_area.gif";
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.OPEN_EDIT;
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityModelNode, IsonFileInfo> element) {
				// Modify starts from the model as it stands after save, check-in or unlock, which the
				// cached client holds; the node keeps the model it was built with.
				EntityModel currentModel;
				try {
					// The file name is generated from the node's own model, and the client label
					// comes from that model too. Any of the six failures is logged, shown to the
					// user, and ends the action before a wizard is built.
					currentModel = CometServer4ApiUtils.getAPI(EntityModelNode.this.getIsonFileInfo().getEclipseProjectName(), true).getClient()
							.getEntityModel(model.getClient().getLabel(), PubserverPathUtils.generateEntityModelFileName(model));
				} catch (CreateCometServer4ApiException | ProjectPropertyFileException | IsonClientNotConnectedException
						| IsonFileNotExist | WebServiceFaultException | DocumentManagerException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
					return;
				}
				// The wizard gets the freshly fetched model, not the node's field.
				ModifyEntityModelWizard wizard = new ModifyEntityModelWizard(currentModel, EntityModelNode.this.getIsonFileInfo());
			    WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);
			    wd.open(); 
			}

			@Override
			public boolean isEnabled(IsonPopupItemEntry<EntityModelNode, IsonFileInfo> entry) {
				return true;
			}

			@Override
			public boolean showWhenMultiSelect() {
				return false;
			}

			@Override
			public int getPosition() {
				return 1;
			}

		};
	} 	// createModifyItem()


	private AbstractIsonPopupItem createDeleteItem() {
		return new IsonSinglePopupItem<EntityModelNode, IsonFileInfo>() {
			
			@Override
			public String getLabel() {
				return Messages.EntityModelNode_DeleteEntityModel;
			}

			@Override
			public String getImage() {
				return "icons/delete_obj.gif";
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.DELETE_EXPORT;
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityModelNode, IsonFileInfo> entry) {

				// The dependency search calls the server once per file, so it runs in a job off
				// the UI thread; that is why the dialog is opened through Display.asyncExec below.
				Job job = new Job(Messages.EntityModelNode_DeleteEntityModel) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {

						monitor.beginTask("Serching for dependencies", 2);

						String eclipseProjectName = entry.isonInfo.getEclipseProjectName();
						// Keyed by repository path, so each file appears at most once: a later put
						// with the same path replaces the earlier entry.
						HashMap<String, ConfigFilePropertiesDelete<?>> dependencies = new HashMap<String, ConfigFilePropertiesDelete<?>>();

						// Projects tied to this model's identifier; the list is used twice, first
						// for the project configs and again for each entity's placeholders and
						// table insert methods.
						List<CometProject> cometProjects = PubserverProjectUtils.getCometProjects(eclipseProjectName, model.getIdentifier());
						// With no entities map nothing is collected, and the dialog still opens,
						// with an empty list.
						if ((model != null) && (model.getEntities() != null)) {							
						 
							if ((cometProjects != null) && (!cometProjects.isEmpty())) {
								ConfigFileProperties cfp;
								for (CometProject cometProject : cometProjects) {
									String repPath = PubserverPathUtils.generateCometProjectRepositoryPath(cometProject,
											model.getClient().getLabel(), cometProject.getIdentifier());
									// A failure is logged and that project is skipped, so one
									// unreachable file does not stop the search; the dialog then
									// lacks that entry.
									try {
										cfp = CometServer4ApiUtils.getAPI(eclipseProjectName, true)
												.getClient().getProperties(repPath);
										// A project config belongs to the model as a whole, so the
										// entity identifier passed is empty and the kind is
										// COMETCONFIG.
										ConfigFilePropertiesDelete<CometProject> cfpd = new ConfigFilePropertiesDelete<CometProject>(
												eclipseProjectName, cfp,
												model.getIdentifier(), "",
												ConfigFilePropertiesDelete.MANDATORY.COMETCONFIG); //$NON-NLS-1$
										// The project object is attached so the delete dialog can
										// reach the project itself, not only its properties.
										cfpd.setCometItem(cometProject);
										dependencies.put(repPath, cfpd);
									} catch (CreateCometServer4ApiException 
											| DocumentManagerException 
											| IsonFileNotExist 
											| IsonClientNotConnectedException 
											| WebServiceFaultException 
											| ProjectPropertyFileException e) {
										logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);										
									}
								}
							}

							ConfigFileProperties cfp;

							for (Entity entity : model.getEntities().values()) {

								// An entity whose properties cannot be fetched is skipped
								// entirely, including its placeholders and table insert methods,
								// since those are gathered inside the same try.
								String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
								
								try {
									cfp = CometServer4ApiUtils.getAPI(eclipseProjectName, true).getClient()
											.getProperties(repositoryPath);
									// Entity files are marked ENTITY_CHILD and carry both the
									// model and the entity identifier.
									ConfigFilePropertiesDelete<?> cfpd = new ConfigFilePropertiesDelete<Entity>(eclipseProjectName,
											cfp, model.getIdentifier(), entity.getIdentifier(),
											ConfigFilePropertiesDelete.MANDATORY.ENTITY_CHILD); 
									dependencies.put(repositoryPath, cfpd);
			
									
									if ((cometProjects != null) && (!cometProjects.isEmpty())) {
										List<ConfigFilePropertiesDelete<?>> cometDependencies = new ArrayList<ConfigFilePropertiesDelete<?>>(); 
										
										for (CometProject cometProject : cometProjects) {
											// Placeholders are gathered for each project using the
											// client label of the entity's own model; a null
											// result adds nothing.
											List<ConfigFilePropertiesDelete<CometPlaceholder>> placeholders = 
													ConfigFilePropertiesDeleteCreators.createCometPlaceholders(eclipseProjectName, cometProject.getLabel(), 
																										entity.getEntityModel().getClient().getLabel(), entity);
											
											if(placeholders !=null) {
												cometDependencies.addAll(placeholders);
											}
										}
										
										for (CometProject cometProject : cometProjects) {
											List<ConfigFilePropertiesDelete<CometTableInsertMethod>> tableInsertMethods = ConfigFilePropertiesDeleteCreators
													.createCometTableInsertMethods(eclipseProjectName, cometProject.getLabel(),
															entity.getEntityModel().getClient().getLabel(), entity);
											
											if(tableInsertMethods !=null) {
												cometDependencies.addAll(tableInsertMethods);
											}
										}
										
										// Each project dependency is keyed by its own config path,
										// so the same placeholder found through two projects ends
										// up as one entry.
										for (ConfigFilePropertiesDelete<?> cometDependency : cometDependencies) {
											dependencies.put(cometDependency.getCfp().getPath(), cometDependency);
										}
									}
									
								} catch (CreateCometServer4ApiException 
										| DocumentManagerException 
										| IsonFileNotExist 
										| IsonClientNotConnectedException 
										| WebServiceFaultException 
										| ProjectPropertyFileException e) {
									
									logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);									
								}
							}
						}

						// The values are copied in HashMap iteration order, not in the order they
						// were found.
						List<ConfigFilePropertiesDelete<?>> cfps = new ArrayList<ConfigFilePropertiesDelete<?>>();
						for (ConfigFilePropertiesDelete<?> dependiency : dependencies.values()) {
							cfps.add(dependiency);
						}

						// SWT widgets must be created on the UI thread; the job returns OK right
						// after queuing the dialog, without waiting for it to close.
						Display.getDefault()
								.asyncExec(() -> new DeleteEntityDialog(EclipseGetters.getShell(), cfps, model, eclipseProjectName)
										.open());
						
						return Status.OK_STATUS;
					}
				};
				job.schedule();
			}

			@Override
			public boolean isEnabled(IsonPopupItemEntry<EntityModelNode, IsonFileInfo> entry) {
				// Deleting is offered only while the node's file is not locked; the duplicate item
				// uses the same rule.
				return !PubserverLocks.isFileLocked(entry.isonItem);
			}

			@Override
			public boolean showWhenMultiSelect() {
				return false;
			}

			@Override
			public int getPosition() {
				return 1;
			}
		};
	}

  	private AbstractIsonPopupItem createDuplicateItem() {
		return new IsonSinglePopupItem<EntityModelNode, IsonFileInfo>() {
			
			@Override
			public String getLabel() {
				return Messages.EntityModelNode_DuplicateEntityModel;
			}

			@Override
			public String getImage() {
				return "icons/editor_area.gif";
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.DELETE_EXPORT;
			}

			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityModelNode, IsonFileInfo> entry) {			
				// Passes the node's current model, which may differ from the one the node was
				// built with if setEntityModel was called.
				DuplicateEntityModel.duplicateItem(parent, entry, model);
			}

 
			@Override
			public boolean isEnabled(IsonPopupItemEntry<EntityModelNode, IsonFileInfo> entry) {
				return !PubserverLocks.isFileLocked(entry.isonItem);
			}

			@Override
			public boolean showWhenMultiSelect() {
				return false;
			}

			@Override
			public int getPosition() {
				return 1;
			}

		};
 	}
  	
	public AbstractIsonPopupItem createReportItem() {
		return new IsonSinglePopupItem<EntityModelNode, IsonFileInfo>() {

			@Override
			public String getLabel() {
				return Messages.EntityModelView_MenuEntry_Report;
			}

			@Override
			public String getImage() {
				return "icons/report.gif";
			}

			@Override
			public IsonPopupItemCategory getCategory() {
				return IsonPopupItemCategory.INFO;
			}

			
			@Override
			protected void executeAction(IsonTree parent, IsonPopupItemEntry<EntityModelNode, IsonFileInfo> entry) {
								
				// The URL comes from the project property file loaded in the constructor.
				ReportDialog reportDialog = new ReportDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
						projectPropertyFile.getUrl(), model);
				reportDialog.open();
			}

			@Override
			public int getPosition() {
				return 1;
			}

		    @Override
		    public boolean isEnabled(IsonPopupItemEntry<EntityModelNode, IsonFileInfo> entry) {
		    	return true;
		    }
	
		    // Unlike the modify, delete and duplicate items, the report item returns true here, so
		    // it stays in the menu when several nodes are selected.
		    public boolean showWhenMultiSelect() {
		        return true;
		    }

		}; 
	} 

	
	@Override
	public boolean hasChildren() {
		// Always true, matching the fixed set of six children that getChildren builds.
		return true;
	}

	@Override
	public IsonItem[] getChildren() {
		// The children get a new IsonFileInfo built from this node's, and only that new one has
		// its repository path changed below.
		IsonFileInfo isonFileInfo = new IsonFileInfo(getIsonFileInfo());
		
		// cut the last two path segments off the repository path
		String newRepositoryPath = isonFileInfo.getRepositoryPath();
		// Worked example: for "a/b/model/file.xml" the first search finds the slash at 9 and the
		// second finds the one at 3, so substring(0, 4) keeps "a/b/". With one slash or none, the
		// second search returns -1 and the path becomes an empty string.
		int indexOfSlash = newRepositoryPath.lastIndexOf('/');
		indexOfSlash = newRepositoryPath.lastIndexOf('/', indexOfSlash-1);
		
		newRepositoryPath = newRepositoryPath.substring(0, indexOfSlash+1);
		
		isonFileInfo.setRepositoryPath(newRepositoryPath);
		
		IsonItem alfabetically = new AlphabeticallyNode(this, isonFileInfo, model);
		IsonItem hierarchically = new HierarchicallyNode(this, isonFileInfo, model);
		IsonItem planning = new PlanningNode(this, isonFileInfo, model);
		IsonItem pageTemplate = new PageTemplateNode(this, isonFileInfo, model);
		IsonItem pageTemplateElement = new PageTemplateElementNode(this, isonFileInfo, model);
		IsonItem realGridElement = new RealGridElementNode(this, isonFileInfo, model);
		// All six children share the same trimmed file info and the same model instance.
		return new IsonItem[] {alfabetically, hierarchically, planning, pageTemplate, pageTemplateElement, realGridElement};
	}

	/**
	 * Opens the model editor read-only; edit() below opens it editable through the same method.
	 */
	protected void open() {
		open(false);
	}

	@Override
	protected void open(boolean editable) {
		EntityModelEditor.open(model, getIsonFileInfo(), editable);
	}

	protected void edit() {
		open(true);
	}

	public EntityModel getEntityModel() {
		return model;
	}

	/**
	 * The tree label is regenerated from the new model so the displayed text follows it.
	 */
	public void setEntityModel(EntityModel em) {
		model = em;
		setName(Decorators.generateLabel4EntityModel(em));
	}

	public CometEntity getCometEntity() {
		return null;
	}


	@Override
	public Object getID() {
		// The identifier used as this node's ID is the same one the decorator displays.
		return model.getIdentifier();
	}

	@Override
	protected void onRefresh(TreeItem treeItem) {
		 
		
	}

	@Override
	public IsonFileWithIdItemDecorator<EntityModelNode> getDecorator() {
		return new IsonFileWithIdItemDecorator<EntityModelNode>() {

			@Override
			protected String getIdentifier() {
				// Read from the node's current model each time, so a model replaced through
				// setEntityModel is reflected in the decoration.
				return isonItem.getEntityModel().getIdentifier();
			}

		};
	}



}

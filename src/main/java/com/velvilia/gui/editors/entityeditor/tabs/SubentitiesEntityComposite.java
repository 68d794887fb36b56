/*
 * Lists the sub-entity dependencies of an entity bucket in a sortable, multi-select table and lets
 * the user open, edit, add or remove them and change their cardinality. onCreate turns each
 * dependency into an EntityContentModel, resolving its destination entity through the bucket's
 * entity model, and sets that list as the viewer input. The context menu is rebuilt each time it
 * appears, and its add and remove actions change the viewer and call markChanged. onSaveChanges
 * writes the cardinality shown in each row back to the matching dependency, while removal edits
 * the bucket's dependency list at once.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entityeditor.EntityEditor;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.tableviewer.models.EntityContentModel;
import com.velvilia.gui.wizards.entities.addsubentity.AddSubentitiesEntityWizard;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubentitiesEntityComposite extends CreatableComposite {


	/**
	 * Entity the tab was opened for; onCreate only fills the table when it is an EntityBucket.
	 */
	private final Entity entity;
	/**
	 * Same object as entity, cast once in the constructor; holds the dependency list that removal
	 * edits and saving updates.
	 */
	private EntityBucket entityBucket;
	/**
	 * Location info that is cloned for each entity opened from this tab and passed as-is to the
	 * add wizard.
	 */
	private final IsonFileInfo isonFileInfo;
	private Table table;
	private SortColumnTableViewer tableViewer;
	/**
	 * Context menu whose items buildMenu disposes and recreates each time it is shown.
	 */
	private Menu menu;
	static final Logger logger = LoggerFactory.getLogger (MethodHandles.lookup().lookupClass());
	private MenuItem mntmReload;
	

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 * @param entity 
	 */
	public SubentitiesEntityComposite(Composite parent, int style, Entity entity, IsonFileInfo isonFileInfo) {
		super(parent, style);
		this.entity = entity;
		this.isonFileInfo = isonFileInfo;
		// The cast throws ClassCastException unless entity is an EntityBucket, so this tab can
		// only be built for buckets.
		entityBucket = (EntityBucket) entity;
		createControl();
	}

	private void createControl() {
		setLayout(new GridLayout(2, false));
		tableViewer = new SortColumnTableViewer(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.MULTI);
		table = tableViewer.getTable();
		this.createColumns ();
		
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		new TableColumnResizer(table);

		
		table.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {
				// Double-click opens every selected row read-only (the false argument); rows whose
				// destination entity was not resolved carry no entity and are skipped.
				for (TableItem tableItem : table.getSelection()) {
				EntityContentModel entityContentModel = (EntityContentModel) tableItem.getData();
				Entity entityToOpen = entityContentModel.getEntity();
				if (entityToOpen == null) {
					continue;
				}
				// Cloned so the shared isonFileInfo keeps its own repository path; only the copy
				// points at the opened entity.
				IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
				newIsonFileInfo.setRepositoryPath (PubserverPathUtils.generateEntityRepositoryPath(entityToOpen));
				EntityEditor.open (entityToOpen, newIsonFileInfo, false);
				}
			}
		});
		
        menu = new Menu(table);		
		table.setMenu(menu);
		// Rebuilding on menuShown makes the enabled states follow the current selection and
		// editability.
		menu.addMenuListener(new MenuListener() {
			
			@Override
			public void menuShown(MenuEvent e) {
				buildMenu ();
			}
			
			@Override
			public void menuHidden(MenuEvent e) {
				
			}
		});
        
        // add the table sort listener	
        tableViewer.addSortColumnListeners();
    }
	

    private void createColumns() {
    	String[] titles = { 
    			Messages.Entity, 
    			Messages.Cardinality, 
    			Messages.EntityClass,
    			Messages.EntityType,
    			Messages.BulkLoad };
        int[] bounds = { 100, 100, 100, 100, 100 };

        // First column is for the entity name
        TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	// Each element is cast to EntityContentModel, the type onCreate and the add wizard
            	// supply as rows.
            	EntityContentModel p = (EntityContentModel) element;
                return p.getEntityName();
            }
        });

        col = createTableViewerColumn(titles[1], bounds[1], 1);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	EntityContentModel p = (EntityContentModel) element;
                return p.getCardinality();
            }
        });
        // Only the cardinality column gets editing support; its shown value is what onSaveChanges
        // writes back.
        col.setEditingSupport(new CardinalityEditingSupport (tableViewer, this));


        col = createTableViewerColumn(titles[2], bounds[2], 2);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	EntityContentModel p = (EntityContentModel) element;
                return p.getEntityClass();
            }
        });

        col = createTableViewerColumn(titles[3], bounds[3], 3);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	EntityContentModel p = (EntityContentModel) element;
                return p.getEntityType();
            }
        });
        
        col = createTableViewerColumn(titles[4], bounds[4], 4);
        col.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
            	EntityContentModel p = (EntityContentModel) element;
                return p.getBulkLoad();
            }
        });
        

    }
	private void buildMenu() {

		// Old items are disposed first, otherwise each showing of the menu would append another
		// full set.
		for (MenuItem menuItem : menu.getItems()) {
			menuItem.dispose ();
		}
		MenuItem mntmOpenEntity = new MenuItem(menu, SWT.NONE);
		mntmOpenEntity.setText(Messages.OpenEntity);
		mntmOpenEntity.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (TableItem tableItem : table.getSelection()) {
					EntityContentModel entityContentModel = (EntityContentModel) tableItem.getData();
					Entity entityToOpen = entityContentModel.getEntity();
					if (entityToOpen == null) {
						continue;
					}
					IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
					newIsonFileInfo.setRepositoryPath (PubserverPathUtils.generateEntityRepositoryPath(entityToOpen));
					EntityEditor.open (entityToOpen, newIsonFileInfo, false);
				}
			}
		});
		// Open and edit need at least one selected row; add only needs an editable tab.
		mntmOpenEntity.setEnabled (!tableViewer.getSelection ().isEmpty ());
		mntmOpenEntity.setImage(Images.loadImage("icons/defaultview_misc.gif"));


		MenuItem mntmEditEntity = new MenuItem(menu, SWT.NONE);
		mntmEditEntity.setText(Messages.EditEntity);
		mntmEditEntity.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (TableItem tableItem : table.getSelection()) {
					EntityContentModel entityContentModel = (EntityContentModel) tableItem.getData();
					Entity entityToOpen = entityContentModel.getEntity();
					if (entityToOpen == null) {
						continue;
					}
					IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
					newIsonFileInfo.setRepositoryPath (PubserverPathUtils.generateEntityRepositoryPath(entityToOpen));
					// Same as the open action except that the last argument is true, opening the
					// entity for editing.
					EntityEditor.open (entityToOpen, newIsonFileInfo, true);
				}
			}
		});
		mntmEditEntity.setEnabled (!tableViewer.getSelection ().isEmpty ());
		mntmEditEntity.setImage(Images.loadImage("icons/editor_area.gif"));

		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem mntmAddEntity = new MenuItem(menu, SWT.NONE);
		mntmAddEntity.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				try {
					AddSubentitiesEntityWizard addToEntity = new AddSubentitiesEntityWizard(isonFileInfo, isonFileInfo.getEclipseProjectName(), entityBucket, false);
					addToEntity.getStartingPage();
					WizardDialog wd = new WizardDialog(getShell(), addToEntity);
					// On OK the wizard's new model is added to the viewer and the tab is marked
					// changed; on cancel nothing changes.
					if (wd.open() == WizardDialog.OK) {
						EntityContentModel ecm = addToEntity.getEntityContentModel ();
						tableViewer.add (ecm);
						markChanged ();
					}
				} catch (Exception e) {
					logger.error (LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException (e);
				}
			}
		});
		mntmAddEntity.setEnabled(isEditable());
		mntmAddEntity.setText(Messages.SubentitiesEntityComposite_MenuItemAddEntity);
		mntmAddEntity.setImage(Images.loadImage("icons/add_obj.gif"));
        
        // add remove menu item to context menu
        MenuItem mntmRemoveEntity = new MenuItem(menu, SWT.NONE);
        mntmRemoveEntity.setText(Messages.ContentEntityComposite_MenuItemRemoveLink);
        mntmRemoveEntity.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				removeEntity();
			}
		});
        // Removal needs both an editable tab and a selection.
        mntmRemoveEntity.setEnabled(isEditable() && !tableViewer.getSelection().isEmpty());
        mntmRemoveEntity.setImage(Images.loadImage("icons/delete_obj.gif"));
		
        new MenuItem(menu, SWT.SEPARATOR);
        mntmReload = new MenuItem(menu, SWT.NONE);
        mntmReload.setText(Messages.ContentEntityComposite_MenuItemReload);
        mntmReload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Reload rebuilds all rows from the bucket's current sub-entity list, replacing
				// the viewer input.
				onCreate(null);
			}
		});
        mntmReload.setImage(Images.loadImage("icons/refresh1.gif"));
        
	}


	private void removeEntity() {
		
		// Nothing is removed unless the user confirms the question dialog.
		if (MessageDialog.openQuestion(getShell(), Messages.Delete, Messages.SubentitiesEntityComposite_RemoveQuestionMessage)) {
			Table table = tableViewer.getTable();
			int[] selection = tableViewer.getTable().getSelectionIndices();
			List<EntityContentModel> removedModels = new ArrayList<EntityContentModel>();
			for(int index : selection){
				TableItem item = table.getItem(index);
				EntityContentModel model = (EntityContentModel) item.getData();
				removedModels.add(model);
				List<EntityDependency> depList = this.entityBucket.getSubEntities();
				for(EntityDependency dependency: depList){
					// A dependency matches a row by destination identifier; for a resolved row
					// that identifier came from the destination entity, otherwise from the
					// dependency itself.
					if(dependency.getDestinationEntity().equals(model.getIdentifier())){
						depList.remove(dependency);
						// Stops after the first match, so only one dependency goes per row and the
						// for-each loop does not go on over the list it just changed, which could
						// throw ConcurrentModificationException.
						break;
					}
				}
				// Sets the same list, now without the dependency, back on the bucket.
				this.entityBucket.setSubEntities (depList);
			}
			Object input = tableViewer.getInput();
			// Removes the models from the input list too, so the viewer's input no longer holds
			// the removed rows.
			if (input instanceof List) {
				((List<?>) input).removeAll(removedModels);
			}
			// Removes the rows from the viewer itself; markChanged then flags the bucket edit for
			// saving.
			tableViewer.remove(removedModels.toArray());
			markChanged();
		}
	}


	private TableViewerColumn createTableViewerColumn(String title, int bound, int colNumber) {
        final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setWidth(bound);
        column.setResizable(true);
        column.setMoveable(true);
        return viewerColumn;
    }
	
	/**
	 * Initialize the composite, load the entities
	 */
	@Override
	protected IStatus onCreate (IProgressMonitor monitor) {
		try {
			// A non-bucket entity leaves the table without input and still returns OK.
			if (entity instanceof EntityBucket) {
				List<EntityContentModel> entityContentModels = new ArrayList<EntityContentModel>();
				EntityContentModel ecm = null;
				Entity destinationEntity = null;
				if (entityBucket != null) {
					List<EntityDependency> entityDependencies = entityBucket.getSubEntities(); 
					if (entityDependencies != null) {
						for (EntityDependency dependency : entityDependencies) {
							ecm = new EntityContentModel();
							// Every displayed field starts as an empty string so the label providers have
							// text even when the destination entity cannot be resolved. Such rows
							// keep an empty name, class and type.
							ecm.setEntityName ("");
							ecm.setEntityClass ("");
							// Until the destination resolves, the identifier is the dependency's
							// own destination value, which removeEntity compares against.
							ecm.setIdentifier (dependency.getDestinationEntity());
							ecm.setEntityType ("");
							ecm.setDecription ("");
							ecm.setCardinality ("");
							// A dependency with no cardinality shows MISSING, and one with no
							// bulk-load method shows a question mark.
							ecm.setCardinality (dependency.getCardinality () != null ? dependency.getCardinality ().getLabel () : "MISSING");
							ecm.setBulkLoad(dependency.getBulkloadMethod() != null ? dependency.getBulkloadMethod().getMethod() : "?");
							logger.debug ("dependence {}", dependency);
							logger.debug ("dependence dependence.getType() {}", dependency.getType());
							// A null lookup result leaves the row with empty name, class and type
							// and no entity, so open and edit skip it.
							destinationEntity = entityBucket.getEntityModel().getEntity(dependency.getDestinationEntity());
							logger.debug ("entity {}", destinationEntity);
							if (destinationEntity != null) {
								ecm.setEntity (destinationEntity);
								ecm.setEntityModel (destinationEntity.getEntityModel ());
								ecm.setEntityName (destinationEntity.getLabel());
								ecm.setDecription (destinationEntity.getDescription());
								ecm.setIdentifier (destinationEntity.getIdentifier());
								ecm.setEntityClass (destinationEntity.getEntityClass ());
								ecm.setEntityType (destinationEntity.getEntityType ());
							}
							entityContentModels.add(ecm);
						}
					}
				}
				// set table viewer content and data
				tableViewer.setContentProvider(new ArrayContentProvider());
				tableViewer.setInput(entityContentModels);
			}
			return Status.OK_STATUS;
		}
		catch (Exception e) {
			// Errors show a dialog and are logged, yet OK_STATUS is returned so the tab still
			// opens.
			IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
			logger.error ("caught an exception: ", e);
			return Status.OK_STATUS;
		}
		finally {
			// Runs after success or failure, turning on change tracking once the table has been
			// filled.
			enableMarkChanged (true);
		}
	}

	@Override
	protected boolean onSaveChanges() {
		if (entityBucket != null) {
			List<EntityDependency> entityDependencyList = entityBucket.getSubEntities();
			if (entityDependencyList != null) {
				for (TableItem tableItem : table.getItems()) {
					EntityContentModel ecm = (EntityContentModel) tableItem.getData();
					String cardinalityName = ecm.getCardinality ();
					// The row's cardinality text is turned back into a constant by matching
					// labels; a text that matches no label leaves every dependency untouched.
					for (EntityDependency.EntityCardinality cardinality : EntityDependency.EntityCardinality.values ()) {
						if (cardinality.getLabel ().equals (cardinalityName)) {
							for (EntityDependency dependencie : entityDependencyList) {
								Entity entity = entityBucket.getEntityModel().getEntity(dependencie.getDestinationEntity());
								// Rows are matched to dependencies by object identity of the
								// resolved destination entity, and only the first match is
								// updated.
								if (ecm.getEntity () == entity) {
									dependencie.setCardinality (cardinality);
									break;
								}
							}
							break;
						}
					}
				}
			}
		}
		// Always reports success, whether or not any cardinality was written.
		return true;
	}

	@Override
	protected void checkSubclass() {
	}

	/**
	 * No control here changes with the editable state; buildMenu reads isEditable each time the
	 * menu is shown instead.
	 */
	@Override
	protected void changeEditable() {
	}

}

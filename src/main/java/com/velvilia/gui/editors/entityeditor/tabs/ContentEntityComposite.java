/*
 * Shows the content dependencies of an entity bucket as a sortable, multi-select table in the
 * entity editor, and lets the user open, edit, add, remove and reload them. The constructor builds
 * the table, its five columns, a double-click handler and a context menu whose items are rebuilt
 * each time it appears. onCreate then fills the table with one EntityContentModel per content
 * dependency, resolving each destination through the bucket's entity model. Remove edits the
 * bucket's dependency list, the viewer input and the viewer together, and onSaveChanges writes
 * edited cardinality labels back onto matching dependencies. The compositeLoaded flag stops
 * onCreate from refilling the table until Reload clears it.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entityeditor.EntityEditor;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.tableviewer.models.EntityContentModel;
import com.velvilia.gui.wizards.entities.addsubentity.AddContentEntityWizard;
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

/**
 * Composite for Content tab of Entity editor
 */
public class ContentEntityComposite extends CreatableComposite {

	/**
	 * Same object as entityBucket; kept under the general type for the instanceof check in
	 * onCreate.
	 */
	private final Entity entity;
	/**
	 * Set by an unconditional cast in the constructor, so the entity passed in must be an
	 * EntityBucket or construction throws ClassCastException.
	 */
	private EntityBucket entityBucket;
	private Table table;
	private SortColumnTableViewer tableViewer = null;
	private Menu menu;
	private final IsonFileInfo isonFileInfo;
	/**
	 * False until onCreate has filled the table once; Reload sets it back to false to force a
	 * rebuild.
	 */
	private boolean compositeLoaded = false;

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup()
		.lookupClass());

	/**
	 * Constructor.
	 *
	 * @param parent
	 *            - parent composite
	 * @param style
	 *            - designer style of composite
	 * @param entity
	 *            - data which representing composite
	 * @param isonFileInfo
	 *            - adds useful information about entity
	 */
	public ContentEntityComposite(Composite parent, int style, Entity entity,
		IsonFileInfo isonFileInfo) {
		super(parent, style);
		this.entity = entity;
		// The cast runs before createControl, so the menu and handlers built there can rely on the
		// bucket.
		this.entityBucket = (EntityBucket) entity;
		this.isonFileInfo = isonFileInfo;
		// Building the widgets here means the table and viewer exist before the editor calls
		// onCreate to fill them.
		createControl();
	}

	/**
	 * Creates table, indicate resize columns, number of visible rows and sets a
	 * layout
	 */
	private void createControl() {
		setLayout(new GridLayout(2, false));
		// SWT.MULTI allows several selected rows, which is why every handler loops over the whole
		// selection rather than a single item.
		tableViewer = new SortColumnTableViewer(this, SWT.MULTI | SWT.FULL_SELECTION
			| SWT.BORDER);
		table = tableViewer.getTable();
		// Must follow the viewer assignment, because createTableViewerColumn and
		// CardinalityEditingSupport both use the tableViewer field.
		createColumns();
		// Table.
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Preferred height of 400 pixels, and the table never shrinks below 200 pixels wide.
		gdTable.heightHint = 400;
		gdTable.minimumWidth = 200;
		table.setLayoutData(gdTable);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		new TableColumnResizer(tableViewer.getTable());
		// Double-click opens each selected resolved entity with the false flag, the same call the
		// Open Entity menu item makes; Edit Entity passes true instead.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				for (TableItem tableItem : table.getSelection()) {
					EntityContentModel entityContentModel = (EntityContentModel) tableItem.getData();
					Entity entityToOpen = entityContentModel.getEntity();
					// Rows whose destination could not be resolved carry no entity and are
					// skipped, so a selection made only of such rows opens nothing.
					if (entityToOpen == null) {
						continue;
					}
					String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(
						entityToOpen);
					// The new file info is built from the target entity's generated file name and
					// repository path, in the same Eclipse project as the current entity.
					IsonFileInfo newIsonFileInfo = IsonFileInfo.getSharedInstance(PubserverPathUtils
							.generateEntityFileName(entityToOpen), repositoryPath,
						isonFileInfo.getEclipseProjectName());
					newIsonFileInfo.setRepositoryPath(PubserverPathUtils
						.generateEntityRepositoryPath(entityToOpen));

					// The plugin name is copied only when it is non-null and non-empty; the plugin
					// lib name below follows the same rule but is stored through setPluginType.
					if (isonFileInfo.getPluginName() != null && isonFileInfo.getPluginName()
						.length() > 0) {
						newIsonFileInfo.setPluginName(isonFileInfo.getPluginName());
					}

					if (isonFileInfo.getPluginLibName() != null && isonFileInfo.getPluginLibName()
						.length() > 0) {
						newIsonFileInfo.setPluginType(isonFileInfo.getPluginLibName());
					}

					EntityEditor.open(entityToOpen, newIsonFileInfo, false);
				}

			}
		});
		// ArrayContentProvider lets onCreate pass a plain List as the viewer input.
		tableViewer.setContentProvider(new ArrayContentProvider());

		menu = new Menu(table);
		table.setMenu(menu);
		// Items are created in menuShown, not once here, so their enabled states reflect the
		// selection at the moment of the right-click.
		menu.addMenuListener(new MenuListener() {
			@Override
			public void menuShown(MenuEvent e) {
				buildMenu();
			}

			@Override
			public void menuHidden(MenuEvent e) {
				// don't use
			}
		});
		// Called after createColumns, so every column gets a sort listener.
		tableViewer.addSortColumnListeners();
	}

	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {
		try {
			// The table is filled only while it is not yet loaded; Reload clears the flag first.
			// Other later calls only re-enable change marking.
			if (!compositeLoaded) {
				if (entity instanceof EntityBucket) {
					List<EntityContentModel> entityContentModels = new ArrayList<EntityContentModel>();
					// Create EntityContentModels

					Entity entity = null;
					if (entityBucket != null) {
						List<EntityDependency> entityDependencies = entityBucket.getContentEntities();
						if (entityDependencies != null) {
							if (entityDependencies != null) {
								for (EntityDependency dependencie : entityDependencies) {
									EntityContentModel ecm = new EntityContentModel();

									// Blank defaults keep the label providers from seeing null
									// when the destination entity cannot be resolved below. The
									// identifier is the dependency's destination, so Remove finds it.
									ecm.setEntityName("");
									ecm.setEntityClass("");
									ecm.setIdentifier(dependencie.getDestinationEntity());
									ecm.setEntityType("");
									ecm.setDecription("");
									ecm.setCardinality("");

									// A dependency with no cardinality shows "MISSING", and one
									// with no bulkload method shows "?".
									ecm.setCardinality(dependencie.getCardinality() != null ? dependencie
										.getCardinality().getLabel() : "MISSING");
									ecm.setBulkLoad(dependencie.getBulkloadMethod() != null ? dependencie
										.getBulkloadMethod().getMethod() : "?");
									// Resolves the destination identifier through the bucket's
									// entity model; a null result leaves the blank defaults set
									// above.
									entity = entityBucket.getEntityModel()
										.getEntity(dependencie.getDestinationEntity());

									if (entity != null) {
										ecm.setEntity(entity);
										ecm.setEntityModel(entity.getEntityModel());
										ecm.setEntityName(entity.getLabel());
										ecm.setDecription(entity.getDescription());
										// When resolved, the row identifier becomes the entity's
										// own identifier, which Remove later compares against each
										// dependency's destination.
										ecm.setIdentifier(entity.getIdentifier());

										ecm.setEntityClass(entity.getEntityClass());
										ecm.setEntityType(entity.getEntityType());

									}
									entityContentModels.add(ecm);

								}

							}
						}

					}

					// Replaces the whole input, so a Reload drops every current row and shows only
					// what the bucket's dependency list holds now.
					tableViewer.setInput(entityContentModels);
				}
				// Set even when nothing was loaded, so a non-bucket entity is not retried on later
				// calls.
				compositeLoaded = true;
			}
			// Runs on every call, including the ones that skip the fill.
			enableMarkChanged(true);
			return Status.OK_STATUS;
		} catch (Exception e) {
			// A failure is logged and shown in a dialog, but OK_STATUS is still returned, so the
			// caller does not see the error.
			logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
			IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
			return Status.OK_STATUS;
		}

	}

	/**
	 * Creates columns in table
	 */
	private void createColumns() {
		// Order of titles matches the order in which the columns are created below, indices 0 to
		// 4.
		String[] titles = { Messages.Entity, Messages.Cardinality, Messages.EntityClass,
			Messages.EntityType, Messages.ContentEntityComposite_TblClmnBulkLoad };

		TableViewerColumn col = createTableViewerColumn(titles[0]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EntityContentModel p = (EntityContentModel) element;
				return p.getEntityName();
			}
		});

		col = createTableViewerColumn(titles[1]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EntityContentModel p = (EntityContentModel) element;
				return p.getCardinality();
			}
		});
		// Only the cardinality column is editable; the editing support also receives this
		// composite.
		col.setEditingSupport(new CardinalityEditingSupport(tableViewer, this));

		col = createTableViewerColumn(titles[2]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EntityContentModel p = (EntityContentModel) element;
				return p.getEntityClass();
			}
		});

		col = createTableViewerColumn(titles[3]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EntityContentModel p = (EntityContentModel) element;
				return p.getEntityType();
			}
		});

		col = createTableViewerColumn(titles[4]);
		col.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EntityContentModel p = (EntityContentModel) element;
				return p.getBulkLoad();
			}
		});

	}

	/**
	 * builds menu which is appear when right click on table is occurred
	 */
	private void buildMenu() {
		// buildMenu runs on every menuShown, so the old items are disposed first; without this
		// each right-click would append a duplicate set.
		for (MenuItem menuItem : menu.getItems()) {
			menuItem.dispose();
		}
		// Create fist option in menu list - "Open Entity".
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
					String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(
						entityToOpen);
					IsonFileInfo newIsonFileInfo = IsonFileInfo.getSharedInstance(PubserverPathUtils
							.generateEntityFileName(entityToOpen), repositoryPath,
						isonFileInfo.getEclipseProjectName());
					newIsonFileInfo.setRepositoryPath(PubserverPathUtils
						.generateEntityRepositoryPath(entityToOpen));

					if (isonFileInfo.getPluginName() != null && isonFileInfo.getPluginName()
						.length() > 0) {
						newIsonFileInfo.setPluginName(isonFileInfo.getPluginName());
					}

					if (isonFileInfo.getPluginLibName() != null && isonFileInfo.getPluginLibName()
						.length() > 0) {
						newIsonFileInfo.setPluginType(isonFileInfo.getPluginLibName());
					}

					EntityEditor.open(entityToOpen, newIsonFileInfo, false);
				}
			}
		});

		// Open and Edit need only a non-empty selection and do not depend on whether the editor is
		// editable.
		mntmOpenEntity.setEnabled(!tableViewer.getSelection().isEmpty());
		mntmOpenEntity.setImage(Images.loadImage("icons/defaultview_misc.gif")); //$NON-NLS-1$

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
					String repositoryPath = PubserverPathUtils.generateEntityRepositoryPath(
						entityToOpen);
					IsonFileInfo newIsonFileInfo = IsonFileInfo.getSharedInstance(PubserverPathUtils
							.generateEntityFileName(entityToOpen), repositoryPath,
						isonFileInfo.getEclipseProjectName());
					newIsonFileInfo.setRepositoryPath(PubserverPathUtils
						.generateEntityRepositoryPath(entityToOpen));

					if (isonFileInfo.getPluginName() != null && isonFileInfo.getPluginName()
						.length() > 0) {
						newIsonFileInfo.setPluginName(isonFileInfo.getPluginName());
					}

					if (isonFileInfo.getPluginLibName() != null && isonFileInfo.getPluginLibName()
						.length() > 0) {
						newIsonFileInfo.setPluginType(isonFileInfo.getPluginLibName());
					}

					// Same steps as Open Entity, except that the editor is opened with the true
					// flag.
					EntityEditor.open(entityToOpen, newIsonFileInfo, true);
				}

			}
		});

		mntmEditEntity.setEnabled(!tableViewer.getSelection().isEmpty());
		mntmEditEntity.setImage(Images.loadImage("icons/editor_area.gif")); //$NON-NLS-1$

		// Create separators' line.
		new MenuItem(menu, SWT.SEPARATOR);

		// Create add entity option in menu list
		MenuItem mntmAddEntity = new MenuItem(menu, SWT.NONE);
		mntmAddEntity.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				try {

					// The wizard receives the current file info, project name and bucket.
					AddContentEntityWizard addToEntity = new AddContentEntityWizard(isonFileInfo,
						isonFileInfo.getEclipseProjectName(), entityBucket, false);

					WizardDialog wd;
					addToEntity.getStartingPage();
					wd = new WizardDialog(getShell(), addToEntity);
					// Only a dialog closed with OK appends the wizard's model to the viewer and
					// marks the editor changed; Cancel leaves everything as it was.
					if (wd.open() == WizardDialog.OK) {
						EntityContentModel ecm = addToEntity.getEntityContentModel();
						tableViewer.add(ecm);
						markChanged();
					}

				} catch (Exception e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
			}
		});

		// Add needs an editable editor; Remove below also needs at least one selected row.
		mntmAddEntity.setEnabled(isEditable());
		mntmAddEntity.setText(Messages.ContentEntityComposite_MenuItemAddEntity);
		mntmAddEntity.setImage(Images.loadImage("icons/add_obj.gif")); //$NON-NLS-1$

		MenuItem mntmRemoveEntity = new MenuItem(menu, SWT.NONE);
		mntmRemoveEntity.setText(Messages.ContentEntityComposite_MenuItemRemoveLink);
		mntmRemoveEntity.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				removeEntity();
			}
		});

		mntmRemoveEntity.setEnabled(isEditable() && !tableViewer.getSelection().isEmpty());
		mntmRemoveEntity.setImage(Images.loadImage("icons/delete_obj.gif")); //$NON-NLS-1$
		new MenuItem(menu, SWT.SEPARATOR);
		MenuItem mntmReload = new MenuItem(menu, SWT.NONE);
		mntmReload.setText(Messages.ContentEntityComposite_MenuItemReload);
		mntmReload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Clearing the flag first makes onCreate rebuild the rows from the bucket instead
				// of only re-enabling change marking.
				compositeLoaded = false;
				onCreate(null);
			}
		});

		// Reload has no enabled check and is always available.
		mntmReload.setImage(Images.loadImage("icons/refresh1.gif"));
	}

	/**
	 * allows user to delete row from content table
	 */
	private void removeEntity() {
		// Nothing changes unless the user confirms the question dialog.
		if (MessageDialog.openQuestion(getShell(), Messages.Delete, Messages.ContentEntityComposite_RemoveQuestionMessage)) {
			Table table = tableViewer.getTable();

			// Indices are read once, before any row is removed, so each index still points at its
			// original item inside the loop.
			int[] selection = tableViewer.getTable()
				.getSelectionIndices();
			List<Object> removedModels = new ArrayList<Object>();

			// Each selected row removes only the first dependency whose destination equals the row
			// identifier, and the loop breaks right after the removal so the list iterator is not
			// used after a change. A row whose target could not be resolved keeps the dependency's
			// destination as its identifier, so its dependency is removed too.
			for (int index : selection) {
				TableItem item = table.getItem(index);
				EntityContentModel model = (EntityContentModel) item.getData();
				removedModels.add(model);

				List<EntityDependency> depList = entityBucket.getContentEntities();
				for (EntityDependency dependency : depList) {
					if (dependency.getDestinationEntity()
						.equals(model.getIdentifier())) {
						depList.remove(dependency);
						break;
					}
				}

				// Stores the same list object back on the bucket after each removal.
				entityBucket.setContentEntities(depList);
			}
			((List<?>) tableViewer.getInput()).removeAll(removedModels);
			tableViewer.remove(removedModels.toArray());
			// Marks the editor dirty so the shortened dependency list can be saved.
			markChanged();
		}
	}

	/**
	 * Create Column for table in Entity editor.
	 *
	 * @param title
	 *            - column name
	 * @return TableViewerColumn - Column
	 */
	private TableViewerColumn createTableViewerColumn(String title) {
		// Each column can be resized and dragged to a new position by the user.
		final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setResizable(true);
		column.setMoveable(true);
		return viewerColumn;
	}

	/**
	 * Left empty so no subclass check runs for this composite.
	 */
	@Override
	protected void checkSubclass() {
		// do nothing
	}

	/**
	 * not used
	 */
	@Override
	protected void changeEditable() {
		// do nothing
	}

	/**
	 * Always returns true. Changes come from the table items, so a row added through the wizard is
	 * included even if it appears only in the viewer.
	 */
	@Override
	protected boolean onSaveChanges() {

		if (entityBucket != null) {
			List<EntityDependency> entityDependencyList = entityBucket.getContentEntities();
			if (entityDependencyList != null) {

				for (TableItem tableItem : table.getItems()) {
					EntityContentModel ecm = (EntityContentModel) tableItem.getData();
					String cardinalityName = ecm.getCardinality();

					// The row's cardinality text is matched against each enum label to turn it
					// back into an EntityCardinality.
					for (EntityDependency.EntityCardinality cardinality : EntityDependency.EntityCardinality.values()) {
						if (cardinality.getLabel()
							.equals(cardinalityName)) {

							for (EntityDependency dependencie : entityDependencyList) {
								// Each dependency's destination is resolved again so it can be
								// compared with the row's entity.
								Entity entity = entityBucket.getEntityModel()
									.getEntity(dependencie.getDestinationEntity());
								// Compares by identity. A row with no entity therefore matches the
								// first dependency whose destination also fails to resolve.
								if (ecm.getEntity() == entity) {
									dependencie.setCardinality(cardinality);
									break;
								}
							}
							// only the first cardinality with a matching label is applied
							break;
						}

					}
				}
			}

		}
		return true;
	}

}

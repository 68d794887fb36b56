/*
 * Shows an entity's content-metadata dependencies as table rows and lets the user add, remove,
 * reload and open them. onCreate builds one EntityContentModel per dependency. It resolves each
 * destination identifier in the entity model to fill in the label, class, type and bucket fields,
 * then sets the resulting list as the viewer's input. Default-value edits stay in those row
 * objects until onSaveChanges copies them back to the dependency with the matching destination
 * identifier. The context menu is rebuilt each time it opens. Double-clicking a row opens its
 * resolved destination entity in its own editor.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entityeditor.EntityEditor;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.tableviewer.models.EntityContentModel;
import com.velvilia.gui.wizards.entities.addsubentity.AddContentMetaDataEntityWizard;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.io.File;
import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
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

public class MetaDataEntityComposite extends CreatableComposite {

	private final Entity			entity;
	private final IsonFileInfo		isonFileInfo;

	private Table					metaDataTable;
	/**
	 * Created in createControl; its input is the list that onCreate builds, which removeEntity and
	 * onSaveChanges later read.
	 */
	private SortColumnTableViewer	tableViewer	= null;
	private Menu					menu;
	final static Logger				logger		= LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	public MetaDataEntityComposite(Composite parent, int style, Entity entity, IsonFileInfo isonFileInfo) {
		super(parent, style);

		this.entity = entity;
		this.isonFileInfo = isonFileInfo;

		createControl();
	}

	private void createControl() {
		setLayout(new GridLayout(2, false));

		this.tableViewer = new SortColumnTableViewer(this, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
		metaDataTable = tableViewer.getTable();
		// Must run after the viewer exists, because each column and the default-value editing
		// support are attached to tableViewer.
		createColumns();

		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdTable.heightHint = 400;
		gdTable.minimumWidth = 200;
		metaDataTable.setLayoutData(gdTable);

		// for view style
		metaDataTable.setLinesVisible(true);
		metaDataTable.setHeaderVisible(true);

		new TableColumnResizer(tableViewer.getTable());

		// add handle mouse double click event
		metaDataTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Opens one editor per selected row. Rows whose destination entity was not found
				// in the model carry no entity and are skipped.
				for (TableItem tableItem : metaDataTable.getSelection()) {

					EntityContentModel entityContentModel = (EntityContentModel) tableItem.getData();
					Entity entityToOpen = entityContentModel.getEntity();
					if (entityToOpen == null) {
						continue;
					}

					// Works on a copy so this editor's file info keeps its own repository path
					// while the new editor gets the path of the entity it opens.
					IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
					newIsonFileInfo.setRepositoryPath(PubserverPathUtils.generateEntityRepositoryPath(entityToOpen));

					EntityEditor.open(entityToOpen, newIsonFileInfo, false);
				}
			}
		});

		tableViewer.setContentProvider(new ArrayContentProvider());

		tableViewer.addSortColumnListeners();

		menu = new Menu(metaDataTable);
		metaDataTable.setMenu(menu);
		// Rebuilding on every show keeps the enabled state of the menu items in step with the
		// current editability and selection.
		menu.addMenuListener(new MenuListener() {
			@Override
			public void menuHidden(MenuEvent e) {
			}

			@Override
			public void menuShown(MenuEvent e) {
				buildMenu();
			}
		});
	}

	@Override
	protected IStatus onCreate(final IProgressMonitor monitor) {
		try {
			if (this.entity != null) {
				List<EntityContentModel> entityContentModels = new ArrayList<EntityContentModel>();
				Entity destEntity = null;

				List<EntityDependency> entityDependencies = this.entity.getContentMetaDataEntities();
				if (entityDependencies != null) {
					if (entityDependencies != null) {
						for (EntityDependency dependencie : entityDependencies) {
							EntityContentModel ecm = new EntityContentModel();

							// Preset to "" (the identifier to the dependency's destination) so the
							// labels never show null when the destination entity is not found in the model.
							ecm.setEntityName("");
							ecm.setEntityClass("");
							ecm.setIdentifier(dependencie.getDestinationEntity() != null ? dependencie.getDestinationEntity() : "");
							ecm.setEntityType("");
							ecm.setDecription("");
							ecm.setCardinality("");
							ecm.setDefaultValue("");

							// A missing cardinality shows as MISSING and a missing bulk-load
							// method as a question mark. The default value is copied as stored and
							// may be null; the label provider and the editing support read null as
							// empty.
							ecm.setCardinality(dependencie.getCardinality() != null ? dependencie.getCardinality().getLabel() : "MISSING");
							ecm.setBulkLoad(dependencie.getBulkloadMethod() != null ? dependencie.getBulkloadMethod().getMethod() : "?");
							ecm.setDefaultValue(dependencie.getMetaDataDefaultValuesConfigFile());

							// Looks up the destination by its identifier in this entity's model. A
							// null result keeps the preset empty fields for this row.
							destEntity = this.entity.getEntityModel().getEntity(dependencie.getDestinationEntity());

							if (destEntity != null) {
								// Only an EntityCord carries source and destination buckets; every
								// other kind of entity gets empty bucket fields.
								if (destEntity instanceof EntityCord) {
									String sourceBucket = ((EntityCord) destEntity).getSourceBucket();
									String destinationBucket = ((EntityCord) destEntity).getDestinationBucket();
									ecm.setSourceBucket(sourceBucket != null ? sourceBucket : "");
									ecm.setDestinationBucket(destinationBucket != null ? destinationBucket : "");
								} else {
									ecm.setSourceBucket("");
									ecm.setDestinationBucket("");
								}

								ecm.setEntity(destEntity);
								ecm.setEntityModel(destEntity.getEntityModel());
								ecm.setEntityName(destEntity.getLabel());
								ecm.setDecription(destEntity.getDescription());
								// Replaces the identifier preset from the dependency with the one
								// the resolved entity reports.
								ecm.setIdentifier(destEntity.getIdentifier());
								ecm.setEntityClass(destEntity.getEntityClass());
								ecm.setEntityType(destEntity.getEntityType());

							}

							entityContentModels.add(ecm);
						}
					}
				}
				tableViewer.setInput(entityContentModels);
			}

			// An error is logged and shown in a dialog, yet OK is still returned. The finally
			// block turns change marking on whatever the outcome.
			return Status.OK_STATUS;

		} catch (Exception e) {
			logger.error("caught an error: ", e);
			IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
			return Status.OK_STATUS;
		} finally {
			enableMarkChanged(true);
		}
	}

	private void createColumns() {

		TableViewerColumn colEntityIdentifier = createTableViewerColumn("Entity identifier");
		colEntityIdentifier.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EntityContentModel p = (EntityContentModel) element;
				return p.getIdentifier();
			}
		});

		TableViewerColumn colEntityLabel = createTableViewerColumn("Entity label");
		colEntityLabel.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EntityContentModel p = (EntityContentModel) element;
				return p.getEntityName();
			}
		});

		TableViewerColumn colCardinality = createTableViewerColumn("Cardinality");
		colCardinality.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				EntityContentModel p = (EntityContentModel) element;
				return p.getCardinality();
			}
		});

		// Entities of class ContentMetaData get no default-value column, so their rows cannot be
		// edited here.
		if (!this.entity.getEntityClass().equals("ContentMetaData")) {
			TableViewerColumn colDefaultValue = createTableViewerColumn("Default value");
			colDefaultValue.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					EntityContentModel p = (EntityContentModel) element;

					String fullDefaultValue = p.getDefaultValue() != null ? p.getDefaultValue() : "";
					// Shows only the last path segment, so a value ending in
					// /MetaDataDefaultValues/a.xml displays as a.xml, and an empty value displays
					// as empty.
					return new File(fullDefaultValue).getName();
				}
			});

			// The editing support reads the client name from this file info and the identifier of
			// this entity's model to find the folder of selectable files.
			colDefaultValue.setEditingSupport(new EntityMetaDataDefaultValueEditingSupport(tableViewer, this, isonFileInfo, entity.getEntityModel()));
		}
	}

	private void buildMenu() {

		// add menu options
		for (MenuItem menuItem : menu.getItems()) {
			menuItem.dispose();
		}

		MenuItem mntmAddEntity = new MenuItem(menu, SWT.NONE);
		mntmAddEntity.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				try {
					AddContentMetaDataEntityWizard wizard = new AddContentMetaDataEntityWizard(isonFileInfo,
							isonFileInfo.getEclipseProjectName(), entity, false);

					wizard.getStartingPage();

					WizardDialog wd = new WizardDialog(EclipseGetters.getShell(), wizard);

					// Only a confirmed wizard adds its row to the table and marks the composite as
					// changed.
					if (wd.open() == Window.OK) {
						EntityContentModel ecm = wizard.getEntityContentModel();

						tableViewer.add(ecm);
						markChanged();
					}

				} catch (Exception e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}
			}
		});
		mntmAddEntity.setEnabled(isEditable());
		mntmAddEntity.setText("Add content meta data");
		mntmAddEntity.setImage(Images.loadImage("icons/add_obj.gif"));

		MenuItem mntmRemoveEntity = new MenuItem(menu, SWT.NONE);
		mntmRemoveEntity.setText(Messages.ContentEntityComposite_MenuItemRemoveLink);
		mntmRemoveEntity.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				removeEntity();
			}
		});
		// Removal needs both an editable composite and at least one selected row.
		mntmRemoveEntity.setEnabled(isEditable() && !tableViewer.getSelection().isEmpty());
		mntmRemoveEntity.setImage(Images.loadImage("icons/delete_obj.gif"));

		new MenuItem(menu, SWT.SEPARATOR);

		MenuItem mntmReload = new MenuItem(menu, SWT.NONE);
		mntmReload.setText(Messages.ContentEntityComposite_MenuItemReload);
		mntmReload.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				onCreate(null);
			}
		});
		mntmReload.setImage(Images.loadImage("icons/refresh1.gif"));
	}

	private void removeEntity() {
		if (MessageDialog.openQuestion(getShell(), Messages.Delete, Messages.ContentEntityComposite_RemoveQuestionMessage)) {
			Table table = tableViewer.getTable();

			// Indices are read once, before any row leaves the table, so each one still points at
			// the row the user selected.
			int[] selection = tableViewer.getTable().getSelectionIndices();
			List<EntityContentModel> removedRows = new ArrayList<EntityContentModel>();

			for (int index : selection) {
				TableItem item = table.getItem(index);

				EntityContentModel entityContentModel = (EntityContentModel) item.getData();
				removedRows.add(entityContentModel);

				List<EntityDependency> depList = this.entity.getContentMetaDataEntities();
				Iterator itr = depList.iterator();

				// Removes the first dependency whose destination matches the row's identifier.
				// Stopping right after the removal also keeps the iterator from advancing once the
				// list has been changed under it.
				while (itr.hasNext()) {
					EntityDependency dependency = (EntityDependency) itr.next();
					if (dependency.getDestinationEntity().equals(entityContentModel.getIdentifier())) {
						depList.remove(dependency);
						break;
					}
				}

				this.entity.setContentMetaDataEntities(depList);
			}

			// Removes the rows from the viewer and from its input list.
			if (tableViewer.getInput() != null) {
				((List<?>) tableViewer.getInput()).removeAll(removedRows);
			}
			tableViewer.remove(removedRows.toArray());

			markChanged();
		}

	}

	private TableViewerColumn createTableViewerColumn(String title) {

		final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setResizable(true);
		column.setMoveable(true);

		return viewerColumn;
	}

	@Override
	protected void checkSubclass() {
		// allow subclassing
	}

	@Override
	protected void changeEditable() {

	}

	@Override
	protected boolean onSaveChanges() {

		List<EntityContentModel> entityContentModels = (List<EntityContentModel>) tableViewer.getInput();

		if (entityContentModels != null) {
			for (EntityContentModel entityContentModel : entityContentModels) {
				for (EntityDependency contentMetaDataEntity : this.entity.getContentMetaDataEntities()) {
					if (contentMetaDataEntity.getDestinationEntity().equals(entityContentModel.getIdentifier())) {
						contentMetaDataEntity.setMetaDataDefaultValuesConfigFile(entityContentModel.getDefaultValue());
						break;
					}
				}
			}
		}

		return true;
	}
}

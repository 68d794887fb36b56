/*
 * Lists every entity in the model whose bucket or meta-data dependencies point at one given
 * entity, and lets the user open, edit or detach those parents. onCreate fills the table through
 * loadData, and refresh just reruns onCreate. A context menu is rebuilt each time it opens, so its
 * actions are enabled from the current selection. remove edits each selected parent's dependency
 * lists in memory, checks the parent's config out, writes it as XML and checks it back in. It puts
 * the lists back on any caught failure and then shows a summary.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.api.isonclientapi.IsonClientApi;
import com.velvilia.api.isonclientapi.IsonDataBase;
import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.cometserver4.api.CometServer4Api;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.SummaryDialog;
import com.velvilia.gui.dialogs.models.ConfirmationFileStatusModel;
import com.velvilia.gui.editors.entityeditor.EntityEditor;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.popupmenu.predefineditems.CheckInItem;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.pubserver.webclients.ison.IsonBaseSOAPClient;
import com.velvilia.utils.others.FileUtils;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.io.File;
import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TableViewerColumn;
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
 * "Part Of" entity tab is a table of all entities the current entity is part of. After double click on such an
 * entity the user is shown its entity editor.
 */
public class PartOfEntityComposite extends CreatableComposite {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * Eclipse project name, used to get the CometServer4 API when the tab loads and to reach the
	 * ISON client API and fill new file infos during removal.
	 */
	private final String projectName;
	/**
	 * The entity whose parents are listed; a dependency matches when its destination equals this
	 * entity's identifier.
	 */
	private final Entity entity;
	/**
	 * Template file info; each open or edit action clones it and resets the clone's repository
	 * path for the chosen parent.
	 */
	private final IsonFileInfo isonFileInfo;

	private SortColumnTableViewer tableViewer;
	private Table table;
	private Menu menu;

	/**
	 * Constructs the {@link PartOfEntityComposite} using given parent composite.
	 * 
	 * @param parent
	 *            The parent composite of this composite.
	 * @param style
	 *            The style flag for this composite (not used).
	 * @param projectName    Name of project
	 * @param entity the {@link Entity}
	 * @param isonFileInfo instance of ISON file info
	 * 
	 * @see SWT
	 * @see Composite
	 */
	public PartOfEntityComposite(Composite parent, int style, String projectName, Entity entity,
			IsonFileInfo isonFileInfo) {
		super(parent, SWT.NONE);
		this.projectName = projectName;
		this.entity = entity;
		this.isonFileInfo = isonFileInfo;
		// Builds the table, its columns and the context menu at once; loadData, buildMenu and
		// remove all work on the table and menu fields set here.
		createControl();
	}

	@Override
	protected void checkSubclass() {
	}

	private void createControl() {
		// Three equal grid columns, with the table spanning all three.
		setLayout(new GridLayout(3, true));
		tableViewer = new SortColumnTableViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
		table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		// Four equal width shares, one per column added by addColumns; changing the column count
		// means changing this list too.
		new TableColumnResizer(table, 0.25F, 0.25F, 0.25F, 0.25F);
		table.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Opens every selected row, not just the clicked one, each in its own editor with
				// the flag false, as Open Entity does; Edit Entity passes true.
				for (TableItem tableItem : table.getSelection()) {
					Entity entityToOpen = (Entity) tableItem.getData();
					// The repository path is set on a clone rather than on the isonFileInfo field.
					IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
					newIsonFileInfo.setRepositoryPath(PubserverPathUtils.generateEntityRepositoryPath(entityToOpen));
					EntityEditor.open(entityToOpen, newIsonFileInfo, false);
				}
			}
		});
		addColumns();
		tableViewer.addSortColumnListeners();
		menu = new Menu(table);
		table.setMenu(menu);
		// The menu is rebuilt every time it opens, so enabled states follow the selection and
		// editability at that moment.
		menu.addMenuListener(new MenuListener() {
			public void menuShown(MenuEvent e) {
				buildMenu();
			}

			public void menuHidden(MenuEvent e) {
			}
		});
	}

	private void addColumns() {
		// Column order must match the text arrays in loadData (identifier, cardinality label,
		// class, type); remove reads the parent identifier from column 0.
		String[] columnNames = new String[] { Messages.Entity, Messages.Cardinality, Messages.EntityClass,
		        Messages.EntityType };
		for (String columnName : columnNames) {
			TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
			TableColumn tblclmnActive = tableViewerColumn.getColumn();
			tblclmnActive.setText(columnName);
		}
	}

	/**
	 * Nothing here depends on editability at build time; the Remove item checks isEditable() each
	 * time the menu opens.
	 */
	@Override
	protected void changeEditable() {
	}

	/**
	 * Receives a null monitor from refresh and never reads it. Any exception, including one from
	 * getting the API, shows an error dialog and is logged, yet OK is returned either way, and
	 * marking of changes is switched on in both cases.
	 */
	@Override
	protected IStatus onCreate(IProgressMonitor pm) {
		try {
			CometServer4Api cometServer4Api = CometServer4ApiUtils.getAPI(projectName, true);

			final String fileName = PubserverPathUtils.generateEntityFileName(entity);
			final String clientName = entity.getEntityModel().getClient().getLabel();
			loadData(cometServer4Api, fileName, clientName);
			return Status.OK_STATUS;
		} catch (Exception e) {
			IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
			logger.error("caught an exception: ", e);
			return Status.OK_STATUS;
		} finally {
			enableMarkChanged(true);
		}
	}

	private void loadData(CometServer4Api cometServer4Api, String fileName, String clientName) {
		// Every existing row is disposed first, so a reload replaces the list rather than
		// appending to it.
		for (TableItem tableItem : table.getItems()) {
			tableItem.dispose();
		}

		// If the model has no entity map, the table stays empty and staySorted is not called.
		Map<String, Entity> map = entity.getEntityModel().getEntities();
		if (map != null) {
			// Each model entity is checked as a possible parent: buckets through their content,
			// cord and sub-entity lists, then every entity through its meta-data list. Each loop
			// breaks at its first match, so a parent adds at most one row per list and can appear
			// up to four times. For example, a bucket referencing this entity in both its content
			// list and its meta-data list yields two rows, each with that list's cardinality.
			for (String key : map.keySet()) {
				Entity parentEntity = map.get(key);
				if (parentEntity instanceof EntityBucket) {
					EntityBucket entityBucket = (EntityBucket) parentEntity;
					List<EntityDependency> contents = entityBucket.getContentEntities();
					if (contents != null) {
						for (EntityDependency content : contents) {
							if (content.getDestinationEntity().equals(entity.getIdentifier())) {
								// Inserting at getItemCount() appends, so rows come out in scan
								// order.
								TableItem tableItem = new TableItem(table, SWT.NONE, table.getItemCount());
								tableItem.setText(new String[] { parentEntity.getIdentifier(),
								        content.getCardinality().getLabel(), parentEntity.getEntityClass(),
								        parentEntity.getEntityType() });
								// The parent object is kept on the row so open and edit can reach
								// it without a lookup.
								tableItem.setData(parentEntity);
								break;
							}
						}
					}

					List<EntityDependency> cords = entityBucket.getCordEntities();
					if (cords != null) {
						for (EntityDependency cord : cords) {
							if (cord.getDestinationEntity().equals(entity.getIdentifier())) {
								TableItem tableItem = new TableItem(table, SWT.NONE, table.getItemCount());
								tableItem.setText(new String[] { parentEntity.getIdentifier(),
								        cord.getCardinality().getLabel(), parentEntity.getEntityClass(),
								        parentEntity.getEntityType() });
								tableItem.setData(parentEntity);
								break;
							}
						}
					}

					List<EntityDependency> subEntites = entityBucket.getSubEntities();
					if (subEntites != null) {
						for (EntityDependency subEntity : subEntites) {
							if (subEntity.getDestinationEntity().equals(entity.getIdentifier())) {
								TableItem tableItem = new TableItem(table, SWT.NONE, table.getItemCount());
								tableItem.setText(new String[] { parentEntity.getIdentifier(),
								        subEntity.getCardinality().getLabel(), parentEntity.getEntityClass(),
								        parentEntity.getEntityType() });
								tableItem.setData(parentEntity);
								break;
							}
						}
					}
				}
				// Unlike the three lists above, meta-data dependencies are read from any entity,
				// bucket or not.
				List<EntityDependency> metaDatas = parentEntity.getContentMetaDataEntities();
				if (metaDatas != null) {
					for (EntityDependency metaData : metaDatas) {
						if (metaData.getDestinationEntity().equals(entity.getIdentifier())) {
							TableItem tableItem = new TableItem(table, SWT.NONE, table.getItemCount());
							tableItem.setText(new String[] { parentEntity.getIdentifier(),
							        metaData.getCardinality().getLabel(), parentEntity.getEntityClass(),
							        parentEntity.getEntityType() });
							tableItem.setData(parentEntity);
							break;
						}
					}
				}
			}

			tableViewer.staySorted();
		}
	}

	private void buildMenu() {
		// Old items are disposed first so repeated openings don't stack duplicate entries.
		for (MenuItem menuItem : menu.getItems()) {
			menuItem.dispose();
		}

		MenuItem mntmOpenEntity = new MenuItem(menu, SWT.NONE);
		mntmOpenEntity.setText(Messages.OpenEntity);
		mntmOpenEntity.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				for (TableItem tableItem : table.getSelection()) {
					Entity entityToOpen = (Entity) tableItem.getData();
					IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
					newIsonFileInfo.setRepositoryPath(PubserverPathUtils.generateEntityRepositoryPath(entityToOpen));
					EntityEditor.open(entityToOpen, newIsonFileInfo, false);
				}
			}
		});
		// Open and Edit need at least one selected row; each then acts on every selected row,
		// differing only in the flag passed to EntityEditor.open.
		mntmOpenEntity.setEnabled(table.getSelectionIndex() != -1);
		mntmOpenEntity.setImage(Images.loadImage("icons/defaultview_misc.gif"));

		MenuItem mntmEditEntity = new MenuItem(menu, SWT.NONE);
		mntmEditEntity.setText(Messages.EditEntity);
		mntmEditEntity.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				for (TableItem tableItem : table.getSelection()) {
					Entity entityToOpen = (Entity) tableItem.getData();
					IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
					newIsonFileInfo.setRepositoryPath(PubserverPathUtils.generateEntityRepositoryPath(entityToOpen));
					EntityEditor.open(entityToOpen, newIsonFileInfo, true);
				}
			}
		});
		mntmEditEntity.setEnabled(table.getSelectionIndex() != -1);
		mntmEditEntity.setImage(Images.loadImage("icons/editor_area.gif"));

		new MenuItem(menu, SWT.SEPARATOR);

		// Refresh is always enabled and reloads the whole table.
		MenuItem mntmRefresh = new MenuItem(menu, SWT.NONE);
		mntmRefresh.setText(Messages.Refresh);
		mntmRefresh.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refresh();
			}
		});
		mntmRefresh.setImage(Images.loadImage("icons/refresh1.gif"));

		MenuItem mntmRemove = new MenuItem(menu, SWT.NONE);
		mntmRemove.setText(Messages.Remove);
		mntmRemove.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				remove();
			}

		});
		// Remove also needs the tab to be editable, checked anew each time the menu opens.
		mntmRemove.setEnabled(isEditable() && table.getSelectionIndex() != -1);
		mntmRemove.setImage(Images.loadImage("icons/delete_obj.gif"));
	}

	private void refresh() {
		// Passes a null monitor, which onCreate ignores.
		onCreate(null);
	}

	private void remove() {
		List<ConfirmationFileStatusModel> fileStatusModels = new ArrayList<>();
		int successCount = 0;
		// Each selected row is handled on its own: a caught failure is recorded in that row's
		// status model and the loop goes on to the next row.
		for (TableItem tableItem : table.getSelection()) {
			String entityId = entity.getIdentifier();
			// The parent is looked up again by the identifier in column 0 rather than taken from
			// the row data.
			String parentEntityId = tableItem.getText(0);
			Entity parentEntity = entity.getEntityModel().getEntity(parentEntityId);
			String repositoryPath = parentEntity.getPluginConfigPath();

			ConfirmationFileStatusModel confirmationFileStatusModel = new ConfirmationFileStatusModel();
			confirmationFileStatusModel.setRepositoryPath(repositoryPath);
			// Starts as FAILED and becomes PASSED only after check-in succeeds, so every early
			// exit stays failed with the message set by its catch.
			confirmationFileStatusModel.setStatus(ConfirmationFileStatusModel.Status.FAILED);
			// Local exception types, one per failure stage, send each stage to its own catch and
			// message.
			class LockedException extends Exception {
			}
			;
			class NotFoundException extends Exception {
			}
			;
			class CannotCheckOutException extends Exception {
			}
			;
			class CannotCheckInException extends Exception {
			}
			;
			// changedLists holds the live dependency lists that were edited, and originalLists
			// holds a copy of each taken just before its edit, at the same index, so the in-memory
			// model can be put back.
			List<List<EntityDependency>> changedLists = new ArrayList<>();
			List<List<EntityDependency>> originalLists = new ArrayList<>();
			try {
				IsonFileInfo isonFileInfo = new IsonFileInfo();
				isonFileInfo.setRepositoryPath(repositoryPath);
				isonFileInfo.setEclipseProjectName(projectName);

				IsonClientApi isonClientApi = IsonClientApi.getApi(projectName);
				IsonDataBase.LOCK_STATE lockState = isonClientApi.getLockState(repositoryPath);
				// Any lock state other than UNLOCKED fails this row before the model is touched.
				if (lockState != IsonDataBase.LOCK_STATE.UNLOCKED) {
					throw new LockedException();
				}

				// Only the first dependency pointing at this entity is removed from each list,
				// matching the one row per list that loadData shows; found is set if any list had
				// one.
				boolean found = false;
				if (parentEntity instanceof EntityBucket) {
					EntityBucket entityBucket = (EntityBucket) parentEntity;
					for (EntityDependency ed : orEmpty(entityBucket.getSubEntities())) {
						if (ed.getDestinationEntity().equals(entityId)) {
							changedLists.add(entityBucket.getSubEntities());
							originalLists.add(new ArrayList<>(entityBucket.getSubEntities()));
							entityBucket.getSubEntities().remove(ed);
							found = true;
							break;
						}
					}
					for (EntityDependency ed : orEmpty(entityBucket.getCordEntities())) {
						if (ed.getDestinationEntity().equals(entityId)) {
							changedLists.add(entityBucket.getCordEntities());
							originalLists.add(new ArrayList<>(entityBucket.getCordEntities()));
							entityBucket.getCordEntities().remove(ed);
							found = true;
							break;
						}
					}
					for (EntityDependency ed : orEmpty(entityBucket.getContentEntities())) {
						if (ed.getDestinationEntity().equals(entityId)) {
							changedLists.add(entityBucket.getContentEntities());
							originalLists.add(new ArrayList<>(entityBucket.getContentEntities()));
							entityBucket.getContentEntities().remove(ed);
							found = true;
							break;
						}
					}
				}
				for (EntityDependency ed : orEmpty(parentEntity.getContentMetaDataEntities())) {
					if (ed.getDestinationEntity().equals(entityId)) {
						changedLists.add(parentEntity.getContentMetaDataEntities());
						originalLists.add(new ArrayList<>(parentEntity.getContentMetaDataEntities()));
						parentEntity.getContentMetaDataEntities().remove(ed);
						found = true;
						break;
					}
				}
				// With no match in any list nothing was changed, so the restore loop below has
				// nothing to undo.
				if (!found) {
					throw new NotFoundException();
				}

				// Check-out happens after the in-memory edit; if it fails, the edited lists are
				// restored below.
				boolean checkOutResult = isonClientApi.getConfigFromServer(repositoryPath, true);
				if (!checkOutResult) {
					throw new CannotCheckOutException();
				}

				// The file is written after the check-out, so the file then checked in holds the
				// edited parent's config.
				String xmlConfig = parentEntity.toPluginConfig().toXML(IsonBaseSOAPClient.getCustomConfigClasses());
				File file = isonFileInfo.getFile();
				FileUtils.saveTextToFile(file, xmlConfig);

				String comment = "";
				// Check-in uses an empty comment; an empty result list is treated as failure.
				List<?> result = CheckInItem.checkInFile(comment, isonFileInfo);
				if (result.isEmpty()) {
					throw new CannotCheckInException();
				}

				confirmationFileStatusModel.setStatus(ConfirmationFileStatusModel.Status.PASSED);
				confirmationFileStatusModel.setDescription(Messages.PartOfEntityComposite_Removed);
				successCount++;
				// Clearing the edited lists marks success, so the restore loop leaves the saved
				// changes in the model.
				changedLists.clear();
			} catch (SQLException | IsonClientApi.NoServerException e) {
				logger.error("caught an exception: ", e);
				confirmationFileStatusModel.setDescription(Messages.PartOfEntityComposite_CannotCheckEntityState);
			} catch (JAXBException e) {
				logger.error("caught an exception: ", e);
				confirmationFileStatusModel.setDescription(Messages.PartOfEntityComposite_CannotConvertEntityToXml);
			} catch (LockedException e) {
				confirmationFileStatusModel.setDescription(Messages.PartOfEntityComposite_EntityIsLocked);
			} catch (NotFoundException e) {
				confirmationFileStatusModel.setDescription(Messages.PartOfEntityComposite_CannotFindEntity);
			} catch (CannotCheckOutException e) {
				confirmationFileStatusModel.setDescription(Messages.PartOfEntityComposite_CannotCheckOutEntity);
			} catch (CannotCheckInException e) {
				confirmationFileStatusModel.setDescription(Messages.PartOfEntityComposite_CannotCheckInEntity);
			} catch (IOException e) {
				confirmationFileStatusModel.setDescription(Messages.PartOfEntityComposite_CannotCheckInEntity);
			}
			// On any caught failure the edited lists are refilled from their snapshots, undoing
			// the in-memory removal for this row.
			for (int i = 0; i < changedLists.size(); i++) {
				changedLists.get(i).clear();
				changedLists.get(i).addAll(originalLists.get(i));
			}
			fileStatusModels.add(confirmationFileStatusModel);
		}
		SummaryDialog summaryDialog = new SummaryDialog(getShell());
		// Failures count as selected rows minus successes; with three rows selected and two
		// checked in, <SUCCESS> becomes 2 and <FAILED> becomes 1.
		summaryDialog.setText(Messages.PartOfEntityComposite_Summary.replace("<SUCCESS>", "" + successCount)
		        .replace("<FAILED>", "" + (table.getSelectionCount() - successCount)));
		summaryDialog.setFileStatusModels(fileStatusModels);
		summaryDialog.show();
		// The table is reloaded once show() returns, so parents detached in this run, whose lists
		// were left edited, drop out of the rescan.
		refresh();
	}

	private static List<EntityDependency> orEmpty(List<EntityDependency> dependencies) {
		// A null list becomes a new empty one so the loops above skip it; the real list is only
		// touched once a match proves it non-null.
		return dependencies != null ? dependencies : new ArrayList<EntityDependency>();
	}

	@Override
	protected boolean onSaveChanges() {
		return true;
	}
}

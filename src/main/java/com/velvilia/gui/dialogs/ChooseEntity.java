/*
 * Builds a modal dialog for picking one entity from the entity models of an ISON file's project
 * and client, shown as a sortable table that a search text, a model combo and a class combo narrow
 * down. The constructor loads models, class names and entities at once; the public setters then
 * replace those lists and must run before the dialog opens, since createDialogArea and
 * fillControls read them only then. Each setter rebuilds only its own list from the lists as they
 * are at that moment. The entity picked in the table is kept for getEntity after the dialog
 * closes.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.tableviewer.filters.EntityFilter;
import com.velvilia.gui.tableviewer.filters.entity.ClassFilter;
import com.velvilia.gui.tableviewer.filters.entity.EntityModelFilter;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.SimpleColumnLabelProvider;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;

public class ChooseEntity extends Dialog {

	/**
	 * Supplies the project and client names used to load every entity model when no model filter
	 * is given.
	 */
	private IsonFileInfo isonFileInfo;

	/**
	 * Each of these three lists holds the values shown in the model combo, the class combo and the
	 * table.
	 */
	private List<EntityModel> entityModels;
	private List<String> entityClass;
	private List<Entity> entities;

	private Entity selectedEntity;

	private ComboViewer comboEnityModel;
	private ComboViewer comboEntityType;

	/**
	 * Read once, when the class combo is built; setEntityClassFilter sets it to false and nothing
	 * sets it back to true.
	 */
	private boolean entityTypeEnabled = true;

	private SortColumnTableViewer tableViewer;
	private EntityFilter searchFilter;
	private ClassFilter classFilter;
	private EntityModelFilter entityModelFilter;

	private Button chooseButton;

	/**
	 * Create the dialog.
	 */
	public ChooseEntity(Shell parentShell, IsonFileInfo isonFileInfo) throws IsonClientNotConnectedException, CreateCometServer4ApiException, ProjectPropertyFileException, DocumentManagerException, WebServiceFaultException, IsonFileNotExist {
		super(parentShell);

		this.isonFileInfo = isonFileInfo;
		// Order matters: the class list is taken from entityModels, and the entity list from both
		// entityModels and entityClass.
		this.entityModels = getEntityModels(Optional.empty());
		this.entityClass = getEntityClass(Optional.empty());
		this.entities = getEntities(Optional.empty());

		setShellStyle(SWT.TITLE | SWT.RESIZE);
	}

	private List<EntityModel> getEntityModels(Optional<List<EntityModel>> entityModelsFilter) throws IsonClientNotConnectedException, DocumentManagerException, CreateCometServer4ApiException, ProjectPropertyFileException, WebServiceFaultException, IsonFileNotExist {
		List<EntityModel> result;

		if(entityModelsFilter.isPresent()) {
			result = new ArrayList<>(entityModelsFilter.get());
		}
		else {
			// Without a filter, every entity model of the project and client is fetched, and
			// failures reach the caller as the declared exceptions.
			result = IsonUtils.getAllEntityModels(isonFileInfo.getEclipseProjectName(), isonFileInfo.getClientName());
		}

		// A blank model goes at index 0 as the combo's empty choice; the filter case copies the
		// caller's list first, so the caller's list does not get this entry.
		result.add(0, new EntityModel()); // empty entry
		return result;
	}

	private List<String> getEntityClass(Optional<List<String>> entityClassFilter) {
		List<String> result;

		if(entityClassFilter.isPresent()) {
			result = new ArrayList<>(entityClassFilter.get());
		}
		else {
			result = getAllEntityClasses();
		}

		// The empty string is the class combo's blank choice, at index 0 as with the models.
		result.add(0, "");
		return result;
	}

	private List<String> getAllEntityClasses() {
		// The set drops duplicate class names, so the returned order is whatever order the HashSet
		// gives.
		Set<String> entityTypesSet = new HashSet<String>();

		for(EntityModel entityModel : entityModels) {
			for(Entity e : entityModel.getEntities().values()) {
				entityTypesSet.add(e.getEntityClass());
			}
		}

		return new ArrayList<String>(entityTypesSet);
	}

	/**
	 * An entity is kept only if its class is in entityClass, and, when a list of unavailable
	 * entities is given, only if that list does not contain it by equals. For example, with
	 * classes "", A and B and unavailable [x], an entity of class A other than x is kept, while x
	 * and any entity of class C are left out.
	 */
	private List<Entity> getEntities(Optional<List<Entity>>unavailableEntities) {
		List<Entity> result = new ArrayList<>();

		for(EntityModel entityModel : entityModels) {
			for(Entity entity : entityModel.getEntities().values()) {
				if(unavailableEntities.isPresent() && entityClass.contains(entity.getEntityClass()) && !unavailableEntities.get().contains(entity)) {
					result.add(entity);
				}

				// This case and the one above depend on opposite isPresent results, so each entity
				// is added at most once.
				if(!unavailableEntities.isPresent() && entityClass.contains(entity.getEntityClass())) {
					result.add(entity);
				}
			}
		}

		return result;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		// Five equal columns: the search label and field take three, the model and class labels
		// and combos take one each, and the separator and table take all five.
		container.setLayout(new GridLayout(5, true));

		Label lblSearch = new Label(container, SWT.NONE);
		lblSearch.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 3, 1));
		lblSearch.setText(Messages.Search);

		Label lblEntityModel = new Label(container, SWT.NONE);
		lblEntityModel.setText(Messages.EntityModel);

		Label lblEnityType = new Label(container, SWT.NONE);
		lblEnityType.setText(Messages.EntityClass);

		Text txtSearch = new Text(container, SWT.BORDER);
		txtSearch.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		txtSearch.setMessage(Messages.Search + "...");
		txtSearch.addModifyListener(event -> {
			// The filters are created further down, but this listener only runs once the user
			// types, which is after createDialogArea has finished.
			searchFilter.setSearchText(txtSearch.getText());
			tableViewer.refresh();
		});

		comboEnityModel = new ComboViewer(container, SWT.READ_ONLY);
		comboEnityModel.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		comboEnityModel.setContentProvider(new ArrayContentProvider());

		comboEnityModel.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				EntityModel entityModel = (EntityModel) element;
				return super.getText(entityModel.getLabel());
			}
		});

		comboEnityModel.getCombo().addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			EntityModel selectedEntityModel = (EntityModel) comboEnityModel.getStructuredSelection().getFirstElement();
			// Choosing the blank first model passes that model's label to the filter.
			entityModelFilter.setSearchText(selectedEntityModel.getLabel());
			tableViewer.refresh();
		}));

		comboEntityType = new ComboViewer(container, SWT.READ_ONLY);
		comboEntityType.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		comboEntityType.setContentProvider(new ArrayContentProvider());

		comboEntityType.getCombo().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String selectedEntityClass = (String) comboEntityType.getStructuredSelection().getFirstElement();
				classFilter.setSearchText(selectedEntityClass);
				tableViewer.refresh();
			}
		});

		// With the class list holding just "" and one class, the combo is shown but cannot be
		// changed.
		comboEntityType.getCombo().setEnabled(entityTypeEnabled);

		Label label = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 5, 1));

		tableViewer = new SortColumnTableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tableViewer.getTable();
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		tableViewer.setContentProvider(new ArrayContentProvider());

		@SuppressWarnings("unused")
		TableColumnResizer resizer = new TableColumnResizer(table, 0.25f, 0.25f, 0.25f, 0.25f);

		tableViewer.addSelectionChangedListener(event -> {
			onTableSelectionChanged();
		});

		createColumns();
		// Sort listeners are added after createColumns, so they can find the columns to attach to.
		tableViewer.addSortColumnListeners();

		searchFilter = new EntityFilter();
		classFilter = new ClassFilter();
		entityModelFilter = new EntityModelFilter();
		// All three filters are in the viewer at once, so a row is shown only if it passes the
		// search, class and model filters together.
		tableViewer.addFilter(searchFilter);
		tableViewer.addFilter(classFilter);
		tableViewer.addFilter(entityModelFilter);

		// Inputs are set last, after the filters are in place, so the first display is already
		// filtered.
		fillControls();

		return container;
	}

	private void createColumns() {
		TableViewerColumn tableViewerEntityId = new TableViewerColumn(tableViewer, SWT.NONE);
		tableViewerEntityId.getColumn().setText(Messages.EntityIdentifier);
		tableViewerEntityId.setLabelProvider(new SimpleColumnLabelProvider<Entity>(Entity::getIdentifier));

		TableViewerColumn tableViewerEntityLabel = new TableViewerColumn(tableViewer, SWT.NONE);
		tableViewerEntityLabel.getColumn().setText(Messages.EntityLabel);
		tableViewerEntityLabel.setLabelProvider(new SimpleColumnLabelProvider<Entity>(Entity::getLabel));

		TableViewerColumn tableViewerEntityModel = new TableViewerColumn(tableViewer, SWT.NONE);
		tableViewerEntityModel.getColumn().setText(Messages.EntityModel);
		// Shows the label of the model that the entity itself belongs to.
		tableViewerEntityModel.setLabelProvider(new SimpleColumnLabelProvider<Entity>(entity -> entity.getEntityModel().getLabel()));

		TableViewerColumn tableViewerEntityType = new TableViewerColumn(tableViewer, SWT.NONE);
		tableViewerEntityType.getColumn().setText(Messages.EntityClass);
		tableViewerEntityType.setLabelProvider(new SimpleColumnLabelProvider<Entity>(Entity::getEntityClass));
	}

	private void fillControls() {
		comboEnityModel.setInput(entityModels);
		comboEntityType.setInput(entityClass);
		tableViewer.setInput(entities);
	}

	private void onTableSelectionChanged() {
		// chooseButton is created by createButtonsForButtonBar, which Dialog calls after the
		// dialog area is built, so it exists before any selection event.
		IStructuredSelection structuredSelection = tableViewer.getStructuredSelection();

		if(structuredSelection.isEmpty()) {
			chooseButton.setEnabled(false);
		}
		else {
			// The first selected row is stored; getEntity returns it after the dialog is closed
			// with Choose.
			selectedEntity = (Entity) structuredSelection.getFirstElement();
			chooseButton.setEnabled(true);
		}
	}

	public void setEntityModelFilter(Optional<List<EntityModel>> entityModelFilter) throws IsonClientNotConnectedException, DocumentManagerException, CreateCometServer4ApiException, ProjectPropertyFileException, WebServiceFaultException, IsonFileNotExist {
		// Only the model list changes here; the class and entity lists keep the values they got
		// from the old models until their own setters run.
		this.entityModels = getEntityModels(entityModelFilter);
	}

	public void setEntityClassFilter(Optional<List<String>> entityClassFilter) {
		this.entityClass = getEntityClass(entityClassFilter);

		// Two entries means the blank choice plus one real class; for example, a filter of [A]
		// becomes ["", A].
		final int oneElementInFilter = 2; // "" + one element / comboEntityType disabled
		if(entityClass.size() == oneElementInFilter) {
			entityTypeEnabled = false;
		}
	}

	public void setunavailableEntitiesFilter(Optional<List<Entity>> unavailableEntities) {
		// Uses entityModels and entityClass as they are now, so calling this after the other two
		// setters makes the table follow their filters.
		this.entities = getEntities(unavailableEntities);
	}

	public Entity getEntity() {
		return selectedEntity;
	}

	/**
	 * Create contents of the button bar.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is labelled Choose and is the default button; it stays disabled until
		// onTableSelectionChanged sees a row selected.
		chooseButton = createButton(parent, IDialogConstants.OK_ID, Messages.Choose, true);
		chooseButton.setEnabled(false);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(800, 700);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.ChooseEntity);

		shell.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				// Any resize below 500 by 400 is pushed back to that floor; for example, 450 by
				// 600 becomes 500 by 600, and 600 by 300 becomes 600 by 400.
				Point size = shell.getSize();
				boolean change = false;

				final int minWidth = 500;
				final int minHeight = 400;

				if (size.x < minWidth) {
					size.x = minWidth;
					change = true;
				}

				if (size.y < minHeight) {
					size.y = minHeight;
					change = true;
				}

				// setSize is called only when a side was raised, so a resize that is large enough
				// does not lead to another size change.
				if (change) {
					shell.setSize(size);
				}
			}
		});

	}
}

/*
 * An SWT tab that shows the cord dependencies of an entity bucket in a sortable table and lets the
 * user open, edit, add or remove them through a context menu. The constructor keeps the bucket and
 * file info and builds the table, its columns and the menu. Rows appear only when onCreate runs
 * fillTable, which turns each dependency into an EntityContentModel. The menu is rebuilt every
 * time it is shown, so which items are enabled follows the current selection and editability.
 * Removal deletes matching outgoing cords from the bucket's list in place and marks the tab
 * changed.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entityeditor.EntityEditor;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.tableviewer.models.EntityContentModel;
import com.velvilia.gui.wizards.entities.addsubentity.AddCordsEntityWizard;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityBucket;
import com.velvilia.pubserver.entity.EntityCord;
import com.velvilia.pubserver.entity.EntityDependency;
import com.velvilia.utils.ison.IsonUtils;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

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

public class CordsEntityComposite extends CreatableComposite {

    private static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * Template for every entity opened from this tab; each open works on a clone with only the
     * repository path replaced. It is also handed to the add wizard.
     */
    private final IsonFileInfo isonFileInfo;

    /**
     * Source of both incoming and outgoing cords; removeEntity edits its outgoing cord list
     * directly.
     */
    private EntityBucket entityBucket;

    private Table cordsTable;

    /**
     * Rows are EntityContentModel objects; its input is the list built in fillTable.
     */
    private SortColumnTableViewer tableViewer = null;

    /**
     * Its items are disposed and recreated on each menuShown.
     */
    private Menu menu;

    public CordsEntityComposite(Composite parent, int style, EntityBucket entityBucket, IsonFileInfo isonFileInfo) {
        super(parent, style);

        this.isonFileInfo = isonFileInfo;
        this.entityBucket = entityBucket;

        // Only widgets are built here; the table stays empty until onCreate fills it.
        createControl();
    }

    private void createControl() {
        // Two columns, but the table takes a single cell that grabs the free space in both
        // directions.
        setLayout(new GridLayout(2, false));

        tableViewer = new SortColumnTableViewer(this, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
        cordsTable = tableViewer.getTable();
        createColumns();

        GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdTable.heightHint = 400;
        gdTable.minimumWidth = 200;
        cordsTable.setLayoutData(gdTable);
        cordsTable.setLinesVisible(true);
        cordsTable.setHeaderVisible(true);

        new TableColumnResizer(tableViewer.getTable());

        // A double-click opens every selected row read-only (the false flag), like the Open menu
        // item.
        cordsTable.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDoubleClick(MouseEvent e) {

                for (TableItem tableItem : cordsTable.getSelection()) {

                    final EntityContentModel entityContentModel = (EntityContentModel) tableItem.getData();

                    final Entity entityToOpen = entityContentModel.getEntity();
                    // A null entity means the destination was not found in the entity model, so
                    // there is nothing to open.
                    if (entityToOpen == null) {
                        continue;
                    }
                    // The repository path is set on a clone so the shared isonFileInfo keeps its
                    // own path for later opens.
                    final IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
                    newIsonFileInfo.setRepositoryPath(
                            PubserverPathUtils.generateEntityRepositoryPath(entityToOpen));
                    EntityEditor.open(entityToOpen, newIsonFileInfo, false);
                }
            }

        });

        // ArrayContentProvider takes an array or collection, so fillTable passes a List.
        tableViewer.setContentProvider(new ArrayContentProvider());
        tableViewer.addSortColumnListeners();

        menu = new Menu(cordsTable);
        cordsTable.setMenu(menu);

        // Rebuilding on menuShown keeps the enabled states matching the selection at the moment
        // the menu opens.
        menu.addMenuListener(new MenuListener() {
            @Override
            public void menuShown(MenuEvent e) {
                CordsEntityComposite.this.buildMenu();
            }

            @Override
            public void menuHidden(MenuEvent e) {
                ;
            }
        });
    }

    /**
     * fillTable catches its own exceptions, so OK_STATUS is returned even when filling fails. The
     * monitor is not read, which is why Reload passes null. Change marking is switched on in
     * finally, after filling, whatever the outcome.
     */
    @Override
    protected IStatus onCreate(IProgressMonitor monitor) {

        try {
            fillTable();
            return Status.OK_STATUS;

        } finally {
            enableMarkChanged(true);
        }

    }

    /**
     * On any exception the error is logged and shown in a dialog, and the viewer keeps its
     * previous input.
     */
    private void fillTable() {
        try {
            // Row order follows this list: incoming cords first, then outgoing ones.
            List<EntityDependency> entityDependencies = getCordDependencies();

            // Vytvorenie viktora modelov z vektora zavislostý
            List<EntityContentModel> entityContentModels = entityDependencies.stream()
                    .map(this::createEntityContentModel)
                    .collect(Collectors.toList());

            tableViewer.setInput(entityContentModels);

        } catch (Exception e) {
            logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
            IsonDialogs.showError(Messages.Error, Messages.CantFillDataToTab);
        }
    }

    /**
     * Builds a new list each call: incoming cords from IsonUtils, followed by the bucket's own
     * outgoing cords.
     */
    private List<EntityDependency> getCordDependencies() {
        // Vrátenie list CordDependencies pre vnorené entity pre dané priečinkové entity
        List<EntityDependency> cordDependencies = new ArrayList<>();
        // Získavanie zoznamu vstupných cord dependencies
        cordDependencies.addAll(IsonUtils.getIncommingCordDependencies(entityBucket));
        // Získavanie zoznamu výstupných cord dependencies
        cordDependencies.addAll(entityBucket.getCordEntities());
        // Only the second part is the bucket's live list; removeEntity edits that list, not this
        // copy.
        return cordDependencies;
    }

    /**
     * Builds one table row per dependency. If the destination entity is not found in the model,
     * the row carries only the bulk load value, the destination as identifier and no entity.
     */
    private EntityContentModel createEntityContentModel(EntityDependency dependencie) {

        // The identifier starts as the destination name and is replaced by the entity's identifier
        // when the entity is found.
        EntityContentModel ecm = new EntityContentModel();
        ecm.setIdentifier(dependencie.getDestinationEntity());
        // A dependency without a bulk load method shows "?" in the Bulk Load column.
        ecm.setBulkLoad(dependencie.getBulkloadMethod() != null ? dependencie.getBulkloadMethod().getMethod() : "?");
        // The destination name is looked up in the bucket's entity model; null leaves a row with
        // no entity, which Open and Edit skip.
        Entity entity = entityBucket.getEntityModel().getEntity(dependencie.getDestinationEntity());

        if (entity != null) {
            // Only an EntityCord supplies bucket names; for other entity types the source and
            // destination columns are left unset.
            if (entity instanceof EntityCord) {
                EntityCord entityCord = (EntityCord) entity;

                Optional<String> sourceBucket = Optional.ofNullable(entityCord.getSourceBucket());
                Optional<String> destinationBucket = Optional.ofNullable(entityCord.getDestinationBucket());

                // A null bucket name becomes an empty cell rather than null text.
                ecm.setSourceBucket(sourceBucket.orElse(""));
                ecm.setDestinationBucket(destinationBucket.orElse(""));
            }
            ecm.setEntity(entity);

            ecm.setEntityModel(entity.getEntityModel());
            ecm.setEntityName(entity.getLabel());
            ecm.setDecription(entity.getDescription());
            ecm.setIdentifier(entity.getIdentifier());
            ecm.setEntityClass(entity.getEntityClass());
            ecm.setEntityType(entity.getEntityType());
        }
        return ecm;
    }

    /**
     * Column order is fixed here; each column shows one getter of the row model.
     */
    private void createColumns() {
        createTableViewerColumn(Messages.Entity, EntityContentModel::getEntityName);

        createTableViewerColumn(Messages.CordsEntityComposite_TblClmnSourceEntity, EntityContentModel::getSourceBucket);

        createTableViewerColumn(Messages.CordsEntityComposite_TblClmnDestinationEntity, EntityContentModel::getDestinationBucket);

        createTableViewerColumn(Messages.EntityType, EntityContentModel::getEntityType);

        createTableViewerColumn(Messages.BulkLoad, EntityContentModel::getBulkLoad);
    }

    /**
     * Old items are disposed first so repeated showings do not pile up entries. The order is Open,
     * Edit, separator, Add, Remove, separator, Reload.
     */
    private void buildMenu() {

        for (MenuItem menuItem : menu.getItems()) {
            menuItem.dispose();
        }

        MenuItem mntmOpenEntity = new MenuItem(menu, SWT.NONE);

        mntmOpenEntity.setText(Messages.OpenEntity);

        mntmOpenEntity.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                for (TableItem tableItem : cordsTable.getSelection()) {

                    final EntityContentModel entityContentModel = (EntityContentModel) tableItem.getData();

                    final Entity entityToOpen = entityContentModel.getEntity();

                    if (entityToOpen == null) {
                        continue;
                    }
                    final IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
                    newIsonFileInfo.setRepositoryPath(
                            PubserverPathUtils.generateEntityRepositoryPath(entityToOpen));

                    EntityEditor.open(entityToOpen, newIsonFileInfo, false);
                }
            }
        });

        // Open only needs a selection and works even when the tab is not editable.
        mntmOpenEntity.setEnabled(!tableViewer.getSelection().isEmpty());

        mntmOpenEntity.setImage(Images.loadImage("icons/defaultview_misc.gif")); //$NON-NLS-1$

        MenuItem mntmEditEntity = new MenuItem(menu, SWT.NONE);

        mntmEditEntity.setText(Messages.EditEntity);

        mntmEditEntity.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {

                for (TableItem tableItem : cordsTable.getSelection()) {

                    final EntityContentModel entityContentModel = (EntityContentModel) tableItem.getData();

                    final Entity entityToOpen = entityContentModel.getEntity();

                    if (entityToOpen == null) {
                        continue;
                    }
                    final IsonFileInfo newIsonFileInfo = isonFileInfo.clone();
                    newIsonFileInfo.setRepositoryPath(
                            PubserverPathUtils.generateEntityRepositoryPath(entityToOpen));
                    // True opens the editor for editing, where Open passes false.
                    EntityEditor.open(entityToOpen, newIsonFileInfo, true);
                }
            }
        });

        mntmEditEntity.setEnabled(!tableViewer.getSelection().isEmpty());

        mntmEditEntity.setImage(Images.loadImage("icons/editor_area.gif"));

        new MenuItem(menu, SWT.SEPARATOR);

        MenuItem mntmAddEntity = new MenuItem(menu, SWT.NONE);

        mntmAddEntity.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent arg0) {

                try {

                    final AddCordsEntityWizard addToEntity = new AddCordsEntityWizard(
                            isonFileInfo, isonFileInfo.getEclipseProjectName(),
                            entityBucket, false);

                    addToEntity.getStartingPage();
                    final WizardDialog wd = new WizardDialog(CordsEntityComposite.this.getShell(), addToEntity);
                    // Only an OK close adds the wizard's row to the viewer and flags the tab as
                    // changed; cancel leaves both untouched.
                    if (wd.open() == Window.OK) {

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

        // Add needs only editability; Remove below needs editability and a selection.
        mntmAddEntity.setEnabled(isEditable());
        mntmAddEntity.setText(Messages.ContentEntityComposite_MenuItemAddEntity);
        mntmAddEntity.setImage(Images.loadImage("icons/add_obj.gif")); //$NON-NLS-1$

        MenuItem mntmRemoveEntity = new MenuItem(menu, SWT.NONE);

        mntmRemoveEntity.setText(Messages.CordsEntityComposite_MenuItemRemoveEntity);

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
                // Reload rebuilds every row from the bucket's current dependencies, dropping rows
                // that were only added to the viewer.
                onCreate(null);
            }
        });
        mntmReload.setImage(Images.loadImage("icons/refresh1.gif")); //$NON-NLS-1$

    }

    /**
     * Asks for confirmation first; declining changes nothing.
     */
    private void removeEntity() {

        if (MessageDialog.openQuestion(getShell(), Messages.Delete,
                Messages.CordsEntityComposite_RemoveQuestionMessage)) {

            Table table = tableViewer.getTable();
            // Indices are read once before anything is removed, and items leave the table only
            // after the loop, so each index still points at its row.
            int[] selection = tableViewer.getTable().getSelectionIndices();
            List<EntityContentModel> removedModels = new ArrayList<>();
            for (int index : selection) {
                TableItem item = table.getItem(index);

                EntityContentModel model = (EntityContentModel) item.getData();
                removedModels.add(model);

                // Only outgoing cords are searched. A row from an incoming dependency is removed
                // from the table, and it removes no cord unless an outgoing cord has the same
                // destination.
                List<EntityDependency> depList = entityBucket.getCordEntities();

                for (EntityDependency dependency : depList) {
                    // Matching uses the row identifier, which is the entity identifier or, when no
                    // entity was found, the destination name. Selecting rows A and B removes at
                    // most one cord for A and one for B.
                    if (dependency.getDestinationEntity().equals(model.getIdentifier())) {
                        // The break ends the for-each right after remove, which standard fail-fast
                        // list iterators require.
                        depList.remove(dependency);
                        break;
                    }
                }

                // Writes back the same list object that was just edited in place.
                entityBucket.setCordEntities(depList);

            }

            ((List<?>) tableViewer.getInput()).removeAll(removedModels);
            // The input list was pruned just above, so the viewer and its backing list agree
            // before the widget rows are dropped.
            tableViewer.remove(removedModels.toArray());
            markChanged();
        }

    }

    /**
     * Columns can be resized and moved; each cell's text comes from applying the extractor to the
     * row model.
     */
    private TableViewerColumn createTableViewerColumn(final String title, final Function<EntityContentModel, String> labelExtractor) {
        final TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
        final TableColumn column = viewerColumn.getColumn();
        column.setText(title);
        column.setResizable(true);
        column.setMoveable(true);
        viewerColumn.setLabelProvider(new ColumnLabelProvider() {

            @Override
            public String getText(Object element) {
                return labelExtractor.apply((EntityContentModel) element);
            }

        });

        return viewerColumn;
    }

    @Override
    protected void changeEditable() {
        // Left empty; the menu reads isEditable each time it is built.
        ;
    }

    @Override
    protected boolean onSaveChanges() {
        // Returns true with no further work; removals are already written into the bucket's cord
        // list.
        return true;
    }

    @Override
    protected void checkSubclass() {
        // An empty override turns off SWT's subclass check for this composite.
        ;
    }

}

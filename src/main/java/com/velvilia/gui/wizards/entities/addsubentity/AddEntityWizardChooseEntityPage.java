/*
 * A wizard page lists candidate entities in a searchable, sortable three-column table and reports
 * the chosen one back to its owning wizard. createControl builds the search field and the table,
 * then fills the table with entities whose identifiers are not already added and whose entity
 * class is one of the tab's classes. When the source is metadata carrying exactly one of the two
 * metadata tags, an entity must also carry that tag. Selection and double click store the first
 * selected element and run checkProprietyOfData, which through updateStatus sets the error
 * message, passes the selection to the wizard and marks the page complete only when something is
 * selected. getClassName and getIdentifier read the selected row's cell text, so they rely on the
 * column order fixed in createColumns.
 */
package com.velvilia.gui.wizards.entities.addsubentity;

import com.velvilia.gui.Messages;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.tableviewer.filters.EntityFilter;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.gui.wizards.entities.ENTITIES_IN_TABS;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityContentMetaData;
import com.velvilia.utils.others.EntityUtils;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class AddEntityWizardChooseEntityPage<ENTITY_CLASS extends Entity> extends WizardPage {

  static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

  private final List<Entity> entities;
  private final ENTITIES_IN_TABS entitiesInTabs;
  /**
   * Identifiers of entities that are already attached; they are compared with getIdentifier while
   * the table input is built.
   */
  private final Set<String> addedEntities;
  private final Entity sourceEntity;

  private SafetyText text;
  private Table table;
  private SortColumnTableViewer tableViewer;
  private EntityFilter filter;
  /**
   * Stays null until a row is selected; a null value leaves the page incomplete and shows the
   * status message.
   */
  private Entity selectedElement;
  /**
   * Receives the current selection on every status update, including null.
   */
  private AddEntityWizard<ENTITY_CLASS> wizard;

  public AddEntityWizardChooseEntityPage(List<Entity> entities, ENTITIES_IN_TABS entitiesInTabs, Set<String> addedEntities,
      Entity sourceEntity, AddEntityWizard<ENTITY_CLASS> wizard) {
    super("");
    this.wizard = wizard;

    this.entities = entities;
    this.entitiesInTabs = entitiesInTabs;
    this.addedEntities = addedEntities;
    this.sourceEntity = sourceEntity;

    // The source label is wrapped in quotes after the title text, so a source labelled Foo ends
    // the title with a space and "Foo".
    setTitle(Messages.AddEntityWizardPage1_Title + " \"" + sourceEntity.getLabel() + "\"");
    setDescription(Messages.AddEntityWizardPage1_Description);
  }

  public Entity getSelectedRow() {
    return selectedElement;
  }

  @Override
  public void createControl(Composite parent) {
    Composite container = new Composite(parent, SWT.NULL);
    setControl(container);
    container.setLayout(new GridLayout(1, false));

    text = new SafetyText(container, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH);
    text.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 1, 1));
    text.setMessage(Messages.AddEntityWizardPage1_Search);
    text.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent arg0) {
        logger.debug("modifyText [{}]", text.getText());
        // filter and tableViewer are assigned further down in createControl, so this listener
        // depends on no text change happening before both exist.
        filter.setSearchText(text.getText());
        tableViewer.addFilter(filter);
      }
    });

    tableViewer = new SortColumnTableViewer(container, SWT.BORDER | SWT.FULL_SELECTION);
    createColumns(container, tableViewer);

    filter = new EntityFilter();
    tableViewer.addFilter(filter);

    table = tableViewer.getTable();
    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    tableViewer.setContentProvider(new ArrayContentProvider());

    // a metadata source tagged with exactly one of the two tags only accepts entities carrying the same tag
    boolean needsToHaveTagModelEntities = sourceEntity instanceof EntityContentMetaData
        && EntityUtils.hasTag(sourceEntity, PluginConfigTag.METADATA_MODEL_ENTITIES.getTag())
        && !EntityUtils.hasTag(sourceEntity, PluginConfigTag.METADATA_PLANNING.getTag());

    // Example: a source tagged for model entities only sets the first flag, a source tagged for
    // planning only sets this flag, and a source with both tags or neither sets no flag and puts
    // no tag rule on candidates.
    boolean needsToHaveTagPlanning = sourceEntity instanceof EntityContentMetaData
        && EntityUtils.hasTag(sourceEntity, PluginConfigTag.METADATA_PLANNING.getTag())
        && !EntityUtils.hasTag(sourceEntity, PluginConfigTag.METADATA_MODEL_ENTITIES.getTag());

    List<Entity> ecmList = new ArrayList<Entity>();
    for (Entity entity : entities) {
      // Already-added identifiers are skipped before any tag or class check.
      if (addedEntities.contains(entity.getIdentifier())) {
        continue;
      } else if (needsToHaveTagModelEntities && !EntityUtils.hasTag(entity, PluginConfigTag.METADATA_MODEL_ENTITIES.getTag())) {
        continue;
      } else if (needsToHaveTagPlanning && !EntityUtils.hasTag(entity, PluginConfigTag.METADATA_PLANNING.getTag())) {
        continue;
      }
      // An entity is added only when its entity class equals one of the tab's class names.
      for (String entityClass : entitiesInTabs.getEntityClasses()) {

        if (entity.getEntityClass().equals(entityClass)) {
          ecmList.add(entity);
        }
      }
    }
    // The input is set before the listeners are registered, so building the table fires no
    // selection handling.
    tableViewer.setInput(ecmList);
    tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        IStructuredSelection selection = (IStructuredSelection) event.getSelection();
        if (null != selection) {
          // For an empty selection getFirstElement returns null, so deselecting makes the page
          // incomplete again.
          selectedElement = (Entity) selection.getFirstElement();
          checkProprietyOfData();
        }
      }
    });

    tableViewer.addDoubleClickListener(event -> {
      IStructuredSelection selection = (IStructuredSelection) event.getSelection();
      if (null != selection) {
        selectedElement = (Entity) selection.getFirstElement();
        checkProprietyOfData();
        // A double click also selects the row and then moves straight on to the next page.
        getContainer().showPage(getNextPage());
      }
    });

    new TableColumnResizer(tableViewer);
    // Runs once with nothing selected, so the page opens incomplete, shows the status message and
    // hands null to the wizard.
    checkProprietyOfData();

    tableViewer.addSortColumnListeners();
  }

  private void createColumns(final Composite parent, SortColumnTableViewer aTableViewer) {
    String[] titles = new String[] { Messages.Entity, Messages.Identifier, Messages.EntityClass };
    // Each column starts 100 pixels wide; columns can be resized and moved.
    int[] bounds = { 100, 100, 100 };

    TableViewerColumn col = createTableViewerColumn(titles[0], bounds[0], 0);
    col.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        Entity entity = (Entity) element;
        return entity.getLabel();
      }
    });
    col = createTableViewerColumn(titles[1], bounds[1], 1);
    col.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        Entity entity = (Entity) element;
        return entity.getIdentifier();
      }
    });
    col = createTableViewerColumn(titles[2], bounds[2], 2);
    col.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        Entity entity = (Entity) element;
        // This cell text is what getClassName returns.
        return entity.getEntityDataClass().getXmlName();
      }
    });
  }

  private TableViewerColumn createTableViewerColumn(String title, int bound, final int colNumber) {
    TableViewerColumn viewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
    final TableColumn column = viewerColumn.getColumn();
    column.setText(title);
    column.setWidth(bound);
    column.setResizable(true);
    column.setMoveable(true);
    return viewerColumn;
  }

  private void checkProprietyOfData() {
    if (selectedElement == null) {
      updateStatus(Messages.AddEntityWizardPage1_UpdateStatus);
      return;
    }
    updateStatus(null);
  }

  private void updateStatus(String message) {
    setErrorMessage(message);
    wizard.setSelectedEntity(selectedElement);
    // The page counts as complete exactly when there is no error message.
    setPageComplete(message == null);
  }

  public String getClassName() {
    // getSelectionIndex returns -1 when no row is selected. The text comes from the displayed row,
    // so it follows the current filter and sort order rather than the entities list.
    int index = table.getSelectionIndex();
    if (index == -1) {
      return null;
    }
    return table.getItem(index).getText(2);
  }

  public String getIdentifier() {
    int index = table.getSelectionIndex();
    if (index == -1) {
      return null;
    }
    return table.getItem(index).getText(1);
  }
}

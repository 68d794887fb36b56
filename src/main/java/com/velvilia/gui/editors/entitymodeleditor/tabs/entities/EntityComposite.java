/*
 * Shows every entity of an EntityModel in a sortable, single-selection SWT table and offers a
 * context menu for refreshing the table and opening the selected entity in an editor. The
 * constructor builds everything once: layout, table, eleven columns, sort listeners, two context
 * menus, and then the first fill. Name, identifier, description, type and the four context columns
 * come from the Entity itself. Revision, updated-by and updated-on are fetched from the server per
 * cell through findConfigFileProperties. fillTable attaches the full menu when entities exist and
 * the refresh-only menu when the model is empty, and refreshEntityGrid reruns that fill.
 */
package com.velvilia.gui.editors.entitymodeleditor.tabs.entities;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.entitymodeleditor.EntityModelEditorUtils;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.document.ConfigFileProperties;
import com.velvilia.pubserver.document.exception.DocumentManagerException;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.pubserver.webclient.exception.IsonFileNotExist;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.pubserver.PubserverPathUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EntityComposite extends CreatableComposite {
  /**
   * Used by findConfigFileProperties to log each caught server or configuration failure.
   */
  final static Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
  
  /**
   * Supplies the rows through findEntities and is passed on to openEntityEditor.
   */
  private final EntityModel model;
  /**
   * Picks the server API in findConfigFileProperties and is also handed to the entity editor.
   */
  private final String eclipseProjectName;

  /**
   * Created in createTableControl; every later step, from columns and sorting to menus and input,
   * works on this viewer.
   */
  private SortColumnTableViewer tableViewer;

  /**
   * Holds Refresh, a separator, Open and Edit, and is attached only while the model has at least
   * one entity.
   */
  private Menu tableMenu;
  /**
   * Holds only Refresh, so Open and Edit are not offered while the table has no rows.
   */
  private Menu shortTableMenu;

  public EntityComposite(Composite parent, int style, EntityModel model, String eclipseProjectName) {
    super(parent, style);
    this.model = model;
    this.eclipseProjectName = eclipseProjectName;

    // Runs after both fields are assigned, because the fill at the end of construction reads model
    // and the revision and update columns read eclipseProjectName.
    createControl();
  }

  private void createControl() {
    createLayout();
    createTable();
  }

  private void createLayout() {
    this.setLayout(new GridLayout(1, true));
    setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
  }

  private void createTable() {
    // Order matters: columns must exist before the sorter adds its listeners, and both menus must
    // exist before fillTable picks one of them to attach.
    createTableControl();
    createTableColumns();
    createTableColumnSorter();
    createTableMenu();
    createShortTableMenu();
    fillTable();
  }

  private void createTableControl() {
    // SWT.SINGLE keeps the selection to one row, so getTableSelectedItem can rely on a single
    // selection index.
    tableViewer = new SortColumnTableViewer(this, SWT.SINGLE | SWT.FULL_SELECTION);
    tableViewer.setColumnProperties(new String[]{"Keyname", "Type", "Value", "Content bytes", "Mime format", "User"});
    // ArrayContentProvider accepts the List that fillTable passes to setInput and turns each
    // element into a row.
    tableViewer.setContentProvider(new ArrayContentProvider());
    Table table = tableViewer.getTable();
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
    // Suggested initial width for the grid layout; the FILL alignment and grab flags still let the
    // table grow with the composite.
    gridData.widthHint = 424;
    table.setLayoutData(gridData);
    table.setLinesVisible(true);
    table.setLinesVisible(true);
    table.setHeaderVisible(true);

    /* The sum of all column widths must always be 1 */
    new TableColumnResizer(table,
        0.15f,    /* Name */
        0.10f,    /* Identifier */
        0.20f,    /* Description */
        0.05f,    /* Type */
        0.05f,    /* Well */
        0.05f,    /* Assortment */
        0.05f,    /* Language */
        0.10f,    /* Country */
        0.05f,    /* Rev. */
        0.10f,    /* Updated By */
        0.10f     /* Updated On */
    );
  }

  private void createTableColumns() {
    // Call order fixes column order, which is the order of the fractions handed to
    // TableColumnResizer above.
    createTableColumnName();
    createTableColumnIdentifier();
    createTableColumnDescription();
    createTableColumnType();
    createTableColumnWell();
    createTableColumnAssortment();
    createTableColumnLanguage();
    createTableColumnCountry();
    createTableColumnRevision();
    createTableColumnUpdatedBy();
    createTableColumnUpdatedOn();
  }

  private void createTableColumnName() {
    TableViewerColumn columnName = new TableViewerColumn(tableViewer, SWT.NONE);
    columnName.getColumn().setText("Name");
    columnName.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        // The content provider hands over elements of the list built by findEntities, so each
        // element is an Entity.
        final Entity entity = (Entity) element;
        return entity.getLabel();
      }
    });
  }
  
  private void createTableColumnDescription() {
    TableViewerColumn columnDescrition = new TableViewerColumn(tableViewer, SWT.NONE);
    columnDescrition.getColumn().setText("Description");
    columnDescrition.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        final Entity entity = (Entity) element;
        return entity.getDescription();
      }
    });
  }
  
  private void createTableColumnIdentifier() {
    TableViewerColumn columnIdentifier = new TableViewerColumn(tableViewer, SWT.NONE);
    columnIdentifier.getColumn().setText("Identifier");
    columnIdentifier.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        final Entity entity = (Entity) element;
        return entity.getIdentifier();
      }
    });
  }
  
  private void createTableColumnType() {
    TableViewerColumn columnType = new TableViewerColumn(tableViewer, SWT.NONE);
    columnType.getColumn().setText("Type");
    columnType.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        final Entity entity = (Entity) element;
        // Shows the XML name of the entity's data class, not a Java class name.
        return entity.getEntityDataClass().getXmlName();
      }
    });
  }
  
  private void createTableColumnWell() {
    TableViewerColumn columnWell = new TableViewerColumn(tableViewer, SWT.NONE);
    columnWell.getColumn().setText("Well");
    columnWell.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        final Entity entity = (Entity) element;
        // Only the first context definition is shown; an entity whose context definition list is
        // empty makes get(0) throw IndexOutOfBoundsException while the cell is rendered.
        final String well = entity.getContextDefinitions().get(0).getWell();
        final PubserverConstants.ContextDefinitionType contextDefinitionType = 
            PubserverConstants.ContextDefinitionType.findById(well);
        return contextDefinitionType.label;
      }
    });
  }
  
  private void createTableColumnAssortment() {
    TableViewerColumn columnAssortment = new TableViewerColumn(tableViewer, SWT.NONE);
    columnAssortment.getColumn().setText("Assortment");
    columnAssortment.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        final Entity entity = (Entity) element;
        // The assortment id goes through the same findById lookup as the Well column, so the cell
        // shows the label of the matching ContextDefinitionType.
        final String assortment = entity.getContextDefinitions().get(0).getAssortment();
        final PubserverConstants.ContextDefinitionType contextDefinitionType = 
            PubserverConstants.ContextDefinitionType.findById(assortment);
        return contextDefinitionType.label;
      }
    });
  }
  
  private void createTableColumnLanguage() {
    TableViewerColumn columnLanguage = new TableViewerColumn(tableViewer, SWT.NONE);
    columnLanguage.getColumn().setText("Language");
    columnLanguage.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        final Entity entity = (Entity) element;
        // Same first-definition lookup as Well and Assortment, applied to the language id.
        final String language = entity.getContextDefinitions().get(0).getLanguage();
        final PubserverConstants.ContextDefinitionType contextDefinitionType = 
            PubserverConstants.ContextDefinitionType.findById(language);
        return contextDefinitionType.label;
      }
    });
  }
  
  private void createTableColumnCountry() {
    TableViewerColumn columnCountry = new TableViewerColumn(tableViewer, SWT.NONE);
    columnCountry.getColumn().setText("Country");
    columnCountry.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        final Entity entity = (Entity) element;
        // Same first-definition lookup, applied to the country id.
        final String country = entity.getContextDefinitions().get(0).getCountry();
        final PubserverConstants.ContextDefinitionType contextDefinitionType = 
            PubserverConstants.ContextDefinitionType.findById(country);
        return contextDefinitionType.label;
      }
    });
  }
  
  private void createTableColumnRevision() {
    TableViewerColumn columnRevision = new TableViewerColumn(tableViewer, SWT.NONE);
    columnRevision.getColumn().setText("Rev.");
    columnRevision.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        final Entity entity = (Entity) element;
        // The entity's own revision number is only a fallback; when the server returns properties,
        // the server revision replaces it.
        String revision = entity.getRevisionNumber();
        final ConfigFileProperties configFileProperties = findConfigFileProperties(entity);
        if (configFileProperties != null) {
          revision = configFileProperties.getRevision();
        }
        return revision;
      }
    });
  }
  
  private void createTableColumnUpdatedBy() {
    TableViewerColumn columnUpdatedBy = new TableViewerColumn(tableViewer, SWT.NONE);
    columnUpdatedBy.getColumn().setText("Updated By");
    columnUpdatedBy.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        final Entity entity = (Entity) element;
        // Stays empty when the server lookup fails, because no local value exists for this column.
        String updatedBy = "";
        final ConfigFileProperties configFileProperties = findConfigFileProperties(entity);
        if (configFileProperties != null) {
          updatedBy = configFileProperties.getUpdatedBy();
        }
        return updatedBy;
      }
    });
  }
  
  private void createTableColumnUpdatedOn() {
    TableViewerColumn columnUpdatedOn = new TableViewerColumn(tableViewer, SWT.NONE);
    columnUpdatedOn.getColumn().setText("Updated On");
    columnUpdatedOn.setLabelProvider(new ColumnLabelProvider() {
      @Override
      public String getText(Object element) {
        final Entity entity = (Entity) element;
        // Same pattern as Updated By: blank unless the server properties could be read.
        String updatedOn = "";
        final ConfigFileProperties configFileProperties = findConfigFileProperties(entity);
        if (configFileProperties != null) {
          updatedOn = configFileProperties.getUpdatedOn();
        }
        return updatedOn;
      }
    });
  }

  /**
   * Builds the entity's repository path, gets the API for this project (second argument true) and
   * asks its client for that path's properties. Each call is a separate lookup, and three label
   * providers call it for every row. On any of the six caught exceptions it returns null, which
   * the callers treat as missing properties. All six are logged; web-service, document-manager and
   * project-property failures also show an error dialog.
   */
  private ConfigFileProperties findConfigFileProperties(Entity entity) {
    final String reporitoryPath = PubserverPathUtils.generateEntityRepositoryPath(entity);
    try {
      return CometServer4ApiUtils
             .getAPI(eclipseProjectName, true)
             .getClient()
             .getProperties(reporitoryPath);
    } catch (IsonFileNotExist e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (IsonClientNotConnectedException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (WebServiceFaultException e) {
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (DocumentManagerException e) {
      IsonDialogs.showException(e);
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (CreateCometServer4ApiException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
    } catch (ProjectPropertyFileException e) {
      logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      IsonDialogs.showException(e);
    }
    return null;
  }

  private void createTableColumnSorter() {
    // Column sorting is handled inside SortColumnTableViewer; this only wires the header listeners
    // for the columns created before it.
    tableViewer.addSortColumnListeners();
  }

  private void createTableMenu() {
    createTableMenuControl();
    createMenuRefreshItem(tableMenu);
    createMenuSeperator(tableMenu);
    createMenuOpenItem(tableMenu);
    createMenuEditItem(tableMenu);
  }

  private void createTableMenuControl() {
    tableMenu = new Menu(tableViewer.getTable());
  }

  private void createShortTableMenu() {
    createShortTableMenuControl();
    createMenuRefreshItem(shortTableMenu);
  }

  private void createShortTableMenuControl() {
    shortTableMenu = new Menu(tableViewer.getTable());
  }

  /**
   * Shared by both menus; selecting it rebuilds the whole table through refreshEntityGrid.
   */
  private void createMenuRefreshItem(Menu menu) {
    MenuItem refreshItem = new MenuItem(menu, SWT.NONE);
    refreshItem.setText(Messages.Refresh);
    refreshItem.setImage(Images.loadImage("icons/refresh1.gif"));
    refreshItem.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        refreshEntityGrid();
      }
    });
  }

  private void createMenuSeperator(Menu menu) {
    // The separator only needs to exist in the menu, so the local variable is never read.
    @SuppressWarnings("unused")
    MenuItem separator = new MenuItem(menu, SWT.SEPARATOR);
  }

  private void createMenuOpenItem(Menu menu) {
    MenuItem openItem = new MenuItem(menu, SWT.NONE);
    openItem.setText(Messages.Open);
    openItem.setImage(Images.loadImage("icons/defaultview_misc.gif"));
    openItem.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // Null when no row is selected, in which case nothing opens.
        TableItem tableItem = getTableSelectedItem();
        if (tableItem != null) {
          // Open and Edit differ only in the final argument, false here and true for Edit.
          EntityModelEditorUtils.openEntityEditor(eclipseProjectName, model, tableItem, false);
        }
      }
    });
  }

  private void createMenuEditItem(Menu menu) {
    MenuItem editItem = new MenuItem(menu, SWT.NONE);
    editItem.setText(Messages.Edit);
    editItem.setImage(Images.loadImage("icons/editor_area.gif"));
    editItem.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        TableItem tableItem = getTableSelectedItem();
        if (tableItem != null) {
          // Same call as Open, but with true as the last argument.
          EntityModelEditorUtils.openEntityEditor(eclipseProjectName, model, tableItem, true);
        }
      }
    });
  }
  
  private TableItem getTableSelectedItem() {
    Table table = tableViewer.getTable();
    // getSelectionIndex returns -1 when nothing is selected; that case is mapped to null so the
    // menu handlers can skip it.
    int selectionIndex = table.getSelectionIndex();
    if (selectionIndex == -1) {
      return null;
    }
    return table.getItem(selectionIndex);
  }

  private void fillTable() {
    // Sets the new input, picks the menu from whether the list is empty, then staySorted keeps the
    // rows in the current sort state after the new input.
    final List<Entity> entities = findEntities();
    tableViewer.setInput(entities);
    tableViewer.getTable().setMenu(entities.isEmpty() ? shortTableMenu : tableMenu);
    tableViewer.staySorted();
  }
  
  private List<Entity> findEntities() {
    // Copies the map's keys into a TreeSet so that rows arrive in ascending String order of their
    // keys. For example, keys "b", "a", "c" give the rows for a, b, c, whatever order the map's
    // key set iterates in.
    List<Entity> result = new LinkedList<Entity>();
    TreeSet<String> entityKeySet =  new TreeSet<String>(model.getEntities().keySet());
    for (String entityKey : entityKeySet) {
      result.add(model.getEntities().get(entityKey));
    }
    return result;
  }

  /**
   * Public entry point used by the Refresh menu item; because it reruns fillTable, the attached
   * menu switches between short and full as entities appear or disappear.
   */
  public void refreshEntityGrid() {
    Table table = tableViewer.getTable();
    if (table != null) {
      // Clears the current items before fillTable sets the new input.
      table.removeAll();
      fillTable();
    }
  }

  @Override
  protected IStatus onCreate(IProgressMonitor monitor) {
    // Reports success without doing any work, so creating this composite starts no background job.
    return Status.OK_STATUS;
  }

  @Override
  protected boolean onSaveChanges() {
    // Always reports success; this composite holds nothing of its own to save.
    return true;
  }

  @Override
  protected void changeEditable() {
  }
}

/*
 * Shows and edits a placeholder's list of data processing plugin methods in two linked tables. The
 * upper table lists each method's function, description and in-place editable comment, and the
 * lower one shows the parameters of the selected method with an editable value column. Selecting a
 * row refills the parameter table and reapplies enablement, and a context menu adds a method
 * picked in a dialog or deletes the selected ones. Both actions change the list from
 * getPluginMethodList, call markChanged and refill the table, while onSaveChanges writes the table
 * input back through setPluginMethodList. Overriding the label, getter and setter hooks retargets
 * the page to another list.
 */
package com.velvilia.gui.editors.placeholdereditor.pages;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.ChooseJavaMethod;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.placeholdereditor.pages.dataprocessingload.TextEditingSupport;
import com.velvilia.gui.editors.placeholdereditor.pages.dataprocessingload.ValueEditingSupport;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.widgets.dragndrop.PluginMethodDragNDrop;
import com.velvilia.pubserver.comet.entity.placeholder.CometPlaceholder;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Edit the data processing load methods of a placeholder.
 */
public class DataProcessingLoadComposite extends ChangeableComposite implements ICompositePage {

  /**
   * Supplies the Eclipse project name to the method chooser when a method is added.
   */
  private final IsonFileInfo isonFileInfo;
  /**
   * Within this class it is read through getCometPlaceholder, which the list hooks use.
   */
  private final CometPlaceholder cometPlaceholder;

  /**
   * Context-menu items created by addMenuToTable and toggled by setEnable.
   */
  private MenuItem newDataProcessingLoad;
  private MenuItem deleteDataProcessingLoad;
  private TableViewer tableViewerDataProcessingLoad;
  /**
   * Shows the parameters of the method selected in the upper table; its input is replaced on each
   * selection change.
   */
  private SortColumnTableViewer tableViewerParameter;

  /**
   * Create the composite.
   *
   * @param parent the parent composite
   * @param style The flags the page is created with
   * @param cometPlaceholder the placeholder the data processing load page should edit
   * @param isonFileInfo some information about the ISON file the placeholder is in
   */
  public DataProcessingLoadComposite(
      final Composite parent,
      final int style,
      final CometPlaceholder cometPlaceholder,
      final IsonFileInfo isonFileInfo) {
    super(parent, style);

    this.cometPlaceholder = cometPlaceholder;
    this.isonFileInfo = isonFileInfo;

    // Builds every widget here, so the tables and menu items exist once the constructor returns.
    createControl();
  }

  /**
   * Lays out a heading, a separator and a composite holding the method table above a parameter
   * group. Each column's label provider casts the row object, so the method table's input must
   * hold PluginMethod objects and the parameter table's input PluginMethod.Parameter objects.
   */
  private void createControl() {

    final Label lblDataProcessingLoad = new Label(this, SWT.NONE);
    lblDataProcessingLoad.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
    lblDataProcessingLoad.setText(getPanelLabel());

    final Label separator = new Label(this, SWT.HORIZONTAL | SWT.SEPARATOR);
    separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

    final Composite composite = new Composite(this, SWT.NONE);
    composite.setLayout(new GridLayout(1, false));
    composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    tableViewerDataProcessingLoad =
        new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);

    final Table table = tableViewerDataProcessingLoad.getTable();
    table.setLinesVisible(true);
    table.setHeaderVisible(true);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    tableViewerDataProcessingLoad.setContentProvider(new ArrayContentProvider());

    // Any selection change, including clearing the selection, reloads the parameters for the new
    // selection and reapplies enablement.
    tableViewerDataProcessingLoad.addSelectionChangedListener(
        event -> {
          loadParameters();
          setEnable();
        });

    final TableViewerColumn tableViewerColumnFunction =
        new TableViewerColumn(tableViewerDataProcessingLoad, SWT.NONE);
    final TableColumn tblclmnFunction = tableViewerColumnFunction.getColumn();
    tblclmnFunction.setWidth(100);
    tblclmnFunction.setText(Messages.Function);
    tableViewerColumnFunction.setLabelProvider(
        new ColumnLabelProvider() {
          @Override
          public String getText(final Object element) {
            final PluginMethod pluginMethod = (PluginMethod) element;
            return pluginMethod.getMethodName();
          }
        });

    final TableViewerColumn tableViewerColumnDescription =
        new TableViewerColumn(tableViewerDataProcessingLoad, SWT.NONE);
    final TableColumn tblclmnDescription = tableViewerColumnDescription.getColumn();
    tblclmnDescription.setWidth(100);
    tblclmnDescription.setText(Messages.Description);
    tableViewerColumnDescription.setLabelProvider(
        new ColumnLabelProvider() {
          @Override
          public String getText(final Object element) {
            final PluginMethod pluginMethod = (PluginMethod) element;
            return pluginMethod.getDescription();
          }
        });

    final TableViewerColumn tableViewerColumnComment =
        new TableViewerColumn(tableViewerDataProcessingLoad, SWT.NONE);

    final TableColumn tblclmnComment = tableViewerColumnComment.getColumn();
    tblclmnComment.setWidth(100);
    tblclmnComment.setText("Comment");

    tableViewerColumnComment.setLabelProvider(
        new ColumnLabelProvider() {
          @Override
          public String getText(final Object element) {
            final PluginMethod pluginMethod = (PluginMethod) element;
            // A missing comment shows as an empty cell rather than the text null.
            return pluginMethod.getComment() != null ? pluginMethod.getComment() : "";
          }
        });

    // Only the comment column of the method table is editable in place; function and description
    // are display-only.
    tableViewerColumnComment.setEditingSupport(
        new TextEditingSupport(tableViewerDataProcessingLoad, this));

    final Group groupParameterOfFunction = new Group(composite, SWT.NONE);
    groupParameterOfFunction.setLayout(new GridLayout(1, false));
    groupParameterOfFunction.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
    groupParameterOfFunction.setText(Messages.DataProcessingLoadComposite_group_text);

    // Single selection here, unlike the multi-selection method table above.
    tableViewerParameter = new SortColumnTableViewer(groupParameterOfFunction, SWT.BORDER | SWT.FULL_SELECTION);

    final Table tableParameter = tableViewerParameter.getTable();
    tableParameter.setLinesVisible(true);
    tableParameter.setHeaderVisible(true);
    tableParameter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

    tableViewerParameter.setContentProvider(new ArrayContentProvider());

    final TableViewerColumn tableViewerColumnName = new TableViewerColumn(tableViewerParameter, SWT.NONE);
    final TableColumn tblclmnName = tableViewerColumnName.getColumn();
    tblclmnName.setWidth(100);
    tblclmnName.setText(Messages.Name);
    tableViewerColumnName.setLabelProvider(
        new ColumnLabelProvider() {
          @Override
          public String getText(final Object element) {
            final PluginMethod.Parameter parameter = (PluginMethod.Parameter) element;
            return parameter.getName();
          }
        });

    final TableViewerColumn tableViewerColumnType = new TableViewerColumn(tableViewerParameter, SWT.NONE);
    final TableColumn tblclmnType = tableViewerColumnType.getColumn();
    tblclmnType.setWidth(100);
    tblclmnType.setText(Messages.Type);
    tableViewerColumnType.setLabelProvider(
        new ColumnLabelProvider() {
          @Override
          public String getText(final Object element) {
            final PluginMethod.Parameter parameter = (PluginMethod.Parameter) element;
            return parameter.getType();
          }
        });

    final TableViewerColumn tableViewerColumnValue = new TableViewerColumn(tableViewerParameter, SWT.NONE);
    final TableColumn tblclmnValue = tableViewerColumnValue.getColumn();
    tblclmnValue.setWidth(100);
    tblclmnValue.setText(Messages.Value);
    tableViewerColumnValue.setLabelProvider(
        new ColumnLabelProvider() {
          @Override
          public String getText(final Object element) {
            final PluginMethod.Parameter parameter = (PluginMethod.Parameter) element;
            // The Value column shows getDefaultValue, so the value a parameter carries on this
            // page is its default value.
            return parameter.getDefaultValue();
          }
        });

    tableViewerColumnValue.setEditingSupport(new ValueEditingSupport(tableViewerParameter, this));

    final TableViewerColumn tableViewerColumnDescriptionParameter =
        new TableViewerColumn(tableViewerParameter, SWT.NONE);
    final TableColumn tblclmnDescriptionParameter = tableViewerColumnDescriptionParameter.getColumn();
    tblclmnDescriptionParameter.setWidth(100);
    tblclmnDescriptionParameter.setText(Messages.Description);
    tableViewerColumnDescriptionParameter.setLabelProvider(
        new ColumnLabelProvider() {
          @Override
          public String getText(final Object element) {
            final PluginMethod.Parameter parameter = (PluginMethod.Parameter) element;
            return parameter.getDescription();
          }
        });

    // Width fractions follow column creation order: function 0.35, description 0.45, comment 0.2,
    // summing to 1.
    new TableColumnResizer(table,
        Float.valueOf(0.35f), Float.valueOf(0.45f), Float.valueOf(0.2f));
    // Parameter table: name 0.125, type 0.125, value 0.25, description 0.5, again summing to 1.
    new TableColumnResizer(tableParameter,
        Float.valueOf(0.125f), Float.valueOf(0.125f), Float.valueOf(0.25f), Float.valueOf(0.5f));

    // Must come before setEnable can be reached, since setEnable uses the menu items this call
    // creates.
    addMenuToTable();

    // Registers drag and drop of plugin methods on the method table, passing this composite along.
    new PluginMethodDragNDrop(this, tableViewerDataProcessingLoad);

    // One column, so heading, separator and content stack vertically.
    setLayout(new GridLayout(1, false));
  }

  @Override
  public void fillControls() {
    fillTable();
    setEnable();

    // Change marking is switched on only after the table is filled and enablement is set.
    enableMarkChanged(true);
  }

  public void fillTable() {
    // Re-reads the list on every call, so the table shows the list as it stands after an add or
    // delete; a null list gives an empty table.
    tableViewerDataProcessingLoad.setInput(getPluginMethodList());
  }

  public void loadParameters() {
    final int selectionIndex = tableViewerDataProcessingLoad.getTable().getSelectionIndex();
    // -1 is SWT's value for no selection; with several rows selected, getSelectionIndex reports
    // one of them and that method's parameters are shown.
    if (selectionIndex == -1) {
      tableViewerParameter.setInput(null);
    } else {
      final PluginMethod pluginMethod =
          (PluginMethod) tableViewerDataProcessingLoad.getTable().getItem(selectionIndex).getData();

      final List<PluginMethod.Parameter> parameters = pluginMethod.getParameters();
      // A method without a parameter list clears the table instead of leaving the previous
      // method's rows.
      tableViewerParameter.setInput(parameters == null ? null : parameters.toArray());
    }
  }

  /**
   * The method table and both menu items follow isEditable together; both selection changes and
   * editable changes call this.
   */
  protected void setEnable() {
    tableViewerDataProcessingLoad.getTable().setEnabled(isEditable());

    newDataProcessingLoad.setEnabled(isEditable());
    deleteDataProcessingLoad.setEnabled(isEditable());
  }

  @Override
  protected boolean onSaveChanges() {
    // The table input is the list last loaded by fillTable, so saving writes that list back
    // through the setter hook.
    setPluginMethodList((List) tableViewerDataProcessingLoad.getInput());

    return true;
  }

  @Override
  protected void changeEditable() {
    setEnable();
  }

  /**
   * The two items are kept in fields so that setEnable can toggle them.
   */
  private void addMenuToTable() {
    final Table table = tableViewerDataProcessingLoad.getTable();
    final Menu menu = new Menu(table);
    table.setMenu(menu);

    newDataProcessingLoad = new MenuItem(menu, SWT.NONE);
    newDataProcessingLoad.setText(Messages.Add);
    newDataProcessingLoad.setImage(Images.loadImage("icons/add_obj.gif"));
    newDataProcessingLoad.addSelectionListener(
        SelectionListener.widgetSelectedAdapter(
            event -> {
              addDataProcessingLoad();
            }));

    deleteDataProcessingLoad = new MenuItem(menu, SWT.NONE);
    deleteDataProcessingLoad.setText(Messages.Delete);
    deleteDataProcessingLoad.setImage(Images.loadImage("icons/delete_obj.gif"));
    deleteDataProcessingLoad.addSelectionListener(
        SelectionListener.widgetSelectedAdapter(
            event -> {
              deleteDataProcessingLoad();
            }));
  }

  /**
   * Removes each selected row's PluginMethod from the list returned by getPluginMethodList,
   * matched by List.remove, then marks the page changed and refills the table.
   */
  private void deleteDataProcessingLoad() {
    final List<PluginMethod> pluginMethods = getPluginMethodList();

    // With no list there is nothing to delete, and the page is not marked changed.
    if (pluginMethods != null) {
      // For example, with rows A, B and C and rows B and C selected, two remove calls leave the
      // list as A.
      for (final TableItem tableItem : tableViewerDataProcessingLoad.getTable().getSelection()) {
        pluginMethods.remove(tableItem.getData());
      }

      markChanged();

      fillTable();
    }
  }

  /**
   * Opens the method chooser with the project name and the DATA_PROCESSING method type, then
   * appends the chosen method to the list.
   */
  private void addDataProcessingLoad() {
    final ChooseJavaMethod dialog = new ChooseJavaMethod(
        getShell(), isonFileInfo.getEclipseProjectName(), PluginMethod.MethodType.DATA_PROCESSING, Optional.empty());
    if (dialog.open() == Window.OK) {
      final PluginMethod pluginMethod = dialog.getPluginMethod();

      // Cancelling the dialog, or confirming without a method, leaves the list and the change mark
      // untouched.
      if (pluginMethod != null) {
        List<PluginMethod> pluginMethods = getPluginMethodList();
        // An existing list is appended to; a null list is replaced by a new one-element list, and
        // in both cases the list is passed back through the setter hook.
        if (pluginMethods != null) {
          pluginMethods.add(pluginMethod);
          setPluginMethodList(pluginMethods);
        } else {
          pluginMethods = new ArrayList<>();
          pluginMethods.add(pluginMethod);
          setPluginMethodList(pluginMethods);
        }
        markChanged();

        fillTable();
      }
    }
  }

  /**
   * Does nothing on page updates; the table refreshes through fillControls, fillTable and its own
   * add and delete actions.
   */
  @Override
  public void onPagesUpdate() {
  }

  protected TableViewer getTableViewer() {
    return tableViewerDataProcessingLoad;
  }

  protected CometPlaceholder getCometPlaceholder() {
    return cometPlaceholder;
  }

  protected IsonFileInfo getIsonFileInfo() {
    return isonFileInfo;
  }

  /**
   * Heading of the page; together with the two list hooks below it decides which method list the
   * page edits.
   */
  protected String getPanelLabel() {
    return Messages.PlaceholderEditor_dataProcessingLoadPageTitle;
  }

  /**
   * May return null; fillTable, addDataProcessingLoad and deleteDataProcessingLoad each cope with
   * that.
   */
  protected List<PluginMethod> getPluginMethodList() {
    return getCometPlaceholder().getDataProcessingLoad();
  }

  /**
   * Called when a method is added and on save; delete does not call it.
   */
  protected void setPluginMethodList(final List<PluginMethod> pluginMethods) {
    getCometPlaceholder().setDataProcessingLoad(pluginMethods);
  }
}

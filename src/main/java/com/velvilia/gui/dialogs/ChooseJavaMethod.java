/*
 * A modal JFace dialog that lets the user pick one plugin method of a given type from the server
 * configured for an Eclipse project. When the dialog area is built, it fetches the methods and
 * lists them in a sortable three-column table. A search text and a return-type combo narrow the
 * rows through two viewer filters. Selecting a row stores it in a field and shows its description;
 * getPluginMethod returns that field after the dialog closes. The dialog area must exist before
 * the button bar, because validate reads the table, and refreshTable only runs once the filters
 * and columns are in place.
 */
package com.velvilia.gui.dialogs;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.tableviewer.filters.MethodFilter;
import com.velvilia.gui.tableviewer.filters.ReturnTypeFilter;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.projectproperties.ProjectPropertyFileException;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.webclients.ison.IsonClientNotConnectedException;
import com.velvilia.pubserver.webclients.ison.WebServiceFaultException;
import com.velvilia.utils.pubserver.CometServer4ApiUtils;
import com.velvilia.utils.pubserver.CreateCometServer4ApiException;
import com.velvilia.utils.swt.IsonDialogs;
import com.velvilia.utils.swt.TableColumnResizer;

import java.lang.invoke.MethodHandles;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The caller sets the method type and an optional list of allowed return types. When that list is
 * present, it limits both the combo entries and the table rows.
 */
public class ChooseJavaMethod extends Dialog {

   static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());
   /**
    * members of the Dialog
    */
   private SortColumnTableViewer tableViewer;
   private Text textDescription;
   private Button buttonOk;
   private Table table;
   /**
    * The currently selected method, kept in step with the table by onTableSelectionChanged; it is
    * null whenever no row is selected.
    */
   private PluginMethod pluginMethod;
   private PluginMethod.MethodType methodType;
   /**
    * When present, only methods whose raw return type is in this list are shown, and the combo
    * offers only these entries.
    */
   private Optional<List<String>> allowedReturnTypes;
   private String eclipseProjectName;
   private SafetyText serchText;
   private Button btnDescription;
   private ComboViewer comboViewerReturnType;
   private MethodFilter serchFilter;

   private ReturnTypeFilter returnTypeFilter;


   /**
    * Only stores the arguments; nothing is fetched from the server until createDialogArea runs.
    */
   public ChooseJavaMethod(final Shell parentShell, final String eclipseProjectname, final PluginMethod.MethodType methodType, final Optional<List<String>> allowedReturnTypes) {
      super(parentShell);
      setShellStyle(SWT.CLOSE | SWT.RESIZE | SWT.TITLE | SWT.APPLICATION_MODAL);
      this.eclipseProjectName = eclipseProjectname;
      this.methodType = methodType;
      this.allowedReturnTypes = allowedReturnTypes;
   }

   @Override
   protected void configureShell(final Shell newShell) {
      super.configureShell(newShell);
      newShell.setText(Messages.ChooseJavaMethod_title);

      // Enforces a 400 by 300 minimum by resizing back. For example, dragging to 350 by 500
      // becomes 400 by 500. The resize event this triggers passes both checks, so the handler does
      // not recurse further.
      newShell.addControlListener(new ControlAdapter() {
         @Override
         public void controlResized(final ControlEvent e) {
            final Point size = newShell.getSize();
            boolean change = false;
            if (size.x < 400) {
               size.x = 400;
               change = true;
            }
            if (size.y < 300) {
               size.y = 300;
               change = true;
            }
            if (change) {
               newShell.setSize(size);
            }
         }
      });
   }

   @Override
   protected Control createDialogArea(final Composite parent) {
      final Composite container = (Composite) super.createDialogArea(parent);

      // The grid has ten equal columns. The search text (6 cells), the description checkbox (1)
      // and the return-type combo (3) share one row, and the table and details group each span all
      // ten.
      final Composite composite = new Composite(container, SWT.NONE);
      composite.setLayout(new GridLayout(10, true));
      composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

      final Label lblSearch = new Label(composite, SWT.NONE);
      lblSearch.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 6, 1));
      lblSearch.setText(Messages.Search);
      new Label(composite, SWT.NONE);

      final Label lblReturnType = new Label(composite, SWT.NONE);
      lblReturnType.setText(Messages.ReturnType);
      new Label(composite, SWT.NONE);

      serchText = new SafetyText(composite, SWT.BORDER | SWT.ICON_SEARCH | SWT.SEARCH);
      serchText.setMessage(Messages.AddEntityWizardPage1_Search);
      serchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
      // Every edit hands the filter the text together with the checkbox state, and refresh re-runs
      // all filters on the current input.
      serchText.addModifyListener(new ModifyListener() {

         @Override
         public void modifyText(final ModifyEvent arg0) {
            logger.debug("modifyText [{}]", serchText.getText());
            serchFilter.setSearchText(serchText.getText(), btnDescription.getSelection());
            tableViewer.refresh();
         }
      });

      btnDescription = new Button(composite, SWT.CHECK);
      btnDescription.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
      btnDescription.setText(Messages.Description);
      btnDescription.setSelection(false);
      // Re-applies the unchanged search text with the new checkbox state, so toggling takes effect
      // without editing the text.
      btnDescription.addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(final SelectionEvent e) {
            logger.debug("modifyText [{}]", serchText.getText());
            serchFilter.setSearchText(serchText.getText(), btnDescription.getSelection());
            tableViewer.refresh();
         }
      });

      comboViewerReturnType = new ComboViewer(composite, SWT.READ_ONLY);
      comboViewerReturnType.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
      comboViewerReturnType.setContentProvider(new ArrayContentProvider());
      // Filled before the table is loaded. Without an allowed list, this makes its own server
      // fetch through getReturnTypes, separate from the one in refreshTable.
      fillComboReturnType();
      // Choosing the blank first entry passes an empty string to the return-type filter.
      comboViewerReturnType.getCombo().addSelectionListener(new SelectionAdapter() {
         @Override
         public void widgetSelected(final SelectionEvent e) {
            returnTypeFilter.setSearchText(comboViewerReturnType.getCombo().getText());
            tableViewer.refresh();

         }
      });

      tableViewer = new SortColumnTableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
      table = tableViewer.getTable();
      table.setLinesVisible(true);
      table.setHeaderVisible(true);
      final GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1);
      gdTable.heightHint = 188;
      table.setLayoutData(gdTable);

      // Three fractions, one per column added below, summing to 1.
      new TableColumnResizer(table, 0.5f, 0.3f, 0.2f);
      tableViewer.setContentProvider(new ArrayContentProvider());
      // The selected method and description are updated first, and OK is then enabled or disabled
      // to match.
      tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
         @Override
         public void selectionChanged(final SelectionChangedEvent event) {
            onTableSelectionChanged();
            validate();
         }
      });
      // A double-click selects and confirms in one step, closing the dialog with OK so
      // getPluginMethod returns the clicked row.
      tableViewer.addDoubleClickListener(new IDoubleClickListener() {

         @Override
         public void doubleClick(final DoubleClickEvent event) {
            onTableSelectionChanged();
            validate();
            ChooseJavaMethod.this.okPressed();
         }
      });

      final TableViewerColumn tableViewerColumnPlugIn = new TableViewerColumn(tableViewer, SWT.NONE);
      final TableColumn tblclmnPlugIn = tableViewerColumnPlugIn.getColumn();
      tblclmnPlugIn.setWidth(100);
      tblclmnPlugIn.setText(Messages.ChooseJavaMethod_plugIn);
      tableViewerColumnPlugIn.setLabelProvider(new ColumnLabelProvider() {
         @Override
         public String getText(final Object element) {
            // Rows are PluginMethod objects because refreshTable sets an array of them as input.
            final PluginMethod pluginMethod = (PluginMethod) element;
            return pluginMethod.getPluginMappedName();
         }
      });


      final TableViewerColumn tableViewerColumnMethodname = new TableViewerColumn(tableViewer, SWT.NONE);
      final TableColumn tblclmnMethodname = tableViewerColumnMethodname.getColumn();
      tblclmnMethodname.setWidth(100);
      tblclmnMethodname.setText(Messages.ChooseJavaMethod_methodname);
      tableViewerColumnMethodname.setLabelProvider(new ColumnLabelProvider() {
         @Override
         public String getText(final Object element) {
            final PluginMethod pluginMethod = (PluginMethod) element;
            return pluginMethod.getMethodName();
         }
      });

      final TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
      final TableColumn tblclmnReturnType = tableViewerColumn.getColumn();
      tblclmnReturnType.setWidth(100);
      tblclmnReturnType.setText(Messages.ReturnType);
      tableViewerColumn.setLabelProvider(new ColumnLabelProvider() {
         @Override
         public String getText(final Object element) {
            final PluginMethod pluginMethod = (PluginMethod) element;
            // Shows the shortened form produced by generateReturnType, the same form the combo
            // lists when no allowed list is given.
            return generateReturnType(pluginMethod);
         }
      });

      final Group groupDetailOfMethod = new Group(composite, SWT.NONE);
      groupDetailOfMethod.setText(Messages.ChooseJavaMethod_detailOfMethod);
      groupDetailOfMethod.setLayout(new GridLayout(1, false));
      final GridData gdGroupDetailOfMethod = new GridData(SWT.FILL, SWT.FILL, true, false, 10, 1);
      gdGroupDetailOfMethod.heightHint = 110;
      groupDetailOfMethod.setLayoutData(gdGroupDetailOfMethod);

      final Label lblDescription = new Label(groupDetailOfMethod, SWT.NONE);
      lblDescription.setText(Messages.Description);

      // Read-only and multi-line, filled by onTableSelectionChanged with the selected method's
      // description or left empty.
      textDescription = new Text(groupDetailOfMethod, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
      textDescription.setEditable(false);
      textDescription.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

      // Both filters are added to the same viewer, so a row must pass the search filter and the
      // return-type filter to be shown.
      serchFilter = new MethodFilter();
      tableViewer.addFilter(serchFilter);
      returnTypeFilter = new ReturnTypeFilter();
      tableViewer.addFilter(returnTypeFilter);

      // Loads data only after the filters and columns exist, so the first display is already
      // filtered and labelled.
      refreshTable();

      tableViewer.addSortColumnListeners();
      tableViewer.setSortingOrder(tableViewerColumnMethodname.getColumn(), tableViewerColumnPlugIn.getColumn());
      return container;
   }

   @Override
   protected void createButtonsForButtonBar(final Composite parent) {
      // buttonOk must be assigned before validate runs. With no row selected yet, the call below
      // starts the dialog with OK disabled.
      buttonOk = createButton(parent, OK, IDialogConstants.OK_LABEL, true);
      createButton(parent, CANCEL, IDialogConstants.CANCEL_LABEL, false);
      validate();
   }

   @Override
   protected Point getInitialSize() {
      // The starting size is well above the 400 by 300 minimum enforced in configureShell.
      return new Point(1200, 798);
   }

   /**
    * Builds the combo entries with a blank entry in front. For example, an allowed list of String
    * and Integer gives "", String, Integer. The allowed list is copied first, so inserting the
    * blank does not alter the caller's list. On a server or project-property error, the combo is
    * left empty and the error is only logged, without a dialog.
    */
   private void fillComboReturnType() {
      try {

         final List<String> returnTypes;
         if (this.allowedReturnTypes.isPresent()) {
            returnTypes = new ArrayList<>(this.allowedReturnTypes.get());
         } else {
            returnTypes = getReturnTypes();
         }
         returnTypes.add(0, "");

         this.comboViewerReturnType.setInput(returnTypes);

      } catch (IsonClientNotConnectedException | CreateCometServer4ApiException
            | WebServiceFaultException | ProjectPropertyFileException e) {
         comboViewerReturnType.setInput(null);
         logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
      }
   }

   /**
    * Collects the distinct shortened return types of all methods. Two methods returning lists of
    * a.b.Item both yield List<Item>, which appears once. Order follows the HashSet and is not
    * sorted.
    */
   private List<String> getReturnTypes()
         throws IsonClientNotConnectedException, WebServiceFaultException, CreateCometServer4ApiException, ProjectPropertyFileException {
      final Set<String> returnTypes = new HashSet<>();
      for (final PluginMethod pluginMethod : getPluginMethods()) {
         returnTypes.add(generateReturnType(pluginMethod));
      }
      return new ArrayList<>(returnTypes);
   }

   /**
    * Fetches the methods and, when an allowed list is present, drops those whose raw return type
    * is not in it. The comparison uses getReturnType, not the shortened form. On failure, the
    * error is logged and shown to the user, and the table is emptied. Either way, the selection
    * state is synced afterwards so the field and description match the new input.
    */
   private void refreshTable() {
      try {
         final List<PluginMethod> pluginMethods = getPluginMethods();
         if (this.allowedReturnTypes.isPresent()) {
            pluginMethods.removeIf(method -> !this.allowedReturnTypes.get().contains(method.getReturnType()));
         }
         tableViewer.setInput(pluginMethods == null ? null : pluginMethods.toArray());
      } catch (IsonClientNotConnectedException | WebServiceFaultException | CreateCometServer4ApiException | ProjectPropertyFileException e) {
         logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
         IsonDialogs.showException(e);
         tableViewer.setInput(null);
      }
      onTableSelectionChanged();
   }

   private List<PluginMethod> getPluginMethods()
         throws IsonClientNotConnectedException, WebServiceFaultException, CreateCometServer4ApiException, ProjectPropertyFileException {
      // Resolves the server API for the project and asks for methods by the enum constant's name.
      return CometServer4ApiUtils.getAPI(this.eclipseProjectName, true).getClient().getPluginMethodsByType(this.methodType.name());
   }

   /**
    * Reads the selection by row index; -1 means no selection, so the field and description are
    * cleared. A null description is shown as empty text.
    */
   private void onTableSelectionChanged() {
      final int selectionIndex = tableViewer.getTable().getSelectionIndex();
      if (selectionIndex == -1) {
         this.pluginMethod = null;
         textDescription.setText("");
      } else {
         this.pluginMethod = (PluginMethod) tableViewer.getTable().getItem(selectionIndex).getData();
         textDescription.setText(this.pluginMethod.getDescription() == null ? "" : this.pluginMethod.getDescription());
      }
   }

   /**
    * OK is enabled only while a row is selected.
    */
   private void validate() {
      final int selectionIndex = tableViewer.getTable().getSelectionIndex();
      buttonOk.setEnabled(selectionIndex != -1);
   }

   /**
    * Returns the row selected when the dialog closed, or null if none was selected.
    */
   public PluginMethod getPluginMethod() {
      return pluginMethod;
   }

   @Override
   protected void okPressed() {
      super.okPressed();
   }

   /**
    * Shortens list return types to List<SimpleName> using the first type argument. For example,
    * return type java.util.List with argument a.b.Item gives List<Item>. An argument without a
    * dot, or a null argument treated as "", returns the raw type unchanged. The test is a
    * substring match on List, and any match reads the first type argument.
    */
   private String generateReturnType(final PluginMethod pluginMethod) {

      if (pluginMethod.getReturnType().contains("List")) {

         final String returnTypeArguments = pluginMethod.getReturnTypeArguments().get(0) != null ? pluginMethod.getReturnTypeArguments().get(0) : "";
         if (returnTypeArguments.contains(".")) {
            return "List<" + returnTypeArguments.substring(returnTypeArguments.lastIndexOf('.') + 1) + ">";
         } else {
            return pluginMethod.getReturnType();
         }
      } else {
         return pluginMethod.getReturnType();
      }
   }


}

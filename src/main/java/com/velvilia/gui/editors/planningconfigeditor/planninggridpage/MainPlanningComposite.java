/*
 * Combines the grid's column configs from the planned-records provider with the calculated column
 * definitions from the planning config provider into one table of PlanningColumn rows. The rows
 * are edited through three tabs: an overview, a GET method and a SET method. fillControls builds
 * the rows and uses that list as the table input. Selecting a single row sets
 * currentPlanningColumn, and updateData loads that row into the tabs. Any change in a tab calls
 * saveDetails, which writes the tab values back into the row's objects. onSaveChanges validates
 * all rows, renumbers sort order from the table order and hands both lists back to their
 * providers.
 */
package com.velvilia.gui.editors.planningconfigeditor.planninggridpage;

import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.isonmultipageeditor.ICompositePage;
import com.velvilia.gui.editors.planningconfigeditor.planninggridpage.columncomposites.ColumnMethodComposite;
import com.velvilia.gui.editors.planningconfigeditor.planninggridpage.columncomposites.ColumnOverviewComposite;
import com.velvilia.gui.editors.planningconfigeditor.planninggridpage.columnwizard.NewColumnWizard;
import com.velvilia.gui.widgets.separator.HorizontalSeparatorWithTitle;
import com.velvilia.pluginconfigprovider.providers.PlannedRecordsTreeProvider;
import com.velvilia.pluginconfigprovider.providers.PlanningConfigProvider;
import com.velvilia.utils.eclipse.EclipseGetters;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.TableColumnResizer;
import com.velvilia.utils.swt.draganddrop.InTableDragAndDrop;
import com.werkii.planning.ejb.config.CalculatedColumn;
import com.werkii.planning.ejb.config.Column;
import com.werkii.planning.ejb.config.Method;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.wb.swt.SWTResourceManager;

public class MainPlanningComposite extends ChangeableComposite implements ICompositePage {

    /**
     * Source of the calculated column list, read in createPlanningColumns and replaced in
     * onSaveChanges; its ISON info feeds the overview tab.
     */
    private final PlanningConfigProvider planningConfigProvider;
    /**
     * Source of the grid column configs, read in createPlanningColumns and replaced in
     * onSaveChanges; its ISON info feeds both method tabs and the new-column wizard.
     */
    private final PlannedRecordsTreeProvider plannedRecordsTreeProvider;

    private TableViewer tableViewer;
    private ColumnOverviewComposite overviewComposite;
    /**
     * Tab bound to the row's GET method; saveDetails always builds a GET method from it.
     */
    private ColumnMethodComposite getMethodComposite;
    /**
     * Tab bound to the row's SET method; it is only loaded or saved when the column is editable.
     */
    private ColumnMethodComposite setMethodComposite;

    public MainPlanningComposite(Composite parent, PlanningConfigProvider planningConfigProvider, PlannedRecordsTreeProvider plannedRecordsTreeProvider) {
        super(parent, SWT.NONE);
        this.planningConfigProvider = planningConfigProvider;
        this.plannedRecordsTreeProvider = plannedRecordsTreeProvider;
        // Must run after both providers are assigned, because building the tabs reads their ISON
        // info.
        createControls();
    }

    /**
     * Shows one text per cell, taken from the row's Column through textGetter, and paints the
     * whole cell dark red when the row fails isCorrect. textGetter may be null only when getText
     * is overridden, as the column ID column does.
     */
    private static class ColumnColumnLabelProvider extends StyledCellLabelProvider {

        private static final Color RED = SWTResourceManager.getColor(SWT.COLOR_DARK_RED);
        final Function<Column, String> textGetter;

        public ColumnColumnLabelProvider(Function<Column, String> textGetter) {
            super();
            this.textGetter = textGetter;
        }

        @Override
        public void update(ViewerCell cell) {
            PlanningColumn planningColumn = (PlanningColumn) cell.getElement();
            // Concatenation turns a null text into the string "null", so text.length() below
            // cannot throw.
            String text = "" + getText(planningColumn);
            cell.setText(text);

            if (isCorrect(planningColumn)) {
                // Viewer cells are reused, so the ranges are cleared explicitly; otherwise a row
                // fixed by an edit would stay red.
                cell.setStyleRanges(null);
            } else {
                StyleRange styleRange = new StyleRange(0, text.length(), RED, null);
                cell.setStyleRanges(new StyleRange[] { styleRange });
            }
            super.update(cell);
        }

        protected String getText(PlanningColumn planningColumn) {
            if (planningColumn.getColumn().isPresent()) {
                return textGetter.apply(planningColumn.getColumn().get());
            }
            // Rows that have only a calculated column show empty text in every column that reads
            // the Column.
            return "";
        }

        // A row is correct if the column exists and matches its calculated column definition.
        private boolean isCorrect(PlanningColumn planningColumn) {
            Optional<Column> column = planningColumn.getColumn();
            if (!column.isPresent()) {
                return false;
            }

            // For example, a Column marked calculated with no matching calculated definition is
            // red, as is a non-calculated Column that has one. A calculated pair whose editable
            // flags differ is also red.
            boolean isCalculated = column.get().isCalculated();
            Optional<CalculatedColumn> calculatedColumn = planningColumn.getCalculatedColumn();
            if (isCalculated != calculatedColumn.isPresent()) {
                return false;
            }

            if (isCalculated && column.get().isEditable() != calculatedColumn.get().isEditable()) {
                return false;
            }

            return true;
        }
    }

    /**
     * Reuses the parent's red marking and turns the predicate into a check mark, or empty text
     * when the predicate is false.
     */
    private static class ColumnCheckboxLabelProvider extends ColumnColumnLabelProvider {

        public ColumnCheckboxLabelProvider(Predicate<Column> booleanGetter) {
            super((column) -> booleanGetter.test(column) ? "✓" : "");
        }

    }

    /**
     * Present only while exactly one row is selected; saveDetails and updateData do nothing
     * row-specific while it is empty.
     */
    private Optional<PlanningColumn> currentPlanningColumn = Optional.empty();

    private void createControls() {
        setLayout(new GridLayout(1, false));

        final HorizontalSeparatorWithTitle horizontalSeparatorWithTitle = new HorizontalSeparatorWithTitle(this, Messages.Columns);
        horizontalSeparatorWithTitle.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

        tableViewer = new TableViewer(this, SWT.BORDER | SWT.MULTI | SWT.FULL_SELECTION);
        tableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
        tableViewer.getTable().setLinesVisible(true);
        tableViewer.getTable().setHeaderVisible(true);
        tableViewer.setContentProvider(new ArrayContentProvider());

        // An empty or multi-row selection clears the current row, so updateData then leaves all
        // tabs blank.
        tableViewer.addSelectionChangedListener((SelectionChangedEvent event) -> {
            final StructuredSelection selection = (StructuredSelection) tableViewer.getSelection();
            if (!selection.isEmpty() && selection.size() <= 1) {
                currentPlanningColumn = Optional.of((PlanningColumn) selection.getFirstElement());
            } else {
                currentPlanningColumn = Optional.empty();
            }
            updateData();
        });

        final Menu contextMenu = new Menu(tableViewer.getTable());
        tableViewer.getTable().setMenu(contextMenu);
        addMenuItems(contextMenu);

        InTableDragAndDrop inTableDragAndDrop = new InTableDragAndDrop(tableViewer);
        // Reordering rows marks the page changed, because onSaveChanges derives each Column's sort
        // value from the row order.
        inTableDragAndDrop.addDragAndDropFinishedListener(this::markChanged);

        final TableViewerColumn tableViewerColumnField = new TableViewerColumn(tableViewer, SWT.NONE);
        tableViewerColumnField.getColumn().setText(Messages.ColumnId);
        // Overrides getText so the null textGetter is never used. getColumnId falls back to the
        // calculated column's ID, so this cell is filled even for rows without a Column.
        tableViewerColumnField.setLabelProvider(new ColumnColumnLabelProvider(null) {
            @Override
            public String getText(PlanningColumn planningColumn) {
                return planningColumn.getColumnId();
            }
        });

        final TableViewerColumn tableViewerColumnTranslation = new TableViewerColumn(tableViewer, SWT.NONE);
        tableViewerColumnTranslation.getColumn().setText(Messages.TranslationKey);
        tableViewerColumnTranslation.setLabelProvider(new ColumnColumnLabelProvider(Column::getTranslation));

        final TableViewerColumn tableViewerColumnWidth = new TableViewerColumn(tableViewer, SWT.NONE);
        tableViewerColumnWidth.getColumn().setText(Messages.Width);
        tableViewerColumnWidth.setLabelProvider(new ColumnColumnLabelProvider(Column::getWidth));

        final TableViewerColumn tableViewerColumnVisible = new TableViewerColumn(tableViewer, SWT.NONE);
        tableViewerColumnVisible.getColumn().setText(Messages.Visible);
        tableViewerColumnVisible.setLabelProvider(new ColumnCheckboxLabelProvider(Column::getVisible));

        final TableViewerColumn tableViewerColumnCalculated = new TableViewerColumn(tableViewer, SWT.NONE);
        tableViewerColumnCalculated.getColumn().setText(Messages.Calculated);
        tableViewerColumnCalculated.setLabelProvider(new ColumnCheckboxLabelProvider(Column::isCalculated));

        final TableViewerColumn tableViewerColumnEditable = new TableViewerColumn(tableViewer, SWT.NONE);
        tableViewerColumnEditable.getColumn().setText(Messages.Editable);
        tableViewerColumnEditable.setLabelProvider(new ColumnCheckboxLabelProvider(Column::isEditable));

        final TableViewerColumn tableViewerColumnStripContent = new TableViewerColumn(tableViewer, SWT.NONE);
        tableViewerColumnStripContent.getColumn().setText(Messages.StripContent);
        tableViewerColumnStripContent.setLabelProvider(new ColumnCheckboxLabelProvider(Column::isStripContent));

        // One width fraction per table column, in creation order: two at 0.25 and five at 0.10,
        // which adds up to 1.0. Adding or removing a table column means changing this list too.
        new TableColumnResizer(tableViewer, 0.25f, 0.25f, 0.10f, 0.10f, 0.10f, 0.10f, 0.10f);

        final TabFolder tabFolder = new TabFolder(this, SWT.NONE);
        tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

        final TabItem tbtmOverview = new TabItem(tabFolder, SWT.NONE);
        tbtmOverview.setText(Messages.Overview);

        overviewComposite = new ColumnOverviewComposite(tabFolder, planningConfigProvider.getIsonInfo());
        overviewComposite.addChangedListener(this::saveDetails);
        // Switching the column to editable gives the SET tab an empty method to fill. Switching it
        // off detaches the SET tab, so no SET method stays linked to it.
        overviewComposite.addEditableChangedListener((editable) -> {
            if (editable) {
                setMethodComposite.setEmptyMethod();
            } else {
                setMethodComposite.unlinkFromMethod();
            }
        });
        tbtmOverview.setControl(overviewComposite);

        final TabItem tbtmGetMethod = new TabItem(tabFolder, SWT.NONE);
        tbtmGetMethod.setText(Messages.GetMethod);

        getMethodComposite = new ColumnMethodComposite(tabFolder, false, plannedRecordsTreeProvider.getIsonInfo());
        getMethodComposite.addChangedListener(this::saveDetails);
        tbtmGetMethod.setControl(getMethodComposite);

        final TabItem tbtmSetMethod = new TabItem(tabFolder, SWT.NONE);
        tbtmSetMethod.setText(Messages.SetMethod);

        setMethodComposite = new ColumnMethodComposite(tabFolder, true, plannedRecordsTreeProvider.getIsonInfo());
        setMethodComposite.addChangedListener(this::saveDetails);
        tbtmSetMethod.setControl(setMethodComposite);

        // Runs with nothing selected, so every tab starts cleared. Change tracking is switched on
        // only after this.
        updateData();
        enableMarkChanged(true);
    }

    /**
     * Writes the tab values into the current row's objects in place, then refreshes that row's
     * cells so their red marking is re-evaluated.
     */
    private void saveDetails() {
        if (currentPlanningColumn.isPresent()) {
            String columnId = overviewComposite.getColumnId();
            boolean columnEditable = overviewComposite.isColumnEditable();
            final Optional<Column> column = currentPlanningColumn.get().getColumn();
            if (column.isPresent()) {
                overviewComposite.saveToColumn(column.get());
            }
            Optional<CalculatedColumn> calculatedColumn = currentPlanningColumn.get().getCalculatedColumn();
            if (calculatedColumn.isPresent()) {
                // A row without a Column has no overview values to take, so its calculated column
                // keeps its own ID and editable flag.
                if (!column.isPresent()) {
                    columnId = calculatedColumn.get().getColumnid();
                    columnEditable = calculatedColumn.get().isEditable();
                }
                calculatedColumn.get().setColumnid(columnId);
                calculatedColumn.get().setEditable(columnEditable);
                // The method list is replaced as a whole. With editable false it holds only the
                // GET method, so any SET method stored earlier is dropped.
                List<Method> methods = new LinkedList<>();
                Method getMethod = new Method();
                getMethodComposite.saveToMethod(getMethod);
                methods.add(getMethod);
                if (columnEditable) {
                    Method setMethod = new Method();
                    setMethodComposite.saveToMethod(setMethod);
                    methods.add(setMethod);
                }
                calculatedColumn.get().setMethods(methods);
            }
            tableViewer.refresh(currentPlanningColumn.get());
        }
    }

    @Override
    protected boolean onSaveChanges() {
        // A failed check returns false before either provider is touched.
        if (!checkCorrectnesssOfData()) {
            return false;
        }

        List<PlanningColumn> planningColumns = (List<PlanningColumn>) tableViewer.getInput();
        List<Column> columns = new LinkedList<>();
        List<CalculatedColumn> calculatedColumns = new LinkedList<>();
        // Only rows with a Column get a sort value, numbered in table order. For rows [A with
        // Column, X calculated only, B with Column], A gets 0 and B gets 1.
        int sort = 0;
        for (PlanningColumn planningColumn : planningColumns) {
            Optional<Column> column = planningColumn.getColumn();
            if (column.isPresent()) {
                column.get().setSort(sort++);
                columns.add(column.get());
            }
            Optional<CalculatedColumn> calculatedColumn = planningColumn.getCalculatedColumn();
            if (calculatedColumn.isPresent()) {
                // Calculated columns are handed back in table order, including those whose row has
                // no Column.
                calculatedColumns.add(calculatedColumn.get());
            }
        }
        plannedRecordsTreeProvider.get().setColumnsConfigs(columns);
        planningConfigProvider.get().setCalculatedColumns(calculatedColumns);

        return true;
    }

    /**
     * Stops at the first offending row, shows one error naming its field, and returns false. A GET
     * or SET method counts only if both its method name and its plugin-mapped name are non-empty.
     * Rows without a Column are never rejected.
     */
    private boolean checkCorrectnesssOfData() {
        List<PlanningColumn> planningColumns = (List<PlanningColumn>) tableViewer.getInput();
        for (PlanningColumn planningColumn : planningColumns) {
            boolean getMethodExists = false;
            boolean setMethodExists = false;
            if(planningColumn.getCalculatedColumn().isPresent()) {
                CalculatedColumn calculatedColumn = planningColumn.getCalculatedColumn().get();
                Optional<Method> getMethod = calculatedColumn.getMethods().stream()
                        .filter(method -> "GET".equals(method.getMethodType())).findAny();
                    getMethodExists = getMethod.isPresent() && !getMethod.get().getMethodName().isEmpty() && !getMethod.get().getPluginMappedName().isEmpty();

                Optional<Method> setMethod = calculatedColumn.getMethods().stream()
                        .filter(method -> "SET".equals(method.getMethodType())).findAny();
                setMethodExists = setMethod.isPresent() && !setMethod.get().getMethodName().isEmpty() && !setMethod.get().getPluginMappedName().isEmpty();
            }
            if (planningColumn.getColumn().isPresent()) {
                Column column = planningColumn.getColumn().get();
                // A calculated Column without a matching calculated definition leaves
                // getMethodExists false and is rejected here.
                if (column.isCalculated() && !getMethodExists) {
                    MessageDialog.openError(getShell(), Messages.CannotSaveIncorrectConfig,
                            Messages.PlanningConfigEditor_ColumnHasNoGetMethod.replace("{}", column.getField()));
                    return false;
                }
                if (column.isEditable() && !setMethodExists) {
                    MessageDialog.openError(getShell(), Messages.CannotSaveIncorrectConfig,
                            Messages.PlanningConfigEditor_ColumnHasNoSetMethod.replace("{}", column.getField()));
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void changeEditable() {
    }

    @Override
    public void fillControls() {
        List<PlanningColumn> planningColumns = createPlanningColumns();
        tableViewer.setInput(planningColumns);
    }

    /**
     * Pairs each Column with the calculated column whose ID equals the Column's field. Calculated
     * columns left unmatched become rows of their own. A null column list is treated as empty.
     */
    private List<PlanningColumn> createPlanningColumns() {
        List<Column> columns = plannedRecordsTreeProvider.get().getColumnsConfigs() != null
                ? plannedRecordsTreeProvider.get().getColumnsConfigs()
                : Collections.emptyList();
        List<CalculatedColumn> calculatedColumns = planningConfigProvider.get().getCalculatedColumns();

        // Collectors.toMap throws IllegalStateException when two Columns share a field or two
        // calculated columns share an ID.
        Map<String, Column> columnMap = columns.stream()
                .collect(Collectors.toMap(Column::getField, Function.identity()));
        Map<String, CalculatedColumn> calculatedColumnMap = calculatedColumns.stream()
                .collect(Collectors.toMap(CalculatedColumn::getColumnid, Function.identity()));

        List<PlanningColumn> planningColumns = new LinkedList<>();
        for (Column column : columns) {
            CalculatedColumn calculatedColumn = calculatedColumnMap.get(column.getField());
            planningColumns.add(new PlanningColumn(Optional.of(column), Optional.ofNullable(calculatedColumn)));
        }
        for (CalculatedColumn calculatedColumn : calculatedColumns) {
            Column column = columnMap.get(calculatedColumn.getColumnid());
            if (column == null) {
                planningColumns.add(new PlanningColumn(Optional.empty(), Optional.of(calculatedColumn)));
            }
        }
        // Rows with a Column come first, ordered by their sort value; calculated-only rows go
        // last. List.sort is stable, so calculated-only rows keep their order from the provider
        // list. For example, sorts 2 and 0 put the sort-0 row first.
        planningColumns.sort((pc1, pc2) -> {
            boolean hasColumn1 = pc1.getColumn().isPresent();
            boolean hasColumn2 = pc2.getColumn().isPresent();
            if (hasColumn1 && hasColumn2) {
                return Integer.compare(pc1.getColumn().get().getSort(), pc2.getColumn().get().getSort());
            }
            if (hasColumn1 && !hasColumn2) {
                return -1;
            }
            if (!hasColumn1 && hasColumn2) {
                return 1;
            }
            return 0;
        });
        return planningColumns;
    }

    /**
     * Clears and detaches all three tabs first, so values from the previously selected row never
     * remain. A row without a Column leaves the overview empty.
     */
    private void updateData() {
        overviewComposite.clear();
        getMethodComposite.unlinkFromMethod();
        setMethodComposite.unlinkFromMethod();
        if (currentPlanningColumn.isPresent()) {
            if(currentPlanningColumn.get().getColumn().isPresent()) {
                overviewComposite.loadFromColumn(currentPlanningColumn.get().getColumn().get());
            }
            Optional<CalculatedColumn> calculatedColumn = currentPlanningColumn.get().getCalculatedColumn();
            if (calculatedColumn.isPresent()) {
                for (Method method : calculatedColumn.get().getMethods()) {
                    // Only the first GET method is loaded; any later GET entries are ignored.
                    if (method.getMethodType().equals("GET")) {
                        getMethodComposite.loadFromMethod(method);
                        break;
                    }
                }
                // The SET tab is loaded only when the calculated column itself is editable, which
                // matches saveDetails keeping a SET method only in that case.
                if (calculatedColumn.get().isEditable()) {
                    for (Method method : calculatedColumn.get().getMethods()) {
                        if (method.getMethodType().equals("SET")) {
                            setMethodComposite.loadFromMethod(method);
                            break;
                        }
                    }
                }
            }
        }
    }

    private void addMenuItems(final Menu contextMenu) {
        MenuItem mntmAddColumn = new MenuItem(contextMenu, SWT.NONE);
        mntmAddColumn.setText("Add column");
        mntmAddColumn.setImage(Images.loadImage("icons/add_obj.gif"));
        mntmAddColumn.addSelectionListener(SelectionListener.widgetSelectedAdapter((e) -> openColumnWizard()));
    }

    /**
     * Every row's ID is passed to the wizard as taken. On OK the new row is appended to the same
     * list object that serves as table input, and setInput is called again so the viewer shows it.
     * Because the row is last, its Column receives the highest sort value on save.
     */
    private void openColumnWizard() {
        List<PlanningColumn> planningColumns = (List<PlanningColumn>) tableViewer.getInput();
        final Set<String> takenColumnIds = planningColumns.stream().map(PlanningColumn::getColumnId)
                .collect(Collectors.toSet());
        NewColumnWizard wizard = new NewColumnWizard(plannedRecordsTreeProvider.getIsonInfo(), takenColumnIds);
        WizardDialog wizardDialog = new WizardDialog(EclipseGetters.getShell(), wizard);

        if (wizardDialog.open() == Window.OK) {
            planningColumns.add(wizard.getPlanningColumn());
            tableViewer.setInput(planningColumns);
            markChanged();
        }
    }

    @Override
    public void onPagesUpdate() {
    }
}

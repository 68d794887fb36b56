/*
 * Edits one get or set method reference of a planning grid column: a method name and plugin name
 * picked through a method chooser, plus a table of name and value parameters. The setMethod flag
 * fixed at construction picks the labels, the return types offered by the chooser and the method
 * type written on save. Data comes in through loadFromMethod or setEmptyMethod, which also
 * activate the controls, and goes out through saveToMethod, while unlinkFromMethod clears and
 * deactivates. The table's input list is the working copy that add, edit and remove change in
 * place, and searchForProblems reports a missing method choice.
 */
package com.velvilia.gui.editors.planningconfigeditor.planninggridpage.columncomposites;

import com.velvilia.api.treeview.IsonInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.ChooseJavaMethod;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.utils.swt.TableColumnResizer;
import com.werkii.planning.ejb.config.Method;
import com.werkii.planning.ejb.config.Parameter;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;

public class ColumnMethodComposite extends CreatableComposite {

    /**
     * True for the set method and false for the get method; it is read for the labels, for the
     * chooser's return type filter and as "SET" or "GET" in saveToMethod.
     */
    private final boolean setMethod;
    private final IsonInfo isonInfo;

    /**
     * Set by setEmptyMethod and loadFromMethod and cleared by unlinkFromMethod; changeEditable can
     * enable the controls only while it is true.
     */
    private boolean isActive = false;

    private Text txtMethodName;
    private Text txtPluginName;
    private Button btnChooseMethod;
    private TableViewer tableViewerParameters;

    public ColumnMethodComposite(Composite parent, boolean setMethod, IsonInfo isonInfo) {
        super(parent, SWT.NONE);

        this.setMethod = setMethod;
        this.isonInfo = isonInfo;

        createControl();
    }

    private void createControl() {
        // Three columns hold a label, a read-only text and the chooser button, which spans two
        // rows so the plugin row holds only its label and text.
        setLayout(new GridLayout(3, false));

        Label lblMethodName = new Label(this, SWT.NONE);
        lblMethodName.setText(setMethod ? "Set method name" : "Get method name"); //$NON-NLS-1$

        // Read-only: the name is set only from the chooser or from loaded data, never typed.
        txtMethodName = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        txtMethodName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        txtMethodName.addModifyListener(new ChangeModifyAdapter());

        btnChooseMethod = new Button(this, SWT.NONE);
        btnChooseMethod.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 2));
        btnChooseMethod.setText("Choose Method"); //$NON-NLS-1$
        btnChooseMethod.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> chooseMethod()));

        Label lblPluginName = new Label(this, SWT.NONE);
        lblPluginName.setText(setMethod ? "Set plugin name" : "Get plugin name"); //$NON-NLS-1$

        txtPluginName = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        txtPluginName.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        txtPluginName.addModifyListener(new ChangeModifyAdapter());

        // The table spans all three columns and takes the remaining height.
        tableViewerParameters = new TableViewer(this, SWT.BORDER | SWT.FULL_SELECTION);
        tableViewerParameters.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
        tableViewerParameters.getTable().setHeaderVisible(true);
        tableViewerParameters.getTable().setLinesVisible(true);
        tableViewerParameters.setContentProvider(new ArrayContentProvider());
        // The menu is rebuilt on each menu detection by showMenu, so its items match the current
        // selection and editability.
        tableViewerParameters.getControl().addMenuDetectListener(event -> showMenu());

        TableViewerColumn tableViewerColumnParameterName = new TableViewerColumn(tableViewerParameters, SWT.NONE);
        tableViewerColumnParameterName.getColumn().setText("Name"); //$NON-NLS-1$
        tableViewerColumnParameterName.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                // Elements are Parameter objects because every list set as input here holds only
                // Parameter objects, and add inserts only Parameter objects.
                Parameter parameter = (Parameter) element;
                return parameter.getName();
            }
        });

        TableViewerColumn tableViewerColumnParameterValue = new TableViewerColumn(tableViewerParameters, SWT.NONE);
        tableViewerColumnParameterValue.getColumn().setText("Value"); //$NON-NLS-1$
        tableViewerColumnParameterValue.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                Parameter parameter = (Parameter) element;
                return parameter.getValue();
            }
        });

        new TableColumnResizer(tableViewerParameters, 0.5f, 0.5f);

        // Starts with a mutable empty list because add and remove cast the input to List and
        // change it directly; every later setInput also passes a mutable list.
        tableViewerParameters.setInput(new ArrayList<>());

        // Placeholder menu; showMenu replaces and disposes it at the first menu detection.
        Menu contextMenu = new Menu(tableViewerParameters.getTable());
        tableViewerParameters.getTable().setMenu(contextMenu);

        enableMarkChanged(true);
    }

    /**
     * No separate creation or save work; the values are written out through saveToMethod.
     */
    @Override
    protected IStatus onCreate(IProgressMonitor monitor) {
        return Status.OK_STATUS;
    }

    @Override
    protected boolean onSaveChanges() {
        return true;
    }

    @Override
    protected void changeEditable() {
        // Needs both the inherited editable state and isActive, which is false after
        // unlinkFromMethod.
        boolean editable = isActive && isEditable();

        setEnabled(editable);
        btnChooseMethod.setEnabled(editable);
        tableViewerParameters.getTable().setEnabled(editable);
    }

    private void chooseMethod() {
        // A set method must return Boolean, and a get method may return String or ContentMetaData;
        // the chooser gets these canonical class names as its filter together with the DATA_QUERY
        // method type.
        List<String> returnTypesFilter = new ArrayList<>();
        if (setMethod) {
            returnTypesFilter.add(Boolean.class.getCanonicalName());
        } else {
            returnTypesFilter.add(String.class.getCanonicalName());
            returnTypesFilter.add(ContentMetaData.class.getCanonicalName());
        }
        ChooseJavaMethod dialog = new ChooseJavaMethod(getShell(), isonInfo.getEclipseProjectName(), PluginMethod.MethodType.DATA_QUERY,
                Optional.of(returnTypesFilter));
        if (dialog.open() == Window.OK) {
            PluginMethod pluginMethod = dialog.getPluginMethod();
            // A dialog closed with OK but without a chosen method leaves the fields unchanged.
            if (pluginMethod != null) {
                // Marking is off while both texts change and is switched back on before one
                // explicit markChanged call, so the choice is reported once.
                enableMarkChanged(false);
                txtMethodName.setText(pluginMethod.getMethodName());
                txtPluginName.setText(pluginMethod.getPluginMappedName());
                enableMarkChanged(true);
                markChanged();
            }
        }
    }

    private void showMenu() {
        boolean isEditable = isEditable();
        // Both flags are captured once per menu build and decide which items are enabled.
        boolean itemIsSelected = !tableViewerParameters.getSelection().isEmpty();

        // build menu and add to the control
        Menu oldMenu = tableViewerParameters.getControl().getMenu();
        // The new menu is attached before the old one is disposed, so the control never refers to
        // a disposed menu.
        Menu menu = new Menu(tableViewerParameters.getControl());

        MenuItem menuItemAdd = new MenuItem(menu, SWT.NONE);
        menuItemAdd.setText(Messages.Add);
        menuItemAdd.setEnabled(isEditable);
        menuItemAdd.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> add()));

        MenuItem menuItemEdit = new MenuItem(menu, SWT.NONE);
        menuItemEdit.setText(Messages.Edit);
        // Edit and Remove read the first selected element, so they are enabled only when a row is
        // selected.
        menuItemEdit.setEnabled(isEditable && itemIsSelected);
        menuItemEdit.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> edit()));

        MenuItem menuItemRemove = new MenuItem(menu, SWT.NONE);
        menuItemRemove.setText(Messages.Remove);
        menuItemRemove.setEnabled(isEditable && itemIsSelected);
        menuItemRemove.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> remove()));

        tableViewerParameters.getControl().setMenu(menu);
        if (oldMenu != null && !oldMenu.isDisposed()) {
            oldMenu.dispose();
        }
    }

    /**
     * Appends the dialog's name and value as a new Parameter at the end of the input list, then
     * refreshes the viewer to show it.
     */
    private void add() {
        ParameterDialog parameterDialog = new ParameterDialog(getShell());
        if (parameterDialog.open() == Window.OK) {
            String name = parameterDialog.getName();
            String value = parameterDialog.getValue();

            Parameter parameter = new Parameter();
            parameter.setName(name);
            parameter.setValue(value);

            @SuppressWarnings("unchecked")
            List<Parameter> parametersList = (List<Parameter>) tableViewerParameters.getInput();
            parametersList.add(parameter);
            tableViewerParameters.refresh();

            markChanged();
        }
    }

    private void edit() {
        // Reached only with a selection, since Edit is disabled otherwise; the Parameter is
        // changed in place, so its position in the list stays the same.
        Parameter parameter = (Parameter) tableViewerParameters.getStructuredSelection().getFirstElement();

        ParameterDialog parameterDialog = new ParameterDialog(getShell(), parameter.getName(), parameter.getValue());
        if (parameterDialog.open() == Window.OK) {
            String name = parameterDialog.getName();
            String value = parameterDialog.getValue();

            parameter.setName(name);
            parameter.setValue(value);
            tableViewerParameters.refresh();

            markChanged();
        }
    }

    private void remove() {
        Parameter parameter = (Parameter) tableViewerParameters.getStructuredSelection().getFirstElement();

        // String.replace puts the parameter name in place of every "{}" in the message; cancelling
        // leaves the list unchanged.
        if (MessageDialog.openConfirm(getShell(), Messages.Delete, Messages.DeleteQuestionMessage.replace("{}", parameter.getName()))) { //$NON-NLS-1$
            @SuppressWarnings("unchecked")
            List<Parameter> parametersList = (List<Parameter>) tableViewerParameters.getInput();
            // Compares by identity, so only the selected object is removed, even if another row
            // has the same name and value.
            parametersList.removeIf(item -> item == parameter);
            tableViewerParameters.refresh();

            markChanged();
        }
    }

    /**
     * Prepares an unset method: empty texts and an empty mutable parameter list, filled while
     * change marking is suspended, after which the controls are activated.
     */
    public void setEmptyMethod() {
        enableMarkChanged(false);

        txtMethodName.setText(""); //$NON-NLS-1$
        txtPluginName.setText(""); //$NON-NLS-1$
        tableViewerParameters.setInput(new LinkedList<>());

        enableMarkChanged(true);
        isActive = true;
        changeEditable();
    }

    /**
     * Loading is not marked as a change: marking stays suspended until both texts and the table
     * are filled, then the controls are activated.
     */
    public void loadFromMethod(Method method) {
        enableMarkChanged(false);

        txtMethodName.setText(method.getMethodName());
        txtPluginName.setText(method.getPluginMappedName());
        // Copies the list and its parameters, so table edits do not touch the method's own list or
        // parameters before saveToMethod. A null parameter list becomes an empty one.
        List<Parameter> parameters = new LinkedList<>();
        if (method.getParameters() != null) {
            for (Parameter loaded : method.getParameters()) {
                Parameter parameter = new Parameter();
                parameter.setName(loaded.getName());
                parameter.setValue(loaded.getValue());
                parameters.add(parameter);
            }
        }
        tableViewerParameters.setInput(parameters);

        enableMarkChanged(true);
        isActive = true;
        changeEditable();
    }

    public void saveToMethod(Method method) {
        // The type string comes only from the constructor flag, not from the method that was
        // loaded.
        method.setMethodType(setMethod ? "SET" : "GET"); //$NON-NLS-1$
        method.setMethodName(txtMethodName.getText());
        method.setPluginMappedName(txtPluginName.getText());

        @SuppressWarnings("unchecked")
        List<Parameter> parametersList = (List<Parameter>) tableViewerParameters.getInput();
        // Passes a copy of the list currently shown in the table, including any additions, edits and
        // removals.
        method.setParameters(new LinkedList<>(parametersList));
    }

    /**
     * Clears the same way as setEmptyMethod but deactivates, so changeEditable disables the
     * composite, the button and the table.
     */
    public void unlinkFromMethod() {
        enableMarkChanged(false);

        txtMethodName.setText(""); //$NON-NLS-1$
        txtPluginName.setText(""); //$NON-NLS-1$
        tableViewerParameters.setInput(new LinkedList<>());

        enableMarkChanged(true);
        isActive = false;
        changeEditable();
    }

    public Optional<String> searchForProblems() {
        // The chooser sets both names together; if either is empty, for example right after
        // setEmptyMethod, the fixed message "Choose method" is returned.
        if (txtMethodName.getText().isEmpty() || txtPluginName.getText().isEmpty()) {
            return Optional.of("Choose method"); //$NON-NLS-1$
        } else {
            return Optional.empty();
        }
    }
}

/*
 * Shows a plugin method mapping for a data provider: three non-editable text fields for the mapped
 * plugin name, the method name and a shortened return type, a Choose button that opens a method
 * picker, and a four-column parameter table whose default-value cells can be edited in place. The
 * constructor stores its settings and builds the widgets through createControl. The Choose button
 * runs showDialog, which stores the picked PluginMethod and calls fillData to fill the fields and
 * the table. changeEditable adds or removes the mouse listener that opens the cell editor.
 * getValue rebuilds a PluginMethod from the widget text plus the raw return type values that
 * fillData kept, since the displayed return type is only a shortened form.
 */
package com.velvilia.gui.editors.dataprovidereditor.tabs;

import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.ChooseJavaMethod;
import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.gui.table.SortColumnTableViewer;
import com.velvilia.gui.widgets.text.SafetyText;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.pubserver.plugin.PluginMethod.MethodType;
import com.velvilia.pubserver.plugin.PluginMethod.Parameter;
import com.velvilia.utils.swt.TableColumnResizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Tab composite whose save and create hooks do no work; its content is read back through getValue.
 */
public class DataProviderOnTabComposite extends CreatableComposite {



    /**
     * Mapped plugin name
     */
    private SafetyText textPluginName;

    /**
     * Method Name
     */
    private SafetyText textMethodName;

    /**
     * Return type
     */
    private SafetyText textReturnType;

    /**
     * Parameters
     */
    private Table table;
    /**
     * Viewer around the parameter table; addColumns adds its columns, while rows are written
     * straight to its Table.
     */
    private SortColumnTableViewer tableViewer;
    /**
     * Project name passed to the ChooseJavaMethod dialog.
     */
    private String eclipseProjectName;
    /**
     * Kind of provider; only "data" and "query" make the Choose button open a dialog, and any
     * other value makes the button do nothing.
     */
    private String type;

    /**
     * When true, the picker opens with the reversed or setter method type instead of the plain
     * mapping or query type.
     */
    private boolean isSetter;

    /**
     * Last method picked in the dialog; getValue replaces it with a new object built from the
     * widgets.
     */
    private PluginMethod method;

    /**
     * Raw return type from the last fillData, kept because textReturnType holds only a display
     * string.
     */
    private String returnType;

    /**
     * Return type arguments from the last fillData, passed unchanged to getValue.
     */
    private List<String> returnTypeArguments;

    private Button chooseBtn;

    /**
     * Mouse-down listener that opens the in-place cell editor; it is kept so it can be removed
     * before a new one is added or when editing is turned off.
     */
    private Listener editListener;



    /**
     * Settings are stored before createControl runs, because the button listener and showDialog
     * read type, isSetter and the project name.
     */
    public DataProviderOnTabComposite(final Composite parent, int style, String eclipseProjectname, String type, boolean isSetter) {
        super(parent, style);

        this.isSetter=isSetter;
        this.type=type;
        this.eclipseProjectName = eclipseProjectname;

        createControl();
    }



    @Override
    protected boolean onSaveChanges() {

        // nothing to save
        return true;
    }

    /**
     * Switches between edit and view mode. In both modes the three text fields stay non-editable,
     * so they change only through fillData; only the Choose button and the table's cell editor
     * depend on the mode.
     */
    @Override
    protected void changeEditable() {
        if (isEditable()) {

        	textPluginName.setEditable(false);
            textMethodName.setEditable(false);
            textReturnType.setEditable(false);
            
            chooseBtn.setEnabled(true);

            // The previous listener is removed first, so repeated calls in edit mode do not stack
            // listeners that would each open an editor on one click.
            if (editListener != null) {
                table.removeListener(SWT.MouseDown, editListener);
            }
            // One TableEditor serves every click, and grabHorizontal makes the text control fill
            // the cell width.
            final TableEditor editor = new TableEditor(table);
            editor.horizontalAlignment = SWT.LEFT;
            editor.grabHorizontal = true;
            editListener = new Listener() {
                @Override
                public void handleEvent(Event event) {
                    // Only the primary mouse button opens an editor.
                    if (event.button != 1) {
                        return;
                    }

                    // Determine where the mouse was clicked
                    Rectangle clientArea = table.getClientArea();
                    Point pt = new Point(event.x, event.y);
                    // Determine which row was selected
                    int index = table.getTopIndex();
                    while (index < table.getItemCount()) {
                        boolean visible = false;
                        final TableItem item = table.getItem(index);
                        // only the default value column is editable
                        for (int i = 2; i < 3; i++) {
                            Rectangle rect = item.getBounds(i);
                            if (rect.contains(pt)) {
                                // This is the selected row
                                final int column = i;
                                // Each click makes a new SafetyText, and the listener below
                                // disposes it when editing ends.
                                final SafetyText text = new SafetyText(table, SWT.NONE);
                                Listener textListener = new Listener() {
                                    @Override
                                    public void handleEvent(final Event e) {
                                        switch (e.type) {
                                        // Losing focus commits the text; markChanged runs only
                                        // when the text really differs, so opening a cell and
                                        // leaving it unchanged does not mark the tab changed.
                                        case SWT.FocusOut:
                                            if (!item.getText(column).equals(text.getText())) {
                                                item.setText(column, text.getText());
                                                markChanged();
                                            }
                                            text.dispose();
                                            break;
                                        // Return commits like FocusOut and then falls through to
                                        // the Escape case. Escape only disposes the editor and
                                        // leaves the cell as it was. Setting doit to false keeps
                                        // the key from also moving focus to another control.
                                        case SWT.Traverse:
                                            switch (e.detail) {
                                            case SWT.TRAVERSE_RETURN:
                                                if (!item.getText(column).equals(text.getText())) {
                                                    item.setText(column, text.getText());
                                                    markChanged();
                                                }
                                                // FALL THROUGH
                                            case SWT.TRAVERSE_ESCAPE:
                                                text.dispose();
                                                e.doit = false;
                                            default:
                                                break;
                                            }
                                            break;
                                        default:
                                            break;
                                        }
                                    }
                                };
                                text.addListener(SWT.FocusOut, textListener);
                                text.addListener(SWT.Traverse, textListener);
                                editor.setEditor(text, item, i);
                                text.setText(item.getText(i));
                                text.selectAll();
                                text.setFocus();
                                return;
                            }
                            // Records whether this row's cell lies in the table's visible client
                            // area at all.
                            if (!visible && rect.intersects(clientArea)) {
                                visible = true;
                            }
                        }
                        // When a row is reached whose cell is not visible, the rows below it are
                        // off screen too, so the scan stops without opening an editor.
                        if (!visible) {
                            return;
                        }
                        index++;
                    }
                }
            };
            table.addListener(SWT.MouseDown, editListener);

        } else {
        	
            // View mode also clears any context menu on the table and drops the cell-edit
            // listener, so clicks no longer open editors.
            table.setMenu(null);
            if (editListener != null) {
                table.removeListener(SWT.MouseDown, editListener);
                editListener = null;
            }
            
            textPluginName.setEditable(false);
            textMethodName.setEditable(false);
            textReturnType.setEditable(false);

            chooseBtn.setEnabled(false);

        }
    }



    @Override
    protected IStatus onCreate(IProgressMonitor monitor) {

        return Status.OK_STATUS;
    }

    /**
     * Create the composite.
     */
    private void createControl() {
        // One column holds a four-column header row, with the parameter table below it taking the
        // remaining space.
        setLayout(new GridLayout(1, true));
        setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

        Composite topComposite = new Composite(this, SWT.FILL);
        topComposite.setLayout(new GridLayout(4, false));
        topComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));


        // The four labels sit above the four field columns: plugin name, method name, return type,
        // and an empty label over the Choose button.
        Label lblPluginMappedName = new Label(topComposite, SWT.NONE);
        lblPluginMappedName.setText(Messages.DataProviderOnTabComposite_LabelPluginMappedName);
        lblPluginMappedName.setBounds(0, 0, 55, 15);
        
        Label lblMethodName = new Label(topComposite, SWT.NONE);
        lblMethodName.setText(Messages.DataProviderOnTabComposite_LabelMethodName);
        lblMethodName.setBounds(0, 0, 55, 15);

        Label lblReturnType = new Label(topComposite, SWT.NONE);
        lblReturnType.setText(Messages.ReturnType);

        // filler above the choose button
        new Label(topComposite, SWT.NONE);

        textPluginName = new SafetyText(topComposite, SWT.BORDER);
        textPluginName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        textPluginName.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());
        
        
        textMethodName = new SafetyText(topComposite, SWT.BORDER);
        textMethodName.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        textMethodName.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());
        
        textReturnType = new SafetyText(topComposite, SWT.BORDER);
        textReturnType.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
        textReturnType.addModifyListener(new ChangeableComposite.ChangeModifyAdapter());

        chooseBtn = new Button(topComposite, SWT.NONE);
        chooseBtn.setText("Choose...");
        chooseBtn.addSelectionListener(new SelectionListener() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // Maps the tab settings to a method type. "data" gives DATA_MAPPING, or
                // DATA_MAPPING_REVERSED for a setter. "query" gives DATA_QUERY, or DATA_SETTER for
                // a setter. For example, type "query" with isSetter true opens the picker with
                // DATA_SETTER.
                if(type.equals("data")) {

                    if(isSetter) {
                        showDialog(MethodType.DATA_MAPPING_REVERSED);
                    } else {
                        showDialog(MethodType.DATA_MAPPING);
                    }

                } else if(type.equals("query")) {

                    if(isSetter) {
                        showDialog(MethodType.DATA_SETTER);

                    } else {
                        showDialog(MethodType.DATA_QUERY);
                    }
                }


            }

            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });


        Composite compositePropertyTable = new Composite(this, SWT.NONE);
        GridData gdCompositePropertyTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
        gdCompositePropertyTable.widthHint = 424;
        compositePropertyTable.setLayoutData(gdCompositePropertyTable);
        compositePropertyTable.setLayout(new GridLayout(1, false));

        tableViewer = new SortColumnTableViewer(compositePropertyTable,
                SWT.FULL_SELECTION | SWT.FILL);

        // Same four names, in the same order, as addColumns; fillTable and getTableValue address
        // the cells by index 0 to 3.
        tableViewer.setColumnProperties(new String[]{"Name", "Type", "Default value", "Description"});

        table = tableViewer.getTable();
        table.setLinesVisible(true);

        GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
        gdTable.widthHint = 435;
        table.setLayoutData(gdTable);
        table.setLinesVisible(true);
        table.setHeaderVisible(true);

        new TableColumnResizer(table, 0.24f, 0.24f, 0.24f, 0.24f);

        addColumns();

        // The editable state and change tracking are set last, once every widget they touch
        // exists, and the change flag starts out clear.
        setEditable(isEditable());

        setEnabled(true);
        enableMarkChanged(isEditable());
        clearChanged();
    }

    private void showDialog(MethodType type) {

        // The picker opens with no method preselected.
        ChooseJavaMethod dialog = new ChooseJavaMethod(this.getShell(), eclipseProjectName, type, Optional.empty());

        // Only OK with a non-null method updates the tab; cancelling, or getting a null method,
        // leaves the content and the change flag as they were.
        if (dialog.open() == Window.OK) {
            PluginMethod pluginMethod = dialog.getPluginMethod();
            if (pluginMethod != null) {
               
                this.method = pluginMethod;
                
                markChanged();

                fillData(pluginMethod);

            }
        }
    }

    private void addColumns() {

        // This order fixes the column indexes: 0 name, 1 type, 2 default value, 3 description.
        String[] columnNames = {"Name", "Type", "Default value", "Description"};

        for (String columnName : columnNames) {

            final TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.NONE);
            final TableColumn tblclmnActive = tableViewerColumn.getColumn();
            tblclmnActive.setText(columnName);
        }

    }



    private void fillTable(List<Parameter> parameters) {


        // Old rows are always cleared first, so a null list leaves an empty table; null entries in
        // the list are skipped.
        table.removeAll();
        if (parameters == null) {
            return;
        }

        for (Parameter parameter : parameters) {
            if (parameter != null) {
                TableItem item = new TableItem(table, SWT.NONE);
                item.setText(new String[]{parameter.getName(), parameter.getType(), parameter.getDefaultValue(), parameter.getDescription()});
            }
        }
    }

    /**
     * A null method is ignored and leaves every field as it is. A null method or mapped name shows
     * as empty text. The return type field gets the shortened display form, while the raw values
     * are kept for getValue.
     */
    public void fillData(PluginMethod method) {

        if (method != null) {

            textMethodName.setText(method.getMethodName() != null ? method.getMethodName() : "");
            textPluginName.setText(method.getPluginMappedName() != null ? method.getPluginMappedName() : "");
            textReturnType.setText(generateReturnType(method));
            this.returnType=method.getReturnType();
            this.returnTypeArguments=method.getReturnTypeArguments();

            fillTable(method.getParameters());
        }
    }

    /**
     * Builds a new PluginMethod on each call and also stores it in method. The names come from the
     * text fields, and the return type from the raw values saved by fillData, which are null if
     * fillData never received a method. The parameters are read from the table rows.
     */
    public PluginMethod getValue() {

        method = new PluginMethod();

        method.setMethodName(textMethodName.getText());
        method.setPluginMappedName(textPluginName.getText());
        method.setReturnType(returnType);
        method.setReturnTypeArguments(returnTypeArguments);
        method.setParameters(getTableValue());

        return method;
    }



    /**
     * Reads each row's four cells, in column order, into a new Parameter. An empty table gives
     * null rather than an empty list.
     */
    private List<Parameter> getTableValue() {

        List<Parameter> result = new ArrayList<>();

        TableItem[] items = table.getItems();
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                TableItem item = items[i];
                if (item != null) {
                    Parameter parameter = new Parameter();
                    parameter.setName(item.getText(0));
                    parameter.setType(item.getText(1));
                    parameter.setDefaultValue(item.getText(2));
                    parameter.setDescription(item.getText(3));
                    result.add(parameter);

                }
            }
        } else
            return null;
        return result;
    }
    
    /**
     * Builds the display string for the return type. With no type arguments, or a type not
     * containing "List", the raw type is returned, and a null type gives "". Example: type
     * "java.util.List" with first argument "a.b.Item" yields "List<Item>". With argument "String",
     * which has no dot, the raw "java.util.List" is returned.
     */
    private String generateReturnType(PluginMethod pluginMethod) {
        
        String returnType = "";
        if (pluginMethod.getReturnType() != null) {
            returnType = pluginMethod.getReturnType();

            if (pluginMethod.getReturnTypeArguments() == null || pluginMethod.getReturnTypeArguments().isEmpty()) {
                return returnType;
            }

            if(returnType.contains("List")) {


                // Only the first type argument is used, and a null first entry counts as "".
                String returnTypeArguments = pluginMethod.getReturnTypeArguments().get(0) != null ? pluginMethod.getReturnTypeArguments().get(0) : "";

                if (returnTypeArguments.contains(".")) {
                    return "List<" + returnTypeArguments.substring(returnTypeArguments.lastIndexOf('.') + 1) + ">";

                }
            }
        }
        
        return returnType;
    }

}

/*
 * Edits the value column of a plugin method's parameter table and stores the entered value as the
 * parameter's default value. For each parameter, getListOfValues looks up the allowed values,
 * preferring the definition registered in pluginMethods under the name of the composite's current
 * method. A non-empty list turns the cell into a read-only combo that works with indices;
 * otherwise a text editor works with plain strings. getValue and setValue make the same choice,
 * and a real change marks the composite changed and refreshes its function table.
 */
package com.velvilia.gui.widgets.contextcomposite.context;

import com.velvilia.gui.widgets.contextcomposite.ContextComposite;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class ValueEditingSupport extends EditingSupport {

    private final ContextComposite composite;

    private final TableViewer tableViewerParamaters;

    /**
     * Keyed by method name; consulted only when the composite's current method name is present as
     * a key.
     */
    private final Map<String, PluginMethod> pluginMethods;

    /**
     * Support for editing the parameter values of PluginMethods
     */
    public ValueEditingSupport(final TableViewer tableViewerParamaters, final ContextComposite composite, final Map<String, PluginMethod> pluginMethods) {
        super(tableViewerParamaters);
        this.composite = composite;
        this.tableViewerParamaters = tableViewerParamaters;
        this.pluginMethods = pluginMethods;
    }

    @Override
    protected boolean canEdit(final Object element) {
        return composite.isEditable();
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        PluginMethod.Parameter parameter = (PluginMethod.Parameter) element;
        String[] listOfValues = getListOfValues(parameter);
        // A null or empty list falls through to the free text editor below.
        if (listOfValues != null && listOfValues.length != 0) {
            // The allowed values are put in natural order before the combo is built from them.
            Arrays.sort(listOfValues, NaturalOrderComparator.getInstance());
            final ComboBoxCellEditor cce = new ComboBoxCellEditor(tableViewerParamaters.getTable(), listOfValues, SWT.READ_ONLY);
            cce.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
            CCombo combo = (CCombo) cce.getControl();
            combo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    cce.deactivate();
                }
            });
            return cce;
        }
        final TextCellEditor tce = new TextCellEditor(tableViewerParamaters.getTable(), SWT.NONE);
        return tce;
    }

    @Override
    protected Object getValue(final Object element) {
        PluginMethod.Parameter parameter = (PluginMethod.Parameter) element;
        String[] listOfValues = getListOfValues(parameter);
        // A null parameter yields an empty string in every case.
        if (parameter != null) {
            // For a list [a, b, c] and a default of b, the index 1 is returned; a default that is
            // not in the list gives -1.
            if (listOfValues != null && listOfValues.length != 0) {
                // The combo works with item indices (-1 for a value not listed), the text editor
                // with the string itself.
                return Arrays.asList(listOfValues).indexOf(parameter.getDefaultValue());
            }
            // A null default is shown as an empty string in the text editor.
            return parameter.getDefaultValue() != null ? parameter.getDefaultValue() : "";
        }
        return "";
    }

    @Override
    protected void setValue(final Object element, final Object value) {
        PluginMethod.Parameter parameter = (PluginMethod.Parameter) element;
        String[] listOfValues = getListOfValues(parameter);
        String newValue = null;
        if (parameter != null) {
            if (listOfValues != null && listOfValues.length != 0) {
                // The Integer cast matches the combo chosen in getCellEditor for the same
                // non-empty list.
                if (((Integer) value).intValue() < 0) {
                    // Nothing was picked from the list, so the stored default value is kept.
                    return;
                }
                // Maps the picked index back to its list entry.
                newValue = listOfValues[((Integer) value).intValue()];
            }
            else {
                // The text editor delivers the typed string.
                newValue = (String) value;
            }

            // Writes and refreshes only when the new value differs from the stored one; a stored
            // null counts as empty, as the table shows it.
            if (!(parameter.getDefaultValue() != null ? parameter.getDefaultValue() : "").equals(newValue)) {
                // For example, with a stored null and an empty entry, "" is compared with "" and
                // nothing changes. Entering x stores x, calls markChanged and refreshes through
                // fillFunctionTable.
                parameter.setDefaultValue(newValue);
                composite.markChanged();
                composite.fillFunctionTable();
            }
        }
    }

    /**
     * Takes the list of values from the registered plugin method if known, otherwise from the parameter itself.
     */
    private String[] getListOfValues(final PluginMethod.Parameter parameter) {
        // Without a parameter there is no list, and callers then take their text or empty-string
        // path.
        if (parameter == null) {
            return null;
        }
        PluginMethod pluginMethod = composite.getActualMethod();
        // If there is no current method, or its name is not registered, the parameter's own list
        // is used.
        if (pluginMethod != null && pluginMethods.containsKey(pluginMethod.getMethodName())) {
            pluginMethod = pluginMethods.get(pluginMethod.getMethodName());
            for (PluginMethod.Parameter parameter2 : pluginMethod.getParameters()) {
                // Parameters are matched by name, and the first registered match decides. Its list
                // is returned even when null, which then leads to the text editor rather than the
                // parameter's own list.
                if (parameter2.getName().equals(parameter.getName())) {
                    return parameter2.getListOfValues();
                }  
            }
        }
        // Also reached when the registered method has no parameter with this name.
        return parameter.getListOfValues();
    }

}

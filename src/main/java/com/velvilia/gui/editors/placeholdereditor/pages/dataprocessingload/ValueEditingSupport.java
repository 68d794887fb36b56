package com.velvilia.gui.editors.placeholdereditor.pages.dataprocessingload;

import com.velvilia.gui.editors.placeholdereditor.pages.DataProcessingLoadComposite;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Edits a parameter's default value. A parameter with a list of values gets a read-only combo; any
 * other parameter gets free text.
 */
public class ValueEditingSupport extends EditingSupport {

    private final DataProcessingLoadComposite composite;

    private final TableViewer tableViewer;

    public ValueEditingSupport(final TableViewer tableViewer, final DataProcessingLoadComposite composite) {
        super(tableViewer);
        this.composite = composite;
        this.tableViewer = tableViewer;

    }

    @Override
    protected boolean canEdit(final Object element) {
        return composite.isEditable();
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        final PluginMethod.Parameter parameter = (PluginMethod.Parameter) element;

        if (parameter.getListOfValues().length != 0) {
            final String[] items = parameter.getListOfValues();
            // Combo values are indexes that getValue and setValue resolve against
            // getListOfValues(). That list must be in the order the combo shows, or the wrong
            // value is picked.
            Arrays.sort(items, NaturalOrderComparator.getInstance());
            final ComboBoxCellEditor cce = new ComboBoxCellEditor(tableViewer.getTable(), parameter.getListOfValues(), SWT.READ_ONLY);
            // The drop-down opens on the first mouse activation instead of needing a second click.
            cce.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);
            // the cell editor's control is a CCombo; close the editor as soon as a value is picked
            final CCombo combo = (CCombo) cce.getControl();
            combo.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent e) {
                    cce.deactivate();
                }
            });
            return cce;
        } else {
            final TextCellEditor tce = new TextCellEditor(tableViewer.getTable(), SWT.NONE);
            return tce;
        }
    }

    @Override
    protected Object getValue(final Object element) {
        final PluginMethod.Parameter parameter = (PluginMethod.Parameter) element;

        if (parameter.getListOfValues().length != 0) {
            // The combo editor works with an index, so the stored default value is turned into its
            // position in the list, or -1 when it is not listed.
            return Arrays.asList(parameter.getListOfValues()).indexOf(parameter.getDefaultValue());
        } else {
            return parameter.getDefaultValue() != null ? parameter.getDefaultValue() : "";
        }
    }

    @Override
    protected void setValue(final Object element, final Object value) {
        final PluginMethod.Parameter parameter = (PluginMethod.Parameter) element;

        String newValue = null;
        if (parameter.getListOfValues().length != 0) {
            // The combo returns an index, which is mapped back to its text. For the list {"a",
            // "b"}, index 1 stores "b".
            if ((Integer) value < 0) {
                // Nothing was picked from the list, so the stored default value is kept.
                return;
            }
            newValue = parameter.getListOfValues()[(Integer) value];
        } else {
            newValue = (String) value;
        }

        // A commit happens only when the value differs, and it reloads the parameters. A null
        // default value counts as empty.
        if (!(parameter.getDefaultValue() != null ? parameter.getDefaultValue() : "").equals(newValue)) {
            parameter.setDefaultValue(newValue);
            composite.markChanged();
            composite.loadParameters();
        }
    }

}

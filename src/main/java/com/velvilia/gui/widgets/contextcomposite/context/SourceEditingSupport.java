/*
 * Edits the Source column of the context rule table through a read-only combo that offers the
 * labels of VALUES. Choosing a label switches a row between having no plugin method and having a
 * fresh one. getCellEditor sorts the labels and records in valueMap the combo index of each
 * constant. getValue and setValue translate through that map, so the cell editor must be created
 * before values are read or written. A real change refreshes the owning ContextComposite.
 */
package com.velvilia.gui.widgets.contextcomposite.context;

import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.contextcomposite.ContextComposite;
import com.velvilia.gui.widgets.contextcomposite.ContextComposite.IContextTableRow;
import com.velvilia.pubserver.plugin.PluginMethod;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Arrays;
import java.util.EnumMap;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

public class SourceEditingSupport extends EditingSupport {

    private final ContextComposite composite;

    private final TableViewer tableViewer;

    private enum VALUES {
        UNUSED(Messages.Unused),
        FUNCTION(Messages.Function)
        ;

        public final String label;
        VALUES(String text) {
            label = text;
        }
    }

    /**
     * Empty until getCellEditor runs. It is rebuilt on each call with the same result, because the
     * labels are fixed once the enum is created.
     */
    private final EnumMap<VALUES, Integer> valueMap = new EnumMap<>(VALUES.class);

    /**
     * Support for editing the source of a context rule
     */
    public SourceEditingSupport(final TableViewer tableViewer, final ContextComposite contextComposite) {
        super(tableViewer);
        this.tableViewer = tableViewer;
        this.composite = contextComposite;
    }

    @Override
    protected boolean canEdit(final Object element) {
        return composite.isEditable();
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {
        String[] items = new String[VALUES.values().length];
        for (int i = 0; i != VALUES.values().length; i++) {   
            items[i] = VALUES.values()[i].label;
        }
        // Natural ordering decides the combo order. For example, if the Function label sorts
        // first, FUNCTION maps to index 0 and UNUSED to index 1.
        Arrays.sort(items, NaturalOrderComparator.getInstance());
        // remember the combo index of each value after sorting
        for (int i = 0; i != VALUES.values().length; i++) {
            String label = items[i];
            // The loop has no upper bound because every sorted label was copied from some
            // constant, so a match is always found.
            for (int j = 0; ; j++) {
                if (VALUES.values()[j].label.equals(label)) {
                    valueMap.put(VALUES.values()[j], i);
                    break;
                }
            }
        }

        final ComboBoxCellEditor cce = new ComboBoxCellEditor(tableViewer.getTable(), items, SWT.READ_ONLY);
        // The list opens right away on mouse activation, and the selection listener below closes
        // the editor as soon as an item is picked.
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

    @Override
    protected Object getValue(final Object element) {
        IContextTableRow tableContent = (IContextTableRow) element;
        return checkUnused(tableContent) ? valueMap.get(VALUES.UNUSED) : valueMap.get(VALUES.FUNCTION);
    }

    @Override
    protected void setValue(final Object element, final Object value) {
        final IContextTableRow tableContent = (IContextTableRow) element;
        // value is the combo index. Only the index recorded for UNUSED means unused; any other
        // index is treated as Function.
        final boolean unused = value.equals(valueMap.get(VALUES.UNUSED));
        // Nothing happens when the state does not change, so picking Function on a row that
        // already has a function keeps its method name instead of replacing it with the
        // placeholder.
        if (checkUnused(tableContent) != unused) {
            if (unused) {
                tableContent.setPluginMethod(null);
            }
            else {
                // The placeholder name makes checkUnused treat the row as used from now on.
                tableContent.setPluginMethod(new PluginMethod());
                tableContent.getPluginMethod().setMethodName(Messages.PlaceholderEditor_context_pleaseChooseFunction);
            }
            // After a change the composite is marked changed, its table is refilled, the selection
            // handling is rerun and the overview is updated, in that order.
            composite.markChanged();
            composite.fillTable();
            composite.onTableSelection();
            composite.updateOverview();
        }
    }

    private static boolean checkUnused(IContextTableRow tableContent) {
        PluginMethod contextRule = tableContent.getPluginMethod();
        // Uses the same rule as ContextInformation.fillTableItem: a missing method, a null name or
        // an empty name all count as unused.
        return contextRule == null || contextRule.getMethodName() == null || contextRule.getMethodName().equals("");
    }

}

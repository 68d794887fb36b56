/*
 * Provides a read-only drop-down cell editor for the cardinality column of an entity table. The
 * combo shows the cardinality names, sorted once in natural order. The viewer exchanges the
 * selected position: getValue finds it from the model's name, and setValue turns it back into a
 * name, refreshes the row and flags the composite as changed.
 */
package com.velvilia.gui.editors.entityeditor.tabs;

import com.velvilia.constants.PubserverConstants;
import com.velvilia.gui.editors.helpers.composites.ICreatableComposite;
import com.velvilia.gui.tableviewer.models.EntityContentModel;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Arrays;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionListener;

public class CardinalityEditingSupport extends EditingSupport
{
    private final TableViewer viewer;
    private final ICreatableComposite composite;
    private ComboBoxCellEditor cellEditor;
    private static final String items[] = PubserverConstants.ENTITY_CARDINALITY.getNames();

    static
    {
        // Sorting happens once, at class load, on the shared array. The index the combo reports
        // therefore always refers to the same name that getValue and setValue use.
        Arrays.sort(items, NaturalOrderComparator.getInstance());
    }

    public CardinalityEditingSupport(TableViewer viewer, ICreatableComposite composite)
    {
        super(viewer);
        this.viewer = viewer;
        this.composite = composite;
    }

    @Override
    protected CellEditor getCellEditor(Object element)
    {
        // One editor is created lazily and reused for every row of the table.
        if (cellEditor != null)
        {
            return cellEditor;
        }
        ComboBoxCellEditor cce = new ComboBoxCellEditor(viewer.getTable(), items, SWT.READ_ONLY);
        cce.setActivationStyle(ComboBoxCellEditor.DROP_DOWN_ON_MOUSE_ACTIVATION);

        CCombo combo = (CCombo) cce.getControl();
        // Deactivating on selection commits the chosen value at once instead of waiting for focus
        // to leave the cell.
        combo.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> cce.deactivate()));
        cellEditor = cce;
        return cce;
    }

    @Override
    protected boolean canEdit(Object element)
    {
        return composite.isEditable();
    }

    @Override
    protected Object getValue(Object element)
    {
        EntityContentModel ecm = (EntityContentModel) element;
        String cardinality = ecm.getCardinality();
        // The cell editor works with positions, so the model's name is converted to its index in
        // the sorted array.
        return ArrayUtils.findElementIndex(items, cardinality);
    }

    @Override
    protected void setValue(Object element, Object value)
    {
        EntityContentModel ecm = (EntityContentModel) element;
        Integer position = (Integer) value;
        // The value is the index chosen in the combo and maps back through the same sorted array
        // that filled it.
        String cardinality = items[position];

        ecm.setCardinality(cardinality);
        viewer.refresh(element);
        composite.markChanged();
    }
}

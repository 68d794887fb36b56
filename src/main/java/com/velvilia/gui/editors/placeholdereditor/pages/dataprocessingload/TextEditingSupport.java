/*
 * Lets the comment column of a table of plugin methods be edited in place. Each row element must
 * be a PluginMethod, editing is allowed only while the owning composite is editable, and a
 * committed change marks the composite changed and refills its table.
 */
package com.velvilia.gui.editors.placeholdereditor.pages.dataprocessingload;

import com.velvilia.gui.editors.placeholdereditor.pages.DataProcessingLoadComposite;
import com.velvilia.pubserver.plugin.PluginMethod;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.EditingSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;

public class TextEditingSupport extends EditingSupport {

    private final DataProcessingLoadComposite composite;

    private final TableViewer tableViewer;

    /**
     * Created on first use and then shared by every row.
     */
    private TextCellEditor textCellEditor;

    public TextEditingSupport(final TableViewer tableViewer, final DataProcessingLoadComposite composite) {
        super(tableViewer);
        this.composite = composite;
        this.tableViewer = tableViewer;

    }

    @Override
    protected boolean canEdit(final Object element) {
        // Every row follows the composite's editable state; there is no check per row.
        return composite.isEditable();
    }

    @Override
    protected CellEditor getCellEditor(final Object element) {

        if (textCellEditor == null) {
            textCellEditor = new TextCellEditor(tableViewer.getTable(), SWT.NONE);
        }
        return textCellEditor;
    }

    @Override
    protected Object getValue(final Object element) {
        final PluginMethod pluginMethod = (PluginMethod) element;

        // A null comment is shown as an empty string, so the text editor always receives a String.
        return pluginMethod.getComment() != null ? pluginMethod.getComment() : "";

    }

    @Override
    protected void setValue(final Object element, final Object value) {
        final PluginMethod pluginMethod = (PluginMethod) element;

        String newValue = null;

        newValue = (String) value;

        // A null stored comment is replaced by whatever was committed, even an empty string, so
        // opening and leaving an empty cell still marks the page changed. For example, a null
        // comment with "" committed becomes "" and the table is refilled.
        if (pluginMethod.getComment() == null) {
            pluginMethod.setComment(newValue);
            composite.markChanged();
            composite.fillTable();
        } else if (!pluginMethod.getComment().equals(newValue)) {
            pluginMethod.setComment(newValue);
            composite.markChanged();
            composite.fillTable();
        }

    }

}

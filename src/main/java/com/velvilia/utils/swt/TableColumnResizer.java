/*
 * Adapts ColumnResizer to an SWT Table: the viewer constructor unwraps the viewer's table, and
 * column counts and widths are read and written on the table's columns by index.
 */
package com.velvilia.utils.swt;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Table;

public final class TableColumnResizer extends ColumnResizer {
	public TableColumnResizer(TableViewer tableViewer, Number... widths) {
		this(tableViewer.getTable(), widths);
	}

	public TableColumnResizer(Table table, Number... widths) {
		super(table, widths);
	}

	@Override
	protected int getColumnCount() {
		return getTable().getColumnCount();
	}

	@Override
	protected int getColumnWidth(int index) {
		return getTable().getColumn(index).getWidth();
	}

	@Override
	protected void setColumnWidth(int index, int width) {
		getTable().getColumn(index).setWidth(width);
	}

	private Table getTable() {
		// composite is the control passed to the superclass constructor, which the constructors
		// here always set to a Table.
		return (Table) this.composite;
	}
}

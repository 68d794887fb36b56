/*
 * Adds multi-column sorting to a JFace TableViewer by reordering the SWT table items directly, not
 * through a viewer sorter. Columns are held in a queue of SortedColumn entries. Header clicks and
 * setSortingOrder change the queue and the header icons, and each change ends in staySorted, which
 * sorts the items once per queued column and rebuilds the rows in that order. The last queued
 * column is the main key and shows the full arrow; earlier ones show the secondary arrow and only
 * break ties. Header clicks sort only after addSortColumnListeners has been called.
 */
package com.velvilia.gui.table;

import com.velvilia.utils.collections.UniqueQueue;
import com.velvilia.utils.others.ArrayUtils;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fügt <code>TableColumn</code> SWT-Typen einer Tabelle direkt Sortierfähigkeit hinzu.
 */
public class SortColumnTableViewer extends TableViewer {

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /**
     * NONE carries no icons, so giving a header its icon clears the image.
     */
    public static enum SortOrder {

        NONE(null, null),

        ASC(Images.loadImage("icons/sort_arrow_up.png"), Images.loadImage("icons/secondary_sort_arrow_up.png")),

        DESC(Images.loadImage("icons/sort_arrow_down.png"), Images.loadImage("icons/secondary_sort_arrow_down.png"));

        public final Image icon;
        public final Image secondaryIcon;

        private SortOrder(Image icon, Image secondary_icon) {
            this.icon = icon;
            this.secondaryIcon = secondary_icon;
        }

        /**
         * Steps NONE, ASC, DESC and back to NONE. onColumnSelected relies on this order: a column
         * at DESC moves to NONE and leaves the queue.
         */
        public SortOrder next() {
            switch (this) {
                case NONE:
                    return ASC;
                case ASC:
                    return DESC;
                case DESC:
                    return NONE;

                default:
                    throw new NoSuchElementException();
            }
        }
    }

    public static class SortedColumn {
        public final TableColumn column;
        /**
         * Not final, so repeated clicks on the same header can step the order in place.
         */
        private SortOrder sortOrder;

        public SortedColumn(TableViewerColumn viewerColumn) {
            this(viewerColumn, SortOrder.ASC);
        }

        public SortedColumn(TableViewerColumn viewerColumn, SortOrder sortOrder) {
            this(viewerColumn.getColumn(), sortOrder);
        }

        public SortedColumn(TableColumn column) {
            this(column, SortOrder.ASC);
        }

        public SortedColumn(TableColumn column, SortOrder sortOrder) {
            this.column = Objects.requireNonNull(column);
            this.sortOrder = sortOrder;
        }

        /**
         * Only the column takes part in hashing and equality, so two entries for the same column
         * are equal whatever their sort order.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((column == null) ? 0 : column.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            SortedColumn other = (SortedColumn) obj;
            if (column == null) {
                if (other.column != null)
                    return false;
            } else if (!column.equals(other.column))
                return false;
            return true;
        }
    }

    /**
     * Ordered sort keys. The last entry is the main key, and its header is the one that shows the
     * full icon.
     */
    private final UniqueQueue<SortedColumn> sortedColumns = new UniqueQueue<>();

    /**
     * Created once per viewer, so the same instance can be removed again in
     * removeSortColumnListeners.
     */
    private final Listener columnSelectionListener = createColumnSelectionListener();

    public SortColumnTableViewer(Composite parent) {
        super(parent);
    }

    public SortColumnTableViewer(Composite parent, int style) {
        super(parent, style);
    }

    public SortColumnTableViewer(Table table) {
        super(table);
    }

    /**
     * Fügt den Sortier-Listener hinzu. Wenn der Inhalt der Tabelle gesetzt wurde, aufrufen.
     */
    public void addSortColumnListeners() {
        for (TableColumn column : getTable().getColumns()) {
            column.addListener(SWT.Selection, columnSelectionListener);
        }
    }

    /**
     * Entfernt den Sortier-Listener. Wenn der Inhalt der Tabelle gesetzt wurde, aufrufen.
     */
    public void removeSortColumnListeners() {
        for (TableColumn column : getTable().getColumns()) {
            column.removeListener(SWT.Selection, columnSelectionListener);
        }
    }

    public void setSortingOrder(TableViewerColumn... columns) {
        SortedColumn[] column = Arrays.stream(columns).map(SortedColumn::new).toArray(SortedColumn[]::new);
        setSortingOrder(column);
    }

    public void setSortingOrder(TableColumn... columns) {
        SortedColumn[] column = Arrays.stream(columns).map(SortedColumn::new).toArray(SortedColumn[]::new);
        setSortingOrder(column);
    }

    /**
     * Replaces the whole sort state. Each column first gets the secondary icon, then the last one
     * is switched to the full icon. Passing (A, B) sorts mainly by B, and by A among rows with
     * equal B values.
     */
    public void setSortingOrder(SortedColumn... newSortedColumns) {
        clearSortingOrder();

        for (SortedColumn newSortedColumn : newSortedColumns) {
            this.sortedColumns.add(newSortedColumn);
            newSortedColumn.column.setImage(newSortedColumn.sortOrder.secondaryIcon);
        }

        if (!this.sortedColumns.isEmpty()) {
            SortedColumn sortedColumn = this.sortedColumns.getLast();
            sortedColumn.column.setImage(sortedColumn.sortOrder.icon);
        }

        staySorted();
    }

    /**
     * Entfernt alle Icons und leert die bereits sortierten Columnen
     */
    public void clearSortingOrder() {
        // Icons are cleared before the queue is emptied, because afterwards the columns are no
        // longer known. With an empty queue, staySorted keeps the current row order and only
        // rebuilds the items.
        for (SortedColumn sortedColumn : this.sortedColumns) {
            sortedColumn.column.setImage(null);
        }
        this.sortedColumns.clear();
        staySorted();
    }

    /**
     * Wenn ein automatisches Sortieren gebraucht wird. Sind zwei Werte in einer Spalte {@link TableItem} gleichwertig,
     * bleibt die Reihenfolge der vorher sortierten Spalten erhalten.
     */
    public void staySorted() {
        TableItem[] unsortedItems = getTable().getItems();
        TableItem[] items = new TableItem[unsortedItems.length];
        System.arraycopy(unsortedItems, 0, items, 0, unsortedItems.length);

        final NaturalOrderComparator naturalOrderComparator = NaturalOrderComparator.getInstance();

        // Arrays.sort on objects is stable, so sorting by each queued column in turn leaves the
        // last column as the main key. With the queue [Name ASC, Age DESC], rows are first ordered
        // by name, then by age descending, and rows with the same age stay in name order. NONE
        // entries are skipped.
        for (SortedColumn sortedColumn : this.sortedColumns) {
            if (sortedColumn.sortOrder == SortOrder.NONE)
                continue;

            // The position is looked up once per column, outside the comparator. For DESC the
            // arguments are swapped rather than the result negated.
            final int columnIndex = findColumnIndex(sortedColumn.column);
            Arrays.sort(items, (tableItem1, tableItem2) -> {
                String text1 = tableItem1.getText(columnIndex);
                String text2 = tableItem2.getText(columnIndex);

                if (sortedColumn.sortOrder == SortOrder.ASC)
                    return naturalOrderComparator.compare(text1, text2);
                else
                    return naturalOrderComparator.compare(text2, text1);
            });
        }

        updateTable(items);
    }

    /**
     * Hier wird die position einer Spalte in Tabelle gesucht. Diese Position ist deren index in der Tabelle und nicht die {@link TableColumn#getData(String) Index} die man
     * bei der Erstellung bekommen hat.
     * 
     * @param column
     *            als Subjekt wonach man suchet
     * @return die Position vom Subjekt
     */
    private int findColumnIndex(TableColumn column) {
        // The index is the column's place in getColumns, which is the index TableItem.getText
        // expects.
        TableColumn[] columns = getTable().getColumns();
        return ArrayUtils.findElementIndex(columns, column);
    }

    /*
     * Hier die Reihe wird nach dem Flag SWT.selection restauriert
     */
    private void updateTable(TableItem[] rows) {
        // The selection is read before any new items exist, since selected rows are recognised by
        // their old TableItem objects.
        Set<TableItem> selectedItems = new HashSet<>(Arrays.asList(getTable().getSelection()));
        int rowCount = getTable().getItemCount();
        int i;

        for (i = 0; i < rowCount; i++) {
            TableItem item = rows[i];
            // Inserting at index i pushes the old items down. After the loop the new rows hold
            // indices 0 to rowCount-1 and the old ones hold rowCount to 2*rowCount-1. With 3 rows,
            // the old items end up at 3 to 5 and are removed in one call below.
            TableItem newItem = new TableItem(getTable(), SWT.NONE, i);

            /* Für jede Spalte über die Tabelle werden deren Text in ein Array gelegt */
            String[] colValues = new String[getTable().getColumnCount()];

            for (int col = 0; col < getTable().getColumnCount(); col++) {
                colValues[col] = item.getText(col);
            }

            newItem.setText(colValues);
            // The data is copied so the viewer's element stays attached to the row that now shows
            // it.
            newItem.setData(item.getData());
            newItem.setBackground(rows[i].getBackground());
            newItem.setImage(rows[i].getImage());
            newItem.setForeground(rows[i].getForeground());

            if (selectedItems.contains(rows[i])) {
                // Selects the new row at the position where its selected old counterpart is placed
                // in the sorted order.
                getTable().select(i);
            }
        }

        // With no rows the range would run from 0 to -1, so the removal is skipped.
        if (rowCount != 0) {
            // remove all old items
            getTable().remove(i, rowCount * 2 - 1);
        }
    }

    private Listener createColumnSelectionListener() {
        return event -> {
            // The listener is only registered on TableColumn widgets, so the cast holds for events
            // that come through addSortColumnListeners.
            TableColumn column = (TableColumn) event.widget;
            if (column == null)
                return;
            onColumnSelected(column);
        };
    }

    private void onColumnSelected(TableColumn column) {
        SortedColumn sortedColumn = null;

        // Clicking a header that is not the current main key demotes the current main key to the
        // secondary icon and appends the clicked column as ascending.
        if (this.sortedColumns.isEmpty() || this.sortedColumns.getLast().column != column) {
            if (!this.sortedColumns.isEmpty()) {
                SortedColumn secondarySortedColumn = this.sortedColumns.getLast();
                secondarySortedColumn.column.setImage(secondarySortedColumn.sortOrder.secondaryIcon);
            }

            sortedColumn = new SortedColumn(column);
            this.sortedColumns.add(sortedColumn);
        } else {
            // Clicking the current main key again steps its order. When it is the only queued
            // column, NONE is skipped, so a single column toggles ASC, DESC, ASC. With other
            // columns queued, DESC moves on to NONE.
            sortedColumn = this.sortedColumns.getLast();
            sortedColumn.sortOrder = sortedColumn.sortOrder.next();

            /* Falls sortOrder auf NONE zeigt, muss man zwei mal weiter */
            if (sortedColumn.sortOrder == SortOrder.NONE && this.sortedColumns.size() == 1) {
                sortedColumn.sortOrder = sortedColumn.sortOrder.next();
            }

            // A column not at NONE is added to the queue again. At NONE it is removed, and the
            // column now last gets the full icon back: the queue [A, B] becomes [A], and A turns
            // into the main key.
            if (sortedColumn.sortOrder != SortOrder.NONE) {
                this.sortedColumns.add(sortedColumn);
            } else {
                this.sortedColumns.remove(sortedColumn);
                if (!this.sortedColumns.isEmpty()) {
                    SortedColumn previousSortedColumn = this.sortedColumns.getLast();
                    previousSortedColumn.column.setImage(previousSortedColumn.sortOrder.icon);
                }
            }
        }

        // For NONE this sets a null image and so clears the arrow.
        sortedColumn.column.setImage(sortedColumn.sortOrder.icon);

        staySorted();
    }

    /**
     * setInput builds the items in input order, so the queued sort is applied again right after.
     */
    public void setInputAndSort(Object input) {
        setInput(input);
        staySorted();
    }
}

package com.velvilia.gui.table;

import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.lang.invoke.MethodHandles;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diese Klasse sorgt automatisch für die Sortierung der Spalten einer Tabelle. Zusätzlich sorgt sie für die Einhaltung der Sortierung, wenn ein Neu-rendern
 * der Tabelle gewünscht wurde.
 */
public class TableViewerColumnSorter {

    static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

    /** Ursprüngliche Position einer Zeile, wird an jedem TableItem gesetzt */
    private static final String PRIME_SORT = "sortColumns_primeSort"; //$NON-NLS-1$
    /** Index der Spalte in der Tabelle */
    private static final String INDEX = "sortColumns_index"; //$NON-NLS-1$
    /** 0 = unsorted, 1 = Ascending, -1 descending */
    private static final String DIRECTION = "sortColumns_direction"; //$NON-NLS-1$

    /** Pfeil nach oben */
    private static final Image ARROW_UP = Images.loadImage("icons/sort_arrow_up.png");
    /** Pfeil nach unten */
    private static final Image ARROW_DOWN = Images.loadImage("icons/sort_arrow_down.png");

    private final TableViewer tableViewer;
    /**
     * Stays -1 until a sort has been made. staySort does nothing while it is -1.
     */
    private int lastSortColumn = -1;

    /**
     * Konstruktor
     *
     * @param tableViewer
     *            TableViewer
     */
    @Deprecated
    public TableViewerColumnSorter(TableViewer tableViewer) {
        this.tableViewer = tableViewer;
    }

    /**
     * Fügt für alle Columns Pfeile für die Sortierung hinzu. Entfernt alle Listener.
     * Setzt Defaultwerte für Primäre Sortierung, Column und Richtung.
     * Setzt die Listener
     */
    public void addSortColumns() {
        // Removing first keeps repeated calls from registering the listener twice on the same
        // column. Then rows are numbered and every column is reset to unsorted before listening
        // resumes.
        removeColumnListeners();
        numberRows();
        setDataToColumns();
        addColumnListeners();
    }

    /**
     * Entfernt den SelectionListner colSelectionListner von jedem Column
     */
    public void removeColumnListeners() {
        for (final TableColumn column : this.tableViewer.getTable().getColumns()) {
            column.removeSelectionListener(this.colSelectionListener);
        }
    }

    /**
     * Die 'natürliche' Reihenfolge muss zusätzlich zu den Columns über den Index gespeichert werden, damit die Reihenfolge ohne Sortierung wieder hergestellt
     * werden kann!
     */
    public void numberRows() {
        int index = 0;
        for (final TableItem item : this.tableViewer.getTable().getItems()) {
            // Existing numbers are kept, so an item keeps its first recorded position. The index
            // still counts every item, so a new item gets its current position.
            if (item.getData(PRIME_SORT) == null) {
                item.setData(PRIME_SORT, Integer.valueOf(index));
            }
            index++;
        }
    }

    /**
     * SetData SortColumn_Direction + SortedColumn_Index
     */
    public void setDataToColumns() {
        int index = 0;
        for (final TableColumn column : this.tableViewer.getTable().getColumns()) {
            // This is the column position at the time of this call. The listener sorts by this
            // stored value.
            column.setData(INDEX, Integer.valueOf(index));
            // Resets every column to unsorted, which is the state the first click starts from.
            column.setData(DIRECTION, Integer.valueOf(0));
            index++;
        }
    }

    /**
     * Fügt für jeden Column den Listener colSelectionListner hinzu.
     */
    public void addColumnListeners() {
        for (final TableColumn column : this.tableViewer.getTable().getColumns()) {
            column.addSelectionListener(this.colSelectionListener);
        }
    }

    /**
     * Wenn ein automatisches Sortieren gebraucht wird. Zum Beispiel wenn ein neuRendern stattgefunden hat, soll evtl. nicht neu sortiert werden sondern
     * neuEinsortieren was man momentan sortiert hat.
     */
    public void staySort() {
        if (this.lastSortColumn != -1) {
            int i = 0;
            for (final TableItem item : this.tableViewer.getTable().getItems()) {
                // ursprüngliche Position der Row merken,
                // damit man wieder garantiert sortieren kann
                if (item.getData(PRIME_SORT) == null) {
                    item.setData(PRIME_SORT, Integer.valueOf(i));
                }
                i++;
            }
            TableColumn column = this.tableViewer.getTable().getColumn(this.lastSortColumn);
            if (column != null) {
                TableItem[] items = this.tableViewer.getTable().getItems();
                // Requires setDataToColumns to have run. A column without DIRECTION data fails
                // when the null is unboxed.
                items = sortT(items, this.lastSortColumn, ((Integer) column.getData(DIRECTION)).intValue());
                this.tableViewer.getTable().setSortColumn(column);
                updateTable(items);
            }
        }
    }

    /**
     * Sortiert das TableItem-Array in natürlicher Reihenfolge nach der gegebenen Spalte.
     *
     * @param rows
     *            TableItem[]
     * @param colIndex
     *            int
     * @param direction
     *            int
     * @return sortiertes TableItem
     */
    @SuppressWarnings({
            "ReassignedVariable",
            "TooBroadScope"
    })
    private TableItem[] sortT(TableItem[] rows, int colIndex, int direction) {
        // Sorts in place and returns the same array. Both loops run over the whole array for every
        // direction, so the work grows with the square of the row count: 100 rows take 99 × 99 =
        // 9,801 inner passes. Direction 0 needs PRIME_SORT on every item, which is why callers
        // number the rows first. A direction other than 1, -1 or 0 leaves the order unchanged.
        final NaturalOrderComparator naturalComparator = NaturalOrderComparator.getInstance();
        // Recorded here so that staySort repeats the most recent sort, including sorts started by
        // the listener.
        this.lastSortColumn = colIndex;
        for (int i = 1; i < rows.length; i++) {
            for (int j = 0; j < rows.length - 1; j++) {
                // Natural Order Anfang
                if (direction == 1) {
                    // Ascending
                    if (naturalComparator.compare(rows[i].getText(colIndex), rows[j].getText(colIndex)) < 0) {
                        TableItem ti = rows[i];
                        rows[i] = rows[j];
                        rows[j] = ti;
                    }
                } else if (direction == -1) {
                    // Decending
                    if (naturalComparator.compare(rows[i].getText(colIndex), rows[j].getText(colIndex)) > 0) {
                        TableItem tj = rows[j];
                        rows[j] = rows[i];
                        rows[i] = tj;
                    }
                } else if (direction == 0) {
                    // Unsorted
                    if (((Integer) rows[i].getData(PRIME_SORT)).intValue() < ((Integer) rows[j].getData(PRIME_SORT)).intValue()) {
                        TableItem ti = rows[i];
                        rows[i] = rows[j];
                        rows[j] = ti;
                    }
                }
                // Natural Order Ende
            }
        }
        return rows;
    }

    /**
     * Setzt die Daten der Reihen in der sortierten Reihenfolge als neue Eingabe des Viewers.
     *
     * @param rows
     *            TableItem[], Tabellenreihen zum Aktualisieren
     */
    private void updateTable(TableItem[] rows) {
        final Object[] primeSorts = Arrays.stream(rows).map(row -> row.getData(PRIME_SORT)).toArray();
        // The viewer receives the element data in sorted order as a new list. The displayed order
        // follows it only as long as the content provider keeps list order.
        tableViewer.setInput(Arrays.stream(rows).map(Widget::getData).collect(Collectors.toList()));
        // The viewer reuses its items, so the recorded original positions are moved along with
        // the elements into the items that now show them.
        final TableItem[] items = tableViewer.getTable().getItems();
        for (int k = 0; k < items.length && k < primeSorts.length; k++) {
            items[k].setData(PRIME_SORT, primeSorts[k]);
        }
    }

    /**
     * SelectionListner für Columns. <br>
     *
     * Der SelectionListener für Spaltenköpfe: Die Methode <code>widgetSelected(SelectionEvent event)</code> wird nach Anklicken einer Spalte
     * gerufen und sortiert die Tabelle:
     * <ul>
     * <li>1.Klick: Ordnet die Reihen aufsteigend zur gewählten Spalte.</li>
     * <li>2.Klick: Ordnet die Reihen absteigend.</li>
     * <li>3.Klick: Stellt die ursprüngliche Ordnung wieder her.</ul>
     */
    private SelectionAdapter colSelectionListener = new SelectionAdapter() {
        @Override
        public void widgetSelected(SelectionEvent event) {
            final TableColumn column = (TableColumn) event.widget;

            int i = 0;
            for (final TableItem item : TableViewerColumnSorter.this.tableViewer.getTable().getItems()) {
                // ursprüngliche Position der Row merken,
                // damit man wieder garantiert sortieren kann
                if (item.getData(PRIME_SORT) == null) {
                    item.setData(PRIME_SORT, Integer.valueOf(i));
                }
                i++;
            }

            // Read before the loop below resets every column to 0; otherwise the clicked column
            // would always look unsorted. Clicking a different column therefore always starts at
            // ascending.
            int direction = ((Integer) column.getData(DIRECTION)).intValue();
            for (final TableColumn c : TableViewerColumnSorter.this.tableViewer.getTable().getColumns()) {
                c.setData(DIRECTION, Integer.valueOf(0));
                c.setImage(null);
            }

            // Cycles 0, 1, -1 and back to 0. A value of 0 restores the order recorded in
            // PRIME_SORT.
            if (direction == 0) {
                // Falls vorher unsortiert war...
                // einfach mal aufsteigend sortierne
                column.setData(DIRECTION, Integer.valueOf(1));
                column.setImage(ARROW_UP);
                direction = 1;
            } else if (direction == 1) {
                // Falls vorher aufsteigend war...
                // 2. Klick --> absteigend sortieren
                column.setData(DIRECTION, Integer.valueOf(-1));
                column.setImage(ARROW_DOWN);
                direction = -1;
            } else if (direction == -1) {
                // Falls vorher absteigend war...
                // 3. Klick --> Natürlichen Stand herstellen
                column.setData(DIRECTION, Integer.valueOf(0));
                column.setImage(null);
                direction = 0;
            }
            TableItem[] items = TableViewerColumnSorter.this.tableViewer.getTable().getItems();
            // Sorts by the column index stored in setDataToColumns, not by the column's current
            // position.
            items = sortT(items, ((Integer) column.getData(INDEX)).intValue(), direction);
            // Die Pfeilgrafik muss referenziert werden..
            TableViewerColumnSorter.this.tableViewer.getTable().setSortColumn(column);
            updateTable(items);
        }
    };

}

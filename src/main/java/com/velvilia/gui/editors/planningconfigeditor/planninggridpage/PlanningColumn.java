/*
 * Holds one table row that links an optional grid Column with an optional CalculatedColumn for the
 * same ID. The constructor rejects a row where both are empty, so getColumnId always has a source
 * to read.
 */
package com.velvilia.gui.editors.planningconfigeditor.planninggridpage;

import com.werkii.planning.ejb.config.CalculatedColumn;
import com.werkii.planning.ejb.config.Column;

import java.util.Optional;

public class PlanningColumn {

    public PlanningColumn(Optional<Column> column, Optional<CalculatedColumn> calculatedColumn) {
        if (!column.isPresent() && !calculatedColumn.isPresent()) {
            throw new IllegalArgumentException("Either column or calculatedColumn or both have to be present.");
        }
        this.column = column;
        this.calculatedColumn = calculatedColumn;
    }

    private Optional<Column> column;

    private Optional<CalculatedColumn> calculatedColumn;

    public Optional<Column> getColumn() {
        return column;
    }

    public Optional<CalculatedColumn> getCalculatedColumn() {
        return calculatedColumn;
    }

    /**
     * Prefers the Column's field, which equals the calculated column's ID whenever both are
     * present.
     */
    public String getColumnId() {
        if (column.isPresent()) {
            return column.get().getField();
        } else {
            return calculatedColumn.get().getColumnid();
        }
    }

    @Override
    public String toString() {
        return "(" + column + ", " + calculatedColumn + ")";
    }
}

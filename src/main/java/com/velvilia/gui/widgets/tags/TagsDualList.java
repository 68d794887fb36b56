/*
 * Static helpers for the move buttons of the dual list. They rebuild both tables from the current
 * selection: the drop table gets its old entries plus the selected ones, filtered by the optional
 * pool and sorted, and the source loses the selected ones.
 */
package com.velvilia.gui.widgets.tags;

import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.TableItem;

public class TagsDualList {

    private static final NaturalOrderComparator naturalOrderComparator = NaturalOrderComparator.getInstance();

    private TagsDualList() {
    }

    /**
     * Move all tags task
     * @param sourceTable
     * @param dropTable
     */
    public static void moveAllTags(TableViewer sourceTable, TableViewer dropTable) {
        moveAllTags(sourceTable, dropTable, Optional.empty());
    }

    public static void moveAllTags(TableViewer sourceTable, TableViewer dropTable, Optional<Collection<String>> allowedTags) {
        // Selecting every row lets the all-tags case reuse the selected-tags path.
        sourceTable.getTable().selectAll();
        moveSelectedTags(sourceTable, dropTable, allowedTags);
    }

    /**
     * Move selected tags
     * @param sourceTable
     * @param dropTable
     */
    public static void moveSelectedTags(TableViewer sourceTable, TableViewer dropTable) {
        moveSelectedTags(sourceTable, dropTable, Optional.empty());
    }

    public static void moveSelectedTags(TableViewer sourceTable, TableViewer dropTable, Optional<Collection<String>> allowedTags) {

        List<TableItem> sourceTableItems = new ArrayList<>(Arrays.asList(sourceTable.getTable().getItems()));
        List<TableItem> dropTableItems = Arrays.asList(dropTable.getTable().getItems());
        List<TableItem> selectedItems = Arrays.asList(sourceTable.getTable().getSelection());

        // The selected texts come first, followed by the drop table's existing texts. For example,
        // source [a, b, c] with b selected and drop [x] gives drop [b, x] and source [a, c].
        List<String> stringsToMove = Stream.concat(selectedItems.stream(), dropTableItems.stream())
                .map(TableItem::getText)
                .collect(Collectors.toList());

        // If the allowed tags are present, we remove the not-allowed ones
        if (allowedTags.isPresent())
            stringsToMove.removeIf(item -> !allowedTags.get().contains(item));

        // We sort the list in natural order before setting it into the Viewer
        Collections.sort(stringsToMove, naturalOrderComparator);
        dropTable.setInput(stringsToMove);

        // Uses the TableItem objects returned by this same table, so the unselected rows remain in
        // their original order.
        sourceTableItems.removeAll(selectedItems);
        List<String> newSourceTableStrings = sourceTableItems.stream().map(TableItem::getText).collect(Collectors.toList());
        sourceTable.setInput(newSourceTableStrings);
    }
}

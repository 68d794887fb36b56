/*
 * Connects two tag tables by drag and drop: the source table's selected tags are sent as
 * newline-joined text, the drop table merges them in, and when the drag ends the source removes
 * whatever actually reached the drop table. The drop side runs first, so dragFinished can compare
 * against the drop table's new contents. Every table is rebuilt sorted in natural order through
 * setInput.
 */
package com.velvilia.gui.widgets.tags;

import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.TableItem;

/**
 * Drag-and-drop from one tag table to another. Construct once per direction. Tags travel as the
 * lines of a text payload.
 */
public class TagsDragNDrop {

    static TableItem itemBeingDragged;

    private final Optional<Collection<String>> allowedTags;

    /**
     * Only move is offered, so copying a tag is never possible.
     */
    private static final int DRAG_N_DROP_OPERATIONS = DND.DROP_MOVE;

    private static final NaturalOrderComparator comparator = NaturalOrderComparator.getInstance();


    /**
     * Registers a drag source on the first table and a drop target on the second. An Optional
     * holding the pool makes tags outside it vanish instead of landing in the drop table.
     */
    public TagsDragNDrop(TableViewer sourceTable, TableViewer dropTable, Optional<Collection<String>> allowedTags) {
        this.allowedTags = allowedTags;
        drag(sourceTable, dropTable);
        drop(dropTable, sourceTable);
    }

    private void drag(final TableViewer sourceTable, TableViewer dropTable) {

        DragSource source = new DragSource(sourceTable.getTable(), DRAG_N_DROP_OPERATIONS);

        final Transfer[] types = new Transfer[]{TextTransfer.getInstance()};
        source.setTransfer(types);

        source.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragSetData(DragSourceEvent event) {

                // Each tag's item data becomes one line of the payload, e.g. selection [a, b]
                // sends "a\nb".
                if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
                    TableItem[] selection = sourceTable.getTable().getSelection();
                    String[] input = new String[selection.length];

                    for (int i = 0; i < selection.length; i++) {
                        input[i] = (String) selection[i].getData();
                    }

                    event.data = String.join("\n", input);
                }
            }

            @Override
            public void dragFinished(DragSourceEvent event) {

                //ahora hay que borrar los de atras
                List<String> sourceTableTags = Arrays.stream(sourceTable.getTable().getItems())
                        .map(item -> (String) item.getData()).collect(Collectors.toList());
                // If the drop was rejected or cancelled, the dragged tags are absent from the drop
                // table, so the source keeps them unchanged.
                List<String> dropTableTags = Arrays.stream(dropTable.getTable().getItems())
                        .map(item -> (String) item.getData()).collect(Collectors.toList());

                // we look for the selected tags information in the origin table list
                List<String> dragedTags = Arrays.stream(sourceTable.getTable().getSelection())
                        .map(item -> (String) item.getData())
                        .filter(sourceTableTags::contains)
                        .collect(Collectors.toList());

                // we look for the intersection between the dragged tags and the drop table tags
                for (String dragedTag : dragedTags) {

                    if (dropTableTags.contains(dragedTag)) {

                        // we remove them from the source list
                        sourceTableTags.remove(dragedTag);

                        // We check if the tag is not part of the allowed tags, we remove them
                        if (allowedTags.isPresent() && !allowedTags.get().contains(dragedTag.toUpperCase()))
                            dropTableTags.remove(dragedTag);
                    }
                }

                // sort the list by natural order
                Collections.sort(sourceTableTags, comparator);
                sourceTable.setInput(sourceTableTags);

                Collections.sort(dropTableTags, comparator);
                dropTable.setInput(dropTableTags);
            }
        });
    }

    private void drop(final TableViewer dropTable, TableViewer sourceTable) {

        DropTarget target = new DropTarget(dropTable.getTable(), DRAG_N_DROP_OPERATIONS);
        final TextTransfer textTransfer = TextTransfer.getInstance();
        final Transfer[] transfer = new Transfer[]{textTransfer};
        target.setTransfer(transfer);

        target.addDropListener(new DropTargetAdapter() {

            @Override
            public void drop(DropTargetEvent event) {

                if (textTransfer.isSupportedType(event.currentDataType)) {

                    List<String> dropTableTags = Arrays.stream(dropTable.getTable().getItems())
                            .map(item -> (String) item.getData()).collect(Collectors.toList());

                    // Each payload line is added unless already present, so dropping a tag that is
                    // already in the table does not create a duplicate.
                    for (String input : ((String) event.data).split("\n")) {

                        if (!dropTableTags.contains(input))
                            dropTableTags.add(input);
                    }

                    Collections.sort(dropTableTags, comparator);
                    dropTable.setInput(dropTableTags);
                }
            }
        });
    }
}

/*
 * Lets rows of plugin methods be moved by dragging within one table or between any of the tables
 * passed in, as a move-only, text-based transfer. Each table is registered as both a drag source
 * and a drop target, and all of them share one map from key to plugin method. On drag, the keys of
 * the selected rows are sent as text and the methods are kept in that map. On drop, the receiving
 * table looks the keys up again and inserts the methods at the drop position, then the source
 * table removes the selected rows once the move finishes.
 */
package com.velvilia.gui.widgets.dragndrop;

import com.velvilia.gui.editors.helpers.composites.ChangeableComposite;
import com.velvilia.pubserver.plugin.PluginMethod;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class PluginMethodDragNDrop {
    /**
     * Filled from every drag in any of the registered tables, keyed by plugin method key, and read
     * on drop to turn transferred keys back into objects; the shown code never removes entries.
     */
    private Map<String, PluginMethod> dragedPluginMethodsMap;
    static TableItem itemBeingDragged;
    private ChangeableComposite composite;
    /**
     * Set when a drag starts, so the drop handler can tell a reorder within one table from a move
     * between tables.
     */
    private TableViewer sourceTableViewer;
    private static final int DRAG_N_DROP_OPERATIONS = DND.DROP_MOVE;

    /**
     * Each viewer gets both a drag source and a drop target, so rows can move between any pair of
     * the given tables, including from a table back into itself.
     */
    public PluginMethodDragNDrop(ChangeableComposite changableComposite, TableViewer... tableViewers) {
	dragedPluginMethodsMap = new HashMap<>();
	this.composite = changableComposite;

	for (TableViewer tableViewer : tableViewers) {
	    drag(tableViewer);
	    drop(tableViewer);
	}

    }

    private void drag(TableViewer tableViewer) {
	// Only move operations are offered, so dragFinished always sees DROP_MOVE when a drop
	// succeeds.
	DragSource source = new DragSource(tableViewer.getTable(), DRAG_N_DROP_OPERATIONS);
	Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
	source.setTransfer(types);

	source.addDragListener(new DragSourceAdapter() {
	    public void dragSetData(DragSourceEvent event) {
		PluginMethodDragNDrop.this.dragSetData(tableViewer, event);
	    }

	    public void dragFinished(DragSourceEvent event) {
		PluginMethodDragNDrop.this.dragFinished(tableViewer, event);
	    }
	});

    }

    private void dragSetData(TableViewer tableViewer, DragSourceEvent event) {
	// Transfer the keys of all selected plugin methods and remember them by key.
	if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
	    // Records where the drag started before the drop target reads it.
	    sourceTableViewer = tableViewer;

	    TableItem[] selection = tableViewer.getTable().getSelection();

	    String[] input = new String[selection.length];
	    for (int i = 0; i < selection.length; i++) {
		// Row data is expected to be a PluginMethod, as set by the viewer's content.
		PluginMethod pluginMethod = (PluginMethod) selection[i].getData();
		input[i] = pluginMethod.getKey();
		dragedPluginMethodsMap.put(pluginMethod.getKey(), pluginMethod);
	    }
	    // The keys travel as one text, a line each (a file transfer carries only absolute paths on GTK).
	    event.data = String.join("\n", input);
	}

    }

    private void dragFinished(TableViewer tableViewer, DragSourceEvent event) {
	// On a move, remove the dragged plugin methods from the source table.
	if (event.detail == DND.DROP_MOVE) {
	    // The current rows are rebuilt as a list, the selected rows are taken out, and the
	    // remainder becomes the viewer's new input.
	    List<PluginMethod> sourcePluginMethods = Arrays.stream(tableViewer.getTable().getItems())
		    .map(item -> (PluginMethod) item.getData()).collect(Collectors.toList());
	    List<PluginMethod> dragedPluginMethods = Arrays.stream(tableViewer.getTable().getSelection())
		    .map(item -> (PluginMethod) item.getData()).filter(sourcePluginMethods::contains)
		    .collect(Collectors.toList());
	    for (PluginMethod pluginMethod : dragedPluginMethods) {
		sourcePluginMethods.remove(pluginMethod);
	    }
	    tableViewer.setInput(sourcePluginMethods);
	}

    }

    private void drop(TableViewer dropTableViewer) {
	// Accepts only text drops, matching the single transfer type the drag sources offer.
	DropTarget target = new DropTarget(dropTableViewer.getTable(), DRAG_N_DROP_OPERATIONS);
	final TextTransfer textTransfer = TextTransfer.getInstance();

	Transfer[] transfer = new Transfer[] { textTransfer };
	target.setTransfer(transfer);

	target.addDropListener(new TableViewerDropTarget(textTransfer, dropTableViewer));

    }

    /**
     * Holds the table a drop lands in and rebuilds that table's input from its current rows plus
     * the dragged methods.
     */
    private class TableViewerDropTarget extends DropTargetAdapter {
	private TextTransfer textTransfer;
	private TableViewer dropTableViewer;

	public TableViewerDropTarget(TextTransfer textTransfer, TableViewer dropTableViewer) {
	    this.textTransfer = textTransfer;
	    this.dropTableViewer = dropTableViewer;
	}

	// Inserts the dropped plugin methods at the position of the item they
	// were dropped on, or at the end of the table.
	public void drop(DropTargetEvent event) {
	    if (textTransfer.isSupportedType(event.currentDataType)) {

		// Works on a copy of the current rows, which becomes the viewer input at the end.
		List<PluginMethod> existingPluginMethods = Arrays.stream(dropTableViewer.getTable().getItems())
			.map(item -> (PluginMethod) item.getData()).collect(Collectors.toList());
		TableItem dropingItem = (TableItem) event.item;
		int positionWhereIWantToPut = getTargetPosition(existingPluginMethods, dropingItem);

		// Within one table, the dragged rows are already in the list, so they are shifted before
		// being inserted again.
		if (sourceTableViewer == dropTableViewer) {
		    positionWhereIWantToPut = moveElementsOnList(event, existingPluginMethods, positionWhereIWantToPut);
		}

		for (String input : ((String) event.data).split("\n")) {
		    // Keys that are not in the shared map, such as an empty line, are skipped; for target
		    // 2 and keys "a","b", "a" goes to index 2 and "b" to 3.
		    if (dragedPluginMethodsMap.get(input) != null) {
			existingPluginMethods.add(positionWhereIWantToPut, dragedPluginMethodsMap.get(input));
			positionWhereIWantToPut++;
		    }
		}

		dropTableViewer.setInput(existingPluginMethods);
	    }
	}

	private int moveElementsOnList(DropTargetEvent event, List<PluginMethod> existingPluginMethods,
		int positionWhereIWantToPut) {
	    for (String input : ((String) event.data).split("\n")) {
		// Each dragged method found after the target index is moved to the front of the list and
		// the index goes up by one, so it still points at the same drop row; methods before the
		// target stay where they are.
		int newPosition = existingPluginMethods.indexOf(dragedPluginMethodsMap.get(input));
		if (newPosition > positionWhereIWantToPut) {
		    positionWhereIWantToPut++;
		    existingPluginMethods.remove(dragedPluginMethodsMap.get(input));
		    existingPluginMethods.add(0, dragedPluginMethodsMap.get(input));
		}
	    }
	    return positionWhereIWantToPut;
	}

	private int getTargetPosition(List<PluginMethod> existingPluginMethods, TableItem dropingItem) {
	    int positionWhereIWantToPut;
	    // Dropping on a row gives that row's index, for example 2 for the third row; dropping
	    // below the last row gives no item and appends at the list size.
	    if (dropingItem != null) {
		PluginMethod dropingPM = (PluginMethod) dropingItem.getData();
		positionWhereIWantToPut = existingPluginMethods.indexOf(dropingPM);
	    } else {
		positionWhereIWantToPut = existingPluginMethods.size();
	    }
	    return positionWhereIWantToPut;
	}

	// Marks the owning composite as changed once a drop is accepted.
	public void dropAccept(DropTargetEvent event) {
	    composite.markChanged();
	}
    }
}

/*
 * Makes a TableViewer both a drag source and a drop target for moving Entity rows, with move as
 * the only operation. On drag, dragSetData records each selected entity in dragedEntitiesMap under
 * its identifier and sends the identifiers as text. On drop, each received line is looked up in
 * that map, hits are appended to the target's current rows, and the list is sorted and set as the
 * new input. When a move completes, dragFinished removes the selected rows from the source and
 * re-sorts it. The map belongs to the instance, so a drop resolves only identifiers dragged
 * through the same ContentDragNDrop.
 */
package com.velvilia.gui.editors.cometproductpanelconfigeditor.pages.content;

import com.velvilia.gui.editors.cometproductpanelconfigeditor.pages.ContentComposite;
import com.velvilia.pubserver.entity.Entity;
import com.velvilia.utils.swt.NaturalOrderComparator;

import java.util.Arrays;
import java.util.Collections;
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

/**
 * Lets a table viewer take part in moving Entity rows by drag and drop. Only identifier strings
 * travel in the text payload, a line each; the drop side resolves them to entities through
 * dragedEntitiesMap.
 */
public class ContentDragNDrop {
	/**
	 * Filled by dragSetData and read by drop, keyed by identifier, so a repeated identifier keeps
	 * the last entity put. Every viewer wired through this instance shares it, which is how a drop
	 * on one table resolves rows dragged from another.
	 */
	private Map<String, Entity> dragedEntitiesMap = new HashMap<String, Entity>();
	private ContentComposite composite;

	static TableItem itemBeingDragged;

	private static final int DRAG_N_DROP_OPERATIONS = DND.DROP_MOVE;
	private static final NaturalOrderComparator comparator = NaturalOrderComparator.getInstance();

	public ContentDragNDrop(ContentComposite contentComposite) {
		this.composite = contentComposite;
	}

	/**
	 * SWT allows one DragSource and one DropTarget per control, so call this once per viewer.
	 */
	public void dragNDrop(TableViewer tableViewer) {
		drag(tableViewer);
		drop(tableViewer);
	}

	private void drag(TableViewer sourceTableViewer) {
		DragSource source = new DragSource(sourceTableViewer.getTable(), DRAG_N_DROP_OPERATIONS);
		final Transfer[] types = new Transfer[] { TextTransfer.getInstance() };
		source.setTransfer(types);

		source.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragSetData(DragSourceEvent event) {
				if (TextTransfer.getInstance().isSupportedType(event.dataType)) {
					TableItem[] selection = sourceTableViewer.getTable().getSelection();
					String[] input = new String[selection.length];
					for (int i = 0; i < selection.length; i++) {
						// Each row's data must be an Entity, or the cast fails.
						Entity entity = (Entity) selection[i].getData();
						input[i] = entity.getIdentifier();
						dragedEntitiesMap.put(entity.getIdentifier(), entity);
					}
					// Example: two selected rows with identifiers "A" and "B" give "A\nB". An
					// identifier containing a newline would be split into two lookups on the drop
					// side.
					event.data = String.join("\n", input);
				}
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				// only if we dragged and dropped (move) - remove items
				if (event.detail == DND.DROP_MOVE) {
					List<Entity> sourceEntities = Arrays.stream(sourceTableViewer.getTable().getItems())
							.map(item -> (Entity) item.getData()).collect(Collectors.toList());
					// The selection is read when the drag ends, and only entities still among the
					// rows are kept.
					List<Entity> dragedEntities = Arrays.stream(sourceTableViewer.getTable().getSelection())
							.map(item -> (Entity) item.getData()).filter(sourceEntities::contains)
							.collect(Collectors.toList());

					for (Entity entity : dragedEntities) {
						// remove(Object) drops only the first equal element per call.
						sourceEntities.remove(entity);
					}
					Collections.sort(sourceEntities, comparator);
					sourceTableViewer.setInput(sourceEntities);
				}
			}
		});
	}

	private void drop(final TableViewer dropTable) {
		DropTarget target = new DropTarget(dropTable.getTable(), DRAG_N_DROP_OPERATIONS);
		final TextTransfer textTransfer = TextTransfer.getInstance();
		Transfer[] transfer = new Transfer[] { textTransfer };
		target.setTransfer(transfer);
		target.addDropListener(new DropTargetAdapter() {

			@Override
			public void drop(DropTargetEvent event) {
				if (textTransfer.isSupportedType(event.currentDataType)) {
					List<Entity> existingEntities = Arrays.stream(dropTable.getTable().getItems())
							.map(item -> (Entity) item.getData()).collect(Collectors.toList());
					for (String input : ((String) event.data).split("\n")) {
						// A line with no map entry, such as text dragged in from outside these
						// tables, is skipped.
						Entity entity = dragedEntitiesMap.get(input);
						if (entity != null) {
							// Appended without checking whether the table already shows this
							// entity.
							existingEntities.add(entity);
						}
					}
					Collections.sort(existingEntities, comparator);
					dropTable.setInput(existingEntities);
				}
			}

			@Override
			public void dropAccept(DropTargetEvent event) {
				// SWT calls dropAccept just before drop, so the page is marked changed even when
				// no identifier resolves.
				composite.markChanged();

			}
		});
	}
}

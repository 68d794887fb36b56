package com.velvilia.utils.swt.draganddrop;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;

/**
 * Makes it possible to drag and drop items in a table to change the order. Attach this to a table with a simple call to
 * {@link InTableDragAndDrop#InTableDragAndDrop(TableViewer) the constructor}.
 */
public class InTableDragAndDrop {
	
	/**
	 * A listener that is fired after a drag and drop operation has been finished.
	 */
	public static interface DragAndDropFinishedListener {
		/**
		 * Fired after a drag and drop operation has been finished.
		 */
		public void onDragAndDropFinished();
	}
	
	/**
	 * A drag source listener to drag the selected element.
	 */
	private class DragListener implements DragSourceListener {
		/** Contains the table from which elements are dragged. */
		private final TableViewer tableViewer;
		/**
		 * Initializes the object and stores all needed elements.
		 * @param tableViewer An {@link TableViewer}, needed to get the selected element.
		 */
		public DragListener(TableViewer tableViewer) { this.tableViewer = tableViewer; }
		/** Stores the selection in the {@link LocalSelectionTransfer}. */
		@Override public void dragStart(DragSourceEvent event) {
			// The selection is captured when the drag begins, because dragSetData stores nothing
			// and performDrop reads it back from this transfer.
			ISelection selection = tableViewer.getSelection();
			LocalSelectionTransfer.getTransfer().setSelection(selection);
		}
		/** Does nothing. */
		@Override public void dragSetData(DragSourceEvent event) { }
		/**
		 * Notifies the registered listeners when the operation has been completed.
		 * @param event The event as provided by SWT.
		 */
		@Override public void dragFinished(DragSourceEvent event) {
			// doit is only true when the drop completed, so listeners are not notified for
			// cancelled or rejected drags.
			if(event.doit) {
				for(DragAndDropFinishedListener dragAndDropFinishedListener : dragAndDropFinishedListeners)
					dragAndDropFinishedListener.onDragAndDropFinished();
			}
		}
	}
	
	/**
	 * A drop adapter that moves the items.
	 * @param <T> The type of the table elements.
	 */
	private static class DropListener<T> extends ViewerDropAdapter {
		/** The viewer that will receive the elements. */
		private final TableViewer tableViewer;
		/**
		 * Stores the reference to the table registered in {@link InTableDragAndDrop#InTableDragAndDrop(TableViewer)}.
		 * @param tableViewer An {@link TableViewer}, needed to add the element to the table.
		 */
		public DropListener(TableViewer tableViewer) {
			super(tableViewer);
			this.tableViewer = tableViewer;
		}
		/**
		 * Moves the dragged items to their new position in the list of items.
		 */
		@SuppressWarnings("unchecked")
		@Override public boolean performDrop(Object data) {
			// Relies on dragStart having filled the transfer; the selection of a TableViewer is
			// structured, so the cast holds for drags that start in this table.
			IStructuredSelection previousSelection = (IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
			List<T> selectedElements = previousSelection.toList();
			// The input must be a List that supports removal and insertion.
			List<T> tableInput = (List<T>) tableViewer.getInput(); // The input must be a modifiable list.
			
			// Computed before removal, because the index is derived from positions in the
			// unchanged list.
			int targetIndex = calculateTargetIndex(selectedElements, tableInput);
			// Every element equal to a selected one is removed, not only the first occurrence.
			tableInput.removeAll(selectedElements);
			tableInput.addAll(targetIndex < 0 ? tableInput.size() : targetIndex, selectedElements);
			// The viewer does not observe the list, so it only shows the new order after a
			// refresh.
			tableViewer.refresh();
			return true;
		}
		/**
		 * Calculates the index where to insert the selected items to.
		 * @param selectedElements A list of the elements currently selected
		 * @param tableInput The container with the currently displayed elements
		 * @return The index where to insert the elements after they have been removed from {@code tableInput}.
		 */
		private int calculateTargetIndex(List<T> selectedElements, List<T> tableInput) {
			// Calculate target index
			T currentTarget = (T) getCurrentTarget();
			// Distinguishes dropping before or after the target item.
			int currentLocation = getCurrentLocation();
			
			int targetIndex = tableInput.indexOf(currentTarget);
			// Adjust the target position for each item in front of it which is a selected item that is gone.
			int offset = 0;
			// Example: [A,B,C,D,E], selection [A,C], target D at 3; A and C lie before it, so
			// offset 2 and index 1, which is D's position in [B,D,E] after removal.
			for(T selectedElement : selectedElements) {
				if(tableInput.indexOf(selectedElement) < targetIndex)	offset++;
			}
			targetIndex -= offset;
			// In the example, dropping after D gives index 2 and the list [B,D,A,C,E].
			if(currentLocation == LOCATION_AFTER)	targetIndex++; // Add behind
			return targetIndex;
		}
		@Override public boolean validateDrop(Object target, int operation, TransferData transferType) {
			// Only moves of a local selection are accepted; copy or link operations are refused.
			return LocalSelectionTransfer.getTransfer().isSupportedType(transferType) && operation == DND.DROP_MOVE;
		}
	}
	
	/**
	 * Listeners run in registration order; the same listener may be added twice and is then
	 * notified twice.
	 */
	private final List<DragAndDropFinishedListener> dragAndDropFinishedListeners = new LinkedList<>();
	
	/**
	 * Attaches the drag and drop functionality to the given table.
	 * @param <T> The type of the elements in the list passed to {@link TableViewer#setInput(Object)}.
	 * @param tableViewer The viewer of the table to attach the functionality to.
	 */
	public <T> InTableDragAndDrop(TableViewer tableViewer) {
		// Drag and drop share the same transfer type so the drop adapter can read what the drag
		// listener stored.
		tableViewer.addDragSupport(DND.DROP_MOVE, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new DragListener(tableViewer));
		tableViewer.addDropSupport(DND.DROP_MOVE, new Transfer[] { LocalSelectionTransfer.getTransfer() }, new DropListener<>(tableViewer));
	}
	
	public boolean addDragAndDropFinishedListener(DragAndDropFinishedListener listener) {
		return dragAndDropFinishedListeners.add(listener);
	}
	/**
	 * Removes only the first occurrence of a listener that was added more than once.
	 */
	public boolean removeDragAndDropFinishedListener(DragAndDropFinishedListener listener) {
		return dragAndDropFinishedListeners.remove(listener);
	}
}

package com.velvilia.utils.swt.treereexpander;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * <p>This class can be used to save the expansion state of trees.
 * The JFace and SWT implementation is provided in {@link TreeReexpander} or {@link TreeViewerReexpander}.</p>
 * 
 * <p>This class does not restore the selected item. It also cannot save a scrolling state.
 * It will completely reexpand the tree, even if the items should not become visible.</p>
 */
abstract class AbstractTreeReexpander {
	/**
	 * The root node has an empty identifier and stands for the tree itself; every other node is an
	 * expanded item.
	 */
	private class Expansion {
		public Optional<Object> identifier;
		public List<Expansion> subitems;
	}
	
	/**
	 * Must return a non-null value for every item, because identifiers are compared with equals on
	 * that value.
	 */
	private final Function<TreeItem, Object> identifierExtractor;
	private Expansion savedExpansion;
	
	public AbstractTreeReexpander() {
		// By default items are matched by their text, so items with equal text under one parent
		// map to the first of them.
		this(TreeItem::getText);
	}
	public AbstractTreeReexpander(Function<TreeItem, Object> itemToIdentifier) {
		this.identifierExtractor = itemToIdentifier;
	}
	
	/**
	 * Must be called in order to have a state to load. Do not call in a durable manner, as the saved expansion
	 * is actually kept in memory.
	 */
	public void saveExpansion() {
		this.savedExpansion = getExpansion(Optional.empty());
	}

	/** Traverses downwards the tree and registers the expanded {@link TreeItem TreeItems} and their children. */
	private Expansion getExpansion(Optional<TreeItem> parentItem) {
		Expansion expandedItem = new Expansion();
		expandedItem.identifier = parentItem.isPresent() ?
				 Optional.of(identifierExtractor.apply(parentItem.get()))
				: Optional.empty();
		// Only expanded items are descended into, so collapsed branches are not recorded at all.
		expandedItem.subitems = getExpandedSubItems(parentItem)
				.stream()
				.map(Optional::of)
				.map(this::getExpansion) // Recursively check their instances.
				.collect(Collectors.toList());
		return expandedItem;
	}
	
	/** Selects all items below the given one that are expanded. */
	private List<TreeItem> getExpandedSubItems(Optional<TreeItem> parentItem) {
		return getSubItems(parentItem)
				.stream()
				.filter(TreeItem::getExpanded)
				.collect(Collectors.toList());
	}
	
	/**
	 * Tries to restore the saved expansion state, matching {@link TreeItem TreeItems} to each other as explained in
	 * {@link #AbstractTreeReexpander(Function) their identifier mapper}.
	 * 
	 * <p>This implementation does not restore the selection state.</p>
	 */
	public void reexpand() {
		// savedExpansion is null until saveExpansion has run, so that call must come first.
		applyExpansion(savedExpansion, Optional.empty());
	}
	
	private void applyExpansion(Expansion expandedItem, Optional<TreeItem> thisItem) {
		if(expandedItem.identifier.isPresent()) {
			Optional<TreeItem> subItem = expandItem(thisItem, expandedItem.identifier.get());
			// If a saved item no longer exists, its whole saved subtree is skipped.
			if(subItem.isPresent()) {
				expandedItem.subitems.stream()
						.forEach(expandedSubItem -> applyExpansion(expandedSubItem, subItem));
			}
		} else {
			expandedItem.subitems.stream()
			.forEach(expandedSubItem -> applyExpansion(expandedSubItem, Optional.empty()));
		}
	}
	
	/**
	 * Selects an {@link TreeItem} (or therefore an tree element by given identifier) and expands it.
	 * @param parentItem The parent item to look the child items up. Empty will yield to the top level items.
	 * @param identifier The identifier given by {@link #AbstractTreeReexpander(Function)} that yields one item.
	 * @return The item yielded out of {@code parentItem}. Maybe {@link Optional#empty() empty}.
	 */
	private Optional<TreeItem> expandItem(Optional<TreeItem> parentItem, Object identifier) {
		Optional<TreeItem> item = getSubItems(parentItem)
				.stream()
				.filter(i -> identifierExtractor.apply(i).equals(identifier))
				.findFirst();
		// The item is expanded before its children are searched, so children that only appear on
		// expansion can be matched.
		if(item.isPresent())	expandItem(item.get());
		return item;
	}
	/**
	 * Expand the given item in {@code tree} by one level.
	 * So, either {@link TreeItem#setExpanded(boolean)} or {@link org.eclipse.jface.viewers.TreeViewer#expandToLevel(Object, int)} might help.
	 * @param item An item for which to reexpand the state. Never {@code null}.
	 */
	protected abstract void expandItem(TreeItem item);
	
	protected abstract Tree getTree();
	
	private List<TreeItem> getSubItems(Optional<TreeItem> parentItem) {
		if(parentItem.isPresent())	return Arrays.asList(parentItem.get().getItems());
		else						return Arrays.asList(getTree().getItems());
	}
}

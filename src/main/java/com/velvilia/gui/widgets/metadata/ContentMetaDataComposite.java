/*
 * Shows the metadata of a page template in a tree with five equally wide columns: metadata, value,
 * identifier, entity identifier and sequence. The constructor stores an Input, builds the viewer,
 * and then hands the viewer the Input's MetadataManager. The content provider and the tree rows
 * receive that same Input, so they share its editable flag and its validity. The rows use these to
 * decide whether their menu entries may change anything. Each right-click builds a fresh menu from
 * the single selected row, and the tree is enabled only while the Input is valid.
 */
package com.velvilia.gui.widgets.metadata;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.editors.helpers.composites.CreatableComposite;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.utils.swt.TreeColumnResizer;

import java.util.Optional;
import java.util.function.Function;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * A composite to show metadata in a tree.
 *
 */
public abstract class ContentMetaDataComposite extends CreatableComposite {

	/**
	 * State shared by the composite, its content provider and every row. The page template, the
	 * manager and the plugin config tag are set once here, although the tag field is not final.
	 * The editable flag is the only value this class changes afterwards.
	 */
	protected static final class Input {
		public final IsonFileInfo cometPageTemplateIsonFileInfo;
		public Optional<PluginConfigTag> pluginConfigTag;
		public final MetadataManager metadataManager;
		public boolean editable = false;

		public Input(IsonFileInfo cometPageTemplateIsonFileInfo, Optional<PluginConfigTag> pluginConfigTag,
				MetadataManager metadataManager) {
			this.cometPageTemplateIsonFileInfo = cometPageTemplateIsonFileInfo;
			this.pluginConfigTag = pluginConfigTag;
			this.metadataManager = metadataManager;
		}

		/**
		 * Both conditions must hold. For example, editable true with an empty tag gives false, and
		 * the rows then disable their Add item.
		 */
		public boolean isChangeable() {
			return editable && isValid();
		}

		public boolean isValid() {
			// Valid only when a plugin config tag is present and the manager reports itself valid.
			// This alone decides whether the tree is enabled, independent of the editable flag.
			return pluginConfigTag.isPresent() && metadataManager.isValid();
		}
	}

	protected final Input input;
	private TreeViewer treeViewer;

	/**
	 * Adapts one per-column function on TreeItemData to JFace. Every element the viewer passes
	 * must be a TreeItemData or the cast fails. Without an icon function, the column falls back to
	 * the default image of ColumnLabelProvider.
	 */
	private static class LabelProvider extends ColumnLabelProvider {
		private final Function<TreeItemData, String> labelTextProvider;
		private final Optional<Function<TreeItemData, Image>> labelIconProvider;

		public LabelProvider(Function<TreeItemData, String> labelTextProvider) {
			this.labelTextProvider = labelTextProvider;
			this.labelIconProvider = Optional.empty();
		}

		public LabelProvider(Function<TreeItemData, String> labelTextProvider,
				Function<TreeItemData, Image> labelIconProvider) {
			this.labelTextProvider = labelTextProvider;
			this.labelIconProvider = Optional.of(labelIconProvider);
		}

		@Override
		public String getText(Object element) {
			return labelTextProvider.apply((TreeItemData) element);
		}

		@Override
		public Image getImage(Object element) {
			if (labelIconProvider.isPresent()) {
				return labelIconProvider.get().apply((TreeItemData) element);
			} else {
				return super.getImage(element);
			}
		}
	}

	/**
	 * On each menu request, installs a menu built by the single selected row. When there is no
	 * single selection or the row has no menu, it cancels the request instead.
	 */
	private class MenuDetectListenerImpl implements MenuDetectListener {
		@Override
		public void menuDetected(MenuDetectEvent event) {
			if (menuExists()) {
				Tree tree = treeViewer.getTree();
				// Indexing element zero is sound because menuExists has just confirmed exactly one
				// selected item.
				TreeItemData treeItemData = (TreeItemData) tree.getSelection()[0].getData();
				Menu previousMenu = tree.getMenu();
				tree.setMenu(treeItemData.getMenu(ContentMetaDataComposite.this));
				// The previous menu is disposed only after the new one is installed, and only if
				// it is still alive. Each right-click therefore replaces the menu without leaving
				// the old one undisposed.
				if (previousMenu != null && !previousMenu.isDisposed()) {
					previousMenu.dispose();
				}
			} else {
				// Clearing doit suppresses the context menu entirely for this request.
				event.doit = false;
			}
		}

		private boolean menuExists() {
			TreeItem[] selectedTreeItems = treeViewer.getTree().getSelection();
			if (selectedTreeItems.length == 1) {
				TreeItemData treeItemData = (TreeItemData) selectedTreeItems[0].getData();
				return treeItemData.hasMenu();
			}

			return false;
		}
	}

	/**
	 * The order matters: input must be assigned before createControl, because the content provider
	 * built there receives it. setInput runs last, once the viewer has a content provider.
	 */
	public ContentMetaDataComposite(Composite parent, Input input) {
		super(parent, SWT.NONE);

		this.input = input;
		createControl();

		setInput();
	}

	private void createControl() {
		GridLayout gridLayout = new GridLayout(1, true);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		setLayout(gridLayout);
		// The composite fills its parent's cell, which assumes the parent uses a GridLayout.
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		Composite compositePropertyTable = new Composite(this, SWT.NONE);

		GridData gdCompositePropertyTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		compositePropertyTable.setLayoutData(gdCompositePropertyTable);

		GridLayout glCompositePropertyTable = new GridLayout(1, false);
		glCompositePropertyTable.marginWidth = 0;
		glCompositePropertyTable.marginHeight = 0;
		glCompositePropertyTable.horizontalSpacing = 0;
		glCompositePropertyTable.verticalSpacing = 0;
		compositePropertyTable.setLayout(glCompositePropertyTable);

		treeViewer = new TreeViewer(compositePropertyTable, SWT.FULL_SELECTION | SWT.BORDER);

		Tree tree = treeViewer.getTree();
		tree.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		tree.setHeaderVisible(true);
		tree.setLinesVisible(true);

		// The content provider gets the same Input object, so later changes to editable are
		// visible to it without re-creating it.
		treeViewer.setContentProvider(new TreeContentProvider(treeViewer, input));

		tree.addMenuDetectListener(new MenuDetectListenerImpl());

		TreeViewerColumn metadataColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		metadataColumn.getColumn().setText(Messages.Metadata);
		metadataColumn.setLabelProvider(new LabelProvider(TreeItemData::getMetadata, TreeItemData::getIcon));

		TreeViewerColumn valueColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		valueColumn.getColumn().setText(Messages.Value);
		valueColumn.setLabelProvider(new LabelProvider(TreeItemData::getValue));

		TreeViewerColumn identifierColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		identifierColumn.getColumn().setText(Messages.Identifier);
		identifierColumn.setLabelProvider(new LabelProvider(TreeItemData::getIdentifier));

		TreeViewerColumn entityIdentifierColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		entityIdentifierColumn.getColumn().setText(Messages.EntityIdentifier);
		entityIdentifierColumn.setLabelProvider(new LabelProvider(TreeItemData::getEntityIdentifier));

		TreeViewerColumn sequenceColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		sequenceColumn.getColumn().setText(Messages.Sequence);
		sequenceColumn.setLabelProvider(new LabelProvider(TreeItemData::getSequence));

		// Five shares of 0.2 each give every column a fifth of the tree width.
		new TreeColumnResizer(treeViewer, 0.2f, 0.2f, 0.2f, 0.2f, 0.2f);
	}

	@Override
	protected IStatus onCreate(IProgressMonitor monitor) {
		// No background work is needed to create this control, so creation reports success at
		// once.
		return Status.OK_STATUS;
	}

	@Override
	protected boolean onSaveChanges() {
		// Nothing is written here; returning true reports the save as successful.
		return true;
	}

	@Override
	protected void changeEditable() {
		// Routes through the overridden setEnabled, so this updates the shared editable flag
		// rather than disabling the composite widget.
		setEnabled(isEditable());
	}

	/**
	 * Clears and refreshes the TreeViewer, then sets its input again
	 */
	public void refreshTable() {
		// Items are removed and the viewer refreshed before the input is set again. This makes the
		// content provider rebuild every row from the manager's current state. Validity is then
		// reapplied because the manager may have become valid or invalid.
		treeViewer.getTree().removeAll();
		treeViewer.collapseAll();
		treeViewer.refresh();

		setInput();
		onSetEnabled();
	}

	private void setInput() {
		treeViewer.setInput(input.metadataManager);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Only the shared flag is stored; the base setEnabled is not called. The effect shows up
		// through isChangeable in the row menus.
		input.editable = enabled;

		onSetEnabled();
	}

	private void onSetEnabled() {
		// Enablement follows validity only. For example, an invalid manager disables the tree even
		// when editable is true.
		treeViewer.getTree().setEnabled(input.isValid());
	}
}

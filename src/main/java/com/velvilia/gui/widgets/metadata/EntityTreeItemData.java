/*
 * A tree row for one entity metadata identifier that groups the ContentMetaData entries sharing
 * it, with one value row per entry as its children. Its context menu offers a single Add item. Add
 * opens a dialog, passes the result to the shared MetadataManager under this row's parent
 * metadata, marks the manager dirty, then expands and refreshes the row.
 */
package com.velvilia.gui.widgets.metadata;

import com.velvilia.constants.LoggerConstants;
import com.velvilia.gui.Messages;
import com.velvilia.gui.dialogs.metadata.NewMetadateDialog;
import com.velvilia.pubserver.plugin.entitydata.ContentMetaData;
import com.velvilia.utils.swt.Images;
import com.velvilia.utils.swt.IsonDialogs;

import java.lang.invoke.MethodHandles;
import java.util.List;
import java.util.Optional;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class EntityTreeItemData extends TreeItemData {

	static final Logger logger = LoggerFactory.getLogger(MethodHandles.lookup().lookupClass());

	/**
	 * May be empty for rows that come only from the entity model; hasChildren is then false and
	 * the row shows no expander.
	 */
	private final List<ContentMetaData> metadatas;
	private final String metadataId;

	public EntityTreeItemData(TreeViewer treeViewer, Optional<TreeItemData> parent,
			ContentMetaDataComposite.Input contentMetaDataCompositeInput, List<ContentMetaData> metadatas,
			String metadataId) {
		super(treeViewer, contentMetaDataCompositeInput, parent);
		this.metadatas = metadatas;
		this.metadataId = metadataId;
	}

	@Override
	public Image getIcon() {
		return Images.loadImage("/icons/workset.gif");
	}

	@Override
	public String getMetadata() {
		return metadataId;
	}

	public String getEntityMetadataId() {
		return metadataId;
	}

	@Override
	public boolean hasChildren() {
		return !metadatas.isEmpty();
	}

	@Override
	public TreeItemData[] getChildren() {
		// Each call creates new value rows, so children reflect the list as it stands whenever the
		// viewer asks.
		return metadatas.stream().map(metadata -> new ValueTreeItemData(getTreeViewer(), this,
				getContentMetaDataCompositeInput(), metadata)).toArray(ValueTreeItemData[]::new);
	}

	@Override
	public Menu getMenu(Control parent) {
		Menu menu = new Menu(parent);

		addMenuItemAdd(parent, menu);

		return menu;
	}

	private void addMenuItemAdd(Control parent, Menu menu) {
		MenuItem itemAdd = new MenuItem(menu, 0);
		itemAdd.setText(Messages.Add);
		// Enabled only when the shared Input is both editable and valid.
		itemAdd.setEnabled(getContentMetaDataCompositeInput().isChangeable());
		itemAdd.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			NewMetadateDialog dialog = new NewMetadateDialog(parent.getShell(),
					getContentMetaDataCompositeInput().cometPageTemplateIsonFileInfo, metadataId);

			if (dialog.open() == Window.OK) {
				ContentMetaData newContentMetaData = dialog.getContentMetaData();

				try {
					// The manager adds to the root level when the parent metadata is empty, and to
					// that parent's child list otherwise.
					getContentMetaDataCompositeInput().metadataManager.addMetadata(getParentMetadata(),
							newContentMetaData);
					// The manager is marked dirty only after a successful add. On failure the
					// error is logged and shown, and nothing is marked.
					getContentMetaDataCompositeInput().metadataManager.markDirty();
				} catch (MetadataManager.MetadataManagerException e) {
					logger.error(LoggerConstants.LOGGER_ERROR_MESSAGE, e);
					IsonDialogs.showException(e);
				}

				// Expanding and refreshing run after both success and failure, so the row is
				// redrawn from the manager either way.
				getTreeViewer().expandToLevel(this, 1);
				refresh();
			}
		}));
	}
}

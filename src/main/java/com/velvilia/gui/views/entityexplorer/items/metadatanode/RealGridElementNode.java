/*
 * Explorer folder for real grid element meta data. It fixes its image and display name and returns
 * METADATA_REAL_GRID_ELEMENT, the tag that the inherited children lookup and decorator filter on.
 */
package com.velvilia.gui.views.entityexplorer.items.metadatanode;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.swt.Images;

public class RealGridElementNode extends MetaDataNode {

	public RealGridElementNode(IsonItem parent, IsonFileInfo isonFileInfo,
			EntityModel model) {
		super(parent, isonFileInfo, model, Images.ENTITY_CATEGORY.REAL_GRID_ELEMENT);
		// Set after super returns, so it overrides any name set during base construction.
		this.setName(Messages.EntityModelView_Label_Real_Grid_Element);
	}

	@Override
	public PluginConfigTag getPluginConfigTag() {
		return PluginConfigTag.METADATA_REAL_GRID_ELEMENT;
	}

}

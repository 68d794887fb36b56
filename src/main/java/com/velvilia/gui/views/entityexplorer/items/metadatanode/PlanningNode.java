/*
 * Explorer folder for planning meta data. It fixes its image and display name and returns
 * METADATA_PLANNING, the tag that the inherited children lookup and decorator use to select
 * entities.
 */
package com.velvilia.gui.views.entityexplorer.items.metadatanode;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.swt.Images;

public class PlanningNode extends MetaDataNode {

	public PlanningNode(IsonItem parent, IsonFileInfo isonFileInfo, EntityModel model) {
		super(parent, isonFileInfo, model, Images.ENTITY_CATEGORY.PLANNING);
		// Set after super returns, so it overrides any name set during base construction.
		this.setName(Messages.EntityModelView_Label_Planning);
	}

	@Override
	public PluginConfigTag getPluginConfigTag() {
		return PluginConfigTag.METADATA_PLANNING;
	}

}

/*
 * Explorer folder for page template meta data. It fixes its image and display name and returns
 * METADATA_PAGE_TEMPLATE, the tag that the inherited children lookup and decorator filter on.
 */
package com.velvilia.gui.views.entityexplorer.items.metadatanode;

import com.velvilia.api.treeview.IsonFileInfo;
import com.velvilia.gui.Messages;
import com.velvilia.gui.widgets.isontree.isonitem.IsonItem;
import com.velvilia.pubserver.config.PluginConfigTag;
import com.velvilia.pubserver.entity.EntityModel;
import com.velvilia.utils.swt.Images;

public class PageTemplateNode extends MetaDataNode {

	public PageTemplateNode(IsonItem parent, IsonFileInfo isonFileInfo, EntityModel model) {
		super(parent, isonFileInfo, model,Images.ENTITY_CATEGORY.PAGE_TEMPLATE);
		// Set after super returns, so it overrides any name set during base construction.
		this.setName(Messages.EntityModelView_Label_Page_Template);
	}

	
	@Override
	public PluginConfigTag getPluginConfigTag() {
		return PluginConfigTag.METADATA_PAGE_TEMPLATE;
	}
}
